package com.ss.android.eyeu.edit;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.host.HostMediaStore;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's edit screen on a photo: the text laid on it and the watermark go into the saved
 * picture, a real JPEG in the camera folder; leaving before saving asks first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFragmentTest {

    @BeforeClass
    public static void frescoLoaderInTestMode() {
        // the host has no native library folder: Fresco's loader runs in its test mode
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    private AppCompatActivity host;
    private EditFragment fragment;

    private void openOnAPhoto() throws Exception {
        HostMediaStore.register();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        host = controller.get();
        host.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        File photo = new File(host.getCacheDir(), "taken.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the camera's photo page hands the photo over as these arguments
        Bundle args = new Bundle();
        args.putInt("meida_type_key", 1);
        args.putString("IMAGE_PATH", photo.getAbsolutePath());
        args.putInt("IMAGE_WIDTH", 300);
        args.putInt("IMAGE_HEIGHT", 300);
        fragment = new EditFragment();
        fragment.setArguments(args);
        controller.setup();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTextAndTheWatermarkAreSavedIntoAPicture() throws Exception {
        openOnAPhoto();
        // a line of text laid on the photo (the writer's layer)
        FrameLayout layer = host.findViewById(R.id.fl_painter_writer_capture_layer);
        TextView text = new TextView(host);
        text.setText("hello");
        text.setBackgroundColor(Color.BLUE);
        layer.addView(text, new FrameLayout.LayoutParams(60, 30));
        shadowOf(Looper.getMainLooper()).idle();

        click(host.findViewById(R.id.share_save));
        // the picture is made off the main thread, drawn on it; the progress dialog shows meanwhile
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        File[] saved = CameraFileUtils.getImageDir().listFiles((dir, name) -> name.startsWith("eyeu_"));
        assertEquals("the picture is saved in the camera folder", 1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // the layer's size: the screen's width, square like the photo
        int size = host.getResources().getDisplayMetrics().widthPixels;
        assertEquals(size, picture.getWidth());
        assertEquals(size, picture.getHeight());
        int textPixel = picture.getPixel(5, 5);
        assertTrue("the text's layer is in the picture", Color.blue(textPixel) > 200 && Color.red(textPixel) < 60);
        // the watermark (a solid orange mark, 40 x 16) at the bottom right, 10 px in
        int mark = picture.getPixel(size - 10 - 20, size - 10 - 8);
        assertTrue("the watermark is in the picture", Color.red(mark) > 200 && Color.green(mark) > 100
                && Color.green(mark) < 180 && Color.blue(mark) < 60);

        // handed to the device's gallery
        assertEquals(saved[0].getAbsolutePath(), HostMediaStore.INSERTED.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));

        // saved: back leaves at once
        fragment.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void leavingBeforeSavingAsksFirst() throws Exception {
        openOnAPhoto();
        click(host.findViewById(R.id.iv_back));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(host.isFinishing());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue("giving up leaves", host.isFinishing());
    }
}
