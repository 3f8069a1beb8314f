/*
 * Draws a vertical gradient bar inside a rounded, bordered rectangle and turns a touch's Y
 * position into a color blended from the two neighbouring entries of a color list, reported to an
 * OnColorChangedListener. setColorList fills both the list, used for touch picking, and an int
 * array, used as the gradient's stops. Attributes read once at construction set padding, border
 * width, border color and corner radius. Drawing and picking each need at least two colors and
 * otherwise return early.
 */
package com.ss.android.medialib.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.medialib.R;

import java.util.List;

public class ColorPickerView extends View {
    private OnColorChangedListener colorChangedListener;
    /**
     * Copy of colors as int[] because LinearGradient takes an int array.
     */
    private int[] colorArray;
    private Paint gradientPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private String TAG = ColorPickerView.class.getSimpleName();
    private List<Integer> colors;
    private int horizontalPadding = 0;
    private int borderWidth = 0;
    private int borderColor = 0;
    private int radius = 0;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorPickerView(Context context) {
        super(context);
        readAttributes(null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorChangedListener = listener;
    }

    /**
     * Stores the list reference itself; a null list is stored, logged and returns without
     * rebuilding the array.
     */
    public void setColorList(List<Integer> colors) {
        this.colors = colors;
        if (colors == null) {
            Log.wtf(TAG, "please set 2 colors at least!");
            return;
        } else {
            Log.d(TAG, "There is  " + this.colors.size() + " color blocks");
        }

        colorArray = new int[this.colors.size()];
        for (int i = 0; i < this.colors.size(); i++) {
            colorArray[i] = this.colors.get(i);
        }

        // postInvalidate queues a redraw and may be called from any thread.
        postInvalidate();
    }

    private void readAttributes(AttributeSet attrs) {
        // With no attributes, as from the one-argument constructor, padding, border width and
        // radius stay 0 and borderColor stays 0.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ColorPickerView, 0, 0);
            horizontalPadding = a.getDimensionPixelSize(R.styleable.ColorPickerView_horizontal_padding, 0);
            borderWidth = a.getDimensionPixelSize(R.styleable.ColorPickerView_border_width, 0);
            borderColor = a.getColor(R.styleable.ColorPickerView_border_color, Color.WHITE);
            radius = a.getDimensionPixelOffset(R.styleable.ColorPickerView_radius, 0);
            a.recycle();
        }
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background fill is transparent, so the rectangle drawn with it leaves the parent
        // visible.
        fillPaint.setColor(Color.TRANSPARENT);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        LinearGradient gradient;

        int height = getHeight();

        // Nothing is drawn when the height left after both borders and both paddings is 10 px or
        // less; for example height 40, border 4, padding 10 leaves 12 and draws.
        if(height  -2*borderWidth - 2*horizontalPadding <= 10){
            Log.wtf(TAG, "pickerview should have a larger layout_width!");
            return;
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);

        // Border color and width are set on every draw, overriding the white set in
        // readAttributes.
        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);

        // The rectangle is inset horizontally by padding plus border and vertically by the border
        // alone; the border and the gradient share it.
        RectF rectf = new RectF(horizontalPadding + borderWidth, borderWidth, getWidth() - horizontalPadding-borderWidth, height-borderWidth);
        canvas.drawRoundRect(rectf, radius, radius, strokePaint);

        // The border is drawn even with fewer than two colors; only the gradient is skipped.
        if (colorArray == null || colorArray.length < 2) {
            return;
        }
        // Equal x values make the gradient vertical, and null positions spread the colors evenly;
        // REPEAT tiles it past height minus both borders.
        gradient = new LinearGradient(0, 0,
                0, height - borderWidth*2, colorArray, null, Shader.TileMode.REPEAT);

        gradientPaint.setShader(gradient);
        canvas.drawRoundRect(rectf, radius, radius, gradientPaint);
    }

    private int interpolate(int c1, int c2, float ratio) {
        // Linear blend of one channel; the cast truncates toward zero, so 100 to 201 at 0.5 gives
        // 150.
        return (int) ((c1 + (c2 - c1) * ratio));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even here, so the view still consumes the gesture while no color can be
        // picked.
        if (this.colors == null || this.colors.size() < 2) {
            Log.wtf(TAG, "should have more than one color blocks");
            return true;
        }

        int height = getHeight();
        // Y is truncated to whole pixels and then clamped to [0, height].
        float pos = (int) event.getY();
        pos = (pos >= height) ? height : pos;
        pos = (pos < 0) ? 0 : pos;

        int whichSeg = 1;
        // The height is split into size minus 1 segments, one between each pair of adjacent
        // colors.
        float blockHeight = (float) height * 1.0f / (float) (this.colors.size() - 1);

        // Picks the first segment whose lower edge reaches pos: with height 300 and 4 colors each
        // segment is 100, and pos 150 stops at whichSeg 2.
        for (; whichSeg < this.colors.size(); whichSeg++) {
            if ((whichSeg *blockHeight) >= pos) {
                break;
            }
        }
        Log.d(TAG, "whichSeg = " + whichSeg + ", pos = " + pos + ", height = " + height);

        int colorFrom = this.colors.get(whichSeg - 1);
        int colorTo = this.colors.get(whichSeg);

        // Fraction of the way through the chosen segment: for pos 150 it is (150 - 100) / 100 =
        // 0.5, blending colors[1] and colors[2] equally; pos 0 gives colors[0].
        float ratio = (pos - (blockHeight * (whichSeg - 1))) / blockHeight;
        Log.d(TAG, "ratio = " + ratio);
        int r = interpolate((colorFrom & 0x00FF0000) >> 16, (colorTo & 0x00FF0000) >> 16,
                ratio);
        int g = interpolate((colorFrom & 0x0000FF00) >> 8, (colorTo & 0x0000FF00) >> 8,
                ratio);
        int b = interpolate(colorFrom & 0x000000FF, colorTo & 0x000000FF, ratio);
        // Alpha is forced to opaque and the blended red, green and blue are packed back into one
        // ARGB int.
        int color = 0xFF000000 + (r << 16) + (g << 8) + b;
        Log.d(TAG, "new color = " + color);

        // Called for every touch event that reaches here, whether down, move or up, so dragging
        // streams colors.
        if (this.colorChangedListener != null) {
            this.colorChangedListener.onColorChanged(color);
        }

        return true;
    }
}
