package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view that draws its picture, centre-cropped, inside a border of mBorderWidth pixels in
 * the border colour. mBorderRect is the view's bounds; mDrawableRect the area inside the border.
 * Subclasses may draw the two rects another way (RoundRectImageView rounds the corners).
 */
public class BorderView extends AppCompatImageView {
    private static final float DEFAULT_BORDER_WIDTH_DP = 1.5f;

    protected final RectF mDrawableRect = new RectF();
    protected final RectF mBorderRect = new RectF();
    protected final Paint mBitmapPaint = new Paint();
    protected final Paint mBorderPaint = new Paint();
    protected float mBorderWidth;

    private final Matrix shaderMatrix = new Matrix();
    private int borderColor = Color.WHITE;

    public BorderView(Context context) {
        this(context, null, 0);
    }

    public BorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderWidth = DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBitmapPaint.setAntiAlias(true);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        setup();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    /**
     * Rebuilds the rects and the image shader for the current size and drawable.
     */
    private void setup() {
        if (mBorderRect == null) {
            // Called from the superclass constructor before the fields are initialised.
            return;
        }
        mBorderRect.set(0, 0, getWidth(), getHeight());
        float half = mBorderWidth / 2f;
        mBorderRect.inset(half, half);
        mDrawableRect.set(mBorderRect);
        mDrawableRect.inset(half, half);

        Bitmap bitmap = toBitmap(getDrawable());
        if (bitmap == null || mDrawableRect.width() <= 0 || mDrawableRect.height() <= 0) {
            mBitmapPaint.setShader(null);
            invalidate();
            return;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max(mDrawableRect.width() / bitmap.getWidth(), mDrawableRect.height() / bitmap.getHeight());
        float dx = mDrawableRect.left + (mDrawableRect.width() - bitmap.getWidth() * scale) / 2f;
        float dy = mDrawableRect.top + (mDrawableRect.height() - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);
        mBitmapPaint.setShader(shader);
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        canvas.drawRect(mDrawableRect, mBitmapPaint);
        canvas.drawRect(mBorderRect, mBorderPaint);
    }
}
