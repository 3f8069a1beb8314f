/*
 * Builds the concrete sticker views that the base StickerLayout asks for through createSticker,
 * choosing a text, image or text-bubble view by type and filling it from a StickerInfo. Each
 * sticker gets corner and click callbacks that forward user actions to one OnStickerListener as
 * integer codes. Code 1 is the bottom-left corner of image and bubble stickers, 2 a text sticker's
 * bottom-left corner or double tap, 3 the top-left corner after it has removed the sticker from
 * this layout, and 4 a bubble tap. The listener field is read when a touch happens, not when a
 * sticker is built, so it may be set before or after stickers exist.
 */
package com.ss.android.medialib.illustrator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.medialib.illustrator.stickers.AbsSticker;
import com.ss.android.medialib.illustrator.stickers.CornerStickerView;
import com.ss.android.medialib.illustrator.stickers.ImageStickerView;
import com.ss.android.medialib.illustrator.stickers.MirrorImageStickerView;
import com.ss.android.medialib.illustrator.stickers.StickerInfo;
import com.ss.android.medialib.illustrator.stickers.StickerLayout;
import com.ss.android.medialib.illustrator.stickers.StickerRegion;
import com.ss.android.medialib.illustrator.stickers.TextBubbleSticker;
import com.ss.android.medialib.illustrator.stickers.TextSticker;

public class StickersFrameLayout extends StickerLayout {
    public static final String TAG = StickersFrameLayout.class.getName();
    /**
     * Corner bitmaps are layout-wide fields, so every image sticker built here shares the same
     * instances.
     */
    private final Bitmap rightBottomBitmap = null;
    private final Bitmap removeBitmap = null;
    private final Bitmap leftTopBitmap = null;
    private final Bitmap rightTopBitmap = null;
    private final Bitmap deleteBitmap = null;
    private final Bitmap leftBottomBitmap = null;
    /**
     * Read inside every corner and click callback at event time; null means actions still run
     * (removal included) but nobody is notified.
     */
    private OnStickerListener stickerListener = null;
    private BitmapFactory.Options decodeOptions;

    public StickersFrameLayout(Context context) {
        this(context, null, 0);
    }

    public StickersFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickersFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // inScaled false tells BitmapFactory not to rescale decoded bitmaps by screen density.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;
        decodeOptions.inPurgeable = true;
    }

    @Override
    protected AbsSticker createSticker(AbsSticker.StickersType type, StickerInfo stickerInfo) {
        AbsSticker absSticker = null;
        switch (type) {
            case IMAGE:
                absSticker = createImageSticker(stickerInfo);
                break;
            case TEXT:
                absSticker = createTextSticker(stickerInfo);
                break;
            case TEXT_BUBBLE:
                absSticker = createBubbleSticker(stickerInfo);
                break;
        }
        return absSticker;
    }

    private AbsSticker createTextSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return null;
        }
        // The view is a CornerStickerView held as a TextSticker, so only the TextSticker and
        // AbsSticker API is used below.
        final TextSticker stickerView = new CornerStickerView(getContext());
        stickerView.setText(stickerInfo.text, true);
        stickerView.setCornerListener(AbsSticker.Corner.LEFT_TOP, new AbsSticker.OnCornerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // The view is removed before the listener runs, so code 3 always reports a sticker
                // already detached from this layout.
                StickersFrameLayout.this.removeView(stickerView);
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(3, stickerView);
                }
            }
        });
        stickerView.setDoubleClickListener(new AbsSticker.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(2, stickerView);
                }
            }
        });
        // Bottom-left corner and double tap both report code 2, so the listener cannot tell which
        // gesture fired.
        stickerView.setCornerListener(AbsSticker.Corner.LEFT_BOTTOM, new AbsSticker.OnCornerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(2, stickerView);
                }
            }
        });
        // Attaching the StickerInfo comes last, after text and callbacks are set up.
        stickerView.setStickerInfo(stickerInfo);
        return stickerView;
    }

    private AbsSticker createImageSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return null;
        }
        final ImageStickerView stickerView = new MirrorImageStickerView(getContext());
        stickerView.setMiddleBitmap(stickerInfo.bitmap);
        stickerView.setLeftTopBitmap(leftTopBitmap);
        stickerView.setRightTopBitmap(rightTopBitmap);
        stickerView.setRightBottomBitmap(rightBottomBitmap);
        // Mirroring comes straight from the StickerInfo flag.
        stickerView.setMirror(stickerInfo.mirrored);
        // Only editable image stickers get a bottom-left bitmap and a code 1 callback; others have
        // no bottom-left handler from this class.
        if (stickerInfo.editable) {
            stickerView.setLeftBottomBitmap(leftBottomBitmap);
            stickerView.setCornerListener(AbsSticker.Corner.LEFT_BOTTOM, new AbsSticker.OnCornerTouchListener() {
                @Override
                public void onTouch(MotionEvent event) {
                    if (StickersFrameLayout.this.stickerListener != null) {
                        StickersFrameLayout.this.stickerListener.onStickerAction(1, stickerView);
                    }
                }
            });
        }
        stickerView.setCornerListener(AbsSticker.Corner.LEFT_TOP, new AbsSticker.OnCornerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                StickersFrameLayout.this.removeView(stickerView);
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(3, stickerView);
                }
            }
        });
        stickerView.setStickerInfo(stickerInfo);
        return stickerView;
    }

    private AbsSticker createBubbleSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return null;
        }
        final TextBubbleSticker bubbleSticker = new TextBubbleSticker(getContext());
        bubbleSticker.setBubbleBitmap(stickerInfo.bitmap);
        bubbleSticker.setText(stickerInfo.text);
        // region is dereferenced without a null check, so bubble StickerInfo must carry a non-null
        // region.
        StickerRegion stickerRegion = stickerInfo.region;
        // The region's four insets become view padding, which positions the text inside the bubble
        // bitmap.
        bubbleSticker.setPadding(stickerRegion.left, stickerRegion.top, stickerRegion.right, stickerRegion.bottom);
        bubbleSticker.setTextColor(stickerRegion.textColor);
        bubbleSticker.setCornerListener(AbsSticker.Corner.LEFT_TOP, new AbsSticker.OnCornerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                Logger.d(StickersFrameLayout.TAG, "LEFT_TOP");
                StickersFrameLayout.this.removeView(bubbleSticker);
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(3, bubbleSticker);
                }
            }
        });
        bubbleSticker.setCornerListener(AbsSticker.Corner.LEFT_BOTTOM, new AbsSticker.OnCornerTouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(1, bubbleSticker);
                }
            }
        });
        // Double tap on a bubble only logs and sends nothing to the listener; editing goes through
        // the single tap (code 4) instead.
        bubbleSticker.setDoubleClickListener(new AbsSticker.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                Logger.d(StickersFrameLayout.TAG, "onDoubleClick");
            }
        });
        bubbleSticker.setSingleClickListener(new AbsSticker.OnSingleClickListener() {
            @Override
            public void onSingleClick() {
                Logger.d(StickersFrameLayout.TAG, "onSingleClick");
                if (StickersFrameLayout.this.stickerListener != null) {
                    StickersFrameLayout.this.stickerListener.onStickerAction(4, bubbleSticker);
                }
            }
        });
        bubbleSticker.setStickerInfo(stickerInfo);
        return bubbleSticker;
    }

    public void setStickerListener(OnStickerListener listener) {
        this.stickerListener = listener;
    }

    public interface OnStickerListener {
        /**
         * action is 1 to 4 as set by the callbacks above; absSticker is the view that raised it.
         */
        void onStickerAction(int action, AbsSticker absSticker);
    }
}
