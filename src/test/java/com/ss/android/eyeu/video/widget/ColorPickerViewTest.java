package com.ss.android.eyeu.video.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video editor's colour bar: a gradient through its colour list, top to bottom. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {

    @Test
    public void aNewColourListIsDrawn() {
        Application app = RuntimeEnvironment.getApplication();
        ColorPickerView bar = new ColorPickerView(app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 20, 200);
        bar.draw(new Canvas(Bitmap.createBitmap(20, 200, Bitmap.Config.ARGB_8888)));

        bar.setColorList(Arrays.asList(Color.BLUE, Color.BLUE));

        assertTrue("the bar asks to be drawn again", bar.isDirty());
        Bitmap shown = Bitmap.createBitmap(20, 200, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(10, 100));
    }
}
