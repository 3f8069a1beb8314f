package com.lemon.faceu.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.filter.data.FilterCategoryNameMap;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.view.BeautifyPanelTest;
import com.lemon.faceu.filter.view.FilterPanelTest;
import com.lemon.faceu.plugin.camera.basic.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.params.FaceuFrameRender;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lm.components.localserver.LocalServer;
import com.ss.android.common.applog.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the main screen, on a filter list and zips the filter server stand-in serves: the beauty
 * button opens the beauty panel, a level change reaches the effect engine and, beside the applied
 * face shape, a make-up kind opens its served list and a lens from it is applied; the filter
 * button opens the panel with the served groups and filters, and the empty favourites group shows
 * its tip; a tap downloads and unzips the filter, the renderer gets it and it is reported.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilterFromMainScreenTest {

    private LocalServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            waitUntil(() -> true);
        }
        ShadowCamera.clearCameraInfo();
        // the reported events are one list per process
        AppLog.clearEvents();
        server.close();
    }

    public static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    public static byte[] zip(String dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        zos.putNextEntry(new ZipEntry(dir + "/"));
        zos.putNextEntry(new ZipEntry(dir + "/params.txt"));
        zos.write("{}".getBytes("UTF-8"));
        zos.close();
        return bytes.toByteArray();
    }

    private static JSONObject filter(long id, String name) throws Exception {
        return new JSONObject().put("resource_id", id).put("name", "f" + id).put("display_name", name)
                .put("version", 1).put("zip_url", id + ".zip").put("label_id", 1);
    }

    private MainActivity open() throws Exception {
        AppStartTest.startApp();
        server = LocalServer.start();
        JSONObject list = new JSONObject().put("config_version", 7).put("url_prefix", server.url("/filters/"))
                .put("category_list", new JSONArray().put(new JSONObject().put("category", "filter")
                        .put("filter_list", new JSONArray().put(filter(6101, "Served one")).put(filter(6102, "Served two")))
                        .put("label_list", new JSONArray().put(new JSONObject().put("label_id", 1)
                                .put("remark_name", "Served").put("display_name", "Served group"))))
                        .put(new JSONObject().put("category", "contacts")
                                .put("filter_list", new JSONArray().put(filter(6201, "Served lens")))));
        server.answer("/faceu/v4/beautyfilter", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", list).toString());
        server.answer("/filters/6102.zip", 200, "application/zip", zip("6102"));
        server.answer("/filters/6201.zip", 200, "application/zip", zip("6201"));
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("new_content", server.url("")));
        // the stored list is an hour old: the start asks the filter server again
        KVSysConfigStorage.getInstance().setLong(1014, 0L);
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        waitUntil(() -> FilterStorageV2.getInstance().getFilterById(6101) != null);
        return controller.get();
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The item of the filter strip that shows the name. */
    private static View item(RecyclerView strip, String name) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView text = strip.getChildAt(i).findViewById(R.id.tv_filter_panel_item_content);
            if (name.contentEquals(text.getText())) {
                return strip.getChildAt(i).findViewById(R.id.rl_filter_panel_item_content);
            }
        }
        return null;
    }

    @Test
    public void servedFilterIsDownloadedAppliedAndBeautyLevelReachesTheEngine() throws Exception {
        MainActivity activity = open();
        MultiCameraFragment camera = (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.lemon.faceu.facade.R.id.fragment_container);
        long handle = (Long) field(camera, "engineHandle");

        // the beauty button: the preview frames apply the start's face shape (slot 4) while the
        // panel is open, and a face level reaches the effect engine
        tap(activity.findViewById(com.lemon.faceu.facade.R.id.btn_beauty));
        View face = activity.findViewById(R.id.rl_face_decorate_layout);
        waitUntil(() -> face.isShown());
        waitUntil(() -> {
            drawFrame(camera);
            return MiddlewareJni.getEffectStatus(handle).stream().anyMatch(status -> status.getType() == 4);
        });
        BeautifyPanelTest.tap((RecyclerView) face.findViewById(R.id.rv_face_decorate_items_list), activity.getString(R.string.str_white_filter));
        AdjustPercentBar bar = face.findViewById(R.id.view_adjust_percent_bar);
        BeautifyPanelTest.drag(bar, bar.getWidth() * 3 / 4f);
        assertTrue(bar.getPercent() > 0);
        EffectEngineWrapper engine = (EffectEngineWrapper) field(camera, "effectEngine");
        waitUntil(() -> Float.valueOf(bar.getPercent() / 100f).equals(engine.getPercentages().get("Internal_WhiteningFilter")));

        // make-up beside the applied face shape: a kind opens its served list; the first tap
        // downloads the lens, the next one applies it
        BeautifyPanelTest.tap((RecyclerView) activity.findViewById(R.id.recyclerview_choose_type_bar),
                activity.getString(com.lemon.faceu.libeffect.R.string.face_model_bar_make_up));
        BeautifyPanelTest.tap((RecyclerView) activity.findViewById(R.id.recyclerview_choose_filter),
                activity.getString(FilterCategoryNameMap.getCategoryNameId("contacts")));
        View kinds = activity.findViewById(R.id.sub_filter_select_layout_container);
        waitUntil(() -> kinds.isShown() && FilterPanelTest.texts(kinds, new ArrayList<String>()).contains("Served lens"));
        RecyclerView lenses = kinds.findViewById(R.id.rv_sub_filter_items_list);
        BeautifyPanelTest.tap(lenses, "Served lens");
        waitUntil(() -> FilterStorageV2.getInstance().getFilterById(6201).getDownloadStatus() == 3);
        String lens = FilterStorageV2.getInstance().getFilterById(6201).getUnzipPath();
        BeautifyPanelTest.tap(lenses, "Served lens");
        waitUntil(() -> {
            drawFrame(camera);
            return MiddlewareJni.getEffectStatus(handle).stream().anyMatch(status -> lens.equals(status.getPath()));
        });
        // back closes the kind's list, then the panel
        for (int i = 0; i < 2; i++) {
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            waitUntil(() -> true);
        }
        waitUntil(() -> !activity.findViewById(R.id.beautify_panel).isShown());

        tap(activity.findViewById(com.lemon.faceu.facade.R.id.btn_filter));
        RecyclerView strip = activity.findViewById(R.id.rv_filter_panel_content_bar);
        waitUntil(() -> strip.isShown() && item(strip, "Served one") != null && item(strip, "Served two") != null);
        assertTrue(FilterPanelTest.texts(activity.findViewById(R.id.filter_panel), new ArrayList<String>()).contains("Served group"));

        // the empty favourites group: its tip shows on the camera screen
        RecyclerView labels = activity.findViewById(R.id.rl_label_bar);
        for (int i = 0; i < labels.getChildCount(); i++) {
            View label = labels.getChildAt(i);
            if (activity.getString(R.string.str_item_collection_filter).contentEquals(((TextView) label.findViewById(R.id.tv_label)).getText())) {
                label.findViewById(R.id.rl_item_root).performClick();
            }
        }
        String tip = activity.getString(R.string.str_tips_to_collection_filter);
        waitUntil(() -> FilterPanelTest.texts(activity.getWindow().getDecorView(), new ArrayList<String>()).contains(tip));

        // the first tap downloads and unzips the filter, the next one applies it
        AppLog.clearEvents();
        item(strip, "Served two").performClick();
        waitUntil(() -> FilterStorageV2.getInstance().getFilterById(6102).getDownloadStatus() == 3);
        String path = FilterStorageV2.getInstance().getFilterById(6102).getUnzipPath();
        assertTrue(new File(path, "params.txt").isFile());
        item(strip, "Served two").performClick();
        waitUntil(() -> FilterDataManager.getInstance().getPanelSelectedId() == 6102L);
        assertEquals(6102L, FilterPanelTest.reported("click_special_effect_filter").getJSONObject("params").getLong("filter_id"));
        waitUntil(() -> {
            drawFrame(camera);
            for (EffectStatus status : MiddlewareJni.getEffectStatus(handle)) {
                if (path.equals(status.getPath())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitUntil(() -> !strip.isShown());
    }

    /** Opened again, the screen loads the stored list from disk; categories the list had none of load too. */
    @Test
    public void reopenedScreenLoadsTheServedListFromDisk() throws Exception {
        open();
        controller.pause().stop().destroy();
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        waitUntil(() -> FilterDataManager.getInstance().getFilterInfoList() != null
                && FilterDataManager.getInstance().getFilterInfoList().size() >= 2);
    }

    /** One preview frame as the GL thread draws it: the renderer runs the commands queued for it. */
    public static void drawFrame(Object camera) {
        FaceuFrameRender renderer = (FaceuFrameRender) field(camera, "frameRenderer");
        renderer.prepareScene(new FaceDetectResult(), 1, 1);
        renderer.draw(0, 0, null, null);
        renderer.draw(0, 0, null, null);
    }

    public static Object field(Object owner, String name) {
        try {
            Field f = CuteCameraFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
