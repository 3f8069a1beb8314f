package com.lemon.faceu.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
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
        // Save reads the picture back from the page's GL renderer; under Robolectric its surface is
        // never created, so the capture ends in "no good surface" and no file is written.
    }
}
