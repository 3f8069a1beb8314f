package com.lemon.faceu.core.camera.setting;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.grid.GridFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraRatioControllerTest {

    private static View buttonDescribed(ViewGroup container, String description) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (description.contentEquals(String.valueOf(child.getContentDescription()))) {
                return child;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void choosingARatioInTheLayoutReachesTheListenerAndIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.initialize(activity.getApplicationContext());
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);

        CameraRatioController controller = new CameraRatioController(activity);
        final int[][] chosen = new int[1][];
        controller.setOnGridChangeListener(new CameraRatioController.OnGridValueListener() {
            @Override
            public void onValueChanged(int[] values) {
                chosen[0] = values.clone();
            }
        });
        controller.setGridItems(GridFactory.buildOptions(false, false));
        controller.setSelectedRatio(new int[]{1, 2});
        controller.attachGridLayout(parent, new View(activity), false, false);

        ViewGroup grid = parent.findViewById(R.id.ll_gridcamera_mutilgrid);
        assertNotNull(grid);
        View square = buttonDescribed(grid, activity.getString(R.string.str_1_to_1));
        assertNotNull(square);
        tap(square);

        assertArrayEquals(new int[]{1, 3}, chosen[0]);
        assertTrue(square.isSelected());
        assertEquals(3, KVSysConfigStorage.getInstance().getInt(159, -1));
    }

    @Test
    public void aChosenMultiGridStaysMarkedWhenThePanelOpensAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSettings.initialize(activity.getApplicationContext());
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);

        CameraRatioController controller = new CameraRatioController(activity);
        controller.setOnGridChangeListener(new CameraRatioController.OnGridValueListener() {
            @Override
            public void onValueChanged(int[] values) {
            }
        });
        // The multi-grid option (id 20) sits sixth in the strip, after the five ratios.
        controller.setGridItems(GridFactory.buildOptions(false, true));
        controller.attachGridLayout(parent, new View(activity), false, false);
        String multiGrid = activity.getString(R.string.str_multigrid);
        tap(buttonDescribed((ViewGroup) parent.findViewById(R.id.ll_gridcamera_mutilgrid), multiGrid));
        controller.dismissGridLayout(false, null);
        controller.attachGridLayout(parent, new View(activity), false, false);

        ViewGroup grid = parent.findViewById(R.id.ll_gridcamera_mutilgrid);
        assertTrue(buttonDescribed(grid, multiGrid).isSelected());
    }

    @Test
    public void onlyThe916To11RatiosAreAdjustable() {
        assertFalse(CameraRatioController.isAdjustableRatio(0));
        assertTrue(CameraRatioController.isAdjustableRatio(1));
        assertTrue(CameraRatioController.isAdjustableRatio(3));
        assertFalse(CameraRatioController.isAdjustableRatio(4));
        assertFalse(CameraRatioController.isAdjustableRatio(20));
    }
}
