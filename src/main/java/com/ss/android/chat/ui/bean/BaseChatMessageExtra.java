/*
 * Holds the local-file data of an outgoing media message (path, pixel size, upload progress,
 * upload state code) and reports state changes to one listener. Each setter goes through one
 * private method that stores the code and notifies only on a real change. The object serializes
 * itself with the Gson instance held by GsonHolder.
 */
package com.ss.android.chat.ui.bean;

import com.google.gson.annotations.Expose;
import com.ss.android.chat.sdk.im.GsonHolder;

public abstract class BaseChatMessageExtra {

    public interface OnStateChangeListener {
        void onUpdateStateChange(int newState);
    }

    @Expose
    private OnStateChangeListener onStateChangeListener;


    public void setStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public String localPath;

    public int width;

    public int height;

    public int progress = 0;

    /**
     * Codes used below: 1 none, 2 uploading, 3 uploaded, 4 failed, 5 cancelled.
     */
    public int uploadState = 1;

    public long timestamp;

    {
        // Runs once per instance at construction, so two extras for the same path made in
        // different milliseconds get different keys.
        timestamp = System.currentTimeMillis();
    }

    public boolean uploadNone() {
        return uploadState == 1;
    }

    public void setUploadNone() {
        uploadState(1);
    }

    public boolean uploading() {
        return uploadState == 2;
    }

    public void setUploading() {
        uploadState(2);
    }

    public boolean uploaded() {
        return uploadState == 3;
    }

    public void setUploaded() {
        uploadState(3);
    }

    public boolean uploadFail() {
        return uploadState == 4;
    }

    public void setUploadFail() {
        uploadState(4);
    }

    public void setUploadCancel() {
        uploadState(5);
    }

    public String getCoverPath() {
        return localPath;
    }

    private void uploadState(int state) {
        // Repeating the current state is a no-op, so the listener never hears the same state twice
        // in a row.
        if (this.uploadState != state) {
            this.uploadState = state;
            if (onStateChangeListener != null) {
                onStateChangeListener.onUpdateStateChange(this.uploadState);
            }
        }
    }

    public String toContent() {
        return GsonHolder.gson.toJson(this);
    }


    public String getKey() {
        // Plain concatenation: path /a.jpg with timestamp 1700 gives "/a.jpg1700"; a null path
        // gives a "null" prefix.
        return localPath + timestamp;
    }

}
