package com.lemon.faceu.decorate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lemon.faceu.MainActivity;
import com.lemon.faceu.business.decorate.FragmentDecoratePictureTest;
import com.lemon.faceu.common.database.EmojiRecord;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.canvas.FuCanvasView;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.editor.panel.emoji.EditEmojiLayout;
import com.lemon.faceu.editor.panel.text.EmojiItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

import static com.lemon.faceu.decorate.ActivityDecorateGalleryBaseTest.chooseType;
import static com.lemon.faceu.decorate.ActivityDecorateGalleryBaseTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a photo, the picture page's edit button opens the album picture page with the photo; an
 * emoji sticker, text and a brush stroke go on it and save writes the composed picture to the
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

    @After
    public void tearDown() throws InterruptedException {
        FragmentDecoratePictureTest.close(main);
        KVSysConfigStorage.getInstance().setString(20143, oldSaveDir);
        KVSysConfigStorage.getInstance().setInt(20002, oldTextEntry);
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

    @Test
    @Config(shadows = ShadowGlPixelReader.class, instrumentedPackages = "com.lemon.faceu.decorate.render")
    public void photoWithStickerTextAndStrokeIsSavedToTheGalleryFolder() throws Exception {
        File saveDir = tmp.newFolder("camera");
        main = FragmentDecoratePictureTest.open();
        MainActivity activity = main.get();
        oldSaveDir = KVSysConfigStorage.getInstance().getString(20143, "");
        oldTextEntry = KVSysConfigStorage.getInstance().getInt(20002, 0);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        // the text layout's last entry point: 0 opens the input page
        KVSysConfigStorage.getInstance().setInt(20002, 0);

        assertNotNull("picture page after the photo", FragmentDecoratePictureTest.takePhoto(activity));
        FragmentDecoratePictureTest.resetTapLimit();
        FragmentDecoratePictureTest.tap(activity.findViewById(com.lemon.faceu.facade.R.id.btn_frag_decorate_edit), 1, 1);
        idle(10);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDecorateGalleryBase.class.getName(), next.getComponent().getClassName());
        EditData data = next.getParcelableExtra("edit_data");
        assertEquals("camera", data.getEnterFrom());
        ShadowGlPixelReader.input = BitmapFactory.decodeFile(data.getFilePath());
        assertNotNull("the photo handed to the page", ShadowGlPixelReader.input);
        ActivityDecorateGalleryBase page = Robolectric.buildActivity(ActivityDecorateGalleryBase.class, next).setup().get();
        idle(40);
        DecorateGalleryBaseFragment fragment = (DecorateGalleryBaseFragment) page.getSupportFragmentManager()
                .findFragmentById(com.lemon.faceu.libdecorate.R.id.fl_content_container);

        // Sticker: the tab opens the sticker panel; a downloaded sticker is handed to the layout as
        // the panel hands it.
        chooseType(page, R.string.str_stickers);
        assertTrue("sticker panel open", ((android.view.ViewGroup) page.findViewById(R.id.rl_frag_decorate_emoji)).getChildCount() > 0);
        Thread.sleep(350);
        EditEmojiLayout emoji = page.findViewById(R.id.rl_frag_decorate_edit_emoji);
        EmojiRecord sticker = new EmojiRecord();
        sticker.setId(31);
        emoji.onPasterSelected(sticker, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888), 0);
        idle(10);
        assertEquals(java.util.Collections.singletonList("31"), fragment.pageLayout.getEmojiList());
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

        // The layer save draws over the picture holds the stroke, the sticker and the text.
        String layer = shadowOf(fragment.pageLayout.getExtraContentBitmap()).getDescription();
        assertTrue(layer, layer.contains("Path [Point(") && layer.contains("Bitmap (80 x 80)"));

        FragmentDecoratePictureTest.resetTapLimit();
        FragmentDecoratePictureTest.tap(page.findViewById(com.lemon.faceu.libdecorate.R.id.btn_decorate_gallery_save), 1, 1);
        String[] saved = FragmentDecoratePictureTest.waitForFiles(saveDir);
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("faceu_\\d{14}\\.jpg"));
    }
}
