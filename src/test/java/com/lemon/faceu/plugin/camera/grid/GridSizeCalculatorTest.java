package com.lemon.faceu.plugin.camera.grid;

import android.app.Application;
import android.graphics.Point;

import com.lemon.faceu.compatibility.SvrDeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridSizeCalculatorTest {

    @After
    public void tearDown() {
        SvrDeviceInfo.recordConfig.useMultipleOf16 = false;
    }

    private static GridStruct quadrants() {
        GridStruct grid = new GridStruct(3, 30, "quad", 0, 1f, 2, 2);
        grid.addRegion(new GridCell(0, false));
        return grid;
    }

    @Test
    public void sizeFollowsQualityAndDeviceAlignsTo16() {
        assertEquals(new Point(960, 960), GridSizeCalculator.calculateSize(quadrants(), 0, true));
        assertEquals(new Point(600, 600), GridSizeCalculator.calculateSize(quadrants(), 0, false));

        SvrDeviceInfo.recordConfig.useMultipleOf16 = true;
        assertEquals(new Point(592, 592), GridSizeCalculator.calculateSize(quadrants(), 0, false));
    }

    @Test
    public void keepAspectCellSplitsTheRatioFrameByGrid() {
        GridStruct grid = new GridStruct(1, 31, "two", 0, 0.75f, 2, 1);
        grid.addRegion(new GridCell(0, true));
        // 3:4 in high quality is 720x960; one column over two rows gives 720x480 cells.
        assertEquals(new Point(720, 480), GridSizeCalculator.calculateSize(grid, 0, true));
    }
}
