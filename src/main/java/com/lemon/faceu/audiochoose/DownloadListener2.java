/*
 * Reports a download's progress, its success with a name and path, or a failure message.
 */
package com.lemon.faceu.audiochoose;

public interface DownloadListener2 {
    void onSuccess(String name, String path);
    void onFailure(String msg);
    void onProgress(float percent);
}
