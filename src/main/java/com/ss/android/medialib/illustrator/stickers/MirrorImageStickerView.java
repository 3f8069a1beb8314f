/*
 * Image sticker whose top-right corner toggles the horizontal mirror and whose bottom-right corner
 * is handed to handleCornerTouch. The listeners and the corner size from resources are set once,
 * after the ImageStickerView constructor has run.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.medialib.R;

public class MirrorImageStickerView extends ImageStickerView {

    public MirrorImageStickerView(Context context) {
        this(context, null, 0);
    }

    public MirrorImageStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCorners();
    }

    private void initCorners() {
        setCornerListener(Corner.RIGHT_TOP, new CornerListener() {
            @Override
            public void onCornerTouch(MotionEvent event) {
                MirrorImageStickerView.super.setMirror(!mirrored);
                // stickerInfo must be set before this corner is touched, because it is
                // dereferenced here without a check.
                stickerInfo.mirrored = mirrored;
            }

        });
        setCornerListener(Corner.RIGHT_BOTTOM, new CornerListener() {
            @Override
            public void onCornerTouch(MotionEvent event) {
                handleCornerTouch(event);
            }
        });
        setCornerSize(resources.getDimensionPixelSize(R.dimen.media_stickers_corner_size));
    }

}
