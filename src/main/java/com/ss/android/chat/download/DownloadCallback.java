/*
 * Callbacks for a download's result file, failure cause and percentage progress.
 */
package com.ss.android.chat.download;

import java.io.File;

public interface DownloadCallback {
    void onSuccess(File file);
    void onFailure(Throwable t);
    void onProgress(int progress);
}
