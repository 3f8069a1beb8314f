package com.ss.android.eyeu.gallery;

/** A picture or video that the single-pick page lists. type: 1 photo, 2 video, 3 gif. */
public class ImageItem {
    public long id;
    public String path;
    public int type;
    public long dateAdded;
}
