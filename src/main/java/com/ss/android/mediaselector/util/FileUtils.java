/*
 * File helpers for the selector: finding external storage, making directories and a time-stamped
 * photo file, reading extensions, formatting byte sizes and copying a stream into a file.
 * createPhotoFile chains getExternalStoragePath, ensureDirectory and recreateFile, and returns
 * null when no mounted storage is found.
 */
package com.ss.android.mediaselector.util;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.bytedance.article.common.utility.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * Checks whether external storage is mounted
     *
     * @return true if external storage is mounted
     */
    public static boolean isExternalStorageMounted() {
        // Any exception from the state query is printed and reported as not mounted.
        try {
            String externalStorageState = Environment.getExternalStorageState();
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when storage is not mounted. Otherwise it prefers the canonical path and falls
     * back to the absolute path if resolving the canonical one throws.
     */
    public static String getExternalStoragePath() {
        String path = null;
        if (isExternalStorageMounted()) {
            try {
                path = Environment.getExternalStorageDirectory()
                        .getCanonicalPath();
            } catch (IOException e) {
                path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                if (path == null) {
                    path = "/mnt/sdcard";
                }
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Parents are ensured first, by recursion up toward the root. A plain file sitting at the path
     * is deleted so that mkdirs can put a directory there. Null input returns null.
     */
    public static File ensureDirectory(String dir) {
        if (dir == null) {
            return null;
        }
        File file = new File(dir);
        if (!file.isDirectory()) {
            File parent = file.getParentFile();
            if (parent != null) {
                ensureDirectory(file.getParent());
            }
            file.delete();
            file.mkdirs();
        }
        return file;
    }

    public static File createPhotoFile() {
        String storagePath = getExternalStoragePath();
        if (storagePath == null) {
            return null;
        }
        String dir = storagePath + File.separator + "/EyeU/photo/";
        ensureDirectory(dir);
        // The stamp has one-second resolution, so names differ only between calls made in
        // different seconds.
        String format = "yyyyMMdd_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String timeStamp = sdf.format(new Date());
        String fileName = "baidu_image_" + timeStamp + ".jpg";
        return recreateFile(dir + fileName);
    }

    /**
     * 删除已存在的文件，删除失败时确保其父目录存在
     *
     * @param path String 目标文件的path
     * @return File 最终的文件
     */
    public static File recreateFile(String path) {
        File file = new File(path);
        if (!file.delete()) {
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
        }
        return file;
    }

    /**
     * Returns the text after the last dot, so "photo.JPG" gives "JPG". With no dot, or a dot as
     * the last character, the input comes back unchanged; null and empty input are returned as
     * they are.
     */
    public static String getFileExtension(String path) {
        String ext = path;
        if (ext != null && ext.length() > 0) {
            int point = ext.lastIndexOf('.');
            if (point > -1 && point < ext.length() - 1) {
                ext = ext.substring(point + 1);
            }
        }
        return ext;
    }

    /**
     * 判断文件是否是gif
     */
    public static boolean isGif(String path) {
        String ext = getFileExtension(path);
        // Lower-cases before comparing, so "GIF" and "gif" both match. A name with no dot matches
        // only if the whole name is "gif" in any case.
        return ext.toLowerCase().equals("gif");
    }

    /**
     * Uses 1024-based units with integer division, so 1536 gives 1KB and 1048575 gives 1023KB.
     * Negative sizes give an empty string.
     */
    public static String formatFileSize(long size) {
        String fileSize = "";
        if (size >= 0 && size < 1024) {
            fileSize = size + "B";
        } else if (size >= 1024 && size < 1024 * 1024) {
            fileSize = Long.toString(size / 1024) + "KB";
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            fileSize = Long.toString(size / (1024 * 1024)) + "MB";
        } else if (size >= 1024 * 1024 * 1024) {
            fileSize = Long.toString(size / (1024 * 1024 * 1024)) + "GB";
        }

        return fileSize;
    }

    /**
     * 将输入流存入文件中
     * @param toFile 目标文件
     * @param is 输入流
     * @return 存入文件的大小
     */
    public static int copyStreamToFile(@NonNull File toFile, @NonNull InputStream is) {
        FileOutputStream os = null;
        int totalBytes = 0;
        try {
            int length = -1;
            byte[] bytes = new byte[4096];
            os = new FileOutputStream(toFile);
            while ((length = is.read(bytes)) != -1) {
                totalBytes += length;
                os.write(bytes, 0, length);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(os);
        }
        return totalBytes;
    }
}
