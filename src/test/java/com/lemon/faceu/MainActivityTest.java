package com.lemon.faceu;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import com.lemon.faceu.business.decorate.FragmentDecoratePicture;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lm.fucamera.display.FuCameraView;
import com.lm.fucamera.camera.CameraBase;
import com.lemon.faceu.core.camera.view.ShutterButton;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.setting.AppSettingsActivity;
import com.ss.android.common.applog.AppLog;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as the launcher starts it: MainActivity, its record host and the camera fragment it shows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
    }

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The start, the device, then the launcher intent starts MainActivity. */
    private MainActivity open() throws InterruptedException {
        com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.resetTapLimit();
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        return controller.get();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MultiCameraFragment camera(MainActivity activity) {
        return (MultiCameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void opensWithPreviewAndControls() throws Exception {
        MainActivity activity = open();
        MultiCameraFragment camera = camera(activity);
        assertNotNull(camera);
        for (int id : new int[]{R.id.btn_camera_shutter, R.id.btn_switch_camera, R.id.btn_camera_ratio,
                R.id.btn_camera_setting, R.id.btn_filter, R.id.btn_beauty, R.id.btn_switch_face}) {
            assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        }
        FuCameraView preview = find(activity.getWindow().getDecorView(), FuCameraView.class);
        assertNotNull(preview);
        assertTrue(CameraViewHelper.Companion.isViewOpened(preview));
        assertTrue(CameraViewHelper.Companion.getBeautifyController(preview).getCamera().isPreviewing());
        boolean desktop = false;
        for (JSONObject e : AppLog.getEvents()) {
            JSONObject params = e.optJSONObject("params");
            desktop |= "launch_app".equals(e.optString("event")) && params != null && "desktop".equals(params.optString("enter_from"));
        }
        assertTrue("launch reported as a desktop start", desktop);
    }

    private static CameraBase device(MainActivity activity) {
        return CameraViewHelper.Companion.getBeautifyController(find(activity.getWindow().getDecorView(), FuCameraView.class)).getCamera();
    }

    @Test
    public void switchButtonTurnsToTheOtherCamera() throws Exception {
        MainActivity activity = open();
        boolean front = device(activity).getCameraSettings().isFront();
        tap(activity.findViewById(R.id.btn_switch_camera));
        idle(40);
        assertEquals(!front, device(activity).getCameraSettings().isFront());
        assertTrue(device(activity).isPreviewing());
        // and back: the choice is kept process-wide (config 20001)
        tap(activity.findViewById(R.id.btn_switch_camera));
        idle(40);
        assertEquals(front, device(activity).getCameraSettings().isFront());
    }

    @Test
    public void shutterTapTakesAPictureToTheDecoratePage() throws Exception {
        MainActivity activity = open();
        ShutterButton shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = shutter.getChildAt(0);
        float x = (inner.getLeft() + inner.getRight()) / 2f;
        float y = (inner.getTop() + inner.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(60);
        assertNotNull(DecorateManager.getInstance().getTakePictureBitmap());
        boolean decorate = false;
        for (Fragment f : camera(activity).getChildFragmentManager().getFragments()) {
            decorate |= f instanceof FragmentDecoratePicture && f.isAdded();
        }
        assertTrue("the decorate page opens over the camera", decorate);
    }

    @Test
    public void ratioAndSettingsPanelsOpenFromTheTopBar() throws Exception {
        MainActivity activity = open();
        tap(activity.findViewById(R.id.btn_camera_ratio));
        idle(5);
        ViewGroup grid = activity.findViewById(R.id.ll_gridcamera_mutilgrid);
        assertNotNull("ratio layout attached", grid);
        View square = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (activity.getString(R.string.str_1_to_1).contentEquals(String.valueOf(grid.getChildAt(i).getContentDescription()))) {
                square = grid.getChildAt(i);
            }
        }
        assertNotNull(square);
        tap(square);
        idle(20);
        assertEquals(2, CaptureSettings.getCameraRatio());

        tap(activity.findViewById(R.id.btn_camera_setting));
        idle(5);
        View settings = activity.findViewById(R.id.sb_settings);
        assertNotNull("settings layout attached", settings);
        tap(settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void keysLifecycleAndNewIntentReachTheRecordHost() throws Exception {
        MainActivity activity = open();
        View decor = activity.getWindow().getDecorView();
        assertTrue("resume: the host goes full screen",
                (decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);
        assertTrue("volume up is the camera's sound control",
                activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        controller.pause();
        assertEquals("pause: the host gives back the window flags", 0,
                decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        controller.resume();
        AppLog.clearEvents();
        controller.newIntent(new Intent().putExtra("uri_cmd_full", "faceu://main?page=camera"));
        idle(10);
        boolean deeplink = false;
        for (JSONObject e : AppLog.getEvents()) {
            JSONObject params = e.optJSONObject("params");
            deeplink |= params != null && "deeplink".equals(params.optString("enter_from"));
        }
        assertTrue("a new intent is reported as a deeplink", deeplink);
    }

    /** The filter, beauty and sticker buttons each open their panel; back closes it. */
    @Test
    public void panelButtonsOpenTheirPanels() throws Exception {
        MainActivity activity = open();
        int[][] pairs = {{R.id.btn_filter, R.id.filter_panel}, {R.id.btn_beauty, R.id.beautify_panel},
                {R.id.btn_switch_face, R.id.effect_manager_layout}};
        for (int[] pair : pairs) {
            String name = activity.getResources().getResourceEntryName(pair[1]);
            tap(activity.findViewById(pair[0]));
            idle(20);
            assertEquals(name + " shown", View.VISIBLE, activity.findViewById(pair[1]).getVisibility());
            assertTrue(name + " closed by back",
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            idle(40);
        }
    }
}
