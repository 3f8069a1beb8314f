package com.lemon.faceu.common.media;

import android.app.Application;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;

/**
 * NativeFrameLoader reads the tracks of the file it is made for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeFrameLoaderTest {

    @Test
    public void initReadsTheVideoTrackOfTheFile() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
        NativeFrameLoader loader = new NativeFrameLoader(path);

        loader.init();

        assertEquals(640, loader.getTrackInfo(loader.getFrameIds()[0]).videoWidth);
    }
}
