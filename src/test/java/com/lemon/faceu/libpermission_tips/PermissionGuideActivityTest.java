package com.lemon.faceu.libpermission_tips;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionGuideActivityTest {

    private ActivityController<PermissionGuideActivity> open(String... permissions) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionGuideActivity.class);
        intent.putStringArrayListExtra("permission_guide_permissions", new ArrayList<>(Arrays.asList(permissions)));
        intent.putExtra("permission_enter_from", "test");
        return Robolectric.buildActivity(PermissionGuideActivity.class, intent).setup();
    }

    /** Job: the guide lists the missing permissions and closes itself once they are granted. */
    @Test
    public void guideShowsMissingRowsAndFinishesWhenGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<PermissionGuideActivity> controller = open(Manifest.permission.RECORD_AUDIO);
        PermissionGuideActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_audio_permission_tips).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_camera_permission_tips).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    /** A camera request can't be closed with Back and starts without the close button. */
    @Test
    public void cameraRequestSwallowsBack() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionGuideActivity activity = open(Manifest.permission.CAMERA).get();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close_permission_guide).getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
