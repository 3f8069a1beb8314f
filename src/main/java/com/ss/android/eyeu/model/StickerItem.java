package com.ss.android.eyeu.model;

import java.io.Serializable;

/** A camera sticker, known by the path of its downloaded package. */
public class StickerItem implements Serializable {
    public String path;
}
