/*
 * Configures a text sticker with two corner actions: a touch on the bottom-right corner is passed
 * to handleCornerTouch, and a touch on the top-right corner calls toggleVertical. Both listeners
 * and the corner size, read from a dimension resource, are set once in the constructor after the
 * superclass has been built.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.medialib.R;

public class CornerStickerView extends TextSticker {

    public CornerStickerView(Context context) {
        this(context, null, 0);
    }

    public CornerStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setCornerListener(Corner.RIGHT_BOTTOM, new CornerListener() {
            @Override
            public void onCornerTouch(MotionEvent event) {
                handleCornerTouch(event);
            }
        });
        setCornerListener(Corner.RIGHT_TOP, new CornerListener() {
            @Override
            public void onCornerTouch(MotionEvent event) {
                toggleVertical();
            }
        });
        setCornerSize(resources.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
    }

}
