/*
 * Transform state for image stickers that adds a mirrored flag and an offset to the base bounds
 * and anchor.
 */
package com.ss.android.medialib.illustrator.stickers;

public class ImageStickerState extends StickerTransformState {

    public boolean mirrored;
    public float offset;

    public ImageStickerState(StickerItem item) {
        super(item);
    }

    @Override
    public void copyFrom(StickerTransformState other) {
        super.copyFrom(other);

        // From a state of another subclass only the bounds and anchor are taken.
        if (other instanceof ImageStickerState) {
            ImageStickerState x = (ImageStickerState) other;
            mirrored = x.mirrored;
            offset = x.offset;
        }
    }
}
