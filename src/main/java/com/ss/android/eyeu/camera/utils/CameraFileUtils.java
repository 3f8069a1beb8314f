package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.os.Environment;

import com.ss.android.medialib.config.MediaPathConfig;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the camera writes what it takes (a new file per photo; the video and the two GIFs of the
 * last recording, which the editor is handed) and where each cloud mask is unpacked; where the
 * editor keeps its working files (the app's cache) and the saved ones (the gallery's camera folder).
 */
public class CameraFileUtils {

    private static String dir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "camera");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static String getImagePath(Context context) {
        return dir(context) + "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    public static String getVideoPath(Context context) {
        return dir(context) + "video.mp4";
    }

    public static String getNormalGifPath(Context context) {
        return dir(context) + "normal.gif";
    }

    public static String getFastGifPath(Context context) {
        return dir(context) + "fast.gif";
    }

    /** the folder a cloud mask is unpacked into, by its md5 */
    public static String getMaskPath(Context context, CloudFile file) {
        return MediaPathConfig.ROOT_DIR + "cloudFile" + File.separator + file.md5 + File.separator;
    }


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
