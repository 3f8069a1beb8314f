package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the older app keeps its pictures and videos: working files in the app's cache, the saved
 * ones in the camera folder of the device's gallery.
 */
public class CameraFileUtils {

    public static File getImageDir() {
        return mkdirs(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
    }

    public static File getVideoDir() {
        return getImageDir();
    }

    /** The saved GIFs' folder in the device's gallery. */
    public static File getGalleryDir() {
        return getImageDir();
    }

    /** The frames of the GIF being edited, as the camera's GIF recorder caches them. */
    public static String getGifCacheDir(Context context) {
        return mkdirs(new File(context.getCacheDir(), "gif_frames")).getAbsolutePath();
    }

    /** A working output file of the given name. */
    public static String getOutputPath(Context context, String name) {
        return new File(mkdirs(new File(context.getCacheDir(), "edit")), name).getAbsolutePath();
    }

    public static String createImageFile(Context context) {
        return workFile(context, ".jpg");
    }

    public static String createVideoFile(Context context) {
        return workFile(context, ".mp4");
    }

    public static String createCoverFile(Context context) {
        return workFile(context, "_cover.jpg");
    }

    private static String workFile(Context context, String suffix) {
        File dir = mkdirs(new File(context.getCacheDir(), "edit"));
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "eyeu_" + stamp + suffix).getAbsolutePath();
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
