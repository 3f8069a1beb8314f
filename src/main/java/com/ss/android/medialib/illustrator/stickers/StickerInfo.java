/*
 * Mutable description of a sticker's content: region, bitmap or text, a mirror flag and an
 * editable flag. A new instance gets a fresh StickerRegion built from -1 and four zeros, and
 * starts editable.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.Bitmap;

public class StickerInfo implements Cloneable {

    public StickerRegion region;
    public Bitmap bitmap; // For IMAGE
    public String text;
    public boolean mirrored; // For IMAGE
    public boolean editable;

    public StickerInfo() {
        this.region = new StickerRegion(-1, 0.0f, 0.0f, 0.0f, 0.0f);
        this.editable = true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * This is a shallow copy: the new info shares the bitmap and region objects with the original.
     * The region created by the constructor is replaced by the shared one.
     */
    protected StickerInfo copy() {
        StickerInfo info = new StickerInfo();
        info.bitmap = bitmap;
        info.text = text;
        info.region = region;
        info.mirrored = mirrored;
        info.editable = editable;
        return info;
    }
}
