package com.lemon.faceu.setting.general.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

/**
 * Group of rows on the settings screen.
 */
public class CategoryPreference extends PreferenceCategory {

    public CategoryPreference(Context context) {
        super(context);
    }

    public CategoryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
