package com.lemon.faceu.business.mainpage;

import android.app.Activity;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.facade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The two home pages of another version: each starts, shows its banner, items and shutter. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeActivityTest {

    private static <T extends Activity> T start(Class<T> type, ActivityController<T>[] holder) {
        AppStartTest.startApp();
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        holder[0] = controller;
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    private static void assertShown(Activity activity, int... ids) {
        for (int id : ids) {
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeShowsBannerItemsAndShutter() {
        ActivityController<HomeActivity>[] holder = new ActivityController[1];
        HomeActivity activity = start(HomeActivity.class, holder);
        assertShown(activity, R.id.banner, R.id.middle_op_item1, R.id.middle_op_item2, R.id.middle_op_item3,
                R.id.middle_op_item4, R.id.im_shutter_btn_home, R.id.bottom_op_item1, R.id.bottom_op_item2);
        holder[0].pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void home2ShowsBannerItemsAndCameraTypes() {
        ActivityController<HomeActivity2>[] holder = new ActivityController[1];
        HomeActivity2 activity = start(HomeActivity2.class, holder);
        assertShown(activity, R.id.banner2, R.id.iv_shutter_btn_home2, R.id.view_camera_type, R.id.middle_item0_image,
                R.id.middle_item1_image, R.id.middle_item2_image, R.id.middle_item3_image, R.id.middle_item0_text);
        holder[0].pause().stop().destroy();
    }
}
