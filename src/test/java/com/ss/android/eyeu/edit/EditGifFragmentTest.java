package com.ss.android.eyeu.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lemon.faceu.host.HostMediaStore;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.GifEncoder;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's GIF edit screen, as the editor opens it on the camera's GIF: the recorded frames
 * with the typed text and the watermark are encoded into a GIF saved in the camera folder; once
 * saved, back leaves without asking.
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

    @Test
    public void theTextAndTheWatermarkAreEncodedIntoTheSavedGif() throws Exception {
        HostMediaStore.register();
        Activity camera = Robolectric.buildActivity(Activity.class).get();
        // the camera's GIF recorder: five 320 px square RGBA frames, greener each, saved as the GIF at both speeds
        int size = 320;
        GifEncoder recorder = new GifEncoder(camera, size, size,
                CameraFileUtils.getNormalGifPath(camera), CameraFileUtils.getFastGifPath(camera));
        for (int i = 0; i < 5; i++) {
            ByteBuffer frame = ByteBuffer.allocate(size * size * 4);
            for (int p = 0; p < size * size; p++) {
                frame.put(new byte[]{0, (byte) (40 * i), (byte) 200, (byte) 255});
            }
            recorder.addFrame(frame, 0, 1);
        }
        assertTrue(recorder.save());
        Intent intent = new Intent(camera, EditActivity.class).putExtra("meida_type_key", 3)
                .putExtra("NORMAL_GIF_PATH", CameraFileUtils.getNormalGifPath(camera))
                .putExtra("FAST_GIF_PATH", CameraFileUtils.getFastGifPath(camera));
        EditActivity host = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditGifFragment fragment = (EditGifFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_content);

        EditText text = host.findViewById(R.id.tv_text_add);
        text.setText("Tarn 88 under Reine");
        shadowOf(Looper.getMainLooper()).idle();
        // a finger picks the normal speed, then saves
        tap(host, ((RecyclerView) host.findViewById(R.id.rv_speed_chooser)).getChildAt(1));
        tap(host, host.findViewById(R.id.share_save));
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
        assertEquals(size, first.getWidth());
        // the watermark, 94 px wide at (214, 9) on the 320 px frame
        int mark = first.getPixel(214 + 47, 9 + 18);
        assertTrue("the watermark is in the GIF", Color.red(mark) > 200 && Color.green(mark) > 100
                && Color.green(mark) < 180 && Color.blue(mark) < 60);
        int background = first.getPixel(10, 300);
        assertTrue("the recorded frame is under it", Color.blue(background) > 150 && Color.red(background) < 60);
        // the text, white, lies in the frame where and as large as the field shows it over the GIF, not cut at the edge
        View layer = host.findViewById(R.id.fl_painter_writer_capture_layer);
        float scale = size / (float) layer.getWidth();
        int left = size, right = -1, top = size, bottom = -1;
        for (int x = 0; x < size; x++) {
            for (int y = 60; y < size; y++) {
                int p = first.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200) {
                    left = Math.min(left, x);
                    right = x;
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertEquals(text.getPaint().measureText("Tarn 88 under Reine") * scale, right - left + 1, 8);
        assertEquals((text.getX() - layer.getX() + text.getWidth() / 2f) * scale, (left + right) / 2f, 4);
        // and as high in the frame as the GIF view shows it
        SimpleDraweeView gifView = host.findViewById(R.id.gif_simpleDraweeView);
        RectF shown = new RectF();
        gifView.getHierarchy().getActualImageBounds(shown);
        int[] field = new int[2], view = new int[2];
        text.getLocationInWindow(field);
        gifView.getLocationInWindow(view);
        assertEquals((field[1] + text.getHeight() / 2f - view[1] - shown.top) * size / shown.height(), (top + bottom) / 2f, 4);
        // the watermark view shows the mark where and as large as the GIF has it
        float[] box = {size, size, -1, -1};
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                int p = first.getPixel(x, y);
                if (Color.red(p) > 200 && Color.green(p) > 100 && Color.green(p) < 180 && Color.blue(p) < 60) {
                    box = new float[]{Math.min(box[0], x), Math.min(box[1], y), x + 1, Math.max(box[3], y + 1)};
                }
            }
        }
        View markView = host.findViewById(R.id.iv_water_mark);
        int[] at = new int[2];
        markView.getLocationInWindow(at);
        float k = size / shown.width(), l = (at[0] - view[0] - shown.left) * k, t = (at[1] - view[1] - shown.top) * k;
        assertArrayEquals(box, new float[]{l, t, l + markView.getWidth() * k, t + markView.getHeight() * k}, 2);
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        gif.setInput(ImageIO.createImageInputStream(saved[0]));
        assertEquals("at the normal speed", "10", ((IIOMetadataNode) ((IIOMetadataNode) gif.getImageMetadata(0)
                .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
        for (int i = 0; i < 5; i++) {
            assertEquals("the frames in recording order", i, Math.round(Color.green(gif.read(i).getRGB(10, 300)) / 40f));
        }

        // saved: back leaves at once
        fragment.onViewClicked();
        assertTrue(host.isFinishing());
    }

    /** A finger at the view's centre, through the window. */
    private static void tap(Activity host, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
