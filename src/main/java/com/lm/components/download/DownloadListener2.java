/*
 * No-op callbacks for a download's start, progress, percent progress, error and completion;
 * subclasses override only the events they need.
 */
package com.lm.components.download;

public class DownloadListener2 {
    public void onStart(DownloadRequest request) {

    }

    public void onPercentProgress(DownloadRequest request, int progress) {

    }

    public void onProgress(DownloadRequest request) {

    }

    public void onError(DownloadRequest request, Exception exception) {

    }

    public void onComplete(DownloadRequest request) {

    }
}
