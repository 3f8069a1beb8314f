/*
 * Base model for one sticker: its type, content info, center, scale, rotation and alpha, plus a
 * StickerTransformState that each subclass creates in its constructor. copy builds a duplicate by
 * choosing the subclass from the type, copying the center and the info, and then copying the
 * transform state into the new item's own state.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;

public abstract class StickerItem implements Cloneable {

    private AbsSticker.StickersType type;
    private StickerInfo info;
    private PointF center;

    private float scale = 1.0f;
    private float rotation = 0;
    private float alpha = 1.0f;

    /**
     * Null in this class. Each of the three subclasses used by copy sets it in its constructor,
     * and copy relies on both the source and the new item having one.
     */
    protected StickerTransformState state = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public StickerItem(final AbsSticker.StickersType type, StickerInfo info, PointF center, float scale, float rotation, float alpha) {
        this.type = type;
        this.info = info;
        this.center = center;
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
    }

    /**
     * Every field is reassigned by reference, so the caller's center and info objects become
     * shared with this item.
     */
    public void update(final AbsSticker.StickersType type, StickerInfo info, PointF center, float scale, float rotation, float alpha) {
        this.type = type;
        this.info = info;
        this.center = center;
        this.scale = scale;
        this.rotation = rotation;
        this.alpha = alpha;
    }

    public AbsSticker.StickersType getType() {
        return type;
    }

    public StickerInfo getInfo() {
        return info;
    }

    public PointF getCenter() {
        return center;
    }

    public float getScale() {
        return scale;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public StickerItem copy() {
        PointF newCenter = new PointF();
        newCenter.set(center);

        StickerItem sticker = null;
        // info.copy is shallow, so the bitmap and region are still shared with the original item.
        StickerInfo newInfo = info.copy();

        // Types other than IMAGE, TEXT and TEXT_BUBBLE get no item, and copy returns null for
        // them.
        if (type == AbsSticker.StickersType.IMAGE) {
            sticker = new ImageStickerItem(type, newInfo, newCenter, scale, rotation, alpha);
        } else if (type == AbsSticker.StickersType.TEXT) {
            sticker = new StickerWithHandler(type, newInfo, newCenter, scale, rotation, alpha);
        } else if (type == AbsSticker.StickersType.TEXT_BUBBLE) {
            sticker = new TextBubbleStickerItem(type, newInfo, newCenter, scale, rotation, alpha);
        }

        if (sticker != null) {
            // Copies the bounds and anchor, plus the subclass fields when the source state has the
            // same subclass.
            sticker.state.copyFrom(state);
            return sticker;
        } else {
            return null;
        }
    }
}
