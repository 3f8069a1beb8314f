package com.ss.android.eyeu.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.ss.android.eyeu.MainScreenTest;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.video.ui.VideoActivity;
import com.ss.android.eyeu.videoimage.activity.VideoImageEditorActivity;
import com.ss.android.medialib.config.MediaPathConfig;
import com.ss.android.medialib.illustrator.stickers.TextEditorActivity;
import com.ss.android.medialib.illustrator.stickers.TextEditorFragment;
import com.ss.android.medialib.illustrator.stickers.TextSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The video screen as the stories' record button opens it (VideoActivity with its VideoFragment)
 * and as the main screen's video tab: a held shutter records the camera's frames through the media
 * engine stand-in into an MP4, a tap takes a photo, and the editor that gets either saves it to
 * the gallery; its text button opens the text editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoScreenTest {

    private final MainScreenTest mainScreen = new MainScreenTest();

    @Before
    public void setUp() throws Exception {
        mainScreen.setUp();
        MainScreenTest.logIn();
        // the user let the app use the camera, the microphone, the phone state and the storage
        shadowOf(EyeUApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the device: a back and a front camera
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the media folders are fixed when their class loads, in the external storage of the
        // first test of this JVM that loaded it: a device keeps them
        new File(MediaPathConfig.MEDIA_DIR).mkdirs();
    }

    @After
    public void tearDown() {
        VideoFragment.releaseCamera();
        mainScreen.tearDown();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device makes the surface of each SurfaceView under root. */
    private static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            SurfaceView view = (SurfaceView) root;
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Opens the video screen, lets the device make its surface, and presses the shutter for
     * holdMillis (a clip: while the camera hands over frames); answers what goes to the editor.
     */
    private static Intent shoot(long holdMillis, int mediaType) throws Exception {
        VideoActivity screen = MainScreenTest.opened(Robolectric.buildActivity(VideoActivity.class)).setup().visible().get();
        return shoot(screen, holdMillis, mediaType);
    }

    private static Intent shoot(FragmentActivity screen, long holdMillis, int mediaType) throws Exception {
        VideoFragment fragment = openedWithSurface(screen);
        Camera camera = VideoFragment.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < size.width * size.height ? (i % size.width) * 255 / size.width : 128);
        }

        shadowOf(camera).invokePreviewCallback(frame.clone());
        View shutter = fragment.getView().findViewById(R.id.customProgressButton);
        touch(shutter, MotionEvent.ACTION_DOWN);
        idleFor(holdMillis);
        for (int i = 0; mediaType == 2 && i < 12; i++) {
            shadowOf(camera).invokePreviewCallback(frame.clone());
            idleFor(40);
        }
        touch(shutter, MotionEvent.ACTION_UP);
        shadowOf(camera).invokePreviewCallback(frame.clone());
        idleFor(500);

        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the capture goes to the editor", editor);
        assertEquals(VideoImageEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(mediaType, editor.getIntExtra("meida_type_key", 0));
        assertEquals("the record screen wants the result", screen instanceof VideoActivity,
                editor.getBooleanExtra("from_non_mainpage_key", false));
        return editor;
    }

    /** Opens the editor on the clip, lets its player's surface come up, and taps save. */
    private static VideoImageEditorActivity saveInEditor(Intent intent) throws Exception {
        VideoImageEditorActivity editor = MainScreenTest.opened(Robolectric.buildActivity(VideoImageEditorActivity.class, intent))
                .setup().visible().get();
        createSurfaces(editor.findViewById(R.id.ll_container));
        editor.findViewById(R.id.iv_download).performClick();
        for (int i = 0; i < 300 && !editor.isFinishing() && shownText(null).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return editor;
    }

    /** The texts of the app's toasts (windows of their own) under root, or of all of them. */
    private static String shownText(View root) {
        if (root == null) {
            StringBuilder all = new StringBuilder();
            WindowManager wm = (WindowManager) EyeUApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_TOAST) {
                    all.append(shownText(view));
                }
            }
            return all.toString();
        }
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void recordsAClipThatTheEditorSaves() throws Exception {
        Intent intent = shoot(1100, 2);
        File clip = new File(intent.getStringExtra("VIDEO_PATH"));
        assertTrue(clip.getPath(), clip.length() > 0);
        byte[] recorded = Files.readAllBytes(clip.toPath());
        assertEquals("an MP4", "ftyp", new String(recorded, 4, 4, "US-ASCII"));

        VideoImageEditorActivity editor = saveInEditor(intent);
        assertTrue("saved, the editor closes", editor.isFinishing());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertArrayEquals("the gallery gets the clip", recorded, Files.readAllBytes(saved.toPath()));
        assertFalse("the recording is cleared", clip.exists());
    }

    @Test
    public void aTapTakesAPhotoThatTheEditorSaves() throws Exception {
        Intent intent = shoot(100, 1);
        assertTrue(new File(intent.getStringExtra("IMAGE_PATH")).length() > 0);

        VideoImageEditorActivity editor = saveInEditor(intent);
        assertTrue("saved, the editor closes", editor.isFinishing());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        android.graphics.BitmapFactory.Options png = new android.graphics.BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(saved.getPath(), png);
        assertEquals(intent.getIntExtra("IMAGE_WIDTH", 0), png.outWidth);
        assertEquals(intent.getIntExtra("IMAGE_HEIGHT", 0), png.outHeight);
    }

    @Test
    public void theMainScreensVideoTabHandsItsPhotoToTheEditorWhoseTextButtonOpensTheTextEditor() throws Exception {
        Intent intent = shoot(MainScreenTest.openMainScreen(), 100, 1);
        assertTrue(new File(intent.getStringExtra("IMAGE_PATH")).length() > 0);

        VideoImageEditorActivity editor = MainScreenTest.opened(Robolectric.buildActivity(VideoImageEditorActivity.class, intent))
                .setup().visible().get();
        ViewGroup stickers = editor.findViewById(R.id.video_edit_stickers_framelayout);
        write(editor, "", false);
        assertEquals("an empty text removes its sticker", 0, stickers.getChildCount());
        write(editor, "Fjord 42", true);
        assertEquals("Fjord 42", ((TextSticker) stickers.getChildAt(0)).getText());
        write(editor, " and moss", false);
        assertEquals("the text button edits the text again", "Fjord 42 and moss", ((TextSticker) stickers.getChildAt(0)).getText());
    }

    @Test
    public void theKeyboardsDoneKeyReturnsTheTypedText() throws Exception {
        // the text editor as the editor's text button opens it
        Intent text = new Intent(EyeUApplication.getInstance(), TextEditorActivity.class)
                .putExtra("text_editor_constants_extra_text", "").putExtra("text_editor_constants_extra_index", 0)
                .putExtra("text_editor_constants_extra_multi_line", false).putExtra("text_editor_constants_extra_text_color", Color.WHITE)
                .putExtra("text_editor_constants_extra_text_size", -1).putExtra("text_editor_constants_extra_text_typeface", -1);
        TextEditorActivity textEditor = MainScreenTest.opened(Robolectric.buildActivity(TextEditorActivity.class, text)).setup().get();
        idleFor(20);
        TextView field = textEditor.findViewById(R.id.essay_stickers_edit_text);
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        for (char c : "Fjord".toCharArray()) {
            keyboard.commitText(String.valueOf(c), 1);
            idleFor(20);
        }
        assertFalse("typing keeps the editor open", textEditor.isFinishing());
        keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
        idleFor(20);
        assertTrue("Done on the keyboard, the editor returns", textEditor.isFinishing());
        assertEquals("Fjord", shadowOf(textEditor).getResultIntent().getStringExtra("text_editor_constants_extra_text"));
    }

    /**
     * Taps the text button, types text key by key with the keyboard up, then closes the keyboard;
     * with pick, first taps the field and, at the same height, the colour strip.
     */
    private static void write(VideoImageEditorActivity editor, String typed, boolean pick) {
        // a finger taps the text button: the screen is in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        editor.findViewById(R.id.iv_writer).performClick();
        Intent text = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), text.getComponent().getClassName());
        TextEditorActivity textEditor = MainScreenTest.opened(Robolectric.buildActivity(TextEditorActivity.class, text)).setup().get();
        assertTrue(textEditor.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TextEditorFragment);
        View content = textEditor.findViewById(android.R.id.content);
        content.setPadding(0, 0, 0, 300);
        idleFor(20);
        TextView field = textEditor.findViewById(R.id.essay_stickers_edit_text);
        assertTrue("the keyboard's field has the focus", field.isFocused());
        if (pick) {
            int color = field.getCurrentTextColor();
            View window = textEditor.getWindow().getDecorView();
            View strip = textEditor.findViewById(R.id.pickerview);
            int[] at = new int[2];
            strip.getLocationInWindow(at);
            int[] fieldAt = new int[2];
            field.getLocationInWindow(fieldAt);
            assertTrue("the field ends where the strip begins", fieldAt[0] + field.getWidth() <= at[0]);
            View behind = field;
            while (!(behind.getBackground() instanceof ColorDrawable) || Color.alpha(((ColorDrawable) behind.getBackground()).getColor()) < 255) {
                behind = (View) behind.getParent();
            }
            assertTrue("the text reads on what is behind it before a pick",
                    ColorUtils.calculateContrast(color, ((ColorDrawable) behind.getBackground()).getColor()) >= 4.5);
            int y = at[1] + strip.getHeight() / 2;
            FragmentDecoratePictureTest.tap(window, field.getWidth() / 2, y);
            int kept = field.getCurrentTextColor();
            assertEquals("a tap on the field keeps the text colour", color, kept);
            FragmentDecoratePictureTest.tap(window, at[0] + strip.getWidth() / 2, y);
            assertNotEquals("a tap on the strip picks a colour", kept, field.getCurrentTextColor());
        }
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        for (char c : typed.toCharArray()) {
            keyboard.commitText(String.valueOf(c), 1);
            idleFor(20);
        }
        assertFalse("typing keeps the editor open", textEditor.isFinishing());
        content.setPadding(0, 0, 0, 0);
        idleFor(20);
        assertTrue("the keyboard closed, the editor returns", textEditor.isFinishing());
        shadowOf(editor).receiveResult(text, shadowOf(textEditor).getResultCode(), shadowOf(textEditor).getResultIntent());
    }

    @Test
    public void aClipThatIsGoneCannotBeSaved() throws Exception {
        Intent intent = new Intent(EyeUApplication.getInstance(), VideoImageEditorActivity.class)
                .putExtra("meida_type_key", 2)
                .putExtra("dir_key", new File(EyeUApplication.getInstance().getCacheDir(), "media").getPath() + "/")
                .putExtra("AUDIO_PATH", "")
                .putExtra("VIDEO_PATH", new File(EyeUApplication.getInstance().getCacheDir(), "gone.mp4").getPath());
        VideoImageEditorActivity editor = saveInEditor(intent);
        assertFalse("the editor stays open", editor.isFinishing());
        assertEquals("合成失败，请重试！", shownText(null));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    /** Lets the device make the screen's surface; answers the screen's fragment. */
    private static VideoFragment openedWithSurface(FragmentActivity screen) {
        idleFor(100);
        VideoFragment fragment = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                fragment = (VideoFragment) f;
            }
        }
        assertNotNull(fragment);
        createSurfaces(fragment.getView());
        assertNotNull("the camera opens with the surface", VideoFragment.camera);
        return fragment;
    }

    @Test
    public void aClipBeingRecordedWhenTheScreenPausesIsStillWritten() throws Exception {
        org.robolectric.android.controller.ActivityController<VideoActivity> screen =
                MainScreenTest.opened(Robolectric.buildActivity(VideoActivity.class)).setup().visible();
        VideoFragment fragment = openedWithSurface(screen.get());
        Camera camera = VideoFragment.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        File clip = new File(MediaPathConfig.MEDIA_DIR + "recording.mp4");
        clip.delete();

        shadowOf(camera).invokePreviewCallback(frame.clone());
        touch(fragment.getView().findViewById(R.id.customProgressButton), MotionEvent.ACTION_DOWN);
        idleFor(1100);
        for (int i = 0; i < 12; i++) {
            shadowOf(camera).invokePreviewCallback(frame.clone());
            idleFor(40);
        }
        screen.pause();

        assertTrue(clip.getPath(), clip.length() > 0);
        assertEquals("an MP4", "ftyp", new String(Files.readAllBytes(clip.toPath()), 4, 4, "US-ASCII"));
    }
}
