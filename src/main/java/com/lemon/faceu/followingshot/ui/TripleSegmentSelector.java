/*
 * View for picking one of three segments, with a selected-position getter, a position setter and a
 * touchable flag. The constructors chain to the three-argument form. getSelectedPosition always
 * returns 0 and the setters take no action. SpeedChangeListener declares no methods, and Position
 * is a source-only annotation.
 */
package com.lemon.faceu.followingshot.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TripleSegmentSelector extends View {

    private static final int SHADOW_COLOR = Color.parseColor("#4C000000");

    public TripleSegmentSelector(Context context) {
        this(context, null);
    }

    public TripleSegmentSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TripleSegmentSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public interface SpeedChangeListener {

    }

    public int getSelectedPosition() {
        return 0;
    }

    public void setSelectPosition(int position) {

    }

    public void setTouchable(boolean touchable) {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
    }
}
