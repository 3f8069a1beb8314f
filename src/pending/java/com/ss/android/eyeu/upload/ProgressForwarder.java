package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.task.ProgressCallback;

/**
 * Built only when the task has a listener, so task.listener is non-null here.
 */
class ProgressForwarder extends ProgressCallback {
    final ImageUploadTask task;

    ProgressForwarder(ImageUploadTask task) {
        this.task = task;
    }

    @Override protected void onProgress(final int progress) {
        task.post(new Runnable() {
            @Override public void run() {
                task.listener.onProgress(progress);
            }
        });
    }
}
