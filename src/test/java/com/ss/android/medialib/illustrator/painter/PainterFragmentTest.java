package com.ss.android.medialib.illustrator.painter;

import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.tap;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.waitForFiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.ss.android.eyeu.videoimage.activity.VideoImageEditorActivity;
import com.ss.android.medialib.R;
import com.ss.android.medialib.config.MediaPathConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The painter as the editor's pen button opens it: its controls lie clear of the editor's buttons,
 * two colours picked by finger on its strip go to the strokes and the brush preview, undo takes a
 * stroke back, and a stroke size is reported. The saved picture holds the strokes without the
 * painter's panel, and the panel keeps its touches. Taps go through the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterFragmentTest {

    @Test
    public void drawsInPickedColoursUndoesAndReportsTheStrokeSize() throws Exception {
        VideoImageEditorActivity editor = openPainter(2, 2);
        View window = editor.getWindow().getDecorView();
        View root = editor.getSupportFragmentManager().findFragmentByTag("wb").getView();

        Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
        for (int control : new int[]{R.id.brushview, R.id.pickerview, R.id.stroke_size_small, R.id.stroke_size_middle,
                R.id.stroke_size_big, R.id.ll_undo}) {
            Rect box = box(root.findViewById(control));
            assertTrue(box + " on " + screen, screen.contains(box));
            for (int button : new int[]{R.id.iv_back, R.id.iv_download, R.id.send}) {
                assertFalse(box + " clear of " + box(editor.findViewById(button)), Rect.intersects(box, box(editor.findViewById(button))));
            }
        }

        // two fingers' picks down the strip, each then a dot on the sketch
        View strip = root.findViewById(R.id.pickerview);
        View sketch = root.findViewById(R.id.sketch_view);
        int finger = Math.round(48 * editor.getResources().getDisplayMetrics().density);
        int[] picked = new int[2];
        for (int i = 0; i < 2; i++) {
            tap(window, box(strip).centerX(), box(strip).top + finger * i + finger / 2);
            picked[i] = pixel(strip, strip.getWidth() / 2, finger * i + finger / 2);
            tapAt(window, sketch);
            assertColour(picked[i], pixel(sketch, sketch.getWidth() / 2, sketch.getHeight() / 2));
            View preview = root.findViewById(R.id.brushview);
            assertColour(picked[i], pixel(preview, preview.getWidth() / 2, preview.getHeight() / 8));
        }
        assertNotEquals(picked[0], picked[1]);

        tapAt(window, root.findViewById(R.id.ll_undo));
        assertColour(picked[0], pixel(sketch, sketch.getWidth() / 2, sketch.getHeight() / 2));

        tapAt(window, root.findViewById(R.id.stroke_size_big));
        assertEquals(60f, editor.strokeSize, 0f);
    }

    @Test
    public void savedPictureHasTheStrokeButNotThePanelThatTakesItsOwnTouches() throws Exception {
        VideoImageEditorActivity editor = openPainter(160, 240);
        View window = editor.getWindow().getDecorView();
        View root = editor.getSupportFragmentManager().findFragmentByTag("wb").getView();
        View sketch = root.findViewById(R.id.sketch_view);
        Rect strip = box(root.findViewById(R.id.pickerview));
        tap(window, strip.centerX(), strip.centerY());
        int picked = pixel(root.findViewById(R.id.pickerview), strip.width() / 2, strip.height() / 2);
        tapAt(window, sketch);

        // a finger on the panel's background beside the strip draws nothing on the sheet below
        Rect panel = box(root.findViewById(R.id.ll_painter_oprtation_pannel));
        tap(window, panel.left + 2, strip.centerY());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pixel(sketch, panel.left + 2, strip.centerY()));

        File[] before = new File(MediaPathConfig.cacheDir).listFiles();
        tapAt(window, editor.findViewById(R.id.iv_download));
        waitForFiles(new File(MediaPathConfig.cacheDir), editor::isFinishing);
        File saved = null;
        for (File file : new File(MediaPathConfig.cacheDir).listFiles()) {
            if (file.getName().startsWith("edited_picture_") && (before == null || !Arrays.asList(before).contains(file))) {
                saved = file;
            }
        }
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        Rect layer = box(editor.findViewById(R.id.fl_painter_writer_capture_layer));
        float scaleX = 160f / layer.width(), scaleY = 240f / layer.height();
        assertColour(picked, picture.getPixel(80, 120));
        for (int x = (int) ((panel.left - layer.left) * scaleX) + 1; x < (panel.right - layer.left) * scaleX - 1; x++) {
            for (int y = (int) ((panel.top - layer.top) * scaleY) + 1; y < (panel.bottom - layer.top) * scaleY - 1; y++) {
                assertColour(0xff808080, picture.getPixel(x, y));
            }
        }
        assertEquals("the panel shows again", View.VISIBLE, root.findViewById(R.id.ll_painter_oprtation_pannel).getVisibility());
    }

    /** The editor on a grey photo (an NV21 frame) of width x height, with its pen button tapped. */
    private static VideoImageEditorActivity openPainter(int width, int height) throws Exception {
        File photo = File.createTempFile("photo", ".nv21");
        byte[] grey = new byte[width * height * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        Files.write(photo.toPath(), grey);
        Intent intent = new Intent().putExtra("meida_type_key", 1).putExtra("IMAGE_WIDTH", width)
                .putExtra("IMAGE_HEIGHT", height).putExtra("IMAGE_PATH", photo.getPath());
        VideoImageEditorActivity editor = Robolectric.buildActivity(VideoImageEditorActivity.class, intent).setup().visible().get();
        tapAt(editor.getWindow().getDecorView(), editor.findViewById(R.id.iv_painter));
        return editor;
    }

    /** A finger on view's middle, through the window. */
    private static void tapAt(View window, View view) {
        Rect box = box(view);
        tap(window, box.centerX(), box.centerY());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Rect box(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static int pixel(View view, int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    /** The same colour to within a pixel's step of the strip's gradient. */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(expected) + " shown as " + Integer.toHexString(actual),
                    Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 10);
        }
    }
}
