package com.lm.components.utils;

import java.util.Locale;

/**
 * Region rules by the device locale. This build is the domestic (Faceu) one; the overseas name
 * is FiuFiu.
 */
public final class LocaleUtils {

    /** The build flavour: false for this (domestic) build. */
    private static final boolean FIUFIU_BUILD = false;

    private LocaleUtils() {
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isJapan() {
        return "JP".equalsIgnoreCase(getCountryCode()) || "ja".equals(Locale.getDefault().getLanguage());
    }

    /** A locale outside mainland China. */
    public static boolean isOverseasLocale() {
        return !"CN".equalsIgnoreCase(getCountryCode());
    }

    public static boolean isOverseaLocale() {
        return isOverseasLocale();
    }

    public static boolean isFiuFiuBuild() {
        return FIUFIU_BUILD;
    }

    /** The app shows itself as FiuFiu: the overseas build. */
    public static boolean isFiuFiu() {
        return FIUFIU_BUILD;
    }

    public static boolean isOverseas() {
        return FIUFIU_BUILD;
    }

    /** Folder and share names take the localized app name outside China. */
    public static boolean useLocalizedAppName() {
        return isOverseasLocale();
    }

    /** Privacy rules of the user's region apply (outside China). */
    public static boolean needsRegionalPolicy() {
        return isOverseasLocale();
    }
}
