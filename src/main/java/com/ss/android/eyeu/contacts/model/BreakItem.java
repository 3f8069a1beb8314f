/*
 * One action row for BreakDelegate, made of text, a left icon resource (zero or less means none)
 * and the action code BreakDelegate switches on.
 */
package com.ss.android.eyeu.contacts.model;

import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

public class BreakItem implements DisplayableItem {
    public String text;
    public int iconRes= -1;
    public int action;

    // action: 3.QQ 4.微信 5.QQ空间 6.微信朋友圈 7.新浪微博
    public BreakItem(int iconRes,String text,int action){
        this.iconRes=iconRes;
        this.text=text;
        this.action=action;
    }
}
