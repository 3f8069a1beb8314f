package com.ss.android.eyeu.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of intensity levels (its children, level 0 first): a tap selects that level and tells the
 * listener; setIndex shows a level without telling it.
 */
public class IntensitySelectPanel extends LinearLayout {

    private IntensityListener intensityListener;

    public IntensitySelectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndex(index);
                    if (intensityListener != null) {
                        intensityListener.onIntensityChanged(index);
                    }
                }
            });
        }
    }

    public void setIntensityListener(IntensityListener listener) {
        this.intensityListener = listener;
    }

    public void setIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    public interface IntensityListener {
        void onIntensityChanged(int index);
    }
}
