/*
 * A DisplayableItem holding only a label string; delegates recognise it by its class.
 */
package com.ss.android.eyeu.contacts.model;

import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

public class LabelItem implements DisplayableItem {
    public String label;

    public LabelItem(String label) {
        this.label = label;
    }
}
