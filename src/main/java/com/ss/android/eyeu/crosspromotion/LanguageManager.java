package com.ss.android.eyeu.crosspromotion;

import java.util.Locale;

/**
 * The language the promotion texts are picked in: the device's language code (e.g. "en", "zh").
 */
public class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
