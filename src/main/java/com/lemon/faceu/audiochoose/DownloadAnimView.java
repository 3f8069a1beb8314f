/*
 * Moves one icon bitmap along a quadratic Bezier curve from a start point through a control point
 * to an end point over 500 ms, starting as soon as the view is constructed. Each frame recomputes
 * the point, opacity and scale, rebuilds the matrix and redraws. The view measures itself at the
 * screen's width and height.
 */
package com.lemon.faceu.audiochoose;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.example.libmusicselect.R;
import com.lemon.faceu.common.util.ViewUtils;

public class DownloadAnimView extends View {
    int animIndex;
    PointF startPoint;
    PointF controlPoint;
    PointF endPoint;
    PointF currentPoint;
    Paint mPaint;
    Bitmap mBitmap;
    Matrix mMatrix;
    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float value = (float) valueAnimator.getAnimatedValue();
            currentPoint = computeBezierPoint(value);
            mPaint.setAlpha((int)(computeAlpha(value) * 255));
            mMatrix = new Matrix();
            // Scaling comes before the translate, so the icon is resized about its top-left corner
            // and that corner lands on currentPoint.
            mMatrix.postScale(computeScale(value), computeScale(value));
            mMatrix.postTranslate(currentPoint.x, currentPoint.y);
            invalidate();
        }
    };

    public DownloadAnimView(Context context, int animIndex, PointF p1, PointF p2, PointF p3){
        super(context);
        this.animIndex = animIndex;
        startPoint = p1;
        controlPoint = p2;
        endPoint = p3;
        mPaint = new Paint();
        mMatrix = new Matrix();
        mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.audio_download_anim_icon);
        start();
    }

    void start(){
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setTarget(this);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * 求贝塞尔曲线上的坐标点
     */
    public PointF computeBezierPoint(float t){
        // For t = 0.5 the weights are 0.25, 0.5 and 0.25, so start (0,0), control (100,0) and end
        // (100,100) give (75,25).
        float x = (1 -t) * (1 - t) * startPoint.x
                + 2 * t * (1 - t) * controlPoint.x
                + t * t * endPoint.x;
        float y = (1 - t) * (1 - t) * startPoint.y
                + 2 * t * (1 - t) * controlPoint.y
                + t * t * endPoint.y;
        return new PointF(x, y);
    }

    /**
     * 计算缩放大小
     */
    public float computeScale(float t){
        // Grows from half size at t = 0 to full size at t = 1.
        return 0.5f + 0.5f * t;
    }

    public float computeAlpha(float t){
        // Opacity starts at 0.8, a paint alpha of 204, and rises to about full by the end.
        return 0.8f + 0.19999999f * t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first animation update has set a point.
        if(currentPoint != null){
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
    }
}
