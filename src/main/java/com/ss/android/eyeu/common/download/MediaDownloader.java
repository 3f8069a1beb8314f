package com.ss.android.eyeu.common.download;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.chat.upload.api.NetworkError;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a zipped cloud file into a folder: checks its md5, unpacks it there and drops the zip.
 * Without a network it fails at once with NetworkError. Callbacks come on the main thread; after
 * cancelAll, those of the downloads already started are dropped.
 */
public class MediaDownloader {

    public interface DownloadCallback {
        void onSuccess(String filePath);

        void onProgress(float fraction);

        void onFailure(Exception e);
    }

    private volatile int generation;

    public void download(Context context, final String path, String url, final String md5, final DownloadCallback callback) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onFailure(new NetworkError("no network"));
            return;
        }
        final int started = generation;
        final File zip = new File(path, "download.zip");
        com.ss.android.chat.download.FileDownloader.createDownloadTask(url, zip.getPath(),
                new com.ss.android.chat.download.DownloadCallback() {
                    @Override
                    public void onSuccess(File downloaded) {
                        if (started != generation) {
                            downloaded.delete();
                            return;
                        }
                        try {
                            if (md5 != null && !md5.equalsIgnoreCase(FileDownloader.md5Of(downloaded))) {
                                throw new IOException("md5 mismatch: " + downloaded);
                            }
                            FileDownloader.unzip(downloaded, downloaded.getParentFile());
                            callback.onSuccess(path);
                        } catch (IOException e) {
                            callback.onFailure(e);
                        } finally {
                            downloaded.delete();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (started == generation) {
                            callback.onFailure(t instanceof Exception ? (Exception) t : new IOException(t));
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (started == generation) {
                            callback.onProgress(progress / 100f);
                        }
                    }
                }).execute2();
    }

    public void cancelAll() {
        generation++;
    }
}
