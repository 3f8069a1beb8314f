/*
 * Paints a circular viewfinder mask as a thick white stroke whose inner edge is the circle
 * inscribed in a square of the given diameter, so the area between that circle and the square's
 * corners is covered. setDiameter must run before onDraw because it sets both the radius and the
 * stroke width. onDraw clips to a diameter-wide area about 4/3 as tall, so the stroke paints
 * nothing outside it.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.libcamera.R;
import com.lm.components.utils.CameraModeUtils;

public class CircleGridDrawer {
    private static final float SQRT2 = (float) Math.sqrt(2);
    /**
     * Read once when the class loads; outside full screen it shifts the circle down below the top
     * tool bar.
     */
    private static final int toolBarHeight =
            (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.multi_camera_frag_top_tool_bar_height);

    private float radius;
    private float diameter;
    private Paint mPaint;
    private float aspectRatio = 1.3333334f;
    private boolean isFullScreen = CameraModeUtils.isFullScreen();

    public CircleGridDrawer() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setDiameter(float d) {
        diameter = d;
        // For d = 1080, radius = 540 × √2 ≈ 763.7 and the stroke is about 447.4 wide, so it spans
        // from 540 to about 987 from the centre, past the corners at 763.7.
        radius = diameter / 2 * SQRT2;
        // A stroke this wide covers everything outside the circle within the square
        float strokeWidth = (radius - diameter / 2) * 2;
        mPaint.setStrokeWidth(strokeWidth);
    }

    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, diameter, (float) Math.ceil(diameter * aspectRatio));
        if (isFullScreen) {
            canvas.drawCircle(diameter / 2, diameter * aspectRatio / 2, radius, mPaint);
        } else {
            canvas.drawCircle(diameter / 2, toolBarHeight + diameter / 2, radius, mPaint);
        }
        canvas.restore();
    }
}
