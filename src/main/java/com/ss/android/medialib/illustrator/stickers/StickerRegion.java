package com.ss.android.medialib.illustrator.stickers;

/** Where a bubble sticker's text goes inside its bubble (insets in pixels), and the text colour. */
public class StickerRegion {
    public int textColor;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public StickerRegion(int textColor, float left, float top, float right, float bottom) {
        this.textColor = textColor;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
