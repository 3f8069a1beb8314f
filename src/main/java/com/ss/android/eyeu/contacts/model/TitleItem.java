/*
 * A DisplayableItem holding only a title string; delegates recognise it by its class.
 */
package com.ss.android.eyeu.contacts.model;

import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

public class TitleItem implements DisplayableItem {
    public String title;

    public TitleItem(String title){
        this.title=title;
    }

}
