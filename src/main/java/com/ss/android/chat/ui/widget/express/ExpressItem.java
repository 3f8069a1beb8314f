/*
 * Base of express items; every constructor call overwrites the default type of 1.
 */
package com.ss.android.chat.ui.widget.express;

public abstract class ExpressItem {
	public int type = 1;
	public ExpressItem(int type){
		this.type = type;
	}

}
