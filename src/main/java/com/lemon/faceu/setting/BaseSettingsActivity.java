package com.lemon.faceu.setting;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens: a PreferenceActivity whose rows come from a preference XML and
 * whose content view holds the list (android:id/list).
 */
public class BaseSettingsActivity extends PreferenceActivity {
}
