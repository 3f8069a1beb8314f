package com.lm.components.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Directory sizes and listings, zip listings and file MD5, for checking unpacked resources.
 */
public final class FileUtils2 {

    private static final String TAG = "FileUtils2";

    private FileUtils2() {
    }

    public static boolean deleteDir(String path) {
        return FileUtils.safeDeleteFileOrDir(path);
    }

    /** Total bytes of the files under dir. */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0L;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0L;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                size += getDirSize(c);
            }
        }
        return size;
    }

    /** MD5 of the file's bytes as lower-case hex, null when it can't be read. */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.w(TAG, "getFileMd5: " + e.getMessage());
            return null;
        } finally {
            IOUtils.safeClose(in);
        }
    }

    /** Names of the file entries (not directories) in the zip. */
    public static List<String> listZipEntries(String zipPath) {
        List<String> names = new ArrayList<>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            Enumeration<? extends ZipEntry> en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry e = en.nextElement();
                if (!e.isDirectory()) {
                    names.add(e.getName());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "listZipEntries: " + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return names;
    }

    public static List<String> listZipFiles(String zipPath) {
        return listZipEntries(zipPath);
    }

    /** Paths, relative to dir, of all files under dir. */
    public static List<String> listFiles(String dir) {
        List<String> out = new ArrayList<>();
        collect(new File(dir), "", out);
        return out;
    }

    public static List<String> listDirFiles(String dir) {
        return listFiles(dir);
    }

    private static void collect(File dir, String prefix, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            if (c.isDirectory()) {
                collect(c, prefix + c.getName() + "/", out);
            } else {
                out.add(prefix + c.getName());
            }
        }
    }
}
