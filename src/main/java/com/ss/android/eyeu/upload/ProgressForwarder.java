/*
 * Relays upload progress values to the owning task's listener, posting each one through the task.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.chat.transfer.ProgressListener;

class ProgressForwarder extends ProgressListener {
    final ImageUploadTask task;

    ProgressForwarder(ImageUploadTask task) {
        this.task = task;
    }

    /**
     * ImageUploadTask creates a forwarder only when its listener is non-null.
     */
    @Override protected void onProgressChanged(final int progress) {
        task.post(new Runnable() {
            @Override public void run() {
                task.listener.onProgress(progress);
            }
        });
    }
}
