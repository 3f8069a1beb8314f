package com.ss.android.eyeu.gallery;

import com.ss.android.eyeu.model.MediaInfo;

/** A media file's stored facts (a DBFlow model: the MediaEntity table), keyed by path. */
public class MediaEntity {
    public String path;
    public int type;
    public int mediaSource;
    public int width;
    public int height;
    public long duration;

    public MediaInfo toMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.path = path;
        info.type = type;
        info.mediaSource = mediaSource;
        info.width = width;
        info.height = height;
        info.duration = duration;
        return info;
    }
}
