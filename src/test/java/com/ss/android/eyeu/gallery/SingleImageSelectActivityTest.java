package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lemon.faceu.host.HostMediaStore;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-pick page hands the tapped picture back to its caller; an empty kind says so. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class SingleImageSelectActivityTest {

    @BeforeClass
    public static void frescoLoaderInTestMode() {
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void setUp() {
        HostMediaStore.register();
        for (int i = 0; i < 2; i++) {
            HostMediaStore.add("_id", i + 1, "_data", "/sdcard/DCIM/Camera/p" + i + (i == 1 ? ".gif" : ".jpg"),
                    "date_added", 100 - i, "mime_type", i == 1 ? "image/gif" : "image/jpeg");
        }
        ((UserAccountStore) UserAccountStore.getInstance()).getPrefs().edit().putLong("account_user_id", 42).commit();
    }

    @After
    public void logOut() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    private SingleImageSelectActivity pick(int filter) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SingleImageSelectActivity.startForResult(caller, "Pick", "", filter, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        SingleImageSelectActivity page = Robolectric.buildActivity(SingleImageSelectActivity.class, intent).setup().get();
        RecyclerView grid = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && page.findViewById(R.id.tv_no_photo).getVisibility() == View.GONE
                && grid.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return page;
    }

    @Test
    public void theTappedPhotoGoesBackToTheCaller() throws Exception {
        SingleImageSelectActivity page = pick(SingleImageSelectActivity.FILTER_IMAGE);
        RecyclerView grid = page.findViewById(R.id.recycler_view);
        assertEquals("photos only: the GIF stays out", 1, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity shadow = shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("/sdcard/DCIM/Camera/p0.jpg", shadow.getResultIntent().getStringExtra("path"));
        assertEquals(1, shadow.getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void noVideosSaysSo() throws Exception {
        SingleImageSelectActivity page = pick(SingleImageSelectActivity.FILTER_VIDEO);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_photo).getVisibility());
    }
}
