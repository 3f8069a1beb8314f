/*
 * Holds shared media settings as mutable statics. The three directory paths are built once, when
 * the class initializes, from the external storage root, and newVideoPath names a fresh .mp4 under
 * mediaDir.
 */
package com.ss.android.medialib.config;

import android.os.Environment;

import java.util.UUID;

public class MediaConfig {

    public static float scale = 1.1315789F;
    public static long connectTimeout = 15 * 1000;
    public static long pollInterval = 3000;
    /**
     * This is 20 MiB in bytes: 1024 * 1024 * 20 = 20,971,520.
     */
    public static long maxCacheSize = 1024 * 1024 * 20;
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eyeu/";
    public static String mediaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eyeu/medialib/";
    public static String tmpDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eyeu/medialib/tmp/";

    public static String newVideoPath() {
        return mediaDir + UUID.randomUUID().toString() + ".mp4";
    }
}
