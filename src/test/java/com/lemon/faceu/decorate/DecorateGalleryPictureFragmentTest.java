package com.lemon.faceu.decorate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.canvas.FuCanvasView;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.editor.panel.emoji.EditEmojiLayout;
import com.lemon.faceu.editor.panel.text.EmojiItem;
import com.lemon.faceu.filter.FilterFromMainScreenTest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.lemon.faceu.decorate.ActivityDecorateGalleryBaseTest.chooseType;
import static com.lemon.faceu.decorate.ActivityDecorateGalleryBaseTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a photo, the picture page's edit button opens the album picture page with the photo; an
 * emoji sticker (tapped in the page's sticker panel, list and picture from the sticker server's
 * loopback stand-in), text and a brush stroke go on it and save writes the composed picture to the
 * gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DecorateGalleryPictureFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    private String oldSaveDir;
    private int oldTextEntry;
    private LocalServer server;
    private String oldStickerUrl;
    private int oldStickerVersion;
    private long oldStickerCheck;

    @After
    public void tearDown() throws Exception {
        FragmentDecoratePictureTest.close(main);
        KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
        KVSysConfigStorage.getInstance().setInt(20002, oldTextEntry);
        if (server != null) {
            server.close();
            URL old = new URL(oldStickerUrl);
            UrlHostManagerV2.updateApiHosts(Collections.singletonMap("content", old.getProtocol() + "://" + old.getAuthority()));
            KVSysConfigStorage.getInstance().setInt(20021, oldStickerVersion);
            KVSysConfigStorage.getInstance().setLong(20022, oldStickerCheck);
        }
    }

    /** The sticker server: one group holding sticker 31, whose picture is an 80 x 80 green PNG. */
    private void serveSticker() throws Exception {
        server = LocalServer.start();
        oldStickerUrl = UrlHostManagerV2.staticStickerUrl;
        oldStickerVersion = KVSysConfigStorage.getInstance().getInt(20021, 0);
        oldStickerCheck = KVSysConfigStorage.getInstance().getLong(20022, 0L);
        KVSysConfigStorage.getInstance().setInt(20021, 0);
        KVSysConfigStorage.getInstance().setLong(20022, 0L);
        JSONObject data = new JSONObject().put("version", "6").put("url_prefix", server.url("/emoji/"))
                .put("background", "bg.png")
                .put("firsts", new JSONArray().put(new JSONObject().put("id", "3").put("name", "Cats")
                        .put("icon", "cats.png").put("icon_selected", "cats_on.png").put("seconds", new JSONArray().put(31))))
                .put("resources", new JSONArray().put(new JSONObject().put("id", "31").put("bigpic", "31.png")
                        .put("smallpic", "31s.png").put("name", "smile")));
        server.answer(new URL(UrlHostManagerV2.staticStickerUrl).getPath(), 200, "application/json",
                new JSONObject().put("ret", "0").put("data", data).toString());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage green = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 80 * 80; i++) {
            green.setRGB(i % 80, i / 80, 0xff00ff00);
        }
        ImageIO.write(green, "png", png);
        server.answer("/emoji/31.png", 200, "image/png", png.toByteArray());
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("content", server.url("")));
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

    // a new sticker is centred on the screen's width: a tall screen gives the picture's layer room for it
    @Test
    @Config(qualifiers = "h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoWithStickerTextAndStrokeIsSavedToTheGalleryFolder() throws Exception {
        File saveDir = tmp.newFolder("camera");
        main = FragmentDecoratePictureTest.open();
        MainActivity activity = main.get();
        oldSaveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        oldTextEntry = KVSysConfigStorage.getInstance().getInt(20002, 0);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        // the text layout's last entry point: 0 opens the input page
        KVSysConfigStorage.getInstance().setInt(20002, 0);
        serveSticker();

        // The shutter takes no press within 500 ms of the last one (the first counts from 0). Each
        // frame the opening screen draws moves the test clock on; with the filter list an earlier
        // test left loaded it draws more of them, and the tap fell within those first 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull("picture page after the photo", FragmentDecoratePictureTest.takePhoto(activity));
        FragmentDecoratePictureTest.resetTapLimit();
        FragmentDecoratePictureTest.tap(activity.findViewById(com.lemon.faceu.facade.R.id.btn_frag_decorate_edit), 1, 1);
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDecorateGalleryBase.class.getName(), next.getComponent().getClassName());
        EditData data = next.getParcelableExtra("edit_data");
        assertEquals("camera", data.getEnterFrom());
        ActivityDecorateGalleryBase page = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, next).setup().get();
        idle(40);
        DecorateGalleryBaseFragment fragment = (DecorateGalleryBaseFragment) page.getSupportFragmentManager()
                .findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);

        // Sticker: the tab opens the sticker panel, which asks the sticker server for its groups;
        // a tap on a sticker downloads its picture and places it.
        chooseType(page, R.string.str_stickers);
        RecyclerView stickers = page.findViewById(R.id.rv_emoji_paster_list);
        FilterFromMainScreenTest.waitUntil(() -> stickers.getAdapter().getItemCount() == 2);
        // the rows as the window would lay them out; a placed sticker closes the panel, which
        // takes a toggle more than 300 ms after the one that opened it
        stickers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 1000, 1000);
        Thread.sleep(350);
        stickers.getChildAt(1).findViewById(R.id.rl_gallery_item_one).performClick();
        EditEmojiLayout emoji = page.findViewById(R.id.rl_frag_decorate_edit_emoji);
        FilterFromMainScreenTest.waitUntil(() -> emoji.hasEmoji());
        assertEquals(Collections.singletonList("31"), fragment.pageLayout.getEmojiList());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/emoji/31.png")));
        // a new sticker starts in the middle of the picture's layer (its coordinates are the layer's)
        EmojiItem item = (EmojiItem) emoji.getChildAt(emoji.getChildCount() - 1);
        assertEquals(fragment.pageLayout.getRlEditWidget().getHeight() / 2f, item.getCentrePoint().y, 1f);

        chooseType(page, R.string.str_text);
        ((EditText) page.findViewById(R.id.et_frag_text)).setText("Hello");
        page.findViewById(R.id.rl_frag_text).performClick();
        idle(30);
        assertEquals("text on the picture", View.VISIBLE, page.findViewById(R.id.iv_edit_text_text).getVisibility());

        chooseType(page, R.string.str_brush);
        FuCanvasView canvas = page.findViewById(R.id.rl_frag_decorate_canvas);
        stroke(canvas);
        idle(5);
        assertTrue("stroke drawn", canvas.hasStrokes());

        FragmentDecoratePictureTest.resetTapLimit();
        FragmentDecoratePictureTest.tap(page.findViewById(com.lemon.faceu.libdecorate.R.id.btn_decorate_gallery_save), 1, 1);
        String[] saved = FragmentDecoratePictureTest.waitForFiles(saveDir,
                () -> page.findViewById(R.id.rl_common_center_tip) != null);
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("faceu_\\d{14}\\.jpg"));
        // the photo read back from the page keeps the upright camera frame's 9:16 shape, with the
        // layer scaled over it: the stroke across its middle and the green sticker below it
        Bitmap photo = BitmapFactory.decodeFile(new File(saveDir, saved[0]).getPath());
        assertEquals(photo.getWidth() * 16, photo.getHeight() * 9);
        float scale = photo.getWidth() / (float) canvas.getWidth();
        int brush = photo.getPixel((int) (canvas.getWidth() * 0.3f * scale), (int) (canvas.getHeight() * 0.5f * scale));
        int sticker = photo.getPixel((int) (item.getCentrePoint().x * scale), (int) ((item.getCentrePoint().y + 20) * scale));
        assertTrue(Integer.toHexString(brush), Color.red(brush) > 200 && Color.green(brush) > 200 && Color.blue(brush) > 200);
        assertTrue(Integer.toHexString(sticker), Color.green(sticker) > 200 && Color.red(sticker) < 80 && Color.blue(sticker) < 80);
    }
}
