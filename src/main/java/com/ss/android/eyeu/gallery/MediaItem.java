package com.ss.android.eyeu.gallery;

/**
 * One picture or video of the gallery grid, as GalleryActivity reads it from MediaStore.
 * type: 1 photo, 2 video, 3 gif; dateAdded in ms; duration in ms (videos).
 */
public class MediaItem {
    public int id;
    public String path;
    public long dateAdded;
    public int duration;
    public int type;
}
