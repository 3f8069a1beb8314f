package com.ss.android.mediaselector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.baselibrary.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media picker and its preview, each started by its own launch helper. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(instrumentedPackages = "com.ss.baselibrary.permission", shadows = MediaSelectorTest.SystemPermissions.class)
public class MediaSelectorTest {

    /**
     * The platform's permission names, read as the app reads them but from the static fields only:
     * Robolectric adds an instance field to android.Manifest.permission that a device lacks.
     */
    @Implements(PermissionManager.class)
    public static class SystemPermissions {
        @RealObject
        private PermissionManager manager;

        @Implementation
        @SuppressWarnings("unchecked")
        protected void loadSystemPermissions() throws Exception {
            Field set = PermissionManager.class.getDeclaredField("systemPermissions");
            set.setAccessible(true);
            for (Field field : Manifest.permission.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    ((Collection<String>) set.get(manager)).add((String) field.get(null));
                }
            }
        }
    }

    /** The device's media store: the pictures the test put in. */
    public static class Pictures extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Activity host() {
        AppStartTest.startApp();
        SelectorHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pickerShowsTheMediaGridAndBackCloses() throws Exception {
        Activity host = host();
        Pictures.ROWS.clear();
        for (int i = 0; i < 2; i++) {
            File file = new File(host.getCacheDir(), "picture" + i + ".jpg");
            Files.write(file.toPath(), new byte[64]);
            Pictures.ROWS.add(new Object[]{i + 1, file.getPath(), file.getName(), 100L + i, 0, "1", "Camera"});
        }
        Robolectric.buildContentProvider(Pictures.class).create("media");
        MultiMediaSelectorActivity.start(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        MultiMediaSelectorActivity picker = Robolectric.buildActivity(MultiMediaSelectorActivity.class, started).setup().get();
        GridView grid = picker.findViewById(R.id.multi_choice_photo_grid);
        View cell = null;
        for (int i = 0; i < 100 && cell == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (int c = 0; c < grid.getChildCount() && cell == null; c++) {
                cell = grid.getChildAt(c).findViewById(R.id.image);
            }
        }
        assertTrue("a picture cell on its background colour", cell.getBackground() instanceof ColorDrawable);
        picker.findViewById(R.id.multi_choice_back).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void previewShowsTheChosenPageAndItsPhoto() {
        Activity host = host();
        ArrayList<SelectorMediaBase> media = new ArrayList<>();
        media.add(new SelectorImage("/sdcard/DCIM/a.jpg"));
        media.add(new SelectorImage("/sdcard/DCIM/b.jpg"));
        MediaPreviewActivity.launch(host, media, null, 9, 1, false, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.multi_choice_title_text)).getText().toString());
        assertNotNull(preview.findViewById(R.id.preview_photo_view));
    }
}
