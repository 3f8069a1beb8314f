/*
 * Tracks download progress and a numeric download state for a video message, using codes 1 to 5
 * (none, downloading, downloaded, failed, cancelled) like the upload codes. Unlike the upload
 * extra, it has no listener and stores every state as given.
 */
package com.ss.android.chat.ui.bean;

public class VideoDownloadExtra {
    /**
     * 消息视频加载进度
     */
    public int progress;

    /**
     * 消息视频加载状态
     */
    private int downloadState;

    public boolean downloadNone() {
        return downloadState == 1;
    }

    public void setDownloadNone() {
        uploadState(1);
    }

    public boolean downloading() {
        return downloadState == 2;
    }

    public void setDownloading() {
        uploadState(2);
    }

    public boolean downloaded() {
        return downloadState == 3;
    }

    public void setDownloaded() {
        uploadState(3);
    }

    public boolean downloadFail() {
        return downloadState == 4;
    }

    public void setDownloadFail() {
        uploadState(4);
    }

    public void setDownloadCancel() {
        uploadState(5);
    }

    /**
     * Assigns without a change check or notification, so setting the same state again has no
     * effect beyond the write.
     */
    private void uploadState(int state) {
        downloadState = state;
    }
}
