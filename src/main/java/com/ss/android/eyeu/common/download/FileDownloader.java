package com.ss.android.eyeu.common.download;

import android.content.Context;

import com.ss.android.chat.download.DownloadCallback;
import com.ss.android.medialib.config.MediaPathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a cloud file (a zipped mask or effect) to ROOT_DIR/cloudFile/&lt;path&gt;, checks its
 * md5 and unpacks it into that file's folder, where the screens read its config.json. Callbacks
 * come on the main thread.
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onProgress(float progress);

        void onSuccess(String filePath, int id);

        void onFailure(Exception e);
    }

    public void download(Context context, String path, final int id, String url, final String md5,
                         final DownloadCallback callback) {
        final File file = new File(MediaPathConfig.ROOT_DIR + "cloudFile" + File.separator + path);
        com.ss.android.chat.download.FileDownloader.createDownloadTask(url, file.getPath(),
                new com.ss.android.chat.download.DownloadCallback() {
                    @Override
                    public void onSuccess(File downloaded) {
                        try {
                            if (md5 != null && !md5.equalsIgnoreCase(md5Of(downloaded))) {
                                throw new IOException("md5 mismatch: " + downloaded);
                            }
                            unzip(downloaded, downloaded.getParentFile());
                            downloaded.delete();
                            callback.onSuccess(downloaded.getParent(), id);
                        } catch (IOException e) {
                            downloaded.delete();
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        callback.onFailure(t instanceof Exception ? (Exception) t : new IOException(t));
                    }

                    @Override
                    public void onProgress(int progress) {
                        callback.onProgress(progress / 100f);
                    }
                }).execute2();
    }

    static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside dest dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
