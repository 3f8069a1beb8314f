package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

import com.lemon.faceu.common.ffmpeg.FFmpegServiceHost;
import com.lemon.faceu.common.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridCameraManagerTest {

    @Test
    public void aClipRecordedInTheCircleGridIsComposedWithItsMaskIntoAVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        File clip = FFmpegServiceHost.clip(new File(app.getCacheDir(), "cell.mp4"));
        // what the device's metadata reader tells of the clip
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        final List<String> events = new ArrayList<>();
        GridCameraManager manager = GridCameraManager.getInstance();
        manager.setListener(new GridCameraManager.ManagerCallback() {
            @Override
            public void onComposeStart() {
                events.add("start");
            }

            @Override
            public void onComposeSuccess(String outputPath) {
                events.add(outputPath);
            }

            @Override
            public void onComposeFail() {
                events.add("fail");
            }
        });
        manager.setGridStruct(GridFactory.getGridStruct(4));

        manager.add(clip.getPath());
        FFmpegServiceHost.endProcesses(1);
        manager.clearListener();

        assertEquals(2, events.size());
        assertEquals("start", events.get(0));
        String probe = FFmpegServiceHost.probe(events.get(1));
        // the clip's 10 frames under the mask, and its sound
        assertTrue(probe, probe.contains("h264|64|48|1.000000|10"));
        assertTrue(probe, probe.contains("aac|"));
    }

    @Test
    public void theViewfinderOverlayDrawsACircleOnlyForTheCircleGrid() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        final List<Float> circles = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(radius);
            }
        };
        GridStatusView view = new GridStatusView(app);

        GridCameraManager.getInstance().setGridStruct(GridFactory.getGridStruct(2));
        view.update();
        view.draw(canvas);
        assertEquals(0, circles.size());

        GridCameraManager.getInstance().setGridStruct(GridFactory.getGridStruct(4));
        view.update();
        view.draw(canvas);
        assertEquals(1, circles.size());
    }
}
