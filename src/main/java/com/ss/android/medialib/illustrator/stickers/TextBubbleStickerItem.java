/*
 * Text bubble sticker item whose constructor installs a TextBubbleStickerState bound to itself, so
 * copy gets a state of the matching type.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;

public class TextBubbleStickerItem extends StickerItem {

    public TextBubbleStickerItem(final AbsSticker.StickersType type, StickerInfo info, PointF center, float scale, float rotation, float alpha) {
        super(type, info, center, scale, rotation, alpha);

        state = new TextBubbleStickerState(this);
    }
}
