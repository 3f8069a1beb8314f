package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.core.camera.view.ShutterButton;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.controller.BeautifyController;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lm.fucamera.display.FuCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bare camera screen, started by its manifest entry: the shutter takes a picture, cancel closes it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PureCameraActivityTest {

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The tap goes in through the screen, as a finger's does, so a screen still blocked for the
     * capture would swallow it.
     */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static FuCameraView find(View view) {
        if (view instanceof FuCameraView) {
            return (FuCameraView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FuCameraView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Starts the screen on a device with OpenGL ES 2. The app's screens wrap their context for the
     * saved language, so the device's GL version is set on the screen's own ActivityManager.
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Application.ActivityLifecycleCallbacks gles = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                ConfigurationInfo info = new ConfigurationInfo();
                info.reqGlEsVersion = 0x20000;
                shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
            }

            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        };
        app.registerActivityLifecycleCallbacks(gles);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        app.unregisterActivityLifecycleCallbacks(gles);
        return controller;
    }

    @Test
    public void shutterTakesAPictureAndCancelClosesTheScreen() throws Exception {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), PureCameraActivity.class));
        PureCameraActivity activity = open(PureCameraActivity.class, intent).get();
        idle(40);
        FuCameraView preview = find(activity.getWindow().getDecorView());
        assertTrue("the camera opens", CameraViewHelper.Companion.isViewOpened(preview));

        // The app's log goes to logcat, where the capture's log lines are read.
        Logger2.setLogcatEnabled(true);
        // The shutter takes no press within 500 ms of the last one (at start, of time 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShutterButton shutter = activity.findViewById(R.id.btn_shutter);
        View inner = shutter.getChildAt(0);
        float x = (inner.getLeft() + inner.getRight()) / 2f;
        float y = (inner.getTop() + inner.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(40);
        boolean captured = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PureCameraFragment")) {
            captured |= item.msg.contains("take picture processing");
        }
        assertTrue("the shutter takes a picture", captured);
        assertEquals("the capture lock is free again once the picture is taken", 1,
                BeautifyController.INSTANCE.obtainCaptureLock(preview, false).availablePermits());

        tap(activity, activity.findViewById(R.id.btn_frag_decorate_cancel));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        ShadowCamera.clearCameraInfo();
    }
}
