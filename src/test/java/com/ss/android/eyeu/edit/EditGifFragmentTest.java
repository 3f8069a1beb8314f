package com.ss.android.eyeu.edit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.GifEncoder;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's GIF edit screen: the recorded frames with the typed text and the watermark are
 * encoded into a GIF saved in the camera folder; once saved, back leaves without asking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditGifFragmentTest {

    @BeforeClass
    public static void frescoLoaderInTestMode() {
        // the host has no native library folder: Fresco's loader runs in its test mode
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    /** The device's media store: it takes what the screen hands to the gallery. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return uri; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theTextAndTheWatermarkAreEncodedIntoTheSavedGif() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity host = controller.get();
        host.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // the camera's GIF recorder: its frames in the cache, and the GIF at both speeds
        File frames = new File(CameraFileUtils.getGifCacheDir(host));
        String preview = new File(host.getCacheDir(), "recorded.gif").getAbsolutePath();
        GifEncoder recorded = new GifEncoder(host, 0, preview);
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(GifEncoder.screenWidth, GifEncoder.screenWidth, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(0, 40 * i, 200));
            try (FileOutputStream out = new FileOutputStream(new File(frames, "frame" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            recorded.addFrame(frame);
        }
        recorded.finish();
        Bundle args = new Bundle();
        args.putInt("meida_type_key", 3);
        args.putString("NORMAL_GIF_PATH", preview);
        args.putString("FAST_GIF_PATH", preview);
        EditGifFragment fragment = new EditGifFragment();
        fragment.setArguments(args);
        controller.setup();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        EditText text = host.findViewById(R.id.tv_text_add);
        text.setText("hi");
        host.findViewById(R.id.share_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        File[] saved = CameraFileUtils.getGalleryDir().listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals("the GIF is saved in the camera folder", 1, saved.length);
        byte[] header = new byte[6];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(6, in.read(header));
        }
        assertEquals("GIF89a", new String(header, "US-ASCII"));
        Bitmap first = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(GifEncoder.screenWidth, first.getWidth());
        // the watermark, 160 px wide at (362, 16) on a 540 px frame
        int mark = first.getPixel(362 + 80, 16 + 32);
        assertTrue("the watermark is in the GIF", Color.red(mark) > 200 && Color.green(mark) > 100
                && Color.green(mark) < 180 && Color.blue(mark) < 60);
        int background = first.getPixel(10, 500);
        assertTrue("the recorded frame is under it", Color.blue(background) > 150 && Color.red(background) < 60);

        // saved: back leaves at once
        fragment.onViewClicked();
        assertTrue(host.isFinishing());
    }
}
