package com.lemon.faceu.decorate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.filter.FilterFromMainScreenTest;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.gallery.GalleryLauncher;
import com.lemon.faceu.gallery.MediaItem;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lm.components.localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture picked from the album opens in the picture page; its edit button hands the picture to
 * ActivityDecorateGalleryBase, which shows it in its picture page; there a filter is applied and
 * save writes the picture to the gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ActivityDecorateGalleryBaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    private LocalServer server;

    @After
    public void tearDown() throws InterruptedException {
        if (main != null) {
            main.pause().stop().destroy();
            idle(5);
        }
        ShadowCamera.clearCameraInfo();
        if (server != null) {
            server.close();
        }
    }

    public static void idle(int rounds) throws InterruptedException {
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

    /** A served filter in the store before the page opens; every other category is served empty. */
    private void serveFilter(long id) throws Exception {
        AppStartTest.startApp();
        server = LocalServer.start();
        JSONArray categories = new JSONArray();
        for (FilterCategory c : FilterManager.getInstance().getFilterCategoryList()) {
            JSONArray filters = new JSONArray();
            if ("filter".equals(c.getCategory())) {
                filters.put(new JSONObject().put("resource_id", id).put("name", "f" + id).put("display_name", "Served")
                        .put("version", 1).put("zip_url", id + ".zip").put("label_id", 1));
            }
            categories.put(new JSONObject().put("category", c.getCategory()).put("filter_list", filters).put("label_list",
                    new JSONArray().put(new JSONObject().put("label_id", 1).put("remark_name", "S").put("display_name", "S"))));
        }
        JSONObject list = new JSONObject().put("config_version", 7).put("url_prefix", server.url("/filters/"))
                .put("category_list", categories);
        server.answer("/faceu/v4/beautyfilter", 200, "application/json", new JSONObject().put("ret", 0).put("data", list).toString());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry(id + "/params.txt"));
            zos.write("{}".getBytes("UTF-8"));
        }
        server.answer("/filters/" + id + ".zip", 200, "application/zip", zip.toByteArray());
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("new_content", server.url("")));
        KVSysConfigStorage.getInstance().setLong(1014, 0L);
    }

    private static View filterItem(RecyclerView strip, String name) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView text = strip.getChildAt(i).findViewById(com.lemon.faceu.libfilter.R.id.tv_filter_panel_item_content);
            if (name.contentEquals(text.getText())) {
                return strip.getChildAt(i).findViewById(com.lemon.faceu.libfilter.R.id.rl_filter_panel_item_content);
            }
        }
        return null;
    }

    @Test
    public void pickedPictureWithAFilterIsSavedToTheGalleryFolder() throws Exception {
        File picture = tmp.newFile("picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File saveDir = tmp.newFolder("camera");
        serveFilter(6201);
        open();
        FilterFromMainScreenTest.waitUntil(() -> FilterStorageV2.getInstance().getFilterById(6201) != null);
        String oldSaveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        try {
            ActivityDecorateGalleryBase page = startGalleryDecorate(new Intent(RuntimeEnvironment.getApplication(),
                    ActivityDecorateGalleryBase.class).putExtra("edit_data",
                    new EditData(0, picture.getPath(), false, "", 0, "", "import_album")));
            DecorateGalleryBaseFragment fragment = (DecorateGalleryBaseFragment) page.getSupportFragmentManager()
                    .findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);

            // first tap downloads the filter, the next applies it through the page's renderer
            chooseType(page, com.lemon.faceu.editor.R.string.str_normal_filter);
            RecyclerView strip = page.findViewById(com.lemon.faceu.libfilter.R.id.rv_filter_panel_content_bar);
            FilterFromMainScreenTest.waitUntil(() -> filterItem(strip, "Served") != null);
            filterItem(strip, "Served").performClick();
            FilterFromMainScreenTest.waitUntil(() -> FilterStorageV2.getInstance().getFilterById(6201).getDownloadStatus() == 3);
            String path = FilterStorageV2.getInstance().getFilterById(6201).getUnzipPath();
            filterItem(strip, "Served").performClick();
            FilterFromMainScreenTest.waitUntil(() -> {
                for (EffectStatus status : MiddlewareJni.getEffectStatus(fragment.enginePtr)) {
                    if (path.equals(status.getPath())) {
                        return true;
                    }
                }
                return false;
            });

            FragmentDecoratePictureTest.resetTapLimit();
            tap(page.findViewById(com.lemon.faceu.libdecorate.R.id.btn_decorate_gallery_save));
            String[] saved = FragmentDecoratePictureTest.waitForFiles(saveDir,
                    () -> page.findViewById(R.id.rl_common_center_tip) != null);
            assertEquals(1, saved.length);
            // The stand-in GL read gives the picture unfiltered, at its own size.
            assertEquals(300, BitmapFactory.decodeFile(new File(saveDir, saved[0]).getPath()).getWidth());
        } finally {
            KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
        }
    }

    /** Taps the named tab of the page's type bar. */
    public static void chooseType(ActivityDecorateGalleryBase page, int nameRes) throws InterruptedException {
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
}
