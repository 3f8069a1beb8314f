/*
 * Image sticker item whose constructor installs an ImageStickerState bound to itself, so
 * StickerItem.copy always finds a state to copy into.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;

public class ImageStickerItem extends StickerItem {

    public ImageStickerItem(final AbsSticker.StickersType type, StickerInfo info, PointF center, float scale, float rotation, float alpha) {
        super(type, info, center, scale, rotation, alpha);
        state = new ImageStickerState(this);
    }
}
