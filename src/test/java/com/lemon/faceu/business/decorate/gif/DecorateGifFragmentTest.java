package com.lemon.faceu.business.decorate.gif;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.ffmpeg.FFmpegCommandCallback;
import com.lemon.faceu.common.ffmpeg.FFmpegCommandService;
import com.lemon.faceu.common.ffmpeg.IFFmpegCommandService;
import com.lemon.faceu.core.av.widget.SimpleVideoFragment;
import com.lemon.faceu.core.camera.publisher.PublishGalleryDecorateActivity;
import com.lemon.faceu.facade.R;
import com.lemon.media.widget.MediaNativeUtils;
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
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.idle;
import static com.lemon.faceu.business.decorate.FragmentDecoratePictureTest.tap;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF page as the program opens it: the camera does after a motion-emoji recording (MainActivityTest);
 * PublishGalleryDecorateActivity with action_module 2 shows it for a clip, and the page plays it.
 * Save and share make the GIF with one ffmpeg command line, run by the command service (its own
 * process, with the native library): here a binder in its place hands it to the library's
 * stand-in, which has no ffmpeg and fails, or the test plays the library and writes a GIF itself.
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
    public void withoutFfmpegSaveAndShareRunTheGifCommandAndSayItFailed() throws Exception {
        File saveDir = tmp.newFolder("camera");
        PublishGalleryDecorateActivity activity = openPage(tmp.newFile("gif_clip.mp4"));
        DecorateGifFragment page = page(activity);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> commands = runCommandsInService();

        tap(page.saveButton, 1, 1);
        idle(5);
        assertTrue(page.isSaving);
        assertFalse(page.saveButton.isEnabled());
        endServiceProcesses();

        assertEquals(1, commands.size());
        assertTrue(commands.get(0), commands.get(0).matches("ffmpeg -ss 0 -i .*gif_clip\\.mp4 -filter_complex movie=.*_mask\\.png.* -f gif "
                + saveDir.getAbsolutePath() + "/.*\\.gif "));
        assertEquals("the stand-in of the native library reports the command failed", "[false]", results.toString());
        assertFalse(page.isSaving);
        assertTrue(page.saveButton.isEnabled());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.str_save_failed)));
        assertEquals(0, saveDir.list().length);

        // a share makes the GIF the same way, and fails the same way
        tap(page.shareButton, 1, 1);
        idle(10);
        ((GifShareFragment) page.childFragment).onShareTypeSelected(ShareAppType.SYSTEM_DEFAULT);
        endServiceProcesses();
        assertEquals(2, commands.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shows(activity.getWindow().getDecorView(), "分享失败"));
    }

    @Test
    public void aSavedGifIsWhatTheShareSheetOpenedFromThePageHandsToTheSharePanel() throws Exception {
        File saveDir = tmp.newFolder("camera");
        PublishGalleryDecorateActivity activity = openPage(tmp.newFile("gif_clip.mp4"));
        DecorateGifFragment page = page(activity);
        KVSysConfigStorage.getInstance().setString(20143, saveDir.getAbsolutePath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gifWritten = true;
        List<String> commands = runCommandsInService();
        tap(page.saveButton, 1, 1);
        endServiceProcesses();
        File saved = new File(saveDir, saveDir.list()[0]);
        assertEquals(saved.getPath(), page.savedGifPath);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.str_save_file_success)));

        tap(page.shareButton, 1, 1);
        idle(10);
        GifShareFragment share = (GifShareFragment) page.childFragment;
        assertNotNull("the share sheet opens over the page", share);
        share.onShareTypeSelected(ShareAppType.SYSTEM_DEFAULT);
        idle(10);

        assertEquals("the saved GIF is not made again", 1, commands.size());
        assertEquals(saved.getPath(), ShareCenter.getInstance().getTarget().getFilePath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/gif", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** Whether a text view under the root shows the text. */
    static boolean shows(View root, String text) {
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

    /** Whether the test plays the native library and writes the GIF (a 1x1 one it supplies). */
    private boolean gifWritten;

    private static boolean writeGif(String path) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(android.util.Base64.decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=", 0));
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private final List<ServiceConnection> ended = new ArrayList<>();
    private final List<Boolean> results = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The command service runs in its own process, which loads the native library (not in the
     * build): in its place a binder hands each command line to the library's stand-in as the
     * service does, and reports its answer (0 is success).
     */
    private List<String> runCommandsInService() {
        final List<String> commands = new ArrayList<>();
        IBinder service = new IFFmpegCommandService.Stub() {
            @Override
            public boolean executeCommand(String cmd, FFmpegCommandCallback callback) throws RemoteException {
                commands.add(cmd);
                String[] args = cmd.split(" ");
                boolean ok = gifWritten ? writeGif(args[args.length - 1]) : MediaNativeUtils.executeFFmpegCmd(args.length, args) == 0;
                results.add(ok);
                callback.onFinished(ok);
                return true;
            }

            @Override
            public int getPid() {
                return -1;
            }

            @Override
            public boolean isDirty() {
                return false;
            }

            @Override
            public void exit() {
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FFmpegCommandService.class), service);
        // one disconnect per ended service process, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        return commands;
    }

    /** Each service process ends after its command (the launcher kills it): the connection drops. */
    private void endServiceProcesses() throws Exception {
        for (int i = 0; i < 20; i++) {
            idle(2);
            if (results.size() < ended.size() + 1) {
                Thread.sleep(50);
                continue;
            }
            for (ServiceConnection c : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())) {
                if (!ended.contains(c)) {
                    ended.add(c);
                    c.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), FFmpegCommandService.class));
                }
            }
        }
    }
}
