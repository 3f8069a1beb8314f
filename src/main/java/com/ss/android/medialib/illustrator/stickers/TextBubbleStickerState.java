/*
 * Transform state for text bubble stickers that adds edge coordinates, scale, rotation and a style
 * to the base bounds and anchor. copyFrom carries these over only between states of this type.
 */
package com.ss.android.medialib.illustrator.stickers;

public class TextBubbleStickerState extends StickerTransformState {
    public TextBubbleStickerState(TextBubbleStickerItem item) {
        super(item);
    }


    private float left = 0.0f;
    private float top = 0.0f;
    private float right = 0.0f;
    private float bottom = 0.0f;

    private float scale = 1.0f;
    private float rotation = 0;

    private interface StickerMarker {}

    private final StickerMarker marker = new StickerMarker() {
    };

    private int style;

    @Override
    public void copyFrom(StickerTransformState state) {
        super.copyFrom(state);

        // From a state of another type only the bounds and anchor are copied, and these extra
        // fields keep their current values.
        if (state instanceof TextBubbleStickerState) {
            TextBubbleStickerState x = (TextBubbleStickerState) state;
            this.left = x.left;
            this.top = x.top;
            this.right = x.right;
            this.bottom = x.bottom;
            this.scale = x.scale;
            this.rotation = x.rotation;
            this.style = x.style;
        }
    }
}
