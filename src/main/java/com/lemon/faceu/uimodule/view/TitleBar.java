package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * A page's title bar: its title and the back (navigation) button.
 */
public class TitleBar extends Toolbar {
    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
