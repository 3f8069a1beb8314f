package com.lemon.faceu.effect;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.MainActivity;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.core.camera.MultiCameraFragment;
import com.lemon.faceu.effect.panel.ui.EffectView;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lm.components.localserver.LocalServer;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.lemon.faceu.filter.FilterFromMainScreenTest.drawFrame;
import static com.lemon.faceu.filter.FilterFromMainScreenTest.field;
import static com.lemon.faceu.filter.FilterFromMainScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the main screen, on an effect list and zips the effect server stand-in serves: the sticker
 * button opens the panel with the served tabs; a tap downloads and unzips the sticker and the
 * screen applies it to the engine; a second tap, or the no-effect icon, takes the screen and the engine back to no effect.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StickerFromMainScreenTest {

    private LocalServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            waitUntil(() -> true);
        }
        ShadowCamera.clearCameraInfo();
        // the effect list version stays in the shared KV storage; later tests start from none
        KVSysConfigStorage.getInstance().setInt(20204, 0);
        server.close();
    }

    private static byte[] zipOf(String dir) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(dir + "/"));
        zip.putNextEntry(new ZipEntry(dir + "/params"));
        zip.write("{}".getBytes("UTF-8"));
        zip.close();
        return bytes.toByteArray();
    }

    private static JSONObject effect(long id) throws Exception {
        return new JSONObject().put("effectId", id).put("name", "e" + id).put("displayName", "Effect" + id)
                .put("version", 1).put("type", 1).put("zipRelUrl", "e" + id + ".zip").put("iconUrl", "e" + id + ".png").put("onlineTs", System.currentTimeMillis());
    }

    private static RecyclerView grid(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.effectItemList && view.isShown()
                && ((RecyclerView) view).getChildCount() == 2) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean applied(long handle, String path) {
        for (EffectStatus status : MiddlewareJni.getEffectStatus(handle)) {
            if (path.equals(status.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void servedStickerIsDownloadedAppliedAndRemoved() throws Exception {
        AppStartTest.startApp();
        server = LocalServer.start();
        JSONObject data = new JSONObject()
                .put("url_prefix", server.url("/zip/"))
                .put("version", 5)
                .put("checked_id", 200)
                .put("firsts", new JSONArray().put(new JSONObject().put("id", 200).put("name", "served")
                        .put("display_name", "Served").put("seconds", new JSONArray().put(51).put(52))))
                .put("resources", new JSONArray().put(effect(51)).put(effect(52)));
        server.answer("/faceu/v3/stickers", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", data).toString());
        server.answer("/zip/e51.zip", 200, "application/zip", zipOf("e51"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.answer("/zip/e51.png", 200, "image/png", png.toByteArray());
        EffectManagerLayout layout = openStickerPanel();
        MultiCameraFragment camera = camera();
        waitUntil(() -> grid(layout.getEffectView().getPager()) != null);
        EffectView effects = layout.getEffectView();
        // the served icon is fetched and drawn by the app's own image loading
        FuImageView icon = grid(effects.getPager()).getChildAt(0).findViewById(R.id.ivEffectIcon);
        waitUntil(() -> icon.getHierarchy().hasImage());

        // a tap downloads and unzips the sticker; the screen applies it to the engine
        grid(effects.getPager()).getChildAt(0).performClick();
        waitUntil(() -> CaptureSettings.getTimeA() == 51L);
        EffectInfo sticker = EffectStorage.getInstance().getEffect(51L);
        assertEquals(3, sticker.getDownloadStatus());
        assertTrue(new File(sticker.getUnzipPath(), "params").isFile());
        long handle = (Long) field(camera, "engineHandle");
        waitUntil(() -> {
            drawFrame(camera);
            return applied(handle, sticker.getUnzipPath());
        });

        // tapping it again removes it: the screen drops to no effect (-413), the engine holds no sticker
        grid(effects.getPager()).getChildAt(0).performClick();
        waitUntil(() -> CaptureSettings.getTimeA() == -413L);
        waitUntil(() -> {
            drawFrame(camera);
            return !applied(handle, sticker.getUnzipPath());
        });

        // applied again, the panel's no-effect icon takes it out of the engine
        grid(effects.getPager()).getChildAt(0).performClick();
        waitUntil(() -> {
            drawFrame(camera);
            return applied(handle, sticker.getUnzipPath());
        });
        effects.findViewById(R.id.ivNoneEffectIcon).performClick();
        waitUntil(() -> {
            drawFrame(camera);
            return !applied(handle, sticker.getUnzipPath());
        });
    }

    @Test
    public void stickerPickedWithItsGroupOpensThatGroupsTab() throws Exception {
        AppStartTest.startApp();
        server = LocalServer.start();
        JSONObject data = new JSONObject()
                .put("url_prefix", server.url("/zip/"))
                .put("version", 5)
                .put("checked_id", 200)
                .put("firsts", new JSONArray()
                        .put(new JSONObject().put("id", 200).put("name", "served").put("display_name", "Served")
                                .put("seconds", new JSONArray().put(51)))
                        .put(new JSONObject().put("id", 300).put("name", "more").put("display_name", "More")
                                .put("seconds", new JSONArray().put(52))))
                .put("resources", new JSONArray().put(effect(51)).put(effect(52)));
        server.answer("/faceu/v3/stickers", 200, "application/json",
                new JSONObject().put("ret", 0).put("data", data).toString());
        EffectManagerLayout layout = openStickerPanel();

        // the screen asks for sticker 52 of group 300 (as the publish screen does): the panel turns to tab 300
        java.lang.reflect.Field panel = com.lemon.faceu.core.camera.CameraFilterBase.class.getDeclaredField("effectPanel");
        panel.setAccessible(true);
        ((EffectManagerWrapper) panel.get(camera())).selectEffectInGroup(52L, 300L);
        waitUntil(() -> layout.getEffectView().getSelectedStickerTabId() == 300L);
    }

    /**
     * Starts the main screen against the local server's sticker list and opens its sticker panel,
     * which shows the list's checked tab 200.
     */
    private EffectManagerLayout openStickerPanel() throws Exception {
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("new_content", server.url("")));
        // the last check of the effect list is an hour old: the screen asks the server again
        KVSysConfigStorage.getInstance().setLong(20214, 0L);
        AppStartTest.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        View button = activity.findViewById(com.lemon.faceu.facade.R.id.btn_switch_face);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        EffectManagerLayout layout = activity.findViewById(R.id.effect_manager_layout);
        waitUntil(() -> layout.isShown() && layout.getEffectView() != null
                && layout.getEffectView().getSelectedStickerTabId() == 200L);
        return layout;
    }

    private MultiCameraFragment camera() {
        return (MultiCameraFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(com.lemon.faceu.facade.R.id.fragment_container);
    }
}
