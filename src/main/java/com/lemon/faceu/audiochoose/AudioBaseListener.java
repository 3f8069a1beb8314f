package com.lemon.faceu.audiochoose;

/**
 * Downloads an online audio for the chooser into savePath and reports through callback.
 */
public interface AudioBaseListener {
    void downloadAudio(String url, String savePath, DownloadListener2 callback);
}
