package com.lemon.faceu.business.decorate;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.facade.R;
import com.lm.share.pojo.ShareAppType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;

import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.idle;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the picture page after a photo: text and a brush stroke go into the saved picture; share hands the picture to the share panel's handler. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PictureEditShareTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private String oldSaveDir;
    private int oldTextEntry = -1;

    @After
    public void tearDown() throws InterruptedException {
        FragmentDecoratePictureTest.close(controller);
        if (oldSaveDir != null) {
            KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
        }
        if (oldTextEntry >= 0) {
            KVSysConfigStorage.getInstance().setInt(20002, oldTextEntry);
        }
    }

    private FragmentDecoratePicture openPage(File saveDir) throws InterruptedException {
        controller = FragmentDecoratePictureTest.open();
        oldSaveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        FragmentDecoratePicture page = FragmentDecoratePictureTest.takePhoto(controller.get());
        assertNotNull("picture page shown after the photo", page);
        return page;
    }

    /** Taps closer together than RateLimiter's window are dropped, as a user's would be. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void stroke(View view, float x0, float y, float x1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    public void textAndBrushStrokeAreSavedInThePicture() throws Exception {
        File saveDir = tmp.newFolder("camera");
        FragmentDecoratePicture page = openPage(saveDir);
        MainActivity activity = controller.get();

        // The text layout remembers its last entry point (config 20002); 0 opens the input page.
        oldTextEntry = KVSysConfigStorage.getInstance().getInt(20002, 0);
        KVSysConfigStorage.getInstance().setInt(20002, 0);
        // Text: the text button opens the input page; a tap beside the input puts the text on the picture.
        tap(activity.findViewById(R.id.btn_frag_decorate_text), 1, 1);
        idle(10);
        ((EditText) activity.findViewById(R.id.et_frag_text)).setText("Hello");
        activity.findViewById(R.id.rl_frag_text).performClick();
        idle(30);
        assertEquals("text shown on the picture", View.VISIBLE, activity.findViewById(R.id.iv_edit_text_text).getVisibility());

        // Brush: the pen button opens the canvas; a stroke across it is drawn.
        tap(activity.findViewById(R.id.btn_frag_decorate_pen), 1, 1);
        idle(10);
        View canvas = activity.findViewById(R.id.frag_decorate_canvas);
        stroke(canvas, canvas.getWidth() * 0.2f, canvas.getHeight() * 0.5f, canvas.getWidth() * 0.8f);
        idle(5);
        assertTrue("stroke drawn", page.penCanvasHelper.canvasHasDrawing());
        activity.findViewById(R.id.btnDone).performClick();
        idle(10);

        // The picture that save writes is the photo with the decorate layer on it: the stroke's
        // path and the text sticker's bitmap, placed by the sticker's matrix.
        String composed = shadowOf(page.captureEditedBitmap()).getDescription();
        assertTrue(composed, composed.contains("Path [Point(") && composed.contains(" transformed by Matrix"));
        pause();
        View tip = activity.findViewById(R.id.tv_frag_decorate_save_tip);
        tap(activity.findViewById(R.id.btn_frag_decorate_save), 1, 1);
        String[] saved = FragmentDecoratePictureTest.waitForFiles(saveDir, () -> tip.getVisibility() == View.VISIBLE);
        assertEquals(1, saved.length);
    }

    @Test
    public void shareHandsThePictureToTheChosenPlatform() throws Exception {
        File saveDir = tmp.newFolder("camera");
        FragmentDecoratePicture page = openPage(saveDir);
        MainActivity activity = controller.get();

        pause();
        tap(activity.findViewById(R.id.btn_frag_decorate_next), 1, 1);
        idle(20);
        View panel = activity.findViewById(R.id.fl_share_platform_layout);
        assertNotNull("share panel shown", panel);
        RecyclerView platforms = (RecyclerView) ((android.view.ViewGroup) panel).getChildAt(0);
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        platforms.layout(0, 0, 1080, 300);
        // QQ: the platform app is installed, so the installed-app check lets the share go on.
        android.content.pm.PackageInfo qq = new android.content.pm.PackageInfo();
        qq.packageName = ShareAppType.QQ.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(qq);
        String qqTitle = activity.getString(ShareAppType.QQ.getTitleResId());
        View qqIcon = null;
        for (int i = 0; i < platforms.getChildCount(); i++) {
            View item = platforms.getChildAt(i);
            if (qqTitle.equals(((TextView) item.findViewById(R.id.share_app_title)).getText().toString())) {
                qqIcon = item.findViewById(R.id.share_app_icon);
            }
        }
        assertNotNull("QQ offered on the panel", qqIcon);
        pause();
        qqIcon.performClick();
        idle(20);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("QQ share screen opened", started);
        assertEquals(com.lm.components.share.qq.QQShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("type", 0));
        assertTrue("the picture file is handed over", new File(started.getStringExtra("filepath")).isFile());
        // the whole picture, as save writes it, not a thumbnail
        android.graphics.Bitmap shared = android.graphics.BitmapFactory.decodeFile(started.getStringExtra("filepath"));
        android.graphics.Bitmap picture = page.captureEditedBitmap();
        assertEquals(picture.getWidth(), shared.getWidth());
        assertEquals(picture.getHeight(), shared.getHeight());
    }
}
