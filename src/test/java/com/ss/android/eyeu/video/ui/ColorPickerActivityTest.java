package com.ss.android.eyeu.video.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.ss.android.eyeu.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorPickerActivityTest {

    @Test
    public void showsTheBrushBoundByItsViewBinder() {
        ColorPickerActivity activity = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        assertNotNull(activity.mImageView);
        assertSame(activity.findViewById(R.id.imageView), activity.mImageView);
    }
}
