package com.ss.android.eyeu.model;

/** A camera sticker, known by the path of its downloaded package. */
public class StickerItem {
    public String path;
}
