/*
 * RelativeLayout for following-shot speed and tool controls: a selected position, a speed-selector
 * visibility toggle, listeners for speed change, exit and camera switch, and a reset. The
 * constructors chain to the three-argument form. The methods take no action, and
 * getSelectedPosition always reports 0. SpeedTipsVisibility has source retention, so it leaves
 * nothing in compiled classes.
 */
package com.lemon.faceu.followingshot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lemon.faceu.uimodule.view.EffectsButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FSToolLayout extends RelativeLayout {

    public FSToolLayout(Context context) {
        this(context, null);
    }

    public FSToolLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FSToolLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSelectedPosition() {
        return 0;
    }

    public void setSpeedSelect(int position) {

    }

    public void setTssSpeedVisibility(boolean visibility) {

    }


    public void setSpeedChangeLsn(TripleSegmentSelector.SpeedChangeListener lsn) {

    }

    public void setExitLsn(EffectsButton.ClickEffectListener lsn) {

    }

    public void setSwitchCameraLsn(EffectsButton.ClickEffectListener lsn) {

    }

    public void reset() {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SpeedTipsVisibility {
    }
}
