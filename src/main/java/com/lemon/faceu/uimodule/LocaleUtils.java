/*
 * Turns a saved language code into a Locale and, on Android N and later, wraps a Context so its
 * resources use that locale. The code is read from the private preferences "data" under
 * "lan_setting". Only keys in a fixed table are accepted, and anything else becomes an empty
 * string. getLocale falls back to the device's default locale for any code not in the table.
 * updateLocale builds a configuration context from the result. Before N, wrapContext returns the
 * context unchanged.
 */
package com.lemon.faceu.uimodule;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class LocaleUtils {
    /**
     * The keys are the only accepted language codes and the values are the locales a context
     * switches to; "zh_TW" is the one key that carries a region.
     */
    private static HashMap<String, Locale> LOCALE_MAP = new HashMap<String, Locale>(7) {
        {
            put("en", Locale.ENGLISH);
            put("zh", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
            put("ko", Locale.KOREA);
            put("ja", Locale.JAPAN);
            put("hi", new Locale("hi", "IN"));
            put("in", new Locale("in", "ID"));
            put("vi", new Locale("vi", "VN"));
            put("th", new Locale("th", "TH"));
        }
    };

    private static boolean isSupportedLanguage(String language) {
        return LOCALE_MAP.containsKey(language);
    }

    public static String getSavedLanguage(Context context) {
        final String lan;
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // The empty default is not a key, so no saved setting gives "" and getLocale then falls
        // back to the device default.
        lan = preferences.getString("lan_setting", "");
        if (isSupportedLanguage(lan)) {
            return lan;
        } else {
            return "";
        }
    }

    public static Locale getLocale(String language) {
        if (isSupportedLanguage(language)) {
            return LOCALE_MAP.get(language);
        }

        // Whether or not a table entry shares the default's language, an unsupported code always
        // ends in the device default locale.
        Locale defaultLocale = Locale.getDefault();
        for (String key : LOCALE_MAP.keySet()) {
            if (TextUtils.equals(LOCALE_MAP.get(key).getLanguage(),defaultLocale.getLanguage())) {
                return defaultLocale;
            }
        }

        return defaultLocale;
    }

    public static Context wrapContext(Context context) {

        // Only N and later take the configuration-context path; on older releases the locale is
        // not applied here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateLocale(context, getSavedLanguage(context));
        } else {
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateLocale(Context context, String language) {
        Resources res = context.getResources();
        Locale targetLocale = getLocale(language);
        Configuration config = res.getConfiguration();
        // Both the single locale and a one-entry locale list are set, so either way of reading the
        // configuration sees the target locale.
        config.setLocale(targetLocale);
        config.setLocales(new LocaleList(targetLocale));
        return context.createConfigurationContext(config);
    }
}
