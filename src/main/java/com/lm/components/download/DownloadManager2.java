/*
 * Process-wide front end that lazily builds one downloader from the com.lm.components.downloader
 * package the first time download is called with a context, sets it up from a DownloadConfig, and
 * then enqueues each request on it. The downloader's callbacks are translated to this package's
 * DownloadListener2: finish becomes onComplete, and byte-level progress and resume updates go to a
 * DownloadProgressListener when the caller passed one, or to the count-free or percent callbacks
 * otherwise. setConfig only has an effect before that first build.
 */
package com.lm.components.download;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lm.components.downloader.DownloadException;
import com.lm.components.downloader.DownloadUtilsKt;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class DownloadManager2 {

    /**
     * Starts as the shared DownloadConfig and is replaced only through setConfig before the
     * downloader exists.
     */
    private DownloadConfig downloadConfig = DownloadConfig.INSTANCE;
    /**
     * Volatile, so the double-checked creation in download publishes a fully configured downloader
     * to other threads.
     */
    private volatile com.lm.components.downloader.DownloadManager2 downloader = null;

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class SingletonHolder {
        private static DownloadManager2 INSTANCE = new DownloadManager2();
    }

    public static DownloadManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化配置，仅在下载器创建之前有效
     *
     * @param downloadConfig
     */
    public void setConfig(DownloadConfig downloadConfig) {
        if (downloader != null) {
            Log.w("DownloadManager", "downloader is already created!");
            return;
        }

        // A null config keeps the current one.
        if (downloadConfig != null) {
            this.downloadConfig = downloadConfig;
        }
    }

    public void download(Context context, String url, String dir, String fileName, @Nullable DownloadListener2 downloadListener) {
        // dir and fileName are joined into one absolute path.
        download(context, url, new File(dir, fileName).getAbsolutePath(), downloadListener);
    }

    public void download(Context context, String url, String saveFile, @Nullable DownloadListener2 downloadListener) {
        // Resume stays off unless the five-argument overload is used.
        download(context, url, saveFile, false, downloadListener);
    }

    public void download(Context context, String url, String saveFile, boolean supportResume, @Nullable DownloadListener2 downloadListener) {
        // Double-checked locking: the unlocked read skips the lock once the downloader exists, and
        // the second check inside stops two threads from each building one.
        if (downloader == null) {
            synchronized (this) {
                // With a null context nothing is built, and a later call that has a context can
                // still create the downloader.
                if (downloader == null && context != null) {
                    com.lm.components.downloader.DownloadManager2 created = new com.lm.components.downloader.DownloadManager2(DownloadUtilsKt.getDownloadCacheDir(),
                            downloadConfig.getExecutorService(), context, downloadConfig.getOkHttpClient());

                    // Zero settings and an empty user agent are skipped so the downloader keeps
                    // its own defaults; with the default config the 15000 and 20000 timeouts are
                    // applied, while retries and speed limit are left alone.
                    if (downloadConfig.getConnectTimeout() != 0) {
                        created.setConnectTimeout(downloadConfig.getConnectTimeout());
                    }

                    if (downloadConfig.getReadTimeout() != 0) {
                        created.setReadTimeout(downloadConfig.getReadTimeout());
                    }

                    if (downloadConfig.getRetryCount() != 0) {
                        created.setRetryCount(downloadConfig.getRetryCount());
                    }

                    if (downloadConfig.getDownloadSpeedLimit() != 0) {
                        created.setSizeLimit(downloadConfig.getDownloadSpeedLimit());
                    }

                    if (!TextUtils.isEmpty(downloadConfig.getUserAgent())) {
                        created.setUserAgent(downloadConfig.getUserAgent());
                    }

                    // Assigned only after every setter has run, so readers outside the lock never
                    // see a half-configured instance.
                    downloader = created;
                }
            }
        }

        // Without a context no downloader can be built yet, so this download fails to the listener.
        if (downloader == null) {
            // The error reaches the listener on the calling thread, with a request built from the
            // given url and file.
            if (downloadListener != null) {
                downloadListener.onError(new DownloadRequest(url, new File(saveFile)),
                        new IllegalStateException("downloader not created: no context yet"));
            }
            return;
        }

        downloader.enqueue(url, saveFile, false, supportResume, new com.lm.components.downloader.DownloadListener2() {
            @Override
            public void onStart(@NotNull DownloadRequest downloadRequest) {
                if (downloadListener != null) {
                    downloadListener.onStart(downloadRequest);
                }
            }

            @Override
            public void onFinish(@NotNull DownloadRequest downloadRequest) {
                if (downloadListener != null) {
                    downloadListener.onComplete(downloadRequest);
                }
            }

            // A DownloadProgressListener gets the raw byte counts; a plain listener only learns
            // that progress happened.
            @Override
            public void onProgress(@NotNull DownloadRequest downloadRequest, long downloadedLength, long totalLength) {
                if (downloadListener != null) {
                    if (downloadListener instanceof DownloadProgressListener) {
                        ((DownloadProgressListener) downloadListener).onProgress(downloadRequest, downloadedLength, totalLength);
                    } else {
                        downloadListener.onProgress(downloadRequest);
                    }
                }
            }

            @Override
            public void onError(@NotNull DownloadRequest downloadRequest, @NotNull DownloadException downloadException) {
                if (downloadListener != null) {
                    downloadListener.onError(downloadRequest, downloadException);
                }
            }

            // Resume updates become onRangeProgress with byte counts, or a whole percentage for
            // plain listeners: 512 of 2048 bytes gives 25.
            @Override
            public void onResume(@NotNull DownloadRequest downloadRequest, long downloadedLength, long totalLength) {
                if (downloadListener != null) {
                    if (downloadListener instanceof DownloadProgressListener) {
                        ((DownloadProgressListener) downloadListener).onRangeProgress(downloadRequest, downloadedLength, totalLength);
                    } else {
                        downloadListener.onPercentProgress(downloadRequest, (int)(downloadedLength * 100f / totalLength));
                    }
                }
            }
        });
    }
}
