package com.ss.android.eyeu.edit.artfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The art filter page, started as the gallery's art page starts it (ArtFilterActivity.start for a
 * result): a style picked from the list is rendered on the picture, and the apply saves it as a new
 * picture in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtFilterActivityTest {

    @BeforeClass
    public static void frescoTestMode() {
        // the host has no native library folder for Fresco's loader, which EyeUApplication starts
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void logIn() {
        // BaseActivity sends a logged-out user to the welcome screen
        ((UserAccountStore) UserAccountStore.getInstance()).getPrefs().edit().putLong("account_user_id", 7).commit();
    }

    @After
    public void logOut() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    private ArtFilterActivity start(String path) {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        ArtFilterActivity.start(gallery, path, "album_feature_button", 1);
        Intent started = shadowOf(gallery).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ArtFilterActivity.class, started).setup().get();
    }

    @Test
    public void appliesAStyleAndSavesIt() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(source).drawRect(0, 0, 32, 48, red);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ArtFilterActivity activity = start(picture.getAbsolutePath());
        ImageView shown = (ImageView) activity.findViewById(R.id.iv_art_filter);
        waitFor(() -> new File(activity.getCacheDir(), "art_filter_sketch.jpg").isFile());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_filter);
        assertEquals(4, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder ink = list.findViewHolderForAdapterPosition(2);
        assertEquals("Ink", ((TextView) ink.itemView.findViewById(R.id.tv_name)).getText().toString());
        ink.itemView.performClick();
        File inkFile = new File(activity.getCacheDir(), "art_filter_ink.jpg");
        waitFor(inkFile::isFile);
        ShadowLooper.idleMainLooper();
        Bitmap inked = BitmapFactory.decodeFile(inkFile.getAbsolutePath());
        assertEquals(inked.getWidth(), ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.iv_apply).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.success_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        File[] saved = FileUtils.getPictureDir().listFiles((dir, name) -> name.startsWith("eyeu_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap result = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(64, result.getWidth());
        assertEquals(48, result.getHeight());
        // the style is on it: the red half is no longer red
        assertNotEquals(Color.RED & 0xFFF00000, result.getPixel(8, 24) & 0xFFF00000);
        assertEquals(inked.getPixel(8, 24), result.getPixel(8, 24));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
    }

    @Test
    public void withoutAPictureThePageCloses() {
        ArtFilterActivity activity = start("");
        assertTrue(activity.isFinishing());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.parent));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
