/*
 * Shows a bitmap that the user drags with one finger and scales and rotates with two, drawing it
 * through a transform matrix. transformMatrix is the working transform and is copied into
 * imageMatrix for onDraw after every change. savedMatrix stores it at pinch start, so each move
 * rebuilds the pinch from that snapshot. Edge lengths, centre and hit area come from mapping the
 * bitmap's corners through the matrix, so they stay correct under rotation. Touches are taken only
 * while setTouchAble(true) is set and setBitmap has supplied a bitmap, and only when they start
 * near the image.
 */
package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class TouchImageView extends AppCompatImageView {
    /**
     * Where the current one-finger gesture started; used for the 3dp click slop.
     */
    float touchDownX = 0;
    float touchDownY = 0;
    /**
     * Pivot for scale and rotation: the image centre at the moment the second finger went down,
     * not the midpoint between the fingers.
     */
    PointF midPoint = new PointF();
    /**
     * Ratio of the current finger distance to the starting one, applied on top of savedMatrix.
     */
    float currentScale = 1f;
    /**
     * Finger angle in degrees at pinch start; each move rotates by the change from it.
     */
    float rotationAngle = 0f;
    Bitmap mBitmap;
    Matrix imageMatrix = new Matrix();
    Matrix transformMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    Picture picture;
    TouchEventListener touchClickListener;

    /**
     * viewHeight bounds downward drags in isOutsideEdge, and limitOffset, set by setLimit, raises
     * that lower bound.
     */
    int viewHeight;
    int limitOffset;

    public interface TouchEventListener {
        void onImageClick();

        void onStateChanged(int state);
    }

    /**
     * Gesture state: 0 none, 1 one-finger drag, 2 two-finger pinch.
     */
    int mode = 0;

    boolean isPinching = false;
    /**
     * While false, onTouchEvent returns false, so touches reach the views below.
     */
    boolean touchAble = false;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param flag True if allow image to be touched
     */
    public void setTouchAble(boolean flag) {
        touchAble = flag;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, imageMatrix, null);
        }
        canvas.restore();
    }

    public int getBitmapHeight() {
        return mBitmap.getHeight();
    }

    public void setBitmap(Bitmap bitmap) {
        // Caches the bitmap size for the corner mapping; before this, the geometry methods see a
        // zero-size image.
        mBitmap = bitmap;
        mWidth = mBitmap.getWidth();
        mHeight = mBitmap.getHeight();
        invalidate();
    }

    /**
     * Translate image by dx, dy
     *
     * @param dx delta x
     * @param dy delta y
     */
    public void translate(float dx, float dy) {
        // postTranslate shifts in view coordinates after any scale and rotation, so the image
        // moves exactly by the finger's motion.
        transformMatrix.postTranslate(dx, dy);
        imageMatrix.set(transformMatrix);
        invalidate();
    }

    int mWidth = 0;
    int mHeight = 0;

    /**
     * Hit-tests against the image grown by 50dp in width and height (25dp per side), so touches
     * just off the image still grab it. Scale factors (w + 50dp) / w and (h + 50dp) / h about the
     * centre enlarge a copy of the matrix. A 200 × 100 px unrotated image at the origin, with 50dp
     * = 150 px, becomes the quad (-75, -75) to (275, 175).
     */
    boolean isPointInsideImage(float x, float y) {
        // 拖动边界的移动距离
        float limitLen = DimenUtils.dp2px(50);
        float[] matrix = new float[9];
        transformMatrix.getValues(matrix);


        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];

        float x1 = matrix[0] * mWidth + matrix[1] * 0 + matrix[2];
        float y1 = matrix[3] * mWidth + matrix[4] * 0 + matrix[5];

        // 4.计算图片的长宽
        float zoomedWidth = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        float x2 = matrix[0] * 0 + matrix[1] * mHeight + matrix[2];
        float y2 = matrix[3] * 0 + matrix[4] * mHeight + matrix[5];

        float zoomedHeight = (float) Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2));

        //将图像往外移动limitLen距离
        Matrix wkMatrix = new Matrix();
        wkMatrix.set(imageMatrix);
        wkMatrix.postScale((zoomedWidth + limitLen) / zoomedWidth, (zoomedHeight + limitLen) / zoomedHeight, getCentrePoint().x, getCentrePoint().y);

        wkMatrix.getValues(matrix);
        x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];
        x1 = matrix[0] * mWidth + matrix[1] * 0 + matrix[2];
        y1 = matrix[3] * mWidth + matrix[4] * 0 + matrix[5];
        x2 = matrix[0] * 0 + matrix[1] * mHeight + matrix[2];
        y2 = matrix[3] * 0 + matrix[4] * mHeight + matrix[5];
        float x3 = matrix[0] * mWidth + matrix[1] * mHeight + matrix[2];
        float y3 = matrix[3] * mWidth + matrix[4] * mHeight + matrix[5];

        Point point = new Point();
        point.set((int) x, (int) y);

        List<Point> points = new ArrayList<>();
        Point p0 = new Point();
        p0.set((int) x0, (int) y0);
        Point p1 = new Point();
        p1.set((int) x1, (int) y1);
        Point p2 = new Point();
        p2.set((int) x2, (int) y2);
        Point p3 = new Point();
        p3.set((int) x3, (int) y3);
        // Corners are added in perimeter order (bitmap top-left, top-right, bottom-right,
        // bottom-left), so consecutive points form the quad's edges.
        points.add(p0);
        points.add(p1);
        points.add(p3);
        points.add(p2);

        // Ray casting counts the edges crossed by a ray from the point towards +x; an odd count
        // means inside. For (250, 60) in the quad above, only the right edge at x = 275 lies to
        // the right, so the point is inside; (300, 60) crosses no edge.
        int nCross = 0;
        for (int i = 0; i < 4; ++i) {
            Point p1New = points.get(i);
            Point p2New = points.get((i + 1) % 4);
            //求解 y=p.y 与 p1p2 的交点
            if (p1New.y == p2New.y) {// p1p2 与 y=p0.y平行
                continue;
            }
            if (point.y < Math.min(p1New.y, p2New.y)) { // 交点在p1p2延长线上
                continue;
            }
            // The half-open range [min, max) counts a vertex shared by two edges only once.
            if (point.y >= Math.max(p1New.y, p2New.y)) {// 交点在p1p2延长线上
                continue;
            }
            //求交点的 X 坐标
            double crossX = (double) (point.y - p1New.y) * (double) (p2New.x - p1New.x)
                    / (double) (p2New.y - p1New.y) + p1New.x;
            if (crossX > point.x) {
                ++nCross;
            }
        }
        // 单边交点为偶数，点在多边形之外
        if (nCross % 2 == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Check current scale is allowed
     *
     * @return true if the zoomed width is at most a quarter or at least three times of the bitmap width
     */
    boolean isScaleLimitReached() {

        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);

        // 找到顶点
        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];

        float x1 = matrix[0] * mWidth + matrix[1] * 0 + matrix[2];
        float y1 = matrix[3] * mWidth + matrix[4] * 0 + matrix[5];

        // 4.计算图片的长宽
        float zoomedWidth = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));

        // Uses the length of the mapped top edge, so rotation does not change the result; with
        // mWidth 200 it is true at 50 px or less and at 600 px or more.
        return zoomedWidth <= (mWidth / 4f) || zoomedWidth >= (3f * mWidth);

    }

    /**
     * Get distance between 2 fingers
     */
    float getPinchDistance(MotionEvent event) {
        // Requires at least two pointers in the event.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Get center point of image
     *
     * @return PointF
     */
    public PointF getCentrePoint() {
        // The midpoint of the mapped top-left and bottom-right corners is the centre of the
        // transformed rectangle for any scale, rotation or translation.
        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);

        // 找到顶点
        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];

        float x2 = matrix[0] * mWidth + matrix[1] * mHeight + matrix[2];
        float y2 = matrix[3] * mWidth + matrix[4] * mHeight + matrix[5];

        return new PointF((x0 + x2) / 2, (y0 + y2) / 2);
    }

    /**
     * Get center x of image
     *
     * @return center x
     */
    public float getCentrePointX() {
        // Same diagonal midpoint as getCentrePoint, x only; getCentrePointY below does the same
        // for y.
        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);

        // 找到顶点
        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float x2 = matrix[0] * mWidth + matrix[1] * mHeight + matrix[2];

        return (x0 + x2) / 2;
    }

    /**
     * Get center y of image
     *
     * @return center y
     */
    public float getCentrePointY() {
        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);
        // 找到顶点
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];
        float y2 = matrix[3] * mWidth + matrix[4] * mHeight + matrix[5];

        return (y0 + y2) / 2;
    }

    /**
     * Get top-left point of image, y is clamped to 0
     *
     * @return PointF
     */
    public PointF getLeftPoint() {
        // Returns the mapped bitmap origin, which after rotation need not be the leftmost corner;
        // only y is clamped, and x may be negative.
        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);

        // 找到顶点
        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];

        if (y0 < 0) {
            y0 = 0;
        }

        return new PointF(x0, y0);
    }

    /**
     * Get rotation angel of image rotated by 2 fingers
     */
    float getRotationAngle(MotionEvent event) {
        // Uses atan2 for the angle of the vector from pointer 1 to pointer 0, in degrees from -180
        // to 180. Only differences are used, and a jump across ±180 changes the difference by
        // 360°, which is the same visual rotation.
        if (event == null) {
            Logger2.e("TouchImageView", "MotionEvent is null");
            return 0f;
        }
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    float lastTouchX;
    float lastTouchY;
    float pinchStartDistance;
    boolean dragged;

    /**
     * One finger drags the image (a step that would push it past isOutsideEdge is skipped), two
     * fingers scale and rotate it about its centre, and a touch without a drag is a click.
     * Touches outside the image (isPointInsideImage) are not taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means no further events of that gesture reach this
        // view.
        if (!touchAble || mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the enlarged image is declined, so the touch goes to whatever
                // lies beneath.
                if (!isPointInsideImage(event.getX(), event.getY())) {
                    return false;
                }
                mode = 1;
                dragged = false;
                isPinching = false;
                touchDownX = lastTouchX = event.getX();
                touchDownY = lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing, and
                // pointers 0 and 1 keep driving the pinch.
                if (event.getPointerCount() == 2) {
                    mode = 2;
                    isPinching = true;
                    pinchStartDistance = getPinchDistance(event);
                    rotationAngle = getRotationAngle(event);
                    midPoint.set(getCentrePoint());
                    savedMatrix.set(transformMatrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move rebuilds from savedMatrix, so scale and rotation are measured from
                // pinch start and do not accumulate per event. Fingers going from 200 to 300 px
                // apart and from 10° to 40° give scale 1.5 and a 30° turn about midPoint; the
                // distance check avoids dividing by zero.
                if (mode == 2 && event.getPointerCount() >= 2 && pinchStartDistance > 0) {
                    dragged = true;
                    currentScale = getPinchDistance(event) / pinchStartDistance;
                    transformMatrix.set(savedMatrix);
                    transformMatrix.postScale(currentScale, currentScale, midPoint.x, midPoint.y);
                    transformMatrix.postRotate(getRotationAngle(event) - rotationAngle, midPoint.x, midPoint.y);
                    imageMatrix.set(transformMatrix);
                    invalidate();
                } else if (mode == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    // Movement of less than 3dp from the down point may still be a click and is
                    // ignored.
                    if (!dragged && Math.abs(x - touchDownX) < DimenUtils.dp2px(3)
                            && Math.abs(y - touchDownY) < DimenUtils.dp2px(3)) {
                        return true;
                    }
                    dragged = true;
                    // A step past the edge limits is dropped, but the last touch point still
                    // advances, so that motion is not applied later in the gesture.
                    if (!isOutsideEdge(lastTouchX, lastTouchY, x, y)) {
                        translate(x - lastTouchX, y - lastTouchY);
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger does not continue as a drag.
                mode = 0;
                return true;
            case MotionEvent.ACTION_UP:
                // A click is a down and up with no drag; after a pinch, mode is 0, so lifting the
                // last finger is not a click.
                if (!dragged && mode == 1 && touchClickListener != null) {
                    touchClickListener.onImageClick();
                }
                mode = 0;
                isPinching = false;
                return true;
            default:
                // Other actions, such as cancel, end the gesture.
                mode = 0;
                return true;
        }
    }

    public void setTouchOnClk(TouchEventListener listener) {
        touchClickListener = listener;
    }

    /**
     * Add limit when view is full screen
     */
    public void setLimit(boolean flag) {
        // The 90dp bottom allowance applies only when the flag is set and viewHeight equals the
        // screen height; otherwise it is 0.
        if (flag) {
            if (viewHeight == ViewUtils.getScreenHeight()) {
                limitOffset = DimenUtils.dp2px(90);
            } else {
                limitOffset = 0;
            }
        } else {
            limitOffset = 0;
        }

    }

    /**
     * Called with the previous touch point first and the new one second, so curY > orgY is an
     * upward step and curX > orgX a leftward one. A step is refused when the mapped top-left
     * corner has already passed the limit that keeps a quarter (1 - override) of the image on that
     * side.
     */
    boolean isOutsideEdge(float curX, float curY, float orgX, float orgY) {
        float[] matrix = new float[9];

        transformMatrix.getValues(matrix);

        float x0 = matrix[0] * 0 + matrix[1] * 0 + matrix[2];
        float y0 = matrix[3] * 0 + matrix[4] * 0 + matrix[5];

        float x1 = matrix[0] * mWidth + matrix[1] * 0 + matrix[2];
        float y1 = matrix[3] * mWidth + matrix[4] * 0 + matrix[5];

        float x2 = matrix[0] * 0 + matrix[1] * mHeight + matrix[2];
        float y2 = matrix[3] * 0 + matrix[4] * mHeight + matrix[5];

        PointF p0 = new PointF(x0, y0);
        PointF p1 = new PointF(x1, y1);
        PointF p2 = new PointF(x2, y2);

        double imageWidth = Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
        double imageHeight = Math.sqrt(Math.pow(p0.x - p2.x, 2) + Math.pow(p0.y - p2.y, 2));

        boolean moveUp = ((curY - orgY) > 0) ? true : false;
        boolean moveRight = ((curX - orgX) > 0) ? true : false;
        boolean moveDown = ((curY - orgY) < 0) ? true : false;
        boolean moveLeft = ((curX - orgX) < 0) ? true : false;

        // For example, a 400 px tall unrotated image stops moving up once its top is above -300,
        // leaving 100 px in view; the check runs before the step, so one step can overshoot.
        if (moveUp && (p0.y < -imageHeight * override)) {
            return true;
        }

        if (moveDown && (p0.y > (viewHeight - limitOffset) - (imageHeight * (1.0f - override)))) {
            return true;
        }

        if (moveRight && (p0.x < -imageWidth * override)) {
            return true;
        }

        if (moveLeft && (p0.x > viewWidth - (imageWidth * (1.0f - override)))) {
            return true;
        }
        return false;
    }

    int originalWidth = ViewUtils.getScreenWidth();
    /**
     * Screen width read at construction; viewWidth is the right-hand bound in isOutsideEdge.
     */
    int viewWidth = ViewUtils.getScreenWidth();
    /**
     * Fraction of the image allowed past a view edge before drags in that direction stop.
     */
    float override = 0.75f;
}
