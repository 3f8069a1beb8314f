package com.lm.components.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Small string, number, directory, process and image-orientation helpers used across the app.
 */
public final class StringUtils2 {

    private static final String TAG = "StringUtils2";

    private StringUtils2() {
    }

    // ---- strings

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    /** Null-safe, trimmed form used to compare user text. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** Replaces the characters a file system does not take in a name. */
    public static String toSafeFileName(String name) {
        if (name == null) {
            return "";
        }
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    // ---- numbers

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int safeParseInt(String s) {
        return parseInt(s, 0);
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(String s) {
        return parseLong(s, 0L);
    }

    // ---- dates

    /** Midnight of the given day, in local time. */
    public static long toDayMillis(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isToday(long millis) {
        return toDayMillis(new Date(millis)) == toDayMillis(new Date());
    }

    // ---- directories

    public static boolean mkdirs(String path) {
        return !isEmpty(path) && mkdirs(new File(path));
    }

    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean makeDirs(String path) {
        return mkdirs(path);
    }

    public static boolean makeDirs(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDir(String path) {
        return mkdirs(path);
    }

    public static boolean ensureDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDirectory(String path) {
        return mkdirs(path);
    }

    public static boolean createDirectory(String path) {
        return mkdirs(path);
    }

    public static boolean prepareDir(String path) {
        return mkdirs(path);
    }

    /** Creates the directory; with noMedia a ".nomedia" file keeps the gallery out of it. */
    public static boolean prepareDirs(String path, boolean noMedia) {
        boolean ok = mkdirs(path);
        if (ok && noMedia) {
            File marker = new File(path, ".nomedia");
            try {
                if (!marker.exists()) {
                    marker.createNewFile();
                }
            } catch (IOException e) {
                Log.w(TAG, "prepareDirs: " + e.getMessage());
            }
        }
        return ok;
    }

    // ---- processes and packages

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** True when the calling process is the one named processName. */
    public static boolean isCurrentProcess(Context context, String processName) {
        String name = getProcessName(context, android.os.Process.myPid());
        if (name == null) {
            name = context.getApplicationInfo().processName;
        }
        return TextUtils.equals(name, processName);
    }

    public static boolean isInProcess(Context context, String processName) {
        return isCurrentProcess(context, processName);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- rotation and image orientation

    /** Any angle to 0..359. */
    public static int normalizeRotation(int angle) {
        return ((angle % 360) + 360) % 360;
    }

    /** A recording orientation (degrees, may be negative or a multiple of 360) to 0/90/180/270. */
    public static int orientationToDegree(int orientation) {
        return (normalizeRotation(orientation) / 90) * 90;
    }

    public static int getOrientationHint(int orientation) {
        return orientationToDegree(orientation);
    }

    private static int exifToDegree(int exif) {
        switch (exif) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static int degreeToExif(int degree) {
        switch (orientationToDegree(degree)) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /** The rotation in degrees that the image's EXIF data asks for. */
    public static int getImageRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return exifToDegree(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.w(TAG, "getImageRotation: " + e.getMessage());
            return 0;
        }
    }

    public static int getImageDegree(String path) {
        return getImageRotation(path);
    }

    /** Writes the rotation (degrees) into the image's EXIF orientation tag. */
    public static boolean setImageOrientation(String path, int degree) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(degreeToExif(degree)));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "setImageOrientation: " + e.getMessage());
            return false;
        }
    }

    public static boolean writeOrientation(String path, int degree) {
        return setImageOrientation(path, degree);
    }

    /** Rotates the pixels of a JPEG file in place by the given degrees. */
    public static boolean rotateImage(String path, int degree) {
        int d = orientationToDegree(degree);
        if (d == 0) {
            return true;
        }
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return false;
        }
        Matrix m = new Matrix();
        m.postRotate(d);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        return writeJpeg(dst, path, 90);
    }

    /** Scales the image file down so that its longer side is at most maxLength pixels. */
    public static boolean limitImageSize(String path, int maxLength) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int longer = Math.max(o.outWidth, o.outHeight);
        if (longer <= 0) {
            return false;
        }
        if (longer <= maxLength) {
            return true;
        }
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return false;
        }
        float scale = maxLength / (float) longer;
        Bitmap dst = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
        return writeJpeg(dst, path, 90);
    }

    private static boolean writeJpeg(Bitmap bitmap, String path, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "writeJpeg: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(out);
        }
    }

    // ---- timing

    /** Measures the milliseconds since it was made. */
    public static class Stopwatch {
        private final long start = SystemClock.elapsedRealtime();

        public long elapsed() {
            return SystemClock.elapsedRealtime() - start;
        }
    }

    public static class Timer extends Stopwatch {
    }
}
