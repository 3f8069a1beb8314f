/*
 * Holds the bounds and anchor of a sticker's transform, tied to the owning StickerItem. The
 * setters copy values into objects that this state owns, creating them on first use, so later
 * changes to the RectF or PointF passed in do not affect it.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;
import android.graphics.RectF;

public abstract class StickerTransformState implements Cloneable {

    public RectF bounds;
    public PointF anchor;

    protected StickerItem sticker;

    public StickerTransformState(StickerItem sticker) {
        this.sticker = sticker;
    }

    /**
     * Subclasses override this and call super first, so the base fields are copied before their
     * own.
     */
    public void copyFrom(StickerTransformState state) {
        setBounds(state.getBounds());
        setAnchor(state.getAnchor());
    }

    /**
     * Returns the owned object itself, so a caller that changes it changes this state.
     */
    public RectF getBounds() {
        return bounds;
    }

    public void setBounds(RectF bounds) {
        if (this.bounds == null) {
            this.bounds = new RectF(bounds);
        } else {
            this.bounds.set(bounds);
        }
    }

    public PointF getAnchor() {
        return anchor;
    }

    public void setAnchor(PointF anchor) {
        if (this.anchor == null) {
            this.anchor = new PointF(anchor.x, anchor.y);
        } else {
            this.anchor.x = anchor.x;
            this.anchor.y = anchor.y;
        }
    }
}
