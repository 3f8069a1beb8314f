package com.ss.android.eyeu.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.edit.EditFragment;

import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's mask camera (CameraFragment): a tap on the capture button takes a photo through
 * the device's camera and hands it to the editor, which shows it in its photo page; in GIF mode a
 * tap only shows the long-press hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraFragmentTest {

    /** The host has no native library folder for Fresco's loader to scan; then the app starts. */
    @Before
    public void startApp() {
        SoLoader.setInTestMode();
        RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private CameraFragment start(FragmentActivity[] host) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fragment_content);
        activity.setContentView(content);
        CameraFragment camera = new CameraFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, camera).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        host[0] = activity;
        return camera;
    }

    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aTapTakesAPhotoForTheEditor() {
        FragmentActivity[] host = new FragmentActivity[1];
        CameraFragment camera = start(host);
        tap(camera.getView().findViewById(R.id.customProgressButton));

        ShadowActivity.IntentForResult started = shadowOf(host[0]).getNextStartedActivityForResult();
        assertNotNull("the photo goes to the editor", started);
        Intent intent = started.intent;
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("meida_type_key", 0));
        String path = intent.getStringExtra("IMAGE_PATH");
        assertTrue(new File(path).isFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(intent.getIntExtra("IMAGE_WIDTH", 0), size.outWidth);
        assertEquals(intent.getIntExtra("IMAGE_HEIGHT", 0), size.outHeight);

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the editor shows the photo's page",
                editor.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof EditFragment);
    }

    @Test
    public void aPhotoThatCannotBeSavedOpensNoEditor() throws Exception {
        FragmentActivity[] host = new FragmentActivity[1];
        CameraFragment camera = start(host);
        // the camera's folder can't be made: a file has its name
        File dir = new File(host[0].getExternalFilesDir(null), "camera");
        dir.renameTo(new File(dir.getParent(), "camera.old"));
        new FileOutputStream(dir).close();
        tap(camera.getView().findViewById(R.id.customProgressButton));

        assertNull(shadowOf(host[0]).getNextStartedActivityForResult());
    }

    @Test
    public void inGifModeATapOnlyShowsTheHint() {
        FragmentActivity[] host = new FragmentActivity[1];
        CameraFragment camera = start(host);
        camera.getView().findViewById(R.id.iv_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        tap(camera.getView().findViewById(R.id.customProgressButton));

        assertNull(shadowOf(host[0]).getNextStartedActivityForResult());
        TextView hint = camera.getView().findViewById(R.id.tv_long_press_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(host[0].getString(R.string.long_press_gif_hint), hint.getText().toString());
    }
}
