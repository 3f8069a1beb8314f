package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.EnumMap;
import java.util.Map;

/**
 * A sticker on a StickerLayout: a view over the whole layout that draws its content in a middle
 * rect, which a finger moves, and which the corner handle (handleCornerTouch) scales and rotates
 * about its centre. The four corners of the rect carry the actions their listeners are given; the
 * sticker touched last is the active one and shows its border.
 */
public abstract class AbsSticker extends View implements LayerFrameLayout.LayerTouchListener {

    public enum StickersType { IMAGE, TEXT, TEXT_BUBBLE }

    public enum Corner { LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM }

    /** INIT from when the middle rect is (re)laid out until that first draw is done. */
    public enum State { INIT, NORMAL, MOVE, ZOOM }

    public interface CornerListener { void onCornerTouch(MotionEvent event); }

    public interface OnCornerTouchListener { void onTouch(MotionEvent event); }

    public interface CornerActionListener { void onAction(MotionEvent event); }

    public interface OnSingleClickListener { void onSingleClick(); }

    public interface OnDoubleClickListener { void onDoubleClick(); }

    /** This sticker's own touches; each kind is reported only while its notify flag is set. */
    public interface ActionListener {
        void onMove(AbsSticker sticker);

        void onUp(AbsSticker sticker);

        void onDown(AbsSticker sticker);
    }

    /** A touch went down on another sticker or on none. */
    public interface LostClickListener { void onLostClick(MotionEvent event); }

    protected final Resources resources;
    protected StickersType stickerType;
    protected StickerInfo stickerInfo;
    /** The middle rect, unrotated, in view coordinates. */
    protected final RectF contentRect = new RectF();

    private final PointF center = new PointF(-1, -1);
    private float scaleRate = 1.0f;
    private float rotation;
    private float maxScaleRate = 10.0f;
    private float minScaleRate = 0.1f;
    private State state = State.INIT;
    private boolean initialized;
    private boolean initOnDraw = true;
    private boolean editable = true;
    private boolean selected;
    private boolean borderVisible = true;
    private boolean previewMode;
    private int cornerSize = 48;
    private final Map<Corner, CornerActionListener> cornerActions = new EnumMap<>(Corner.class);
    private final Map<Corner, Bitmap> cornerBitmaps = new EnumMap<>(Corner.class);
    private OnSingleClickListener singleClickListener;
    private OnDoubleClickListener doubleClickListener;
    private ActionListener actionListener;
    private LostClickListener lostClickListener;
    private boolean moveNotified;
    private boolean upNotified;
    private boolean downNotified;
    private final GestureDetector gestureDetector;
    private final PointF lastTouch = new PointF();
    private float zoomStartDistance;
    private float zoomStartAngle;
    private float zoomStartScale;
    private float zoomStartRotation;

    public AbsSticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    /** Draws the content into getMiddleRect(), rotated with the sticker. */
    protected abstract void drawContent(Canvas canvas);

    protected abstract float getMiddleRectInitWidth();

    protected abstract float getMiddleRectInitHeight();

    @Override
    protected void onDraw(Canvas canvas) {
        if (initOnDraw || !initialized) {
            if (center.x < 0) {
                center.set(getWidth() / 2f, getHeight() / 2f);
            }
            state = State.INIT;
            updateMiddleRect();
            initOnDraw = false;
            initialized = true;
        }
        canvas.save();
        canvas.rotate(rotation, center.x, center.y);
        drawContent(canvas);
        if (isActive()) {
            for (Map.Entry<Corner, Bitmap> corner : cornerBitmaps.entrySet()) {
                PointF p = cornerPoint(corner.getKey(), false);
                Bitmap b = corner.getValue();
                canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight() / 2f, null);
            }
        }
        canvas.restore();
        if (state == State.INIT) {
            state = State.NORMAL;
        }
    }

    /** Lays the middle rect out again around the centre, at the current scale. */
    protected void updateMiddleRect() {
        float w = getMiddleRectInitWidth() * scaleRate;
        float h = getMiddleRectInitHeight() * scaleRate;
        contentRect.set(center.x - w / 2, center.y - h / 2, center.x + w / 2, center.y + h / 2);
    }

    protected void resetMiddleRect() {
        updateMiddleRect();
        invalidate();
    }

    public RectF getMiddleRect() {
        return contentRect;
    }

    public void setIsInitOnDraw(boolean initOnDraw) {
        this.initOnDraw = initOnDraw;
        invalidate();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public State getState() {
        return state;
    }

    public float getTotalScaleRate() {
        return scaleRate;
    }

    public void setMaxScaleRate(float maxScaleRate) {
        this.maxScaleRate = maxScaleRate;
    }

    public void setMinScaleRate(float minScaleRate) {
        this.minScaleRate = minScaleRate;
    }

    public void setStickerInfo(StickerInfo info) {
        this.stickerInfo = info;
    }

    public void setIsEditable(boolean editable) {
        this.editable = editable;
        selected = editable;
        invalidate();
    }

    public boolean isStickerSelected() {
        return selected;
    }

    /** Editable and touched last: its border and corners show and take touches. */
    public boolean isActive() {
        return editable && selected;
    }

    /** Focused: selected, so its border and corners show while it is editable. */
    public void setFocused(boolean focused) {
        selected = focused;
        invalidate();
    }

    /** Hides the border drawn around the content. */
    public void setHideBackground(boolean hide) {
        borderVisible = !hide;
        invalidate();
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setLostClickListener(LostClickListener listener) {
        lostClickListener = listener;
    }

    public void setMoveNotified(boolean notified) {
        moveNotified = notified;
    }

    public void setUpNotified(boolean notified) {
        upNotified = notified;
    }

    public void setDwonNotified(boolean notified) {
        downNotified = notified;
    }

    public boolean isBorderVisible() {
        return borderVisible;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    public void setCornerListener(Corner corner, final CornerListener listener) {
        cornerActions.put(corner, new CornerActionListener() {
            @Override
            public void onAction(MotionEvent event) {
                listener.onCornerTouch(event);
            }
        });
    }

    public void setCornerListener(Corner corner, final OnCornerTouchListener listener) {
        cornerActions.put(corner, new CornerActionListener() {
            @Override
            public void onAction(MotionEvent event) {
                listener.onTouch(event);
            }
        });
    }

    public void setCornerAction(Corner corner, CornerActionListener listener) {
        cornerActions.put(corner, listener);
    }

    public void setSingleClickListener(OnSingleClickListener listener) {
        this.singleClickListener = listener;
    }

    public void setDoubleClickListener(OnDoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setLeftTopBitmap(Bitmap bitmap) {
        setCornerBitmap(Corner.LEFT_TOP, bitmap);
    }

    public void setRightTopBitmap(Bitmap bitmap) {
        setCornerBitmap(Corner.RIGHT_TOP, bitmap);
    }

    public void setLeftBottomBitmap(Bitmap bitmap) {
        setCornerBitmap(Corner.LEFT_BOTTOM, bitmap);
    }

    public void setRightBottomBitmap(Bitmap bitmap) {
        setCornerBitmap(Corner.RIGHT_BOTTOM, bitmap);
    }

    private void setCornerBitmap(Corner corner, Bitmap bitmap) {
        if (bitmap == null) {
            cornerBitmaps.remove(corner);
        } else {
            cornerBitmaps.put(corner, bitmap);
        }
    }

    /**
     * Starts scaling and rotating about the centre from the touch of a corner handle: the rest of
     * the gesture sets the scale by the finger's distance from the centre and turns the sticker
     * by its angle.
     */
    public void handleCornerTouch(MotionEvent event) {
        state = State.ZOOM;
        zoomStartDistance = Math.max(1f, distanceToCenter(event.getX(), event.getY()));
        zoomStartAngle = angleToCenter(event.getX(), event.getY());
        zoomStartScale = scaleRate;
        zoomStartRotation = rotation;
    }

    /** A touch goes to this sticker when it is editable and lands on its rect or, if active, a corner. */
    @Override
    public boolean shouldIntercept(MotionEvent event) {
        return editable && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (touchedCorner(event) != null || containsPoint(event.getX(), event.getY()));
    }

    /** Another sticker, or none, took the touch: this one is no longer selected. */
    @Override
    public void onPassThroughTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && selected) {
            selected = false;
            invalidate();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && lostClickListener != null) {
            lostClickListener.onLostClick(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Corner corner = touchedCorner(event);
                selected = true;
                lastTouch.set(event.getX(), event.getY());
                if (downNotified && actionListener != null) {
                    actionListener.onDown(this);
                }
                if (corner != null) {
                    state = State.NORMAL;
                    cornerActions.get(corner).onAction(event);
                    invalidate();
                    return true;
                }
                state = State.MOVE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == State.ZOOM) {
                    float scale = zoomStartScale * distanceToCenter(event.getX(), event.getY()) / zoomStartDistance;
                    scaleRate = Math.max(minScaleRate, Math.min(maxScaleRate, scale));
                    rotation = zoomStartRotation + angleToCenter(event.getX(), event.getY()) - zoomStartAngle;
                } else if (state == State.MOVE) {
                    center.offset(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                }
                lastTouch.set(event.getX(), event.getY());
                updateMiddleRect();
                if (moveNotified && actionListener != null) {
                    actionListener.onMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (upNotified && actionListener != null) {
                    actionListener.onUp(this);
                }
                if (state == State.ZOOM) {
                    state = State.NORMAL;
                    invalidate();
                    return true;
                }
                state = State.NORMAL;
                break;
        }
        gestureDetector.onTouchEvent(event);
        invalidate();
        return true;
    }

    /** The active sticker's corner under the touch, among those that have an action. */
    private Corner touchedCorner(MotionEvent event) {
        if (!isActive()) {
            return null;
        }
        for (Corner corner : cornerActions.keySet()) {
            PointF p = cornerPoint(corner, true);
            if (Math.hypot(event.getX() - p.x, event.getY() - p.y) <= cornerSize) {
                return corner;
            }
        }
        return null;
    }

    /** A corner of the middle rect, turned with the sticker when rotated is true. */
    private PointF cornerPoint(Corner corner, boolean rotated) {
        float x = corner == Corner.LEFT_TOP || corner == Corner.LEFT_BOTTOM ? contentRect.left : contentRect.right;
        float y = corner == Corner.LEFT_TOP || corner == Corner.RIGHT_TOP ? contentRect.top : contentRect.bottom;
        if (!rotated) {
            return new PointF(x, y);
        }
        return rotate(x, y, rotation);
    }

    private boolean containsPoint(float x, float y) {
        PointF p = rotate(x, y, -rotation);
        return contentRect.contains(p.x, p.y);
    }

    private PointF rotate(float x, float y, float degrees) {
        double r = Math.toRadians(degrees);
        float dx = x - center.x;
        float dy = y - center.y;
        return new PointF((float) (center.x + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (center.y + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    private float distanceToCenter(float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    private float angleToCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }
}
