/*
 * Maps saved language codes to Locales and applies them to Android resources. The saved code is
 * the "lan_setting" entry of the "data" preferences, and it is accepted only when it is a
 * localeMap key. On API 24+, wrapContextLocale builds a configuration context for
 * attachBaseContext. setAppLocale instead updates the Resources configuration in place.
 */
package com.lemon.faceu.core;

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
     * Keys are the only accepted codes; "zh_TW" is the only key with a region part.
     */
    private static HashMap<String, Locale> localeMap = new HashMap<String, Locale>(7) {
        {
            put("en", Locale.ENGLISH);
            put("zh", Locale.SIMPLIFIED_CHINESE);
            put("zh_TW", Locale.TRADITIONAL_CHINESE);
            put("ko", Locale.KOREA);
            put("ja", Locale.JAPAN);
            put("hi", new Locale("hi", "IN"));
            put("in", new Locale("in", "ID"));
            put("vi", new Locale("vi", "VN"));
        }
    };

    public static void setAppLocale(Context context, String lang) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = resolveLocale(lang);


        // API 17 and above use setLocale; earlier versions assign the public locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Writes back the configuration object obtained from these same Resources, changing it in
        // place.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static boolean isSupportedLanguage(String lang) {
        return localeMap.containsKey(lang);
    }


    public static String getSavedLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Example: a stored "fr" is not a key, so "" is returned; a missing entry also gives "".
        String result = preferences.getString("lan_setting", "");
        if (isSupportedLanguage(result)) {
            return result;
        }
        return "";
    }

    // Unsupported languages fall back to the system default locale
    public static Locale resolveLocale(String lang) {
        // Example: "zh_TW" returns Locale.TRADITIONAL_CHINESE, while "" or "fr" returns
        // Locale.getDefault(), whether or not that locale's language appears in the map.
        if (isSupportedLanguage(lang)) {
            return localeMap.get(lang);
        } else {
            Locale defLocale = Locale.getDefault();
            for (String key : localeMap.keySet()) {
                if (TextUtils.equals(localeMap.get(key).getLanguage(), defLocale.getLanguage())) {
                    return defLocale;
                }
            }
        }
        return Locale.getDefault();
    }

    public static Context wrapContextLocale(Context context) {
        String lang = "";
        // Below API 24 the context is returned unchanged, and the language is applied only later
        // by setAppLocale in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = getSavedLanguage(context);
            context = createLocaleContext(context, lang);
        }
        return context;
    }


    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String lang) {

        Resources resources = context.getResources();
        Locale locale = resolveLocale(lang);

        // The configuration is copied, so the source context's resources are left unmodified.
        Configuration configuration = new Configuration(resources.getConfiguration());


        configuration.setLocale(locale);
        // A single-entry list, so the wrapped context carries no other locales from the system
        // list.
        configuration.setLocales(new LocaleList(locale));

        context = context.createConfigurationContext(configuration);

        return context;

    }


}
