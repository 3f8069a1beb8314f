package com.lemon.faceu.version;

/**
 * The build's flavour and switches, fixed at build time. This build is the domestic (not oversea)
 * 5.2.1 release of the app with id com.ss.android.eyeu.
 */
public class VersionConfig {

    public static final String CURRENT_VERSION = "5.2.1";

    public static final boolean IS_OVERSEA = false;
    public static final boolean isOversea = IS_OVERSEA;
    public static final boolean isOverseas = IS_OVERSEA;
    public static final boolean isI18n = IS_OVERSEA;
    public static final boolean isGlobalRelease = IS_OVERSEA;

    public static final boolean debugMode = false;
    public static final boolean HUAWEI_DEBUG = false;
    public static final boolean VERSION_FLAVOR_LINMON_TIKTOK = false;

    public static final boolean APPEND_MODE = false;
    public static final boolean isCompatMode = APPEND_MODE;

    public static final boolean useAudioChooser = true;
    public static final boolean isNewVersion = true;
    public static final boolean versionFlag = false;
    public static final boolean flagEnabled = false;
    public static final boolean needAbControl = false;
    public static final boolean useFineLocationOnly = false;
    public static final boolean fineLocationOnly = useFineLocationOnly;
    public static final boolean forceShare = false;
    public static final boolean useSecondShareType = false;
    public static final boolean hideBodyReshape = false;
    public static final boolean disableRgbDecode = false;
    public static final boolean skipUpgradeCheck = false;
    public static final boolean disableShare = false;
    public static final boolean disableBusinessSticker = false;
    public static final boolean businessStickerEnabled = !disableBusinessSticker;
    public static final boolean advancedFeaturesDisabled = false;

    public static boolean isOverseas() {
        return IS_OVERSEA;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static boolean isEyeu() {
        return true;
    }

    public static boolean isFaceu() {
        return false;
    }

    public static boolean isFaceuOversea() {
        return false;
    }

    public static boolean isLemoCam() {
        return false;
    }

    public static boolean isLiteEdition() {
        return false;
    }

    public static boolean isDoubleTabVersion() {
        return false;
    }

    public static boolean usesDefaultPolicyUrls() {
        return !IS_OVERSEA;
    }

    public static boolean usesLocalizedPolicyUrls() {
        return IS_OVERSEA;
    }

    public static boolean usesFixedPolicyUrl() {
        return false;
    }
}
