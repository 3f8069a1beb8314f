package com.ss.android.eyeu.model;

/** One picture or video of the older app: its file, its original, its size and what it shows. */
public class MediaInfo implements Cloneable {
    /** 1: a picture */
    public int type;
    public String path;
    public String originalPath;
    public int width;
    public int height;
    /** a face was found in it */
    public boolean isPerson;
    /** the camera sticker it was taken with ("none" or empty: none) */
    public String stickerName;

    @Override
    public MediaInfo clone() {
        try {
            return (MediaInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
