/*
 * Keeps the overlay in step with GridCameraManager. update reads the current grid, sizes the
 * circle drawer to the screen width, sets dataReady and requests a redraw. onDraw then passes the
 * canvas to CircleGridDrawer when that grid is circular.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.libcamera.R;

/**
 * Draws the viewfinder overlay for the current grid. Nothing is drawn until update() has run at
 * least once, or while the grid is not circular.
 */
public class GridStatusView extends View {

    GridStruct gridStruct;
    int gridColor;
    int layoutType;

    boolean dataReady = false;

    private CircleGridDrawer circleDrawer = new CircleGridDrawer();

    public GridStatusView(Context context) {
        super(context);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        gridColor = ContextCompat.getColor(context, R.color.white);
    }

    public void update() {
        // A view that is GONE is skipped, so dataReady and the grid stay as they were until update
        // runs again while the view is shown.
        if (getVisibility() == View.GONE) {
            return;
        }
        // getGridStruct falls back to preset 1 when no grid is set, so gridStruct is not null
        // here.
        gridStruct = GridCameraManager.getInstance().getGridStruct();
        layoutType = gridStruct.getLayoutType();

        updateDiameter();
        dataReady = true;
        invalidate();
    }

    void updateDiameter() {
        int screenWidth = ViewUtils.getScreenWidth();
        circleDrawer.setDiameter(screenWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!dataReady || !gridStruct.isCircular()) {
            return;
        }

        circleDrawer.onDraw(canvas);
    }
}
