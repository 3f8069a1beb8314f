/*
 * Listener that receives byte counts: DownloadManager2 sends progress to the three-argument
 * onProgress and resume updates to onRangeProgress, while the final overrides keep the count-free
 * callbacks no-ops.
 */
package com.lm.components.download;

public class DownloadProgressListener extends DownloadListener2 {


    @Override
    public final void onPercentProgress(DownloadRequest request, int progress) {
        super.onPercentProgress(request, progress);
    }

    @Override
    public final void onProgress(DownloadRequest request) {
        super.onProgress(request);
    }

    public void onProgress(DownloadRequest request, long downloadedLength, long totalLength) {

    }

    public void onRangeProgress(DownloadRequest request, long downloadedLength, long totalLength) {
    }

}
