package com.lm.components.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers: delete, copy, move, read, write and zip. Failures are logged and reported by the
 * return value, not thrown.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    // ---- existence

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isDir(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean ensureDir(String path) {
        return StringUtils2.mkdirs(path);
    }

    public static boolean makeDirs(String path) {
        return StringUtils2.mkdirs(path);
    }

    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static String joinPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static File createFile(String dir, String name) {
        StringUtils2.mkdirs(dir);
        File f = new File(dir, name);
        try {
            if (!f.exists() && !f.createNewFile()) {
                return null;
            }
            return f;
        } catch (IOException e) {
            Log.w(TAG, "createFile: " + e.getMessage());
            return null;
        }
    }

    // ---- delete

    public static boolean safeDeleteFile(String path) {
        return path != null && safeDeleteFile(new File(path));
    }

    /** Deletes a plain file; a missing file counts as deleted. */
    public static boolean safeDeleteFile(File file) {
        if (file == null) {
            return false;
        }
        return !file.exists() || file.delete();
    }

    public static boolean safeDeleteFileOrDir(String path) {
        return path != null && safeDeleteFileOrDir(new File(path));
    }

    /** Deletes a file or a whole directory tree; a missing one counts as deleted. */
    public static boolean safeDeleteFileOrDir(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    safeDeleteFileOrDir(c);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    // ---- copy and move

    public static boolean copyFile(String src, String dst) {
        return copyFile(new File(src), new File(dst));
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            StringUtils2.mkdirs(parent);
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyFile: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(in);
            IOUtils.safeClose(out);
        }
    }

    public static boolean copyFileFromAssets(Context context, String assetPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            File dst = new File(dstPath);
            if (dst.getParentFile() != null) {
                StringUtils2.mkdirs(dst.getParentFile());
            }
            out = new FileOutputStream(dst);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyFileFromAssets: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(in);
            IOUtils.safeClose(out);
        }
    }

    public static boolean moveFile(String src, String dst) {
        return moveFile(new File(src), new File(dst));
    }

    /** Renames; where a rename can't be done (other volume) copies and deletes the source. */
    public static boolean moveFile(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        if (dst.getParentFile() != null) {
            StringUtils2.mkdirs(dst.getParentFile());
        }
        if (src.renameTo(dst)) {
            return true;
        }
        return src.isFile() && copyFile(src, dst) && src.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    // ---- read and write

    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "readBytes: " + e.getMessage());
            return null;
        } finally {
            IOUtils.safeClose(in);
        }
    }

    /** Reads the stream as UTF-8 text; the stream is left open. */
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "readString: " + e.getMessage());
            return null;
        }
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String readStreamToString(InputStream in) {
        try {
            return readString(in);
        } finally {
            IOUtils.safeClose(in);
        }
    }

    /** Reads all text from the reader and closes it. */
    public static String readTextAndClose(Reader reader) {
        BufferedReader br = new BufferedReader(reader);
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = br.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "readTextAndClose: " + e.getMessage());
            return null;
        } finally {
            IOUtils.safeClose(br);
        }
    }

    /** Writes each item on its own line into dir/name. */
    public static boolean writeLines(String dir, String name, List<String> lines) {
        StringUtils2.mkdirs(dir);
        PrintWriter w = null;
        try {
            w = new PrintWriter(new File(dir, name), "UTF-8");
            for (String line : lines) {
                w.println(line);
            }
            return !w.checkError();
        } catch (IOException e) {
            Log.w(TAG, "writeLines: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(w);
        }
    }

    // ---- media

    /** Duration in milliseconds, 0 when it can't be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return StringUtils2.parseLong(d, 0L);
        } catch (RuntimeException e) {
            Log.w(TAG, "getVideoDuration: " + e.getMessage());
            return 0L;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    // ---- zip

    /** Zips the given files (flat, by their names) into zipPath; missing files are skipped. */
    public static boolean zip(String[] files, String zipPath) {
        File out = new File(zipPath);
        if (out.getParentFile() != null) {
            StringUtils2.mkdirs(out.getParentFile());
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(out));
            for (String path : files) {
                File f = new File(path);
                if (!f.isFile()) {
                    continue;
                }
                zos.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    copy(in, zos);
                } finally {
                    IOUtils.safeClose(in);
                }
                zos.closeEntry();
            }
            zos.close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "zip: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(zos);
        }
    }

    public static boolean zipFiles(String[] files, String zipPath) {
        return zip(files, zipPath);
    }
}
