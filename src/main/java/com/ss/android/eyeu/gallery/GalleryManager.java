package com.ss.android.eyeu.gallery;

import android.media.MediaScannerConnection;

import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.model.MediaInfo;

import rx.functions.Action1;

/** The pictures the app saves, as the device's gallery (the media store) holds them. */
public class GalleryManager {
    private static final GalleryManager INSTANCE = new GalleryManager();

    public static GalleryManager getInstance() {
        return INSTANCE;
    }

    /** Has the media store take in a saved picture; the listener, when given, gets it afterwards. */
    public void insertMedia(MediaInfo mediaInfo, Action1<MediaInfo> listener) {
        MediaScannerConnection.scanFile(EyeUApplication.getAppContext(), new String[]{mediaInfo.path},
                new String[]{"image/jpeg"}, null);
        if (listener != null) {
            listener.call(mediaInfo);
        }
    }
}
