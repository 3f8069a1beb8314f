package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour bar of the text input page: a row of colour cells (the brush palette); touching or
 * sliding over a cell picks its colour.
 */
public class ColorPicker extends View {

    public interface ColorPickerCallBack {
        void onColorChanged(int color);
    }

    static final int[] COLORS = {
            Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), Color.parseColor("#F60A0A"),
            Color.parseColor("#FD4710"), Color.parseColor("#FE8E2B"), Color.parseColor("#FFE900"),
            Color.parseColor("#BBFE57"), Color.parseColor("#2CFAAD"), Color.parseColor("#00A8FF"),
            Color.parseColor("#198CFC"), Color.parseColor("#836CF3"), Color.parseColor("#C73FFF"),
            Color.parseColor("#FB5487")
    };

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    ColorPickerCallBack callBack;
    int selectedIndex = 1;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPickerCallBack(ColorPickerCallBack callBack) {
        this.callBack = callBack;
    }

    public int getSelectedColor() {
        return COLORS[selectedIndex];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            float inset = i == selectedIndex ? 0 : getHeight() / 6f;
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getX() * COLORS.length / Math.max(1, getWidth()));
            index = Math.max(0, Math.min(COLORS.length - 1, index));
            if (index != selectedIndex || action == MotionEvent.ACTION_DOWN) {
                selectedIndex = index;
                invalidate();
                if (callBack != null) {
                    callBack.onColorChanged(COLORS[index]);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
