package com.lemon.faceu.business.decorate.gif;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.ffmpeg.FFmpegServiceHost;
import com.lemon.faceu.core.av.widget.SimpleVideoFragment;
import com.lemon.faceu.core.camera.publisher.PublishGalleryDecorateActivity;
import com.lemon.faceu.facade.R;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.lm.share.ShareCenter;
import com.lm.share.pojo.ShareAppType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.idle;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF page as the program opens it: the camera does after a motion-emoji recording (MainActivityTest);
 * PublishGalleryDecorateActivity with action_module 2 shows it for a clip, and the page plays it.
 * Save and share make the GIF with one ffmpeg command line, and the speed buttons the slowed clip,
 * run by the command service (its own process on a device; FFmpegServiceHost plays the device).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DecorateGifFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The save folder (config 20143) is set by the tests that save: put back for later tests. */
    @After
    public void forgetSaveFolder() {
        KVSysConfigStorage.getInstance().setString(20143, "");
    }

    private PublishGalleryDecorateActivity openPage(File clip) throws InterruptedException {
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
        return activity;
    }

    private static DecorateGifFragment page(PublishGalleryDecorateActivity activity) {
        return (DecorateGifFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rl_publish_gallery_page);
    }

    @Test
    public void gifPagePlaysTheClip() throws Exception {
        File clip = tmp.newFile("gif_clip.mp4");
        DecorateGifFragment page = page(openPage(clip));
        assertNotNull(page);
        SimpleVideoFragment video = (SimpleVideoFragment) page.getChildFragmentManager().findFragmentById(R.id.fl_decorate_video);
        assertNotNull("the clip plays in the page", video);
        assertEquals(clip.getPath(), video.getArguments().getString("video_path"));
    }

    @Test
    public void aClipFfmpegCannotReadFailsTheSaveAndTheShare() throws Exception {
        File saveDir = tmp.newFolder("camera");
        PublishGalleryDecorateActivity activity = openPage(tmp.newFile("gif_clip.mp4"));
        DecorateGifFragment page = page(activity);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tap(page.saveButton, 1, 1);
        assertTrue(page.isSaving);
        assertFalse(page.saveButton.isEnabled());
        FFmpegServiceHost.endProcesses(1);

        assertFalse(page.isSaving);
        assertTrue(page.saveButton.isEnabled());
        assertTrue("WeChat share is offered again", page.wxShareButton.isEnabled());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.str_save_failed)));
        assertEquals(0, saveDir.list().length);

        // a share makes the GIF the same way, and fails the same way
        tap(page.shareButton, 1, 1);
        idle(10);
        ((GifShareFragment) page.childFragment).onShareTypeSelected(ShareAppType.SYSTEM_DEFAULT);
        FFmpegServiceHost.endProcesses(1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shows(activity.getWindow().getDecorView(), "分享失败"));
    }

    @Test
    public void theSaveWritesTheGifThatTheShareSheetOpenedFromThePageHandsToTheSharePanel() throws Exception {
        File saveDir = tmp.newFolder("camera");
        PublishGalleryDecorateActivity activity = openPage(FFmpegServiceHost.clip(tmp.newFile("gif_clip.mp4")));
        DecorateGifFragment page = page(activity);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(page.saveButton, 1, 1);
        FFmpegServiceHost.endProcesses(1);
        File saved = new File(saveDir, saveDir.list()[0]);
        assertEquals(saved.getPath(), page.savedGifPath);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.str_save_file_success)));
        // every frame of the 1 s, 10 fps clip, at the encoder's 240x240
        GifHeader gif = new GifHeaderParser().setData(java.nio.file.Files.readAllBytes(saved.toPath())).parseHeader();
        assertEquals(GifDecoder.STATUS_OK, gif.getStatus());
        assertEquals(10, gif.getNumFrames());
        assertEquals(240, gif.getWidth());
        assertEquals(240, gif.getHeight());

        tap(page.shareButton, 1, 1);
        idle(10);
        GifShareFragment share = (GifShareFragment) page.childFragment;
        assertNotNull("the share sheet opens over the page", share);
        share.onShareTypeSelected(ShareAppType.SYSTEM_DEFAULT);
        idle(10);

        assertEquals("the saved GIF is not made again", saved.getPath(), ShareCenter.getInstance().getTarget().getFilePath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/gif", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void theSpeedButtonPlaysTheClipMadeAtHalfSpeed() throws Exception {
        File clip = FFmpegServiceHost.clip(tmp.newFile("gif_clip.mp4"));
        DecorateGifFragment page = page(openPage(clip));

        tap(page.normalSpeedButton, 1, 1);
        FFmpegServiceHost.endProcesses(1);

        SimpleVideoFragment video = (SimpleVideoFragment) page.getChildFragmentManager().findFragmentById(R.id.fl_decorate_video);
        String converted = video.getArguments().getString("video_path");
        assertNotEquals(clip.getPath(), converted);
        // the clip's 10 frames, each shown twice as long
        assertTrue(FFmpegServiceHost.probe(converted), FFmpegServiceHost.probe(converted).startsWith("h264|64|48|1.9"));
        assertTrue(page.saveButton.isEnabled());
    }

    /** Whether a text view under the root shows the text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
