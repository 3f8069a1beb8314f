package com.lemon.faceu.business.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.facade.R;
import com.lm.fucamera.processor2.ProcessorHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a photo from the main screen: the picture page shows it and save writes the picture to the save folder. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FragmentDecoratePictureTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        close(controller);
        forgetDirectionDetector();
    }

    /**
     * The app-wide direction detector is made once and keeps the accelerometer found then: a new
     * one finds this test's accelerometer, and later tests do not see this test's phone turned.
     */
    static void forgetDirectionDetector() {
        try {
            java.lang.reflect.Field held = ProcessorHolder.class.getDeclaredField("processorInstance");
            held.setAccessible(true);
            held.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the activity opened by {@link #open()} and forgets the camera set up for it. */
    public static void close(ActivityController<MainActivity> controller) throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
        resetTapLimit();
    }

    /**
     * RateLimiter keeps the last tap time process-wide, while each test's clock starts again: a
     * time left from an earlier test would drop this test's first tap.
     */
    public static void resetTapLimit() {
        try {
            java.lang.reflect.Field last = com.lm.components.utils.RateLimiter.class.getDeclaredField("lastCheckTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Starts the program from the launcher as MainActivityTest does. */
    public static ActivityController<MainActivity> open() throws InterruptedException {
        resetTapLimit();
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        return controller;
    }

    /** Taps the shutter and returns the picture page that the photo opens. */
    public static FragmentDecoratePicture takePhoto(MainActivity activity) throws InterruptedException {
        View shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = ((android.view.ViewGroup) shutter).getChildAt(0);
        tap(shutter, (inner.getLeft() + inner.getRight()) / 2f, (inner.getTop() + inner.getBottom()) / 2f);
        // the page shows the photo once an io thread has read its file (FragmentDecoratePicture.adjustPictureLayout)
        try {
            com.lemon.faceu.filter.FilterFromMainScreenTest.waitUntil(() -> {
                android.widget.ImageView picture = activity.findViewById(R.id.iv_decorate_picture);
                return picture != null && picture.getDrawable() != null;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }

        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        FragmentDecoratePicture page = null;
        for (Fragment f : camera.getChildFragmentManager().getFragments()) {
            if (f instanceof FragmentDecoratePicture) {
                page = (FragmentDecoratePicture) f;
            }
        }
        return page;
    }

    /** Waits until the page shows that its save has ended, so its file is whole, and returns the folder's names. */
    public static String[] waitForFiles(File dir, java.util.function.BooleanSupplier saved) throws InterruptedException {
        for (int i = 0; i < 100 && !saved.getAsBoolean(); i++) {
            idle(5);
            Thread.sleep(50);
        }
        assertTrue("the page shows its save has ended", saved.getAsBoolean());
        return dir.list();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOpensThePicturePageAndSaveWritesTheJpeg() throws Exception {
        File saveDir = tmp.newFolder("camera");
        controller = open();
        MainActivity activity = controller.get();
        // The user-chosen save folder (config 20143) is where StorageUtil.getSaveDir points the page.
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());

        FragmentDecoratePicture page = takePhoto(activity);
        assertNotNull("picture page shown after the photo", page);
        assertEquals("the front camera's picture page stands upright", 0f, activity.findViewById(R.id.rl_root_view).getRotation(), 0f);
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.iv_decorate_picture)).getDrawable());
        assertMarkView(activity, 0f, false, true);

        View tip = activity.findViewById(R.id.tv_frag_decorate_save_tip);
        tap(activity.findViewById(R.id.btn_frag_decorate_save), 1, 1);
        // the save tip is the page's sign that the save has ended
        String[] saved = waitForFiles(saveDir, () -> tip.getVisibility() == View.VISIBLE);
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].startsWith("faceu_") && saved[0].endsWith(".jpg"));
        // the front camera's 1920 x 1080 frame, orange top left to blue, turned upright (its sensor's
        // 270 degrees) and mirrored as the preview shows it: its orange corner lies bottom right
        Bitmap photo = BitmapFactory.decodeFile(new File(saveDir, saved[0]).getPath());
        assertEquals(1080, photo.getWidth());
        assertEquals(1920, photo.getHeight());
        assertTrue(Color.red(photo.getPixel(1079, 1919)) > 200 && Color.blue(photo.getPixel(0, 0)) > 200);
        assertMarkAt(photo, 27, 1885);
    }

    /** A photo in the 3:4 frame is saved as a 3:4 picture. */
    @Test
    public void photoInThe3To4FrameSavesA3To4Jpeg() throws Exception {
        File saveDir = tmp.newFolder("camera");
        controller = open();
        MainActivity activity = controller.get();
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        try {
            tap(activity.findViewById(R.id.btn_camera_ratio), 1, 1);
            idle(5);
            com.lemon.faceu.MainActivityTest.chooseRatio(activity, R.string.str_3_to_4);
            takePhoto(activity);
            View tip = activity.findViewById(R.id.tv_frag_decorate_save_tip);
            tap(activity.findViewById(R.id.btn_frag_decorate_save), 1, 1);
            String[] saved = waitForFiles(saveDir, () -> tip.getVisibility() == View.VISIBLE);
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(new File(saveDir, saved[0]).getPath(), bounds);
            assertEquals(bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth * 4, bounds.outHeight * 3);
        } finally {
            KVSysConfigStorage.getInstance().setInt(25, 0);
            KVSysConfigStorage.getInstance().flush();
        }
    }

    /** A photo with the phone held upside down opens the picture page unturned and saves the file turned. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upsideDownPhotoKeepsThePageAndTurnsTheSavedOrientation() throws Exception {
        File saveDir = tmp.newFolder("camera");
        Sensor accelerometer = startWithAccelerometer();
        controller = open();
        MainActivity activity = controller.get();
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        holdUpsideDown(accelerometer);

        takePhoto(activity);
        // the page shows the photo as the preview did; the mark at its top right turned is the user's bottom left
        assertEquals(0f, activity.findViewById(R.id.rl_root_view).getRotation(), 0f);
        assertMarkView(activity, -180f, true, false);
        View tip = activity.findViewById(R.id.tv_frag_decorate_save_tip);
        tap(activity.findViewById(R.id.btn_frag_decorate_save), 1, 1);
        // the orientation is written after the picture; the tip shows once both are done
        String[] saved = waitForFiles(saveDir, () -> tip.getVisibility() == View.VISIBLE);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_180, new ExifInterface(new File(saveDir, saved[0]).getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // held upside down the mark lies top right in the file, at the bottom left once turned by the orientation
        assertMarkAt(BitmapFactory.decodeFile(new File(saveDir, saved[0]).getPath()), 1045, 27);
    }

    /** Back on the camera after a pause, a photo held upside down still turns as the phone does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void afterAPauseAnUpsideDownPhotoStillTurns() throws Exception {
        Sensor accelerometer = startWithAccelerometer();
        controller = open();
        MainActivity activity = controller.get();
        controller.pause().resume();
        idle(10);
        holdUpsideDown(accelerometer);

        takePhoto(activity);
        assertMarkView(activity, -180f, true, false);
    }

    /** A watermark tip posted while the picture page shows appears on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostedWatermarkTipShowsOnThePicturePage() throws Exception {
        controller = open();
        MainActivity activity = controller.get();
        takePhoto(activity);

        com.lm.components.thread.event.EventBus.getInstance().post(
                new com.lemon.faceu.common.events.TextResEvent(R.string.str_network_tip_invalid, 0xffff7a7a));
        idle(5);
        assertTrue(com.lemon.faceu.business.decorate.gif.DecorateGifFragmentTest.shows(
                activity.getWindow().getDecorView(), activity.getString(R.string.str_network_tip_invalid)));
    }

    /** Picking the location watermark without the permission asks the user for it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLocationWatermarkAsksForTheLocationPermission() throws Exception {
        controller = open();
        MainActivity activity = controller.get();
        FragmentDecoratePicture page = takePhoto(activity);
        // past the 1 s the page leaves between two requests
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));

        page.requestLocationPermission();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("the permission is asked for", asked);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** Starts the app on a phone with an accelerometer; answers the sensor. */
    private static Sensor startWithAccelerometer() {
        AppStartTest.startApp();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
        forgetDirectionDetector();
        return accelerometer;
    }

    /** Gravity towards the phone's top: it is held upside down. */
    private static void holdUpsideDown(Sensor accelerometer) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, -9.81f, 0}).build());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The page's watermark view lies whole on the page at the given side and turn (as the phone was held, its bottom left). */
    private static void assertMarkView(MainActivity activity, float rotation, boolean right, boolean bottom) {
        View mark = activity.findViewById(R.id.iv_watermark);
        View page = (View) mark.getParent();
        assertEquals(rotation, mark.getRotation(), 0f);
        assertEquals(right, mark.getLeft() > page.getWidth() / 2);
        assertEquals(bottom, mark.getTop() > page.getHeight() / 2);
        assertEquals(Math.round(36 * mark.getResources().getDisplayMetrics().density), mark.getHeight());
        assertTrue(mark.getBottom() <= page.getHeight());
    }

    /** The saved file's 8 px mark (purple, 1/40 of the width in from its corner) lies at left, top. */
    private static void assertMarkAt(Bitmap photo, int left, int top) {
        int pixel = photo.getPixel(left + 4, top + 4);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x3e) + Math.abs(Color.green(pixel) - 0x2b)
                + Math.abs(Color.blue(pixel) - 0x93) < 24);
    }
}
