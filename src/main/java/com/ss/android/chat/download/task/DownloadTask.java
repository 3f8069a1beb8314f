/*
 * Pairs a download's URL with its VideoDownloadExtra; the URL cannot change after construction,
 * while extra is a public field.
 */
package com.ss.android.chat.download.task;

import android.support.annotation.NonNull;

import com.ss.android.chat.ui.bean.VideoDownloadExtra;

/**
 * 下载任务
 */
public class DownloadTask {

    private String url;
    public VideoDownloadExtra extra;

    public DownloadTask(@NonNull String url, @NonNull VideoDownloadExtra extra) {
        this.url = url;
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }
}
