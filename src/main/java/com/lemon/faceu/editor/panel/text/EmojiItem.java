package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.lemon.faceu.common.util.ViewUtils;

/**
 * One emoji sticker on the picture. Tapping it selects it (onStateChanged with its list index),
 * dragging it closes the picker (onStickerMoved), and a touch beside it while it is being edited
 * drops the selection (onDownMoveIndex). Selected stickers draw a frame round their bounds.
 */
public class EmojiItem extends TouchImageView {

    public interface StickerTouchMoveListener {
        void onStickerMoved();
    }

    public interface StickerDownMoveListener {
        void onDownMove();

        void onDownMoveIndex(int index);
    }

    private long emojiId;
    private int listIndex = -1;
    private boolean editing;
    private boolean controlsShown = true;
    private StickerTouchMoveListener touchMoveListener;
    private StickerDownMoveListener downMoveListener;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EmojiItem(Context context, int topMargin, int panelHeight) {
        super(context);
        viewHeight = panelHeight;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f);
        framePaint.setColor(Color.WHITE);
    }

    public long getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(long emojiId) {
        this.emojiId = emojiId;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    /** Replacing with null keeps the current bitmap. */
    @Override
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            super.setBitmap(bitmap);
        }
    }

    /**
     * A new sticker starts unrotated and unscaled in the middle of the picture area. The item lies
     * in the picture's layer, so its y is measured from the layer's top, not the screen's.
     */
    public void setFirstLocation(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        transformMatrix.reset();
        transformMatrix.postTranslate((ViewUtils.getScreenWidth() - bitmap.getWidth()) / 2f,
                (viewHeight - bitmap.getHeight()) / 2f);
        imageMatrix.set(transformMatrix);
        invalidate();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        invalidate();
    }

    public void setListIndex(int index) {
        listIndex = index;
    }

    public void setTouchMoveLsn(StickerTouchMoveListener listener) {
        touchMoveListener = listener;
    }

    public void setDownMoveLsn(StickerDownMoveListener listener) {
        downMoveListener = listener;
    }

    public void showControls() {
        controlsShown = true;
        invalidate();
    }

    public void hideControls() {
        controlsShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editing && controlsShown && mBitmap != null) {
            canvas.save();
            canvas.concat(imageMatrix);
            canvas.drawRect(0, 0, mWidth, mHeight, framePaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAble || mBitmap == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !isPointInsideImage(event.getX(), event.getY())) {
            if (editing && downMoveListener != null) {
                downMoveListener.onDownMoveIndex(listIndex);
            }
            return false;
        }
        boolean wasDragged = dragged;
        boolean handled = super.onTouchEvent(event);
        if (!wasDragged && dragged && touchMoveListener != null && editing) {
            touchMoveListener.onStickerMoved();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragged && touchClickListener != null) {
            touchClickListener.onStateChanged(listIndex);
        }
        return handled;
    }
}
