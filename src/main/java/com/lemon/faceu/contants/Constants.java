/*
 * Holds application-wide paths and build values, all set once during class initialization. The
 * external storage root is read first, and a static block picks the app folder from version and
 * locale checks. The many subfolder paths are then built from that choice. A second static block
 * derives versionCode from a fixed version string and sets the channel and app identifiers. Static
 * initializers run in textual order, so their order matters.
 */
package com.lemon.faceu.contants;

import android.os.Environment;

import com.lemon.faceu.version.VersionConfig;
import com.lm.components.utils.LocaleUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    /**
     * Must stay first, because the paths below concatenate it during class initialization.
     */
    public static final String sdPath = getSDPath();
    public static final String sdAppDataDir = sdPath + "/Android/data/com.ss.android.eyeu";
    public static final String dcimDir = sdPath + "/" + Environment.DIRECTORY_DCIM;
    public static String cameraDir = sdPath + "/相机";
    public static final String cameraPhotoDir = dcimDir + "/Camera";
    public static String appRootDir;
    public static String appRootSdDir;
    // Debug switch (command page): effects go to the app-private directory.
    public static boolean enableLogs;
    // Source labels for the next sticker report; cleared once reported.
    public static String customTag;
    public static String customVersionTag;

    static {
        if (VersionConfig.isLemoCam()) {
            appRootDir = sdAppDataDir + "/LemoCam";
            appRootSdDir = sdPath + "/LemoCam";
        } else if (LocaleUtils.isFiuFiu()) {
            appRootDir = sdAppDataDir + "/FiuFiu";
            appRootSdDir = sdPath + "/FiuFiu";
        } else {
            appRootDir = sdAppDataDir + "/FaceU";
            appRootSdDir = sdPath + "/FaceU";
        }
    }

    /**
     * Declared after the block that assigns appRootDir. Placed above it, they would be built while
     * appRootDir is still null and would read "null/faceu_tmp".
     */
    public static final String tempDir = appRootDir + "/faceu_tmp";
    public static final String downloadDir = appRootDir + "/Download";
    public static final String crashDir = appRootDir + "/crash";
    public static String logDir = appRootDir + "/logs";
    public static final String dumpDir = appRootDir + "/dmps";
    public static final String downloadTempDir = appRootDir + "/download_temp";
    public static final String audioDir = appRootDir + "/audio";
    public static final String recommendAudioDir = appRootDir + "/recommend_audio";
    public static final String filterDir = appRootDir + "/filter";
    public static final String spreadDir = appRootDir + "/spread";
    public static final String shareDir = appRootDir + "/Share";
    public static final String resUnlimitDir = appRootDir + "/res_unlimit";
    public static final String oneoffLimitDir = appRootDir + "/oneoff_limit";
    public static final String commonLimitDir = appRootDir + "/common_limit";
    public static final String thumbPhotoDir = appRootDir + "/thumb_photo";
    /**
     * These hang off sdAppDataDir rather than appRootDir, so they do not depend on the folder
     * chosen above.
     */
    public static final String volatileCacheDir = sdAppDataDir + "/volatile_cache";
    public static final String volatileCacheDeprecateDir = sdAppDataDir + "/volatile_cache_deprecate";
    public static final String mayaDir = sdAppDataDir + "/maya";
    public static final String gridCacheDir = appRootDir + "/grid_cache";
    public static final String collTempDir = appRootDir + "/coll_temp";
    public static final String upgradeDir = appRootDir + "/upgrade";
    public static final String fsResDir = appRootDir + "/fs_res";
    public static final int versionCode;
    public static String CHANNEL;
    public static String AID;
    public static String appName;
    public static String extraChannelInfo;
    public static String extraBuildInfo;
    public static String homeSettingsName;
    public static boolean useNewHomeSettings;

    static {
        String[] vn ="5.2.1".split("\\.");
        if (vn.length != 3) {
            // Thrown inside the static initializer, so the class fails to initialize and every
            // later access to it fails.
            throw new IllegalArgumentException("versionNameCode length must be 3,please check your root build.gradle");
        }
        int major = Integer.parseInt(vn[0]);
        int minor = Integer.parseInt(vn[1]);
        int secondMinor = Integer.parseInt(vn[2]);

        // Packs major from bit 20, minor from bit 12 and the third part into the low 12 bits,
        // under a fixed top bit: 5.2.1 gives 0x10000000 | 0x500000 | 0x2000 | 1 = 0x10502001.
        // Minor must stay below 256 and the third part below 4096, or the fields overlap.
        versionCode = 0x10000000 | major << 20 | minor << 12 | secondMinor;
        CHANNEL = "Release";
        AID = String.valueOf(10001);
        appName = "faceu";
        extraChannelInfo = null;
        extraBuildInfo = null;
        homeSettingsName = "new_home_settings";
        useNewHomeSettings = true;
    }

    /**
     * Source-retention markers that the compiler discards, so they have no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnChangeType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnCameraRatio {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AnSessionTalkerType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface UniqueRequestCode {}


    /**
     * Returns a new array of 0 through 8 on each call, so a caller may change its copy freely.
     */
    public static int[] getIndexArray() {
        return new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
    }

    /**
     * Uses the external storage root only when its state reports mounted. If the state query
     * throws or storage is not mounted, it returns an empty string.
     */
    public static String getSDPath() {
        boolean isSDCardExist = false; // SD卡是否存在
        File sdDir = null; // SD卡目录
        try {
            isSDCardExist = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        if (isSDCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 取到SD卡根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        }
        return "";
    }
}
