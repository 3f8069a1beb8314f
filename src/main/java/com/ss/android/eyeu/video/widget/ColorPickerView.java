/*
 * Keeps its colours both as a list and as an int array, and draws only from the array. init fills
 * both with the default colours, and setColorList replaces them. Each draw builds a fresh
 * LinearGradient over the array with evenly spaced stops. It fills a round rectangle inset by 1 dp
 * with a 5 dp corner radius.
 */
package com.ss.android.eyeu.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.utility.DimenUtils;
import com.bytedance.article.common.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a vertical rounded bar filled with a gradient through its colours (the 15 below unless
 * setColorList gives others), from top to bottom.
 */
public class ColorPickerView extends View {

    private Paint fillPaint, strokePaint;
    private String tag = ColorPickerView.class.getSimpleName();
    private List<Integer> colors;
    private int[] colorArray;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Replaces the list, refills colorArray (which the gradient is drawn from) and redraws the bar.
     */
    public void setColorList(List<Integer> list) {
        // The caller's list is kept by reference, so later edits to it reach colorArray only when
        // setColorList is called again. LinearGradient needs at least two colours, so a shorter
        // list fails on the next draw.
        colors = list;
        Logger.e(tag, "共有 " + colors.size() + " 个色块");
        colorArray = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            colorArray[i] = colors.get(i);
        }
        invalidate();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        colors = new ArrayList<>();
        colors.add(0xffff2500);
        colors.add(0xffff4900);
        colors.add(0xffffa400);
        colors.add(0xfff5ff00);
        colors.add(0xff8fff00);
        colors.add(0xff09ff00);
        colors.add(0xff00ff74);
        colors.add(0xff00fffe);
        colors.add(0xff00a0ff);
        colors.add(0xff0017ff);
        colors.add(0xff2f00ff);
        colors.add(0xff8400ff);
        colors.add(0xffe600ff);
        colors.add(0xffff008a);
        colors.add(0xffff0000);

        // The same copy as in setColorList, so onDraw has colours even if setColorList is never
        // called.
        colorArray = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            colorArray[i] = colors.get(i);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int height = getHeight();
        int padding = (int) DimenUtils.dipToPx(getContext(), 1);
        int space = (int)DimenUtils.dipToPx(getContext(),6);
        int radis = (int) DimenUtils.dipToPx(getContext(),5);

        // The gradient spans y 0 to the height minus two paddings, while the bar spans from the
        // padding to the height minus the padding, and REPEAT wraps whatever lies past the end.
        // With a height of 200 and a padding of 2, the gradient ends at 196 and the bar's last 2
        // px restart the sequence.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height - padding * 2,
                colorArray, null, Shader.TileMode.REPEAT);

        fillPaint.setShader(linearGradient);

        RectF rectF = new RectF(padding, padding, getWidth() - padding * 1, height - padding * 1);

        canvas.drawRoundRect(rectF, radis, radis, fillPaint);

    }

}
