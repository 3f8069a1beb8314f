package com.lemon.faceu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

import com.lemon.faceu.business.decorate.FragmentDecoratePicture;
import com.lemon.faceu.business.decorate.gif.DecorateGifFragment;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.core.camera.view.CameraTypeView;
import com.lemon.faceu.decorate.ActivityDecorateGalleryBase;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.gallery.GalleryLauncher;
import com.lemon.faceu.gallery.MediaItem;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lm.fucamera.display.FuCameraView;
import com.lm.fucamera.camera.CameraBase;
import com.lemon.faceu.core.camera.view.ShutterButton;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.setting.AppSettingsActivity;
import com.ss.android.common.applog.AppLog;
import org.json.JSONObject;

import java.time.Duration;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
        KVSysConfigStorage kv = KVSysConfigStorage.getInstance();
        kv.setInt(20092, 0);
        kv.setInt(20093, 0);
        kv.setInt("sys_camera_composition", 0);
        kv.setInt(25, 0);
        kv.flush();
        GridCameraManager.getInstance().setGridStruct(GridFactory.getGridStruct(1));
    }

    /** Lets the main looper's clock run: delayed posts and animations of that time go off. */
    static void settle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle(5);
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

    /** Taps the ratio panel's option named by the string. */
    public static void chooseRatio(MainActivity activity, int titleId) throws InterruptedException {
        ViewGroup grid = activity.findViewById(R.id.ll_gridcamera_mutilgrid);
        assertNotNull("ratio layout attached", grid);
        View option = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (activity.getString(titleId).contentEquals(String.valueOf(grid.getChildAt(i).getContentDescription()))) {
                option = grid.getChildAt(i);
            }
        }
        assertNotNull(option);
        tap(option);
        idle(20);
    }

    /** Each button opens its panel and a second tap closes it; the circle frame is the square ratio, its shot cut round. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratioAndSettingsPanelsOpenFromTheTopBar() throws Exception {
        MainActivity activity = open();
        tap(activity.findViewById(R.id.btn_camera_ratio));
        idle(5);
        chooseRatio(activity, R.string.str_circle);
        assertEquals(2, CaptureSettings.getCameraRatio());
        tap(activity.findViewById(R.id.btn_camera_ratio));
        settle(300);
        assertNull("a second tap closes the ratio panel", activity.findViewById(R.id.ll_gridcamera_mutilgrid));

        tap(activity.findViewById(R.id.btn_camera_setting));
        idle(5);
        assertNotNull("settings layout attached", activity.findViewById(R.id.sb_settings));
        tap(activity.findViewById(R.id.btn_camera_setting));
        settle(300);
        assertNull("a second tap closes the settings panel", activity.findViewById(R.id.sb_settings));
        tap(activity.findViewById(R.id.btn_camera_setting));
        idle(5);
        View settings = activity.findViewById(R.id.sb_settings);
        tap(settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), next.getComponent().getClassName());

        tapShutter(activity);
        idle(60);
        assertEquals("the circle shot's corners are cut", Color.WHITE, DecorateManager.getInstance().getTakePictureBitmap().getPixel(0, 0));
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
        shadowOf(activity).clearNextStartedActivities();
        // a deeplink sent as a Uri opens its page: here the web page
        controller.newIntent(new Intent().putExtra("uri_cmd_full", Uri.parse("lemooverseas://web?url=https://example.com/a")));
        idle(10);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lemon.faceu.open.web.webjs.WebJSActivity", web.getAction());
        assertEquals("https://example.com/a", web.getStringExtra("web_js_activity_arg_page_url"));
    }

    /** A push from the app's own channel whose link has no query opens the link's page. */
    @Test
    public void aSelfPushLinkWithoutAQueryOpensItsPage() throws Exception {
        MainActivity activity = open();
        shadowOf(activity).clearNextStartedActivities();
        controller.newIntent(new Intent().putExtra("push_message_from", 10)
                .putExtra("uri_cmd_full", Uri.parse("snssdk10001://main/camera")));
        idle(10);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lemon.faceu.MainActivity", main.getAction());
        assertEquals("snssdk10001://main/camera", main.getStringExtra("uri_cmd_full"));
    }

    /** Opens the settings panel, taps its item and closes the panel again. */
    private static void toggleSetting(MainActivity activity, int itemId) throws InterruptedException {
        tap(activity.findViewById(R.id.btn_camera_setting));
        idle(5);
        tap(activity.findViewById(itemId));
        tap(activity.findViewById(R.id.btn_camera_setting));
        settle(300);
    }

    private static boolean decoratePageShown(MainActivity activity) {
        boolean decorate = false;
        for (Fragment f : camera(activity).getChildFragmentManager().getFragments()) {
            decorate |= f instanceof FragmentDecoratePicture && f.isAdded();
        }
        return decorate;
    }

    private static void tapShutter(MainActivity activity) {
        ShutterButton shutter = activity.findViewById(R.id.btn_camera_shutter);
        View inner = shutter.getChildAt(0);
        float x = (inner.getLeft() + inner.getRight()) / 2f;
        float y = (inner.getTop() + inner.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The settings panel's guide line shows the grid over the preview. */
    @Test
    public void guideLineSettingShowsTheGrid() throws Exception {
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.guide_line_view).getVisibility());
        toggleSetting(activity, R.id.sb_guide_line);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_line_view).getVisibility());
    }

    /** With the timer on, a shutter tap counts 3, 2, 1 down and then takes the picture. */
    @Test
    public void timerCountsDownBeforeThePicture() throws Exception {
        MainActivity activity = open();
        toggleSetting(activity, R.id.sb_time_lapse);
        settle(600);
        tapShutter(activity);
        idle(5);
        assertEquals("3", ((android.widget.TextView) activity.findViewById(R.id.tv_open_mouth)).getText().toString());
        settle(1000);
        assertFalse("no picture before the countdown ends", decoratePageShown(activity));
        settle(2100);
        idle(60);
        assertTrue("the picture is taken when it ends", decoratePageShown(activity));
    }

    /** With touch capture on, a tap on the preview takes the picture. */
    @Test
    public void touchCaptureTakesThePictureOnATap() throws Exception {
        MainActivity activity = open();
        toggleSetting(activity, R.id.sb_touch);
        tap(activity.findViewById(R.id.rl_empty_background));
        settle(400);
        idle(60);
        assertTrue(decoratePageShown(activity));
    }

    /** With touch capture and the timer on, a second tap on the preview stops the countdown, as the shutter does. */
    @Test
    public void aTapDuringTheTouchCaptureCountdownStopsIt() throws Exception {
        MainActivity activity = open();
        toggleSetting(activity, R.id.sb_touch);
        toggleSetting(activity, R.id.sb_time_lapse);
        settle(600);
        tap(activity.findViewById(R.id.rl_empty_background));
        settle(400);
        assertEquals("3", ((android.widget.TextView) activity.findViewById(R.id.tv_open_mouth)).getText().toString());
        settle(1000);
        tap(activity.findViewById(R.id.rl_empty_background));
        settle(4000);
        idle(60);
        assertFalse("no picture after the stopped countdown", decoratePageShown(activity));
    }

    /** The motion-emoji type turns the shutter to GIF: a tap records, the next stops and opens the GIF page. */
    @Test
    public void motionEmojiTypeRecordsAGifToTheGifPage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = open();
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        CameraTypeView types = activity.findViewById(R.id.camera_type_view);
        types.selectCameraType(1);
        settle(300);
        assertEquals(1, types.getCameraType());
        // the GIF shutter takes no tap within 1.5 s of the last one (the first counts from 0)
        settle(1600);
        tapShutter(activity);
        settle(1600);
        tapShutter(activity);
        boolean gif = false;
        for (int i = 0; i < 100 && !gif; i++) {
            Thread.sleep(20);
            idle(2);
            for (Fragment f : camera(activity).getChildFragmentManager().getFragments()) {
                gif |= f instanceof DecorateGifFragment;
            }
        }
        assertTrue("the GIF page opens", gif);
    }

    /** A video picked in the album closes the picker and opens the gallery video page. */
    @Test
    public void albumVideoOpensTheGalleryVideoPage() throws Exception {
        MainActivity activity = open();
        tap(activity.findViewById(R.id.btn_open_gallery));
        idle(5);
        final boolean[] closed = {false};
        MediaItem video = new MediaItem(1, "/sdcard/DCIM/clip.mp4", 0, 100, 320, 480);
        GalleryLauncher.INSTANCE.getRequest().getResultCallback().showActionDialog(activity, video, activity.getWindow().getDecorView(), ack -> {
            closed[0] = ack;
            return Unit.INSTANCE;
        });
        assertTrue("the picker is told to close", closed[0]);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDecorateGalleryBase.class.getName(), page.getComponent().getClassName());
        EditData data = page.getParcelableExtra("edit_data");
        assertEquals(1, data.getType());
        assertEquals(video.getPath(), data.getFilePath());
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
