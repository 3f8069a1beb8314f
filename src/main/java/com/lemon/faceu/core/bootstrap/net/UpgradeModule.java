/*
 * Lets the upgrade code download files through the shared download manager, turning download
 * listener events into the upgrade callback's failure, success and progress calls.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lemon.faceu.upgrade.DownloadCallback;
import com.lemon.faceu.upgrade.UpgradeDownloader;
import com.lm.components.download.DownloadListener2;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;

public class UpgradeModule extends ModuleBase {
    @Override
    protected void onInit(final Context context) {
        AppUpgradeUtils.setDownloader(new UpgradeDownloader() {
            @Override
            public void startDownload(@NonNull String url, @NonNull String filePath, @NonNull final DownloadCallback callback) {
                DownloadManager2.getInstance().download(context, url, filePath, new DownloadListener2() {
                    @Override
                    public void onError(DownloadRequest request, Exception e) {
                        // Only the URL is passed on and the exception is dropped, so the callback
                        // cannot tell why the download failed.
                        callback.onFailed(request.url);
                    }

                    @Override
                    public void onComplete(DownloadRequest request) {
                        // The reported path is the absolute path of the request's file, which may
                        // not be written the same way as the filePath that was passed in.
                        callback.onSuccess(request.url, request.file.getAbsolutePath());
                    }

                    @Override
                    public void onPercentProgress(DownloadRequest request, int percent) {
                        // The percent becomes a fraction. Dividing by 100.0 is floating-point, so
                        // 45 gives 0.45 rather than 0.
                        callback.onProgress((float) (percent / 100.0));
                    }
                });
            }
        });
    }
}
