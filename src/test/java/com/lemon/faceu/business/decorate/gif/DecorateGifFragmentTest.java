package com.lemon.faceu.business.decorate.gif;

import android.content.Intent;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.core.av.widget.SimpleVideoFragment;
import com.lemon.faceu.core.camera.publisher.PublishGalleryDecorateActivity;
import com.lemon.faceu.facade.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF page as the program opens it: the camera never does (no GIF shutter mode in the build);
 * PublishGalleryDecorateActivity with action_module 2 shows it for a clip, and the page plays it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DecorateGifFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void gifPagePlaysTheClip() throws Exception {
        File clip = tmp.newFile("gif_clip.mp4");
        AppStartTest.startApp();
        // the device's media player plays what it is given (opened by file descriptor): 2 s, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishGalleryDecorateActivity.class)
                .putExtra("action_module", 2).putExtra("publish_gallery_decorate_path", clip.getPath());
        PublishGalleryDecorateActivity activity = Robolectric.buildActivity(PublishGalleryDecorateActivity.class, intent).setup().get();
        idle(40);
        DecorateGifFragment page = (DecorateGifFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rl_publish_gallery_page);
        assertNotNull(page);
        SimpleVideoFragment video = (SimpleVideoFragment) page.getChildFragmentManager().findFragmentById(R.id.fl_decorate_video);
        assertNotNull("the clip plays in the page", video);
        assertEquals(clip.getPath(), video.getArguments().getString("video_path"));
    }
}
