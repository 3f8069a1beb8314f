package com.lm.components.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AssetUtils {

    private static final String TAG = "AssetUtils";

    private AssetUtils() {
    }

    /**
     * Unpacks the zip asset named name (or name + ".zip") into dir. Entries that would leave dir
     * are skipped.
     */
    public static boolean unzipAsset(String name, String dir) {
        Context context = AppContext.getAppContext();
        if (context == null) {
            return false;
        }
        AssetManager am = context.getAssets();
        InputStream in;
        try {
            in = am.open(name);
        } catch (IOException e) {
            try {
                in = am.open(name + ".zip");
            } catch (IOException e2) {
                Log.w(TAG, "unzipAsset: no asset " + name);
                return false;
            }
        }
        ZipInputStream zin = new ZipInputStream(in);
        try {
            File root = new File(dir);
            StringUtils2.mkdirs(root);
            String rootPath = root.getCanonicalPath() + File.separator;
            byte[] buf = new byte[8192];
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File f = new File(root, e.getName());
                if (!f.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (e.isDirectory()) {
                    StringUtils2.mkdirs(f);
                    continue;
                }
                StringUtils2.mkdirs(f.getParentFile());
                OutputStream out = new FileOutputStream(f);
                try {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    IOUtils.safeClose(out);
                }
            }
            return true;
        } catch (IOException ex) {
            Log.w(TAG, "unzipAsset: " + ex.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(zin);
        }
    }
}
