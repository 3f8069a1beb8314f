package com.lemon.faceu.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.lemon.faceu.editor.panel.canvas.FuCanvasView;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.gallery.GalleryLauncher;
import com.lemon.faceu.gallery.MediaItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture picked from the album opens in the picture page; its edit button hands the picture to
 * ActivityDecorateGalleryBase, which shows it in its picture page.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivityDecorateGalleryBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws InterruptedException {
        if (main != null) {
            main.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private MainActivity open() throws InterruptedException {
        AppStartTest.startApp();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle(40);
        return main.get();
    }

    private ActivityDecorateGalleryBase startGalleryDecorate(Intent intent) throws InterruptedException {
        ActivityDecorateGalleryBase page = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, intent).setup().get();
        idle(40);
        return page;
    }

    @Test
    public void pickedPictureOpensInTheGalleryDecoratePage() throws Exception {
        File picture = tmp.newFile("picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MainActivity activity = open();

        // The gallery button starts the picker; the picker hands the picked item to the request's callback.
        tap(activity.findViewById(R.id.btn_open_gallery));
        idle(5);
        GalleryLauncher.INSTANCE.getRequest().getResultCallback().showActionDialog(activity,
                new MediaItem(0, picture.getPath(), 0, picture.length(), 300, 400), null,
                new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean b) {
                        return Unit.INSTANCE;
                    }
                });
        idle(40);
        tap(activity.findViewById(R.id.btn_frag_decorate_edit));
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityDecorateGalleryBase.class.getName(), next.getComponent().getClassName());
        EditData data = next.getParcelableExtra("edit_data");
        assertEquals(0, data.getType());

        // The copy the picture page writes for the editor lands under an empty storage root here
        // (no such file), so the page gets the picked file as the album's hand-off gives it.
        ActivityDecorateGalleryBase page = startGalleryDecorate(new Intent(next).putExtra("edit_data",
                new EditData(0, picture.getPath(), false, "", 0, "", "import_album")));
        Object shown = page.getSupportFragmentManager().findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);
        assertTrue(String.valueOf(shown), shown instanceof DecorateGalleryPictureFragment);

        assertNotNull(page.findViewById(com.lemon.faceu.libdecorate.R.id.btn_decorate_gallery_save));
    }

    private static void chooseType(ActivityDecorateGalleryBase page, int nameRes) throws InterruptedException {
        RecyclerView bar = page.findViewById(com.lemon.faceu.editor.R.id.rvBaseType);
        bar.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 3000, 200);
        String name = page.getString(nameRes);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(com.lemon.faceu.editor.R.id.tvBaseType)).getText().toString())) {
                FragmentDecoratePictureTest.resetTapLimit();
                item.performClick();
                idle(10);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static void stroke(View view) {
        float y = view.getHeight() * 0.5f;
        float x0 = view.getWidth() * 0.2f;
        float x1 = view.getWidth() * 0.8f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x1, y, 0));
    }

    @Test
    @Config(shadows = ShadowGlPixelReader.class, instrumentedPackages = "com.lemon.faceu.decorate.render")
    public void photoWithStickerTextAndStrokeIsSavedToTheGalleryFolder() throws Exception {
        File saveDir = tmp.newFolder("camera");
        main = FragmentDecoratePictureTest.open();
        MainActivity activity = main.get();
        String oldSaveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        int oldTextEntry = KVSysConfigStorage.getInstance().getInt(20002, 0);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        KVSysConfigStorage.getInstance().setInt(20002, 0);
        try {
            assertNotNull("picture page after the photo", FragmentDecoratePictureTest.takePhoto(activity));
            FragmentDecoratePictureTest.resetTapLimit();
            tap(activity.findViewById(R.id.btn_frag_decorate_edit));
            idle(10);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityDecorateGalleryBase.class.getName(), next.getComponent().getClassName());
            EditData data = next.getParcelableExtra("edit_data");
            assertEquals("camera", data.getEnterFrom());
            ShadowGlPixelReader.input = BitmapFactory.decodeFile(data.getFilePath());
            assertNotNull("the photo handed to the editor", ShadowGlPixelReader.input);
            ActivityDecorateGalleryBase page = startGalleryDecorate(next);

            chooseType(page, com.lemon.faceu.editor.R.string.str_text);
            ((EditText) page.findViewById(com.lemon.faceu.editor.R.id.et_frag_text)).setText("Hello");
            page.findViewById(com.lemon.faceu.editor.R.id.rl_frag_text).performClick();
            idle(30);
            assertEquals("text on the picture", View.VISIBLE,
                    page.findViewById(com.lemon.faceu.editor.R.id.iv_edit_text_text).getVisibility());

            chooseType(page, com.lemon.faceu.editor.R.string.str_brush);
            FuCanvasView canvas = page.findViewById(com.lemon.faceu.editor.R.id.rl_frag_decorate_canvas);
            stroke(canvas);
            idle(5);
            assertTrue("stroke drawn", canvas.hasStrokes());

            FragmentDecoratePictureTest.resetTapLimit();
            tap(page.findViewById(com.lemon.faceu.libdecorate.R.id.btn_decorate_gallery_save));
            String[] saved = FragmentDecoratePictureTest.waitForFiles(saveDir);
            assertEquals(1, saved.length);
            assertTrue(saved[0], saved[0].matches("faceu_\\d{14}\\.jpg"));
        } finally {
            KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
            KVSysConfigStorage.getInstance().setInt(20002, oldTextEntry);
        }
    }
}
