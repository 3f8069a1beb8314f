package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The finished text as a sticker: a TouchImageView bounded by the text area's height and placed
 * where the edit bar stood.
 */
public class TextTouchView extends TouchImageView {

    public TextTouchView(Context context) {
        super(context);
    }

    public TextTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The height the sticker may be dragged within (see isOutsideEdge). */
    public void setUpLayoutHeight(int height) {
        viewHeight = height;
    }

    /** Puts the sticker's top-left at (0, y), unscaled and unrotated. */
    public void setLocation(float y) {
        transformMatrix.reset();
        transformMatrix.postTranslate(0, y);
        imageMatrix.set(transformMatrix);
        invalidate();
    }

    float targetX;
    float targetY;
    float startX;
    float startY;

    /** The first sticker's resting place: centred across, its centre at the text area's middle. */
    public void setDefaultPosition() {
        targetX = (getWidth() - mWidth) / 2f;
        targetY = (viewHeight - mHeight) / 2f;
    }

    /** Puts the sticker at the top of the text area (startY), centred across, to move from there. */
    public void setStartLocation(int startY) {
        this.startX = (getWidth() - mWidth) / 2f;
        this.startY = startY;
        transformMatrix.reset();
        transformMatrix.postTranslate(this.startX, this.startY);
        imageMatrix.set(transformMatrix);
        invalidate();
    }

    public float getDistanceX() {
        return targetX - startX;
    }

    public float getDistanceY() {
        return targetY - startY;
    }
}
