package com.ss.android.mediaselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.host.HostMediaStore;
import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.baselibrary.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private static Activity host() {
        AppStartTest.startApp();
        SelectorHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pickerShowsTheMediaGridAndBackCloses() throws Exception {
        Activity host = host();
        HostMediaStore.register();
        for (int i = 0; i < 2; i++) {
            File file = new File(host.getCacheDir(), "picture" + i + ".jpg");
            Files.write(file.toPath(), new byte[64]);
            HostMediaStore.add("_data", file.getPath(), "_display_name", file.getName(), "date_added", 100L + i,
                    "bucket_id", "1", "bucket_display_name", "Camera");
        }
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

    private static void addPicture(Activity host, String name, int bytes) throws Exception {
        File file = new File(host.getCacheDir(), name);
        Files.write(file.toPath(), new byte[bytes]);
        HostMediaStore.add("_data", file.getPath(), "_display_name", file.getName(), "date_added", 100L,
                "bucket_id", "1", "bucket_display_name", "Camera");
    }

    private static void waitForCount(GridView grid, int count) throws Exception {
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showingAllPicturesAgainLeavesOutAnEmptyFile() throws Exception {
        Activity host = host();
        HostMediaStore.register();
        addPicture(host, "picture0.jpg", 64);
        addPicture(host, "picture1.jpg", 64);
        MultiMediaSelectorActivity.start(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        MultiMediaSelectorActivity picker = Robolectric.buildActivity(MultiMediaSelectorActivity.class, started).setup().get();
        GridView grid = picker.findViewById(R.id.multi_choice_photo_grid);
        waitForCount(grid, 2);
        assertEquals(2, grid.getAdapter().getCount());

        addPicture(host, "empty.jpg", 0);
        addPicture(host, "picture2.jpg", 64);
        picker.findViewById(R.id.title_photo).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.folder_listview);
        folders.performItemClick(null, 0, 0);
        waitForCount(grid, 3);
        assertEquals("the three pictures with content", 3, grid.getAdapter().getCount());
    }

    @Test
    public void pickerAsksForStorageAgainAfterAnInterruptedRequest() {
        AppStartTest.startApp();
        SelectorHelper.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiMediaSelectorActivity.start(host, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        MultiMediaSelectorActivity first = Robolectric.buildActivity(MultiMediaSelectorActivity.class, started).setup().get();
        assertNotNull(shadowOf(first).getLastRequestedPermission());
        // The system ends an interrupted request with no names and no results.
        first.onRequestPermissionsResult(1, new String[0], new int[0]);
        first.finish();

        MultiMediaSelectorActivity second = Robolectric.buildActivity(MultiMediaSelectorActivity.class, started).setup().get();
        assertNotNull("the reopened picker asks for storage", shadowOf(second).getLastRequestedPermission());
        second.onRequestPermissionsResult(1, new String[0], new int[0]);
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

    @Test
    public void previewTurnedSidewaysShowsItsPagesAndKeepsThePhotoPickedInIt() {
        Activity host = host();
        ArrayList<SelectorMediaBase> media = new ArrayList<>();
        media.add(new SelectorImage("/sdcard/DCIM/a.jpg"));
        media.add(new SelectorImage("/sdcard/DCIM/b.jpg"));
        MediaPreviewActivity.launch(host, media, null, 9, 0, false, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<MediaPreviewActivity> controller = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup();
        controller.get().findViewById(R.id.multi_preview_select).performClick();
        Configuration sideways = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        sideways.orientation = Configuration.ORIENTATION_LANDSCAPE;
        MediaPreviewActivity preview = controller.configurationChange(sideways).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.multi_choice_title_text)).getText().toString());
        assertTrue("the photo still picked", preview.findViewById(R.id.multi_preview_select).isSelected());
        assertEquals("1", ((TextView) preview.findViewById(R.id.count_indicator)).getText().toString());
    }

    @Test
    public void previewLaunchedWithNothingPickedKeepsToItsLimit() {
        Activity host = host();
        ArrayList<SelectorMediaBase> media = new ArrayList<>();
        media.add(new SelectorImage("/sdcard/DCIM/a.jpg"));
        media.add(new SelectorImage("/sdcard/DCIM/b.jpg"));
        MediaPreviewActivity.launch(host, media, null, 1, 0, false, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup().get();
        preview.findViewById(R.id.multi_preview_select).performClick();
        ((ViewPagerFixed) preview.findViewById(R.id.preview_view_pager)).setCurrentItem(1);
        preview.findViewById(R.id.multi_preview_select).performClick();
        assertFalse("the second photo is over the limit", preview.findViewById(R.id.multi_preview_select).isSelected());
        assertEquals("1", ((TextView) preview.findViewById(R.id.count_indicator)).getText().toString());
    }

    @Test
    public void previewLeftByBackWithNothingPickedPicksNothing() {
        Activity host = host();
        ArrayList<SelectorMediaBase> media = new ArrayList<>();
        media.add(new SelectorImage("/sdcard/DCIM/a.jpg"));
        media.add(new SelectorImage("/sdcard/DCIM/b.jpg"));
        MediaPreviewActivity.launch(host, media, null, 9, 1, false, 9001);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, started).setup().get();
        preview.findViewById(R.id.multi_choice_back).performClick();
        Intent result = shadowOf(preview).getResultIntent();
        assertFalse(result.getBooleanExtra("preview_select_send", true));
        assertTrue(result.getParcelableArrayListExtra("preview_select_result").isEmpty());
    }
}
