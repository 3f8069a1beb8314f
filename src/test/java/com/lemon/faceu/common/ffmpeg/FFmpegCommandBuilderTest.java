package com.lemon.faceu.common.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.RemoteException;

import com.lemon.faceu.common.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFmpegCommandBuilderTest {
    private final List<String> commands = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private boolean commandSucceeds = true;
    private Application app;

    private final FFmpegCommandBuilder.ResultCallback callback = new FFmpegCommandBuilder.ResultCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };

    @Before
    public void bindServiceToRecorder() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        // The shadow's unbind posts one more disconnect, which a device does not do; a refused
        // unbind (the launcher logs it) keeps to one disconnect per ended service process.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The command service runs ffmpeg in its own process; a binder in its place takes the
        // command lines the launcher hands over and reports the set result.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FFmpegCommandService.class), new IFFmpegCommandService.Stub() {
                    @Override
                    public boolean executeCommand(String cmd, FFmpegCommandCallback cb) throws RemoteException {
                        commands.add(cmd);
                        cb.onFinished(commandSucceeds);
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
                });
    }

    /** Runs the queue; each service process ends (disconnects) after its command, as on a device. */
    private void runQueue() {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idle();
        List<ServiceConnection> ended = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
                if (!ended.contains(connection)) {
                    ended.add(connection);
                    connection.onServiceDisconnected(new ComponentName(app, FFmpegCommandService.class));
                }
            }
            shadowOf(main).idle();
        }
    }

    private static String threads() {
        int cores = Runtime.getRuntime().availableProcessors();
        return String.valueOf(cores == 1 ? 4 : cores);
    }

    @Test
    public void encodeVideoOverlaysMaskMixesMutedSourceWithLoopedSoundAndCapsBitrate() {
        FFmpegCommandBuilder.getInstance().encodeVideo("/v/in.mp4", 90, "/v/mask.png", "/v/bg.m4a",
                true, "/v/out.mp4", 8000000, callback);
        runQueue();

        assertEquals(1, commands.size());
        assertEquals("ffmpeg -threads " + threads() + " -i /v/in.mp4 -i /v/mask.png -filter_complex "
                + "overlay=0:0;[0:a]volume=0[a0];amovie=/v/bg.m4a:loop=999[s];[a0][s]"
                + "amix=duration=first:dropout_transition=0 -bf 0 -r 15 -vb 5242880 -tune zerolatency "
                + "-preset ultrafast -metadata:s:v:0 rotate=90 -f mp4 /v/out.mp4", commands.get(0));
        assertEquals("[success]", results.toString());
    }

    @Test
    public void encodeVideoWithoutOverlayOrSoundCopiesStreamsAndAFailedRunReportsFailure() {
        commandSucceeds = false;
        FFmpegCommandBuilder.getInstance().encodeVideo("/v/in.mp4", 0, null, null,
                false, "/v/out.mp4", 2000000, callback);
        runQueue();

        assertEquals("[ffmpeg -threads " + threads() + " -i /v/in.mp4 -codec:v copy -codec:a copy -bf 0 -r 15 "
                + "-vb 2000000 -tune zerolatency -preset ultrafast -f mp4 /v/out.mp4]", commands.toString());
        assertEquals("[failed]", results.toString());
    }

    @Test
    public void slowMotionGifWithoutWatermarkIsSlowed() {
        // as the GIF page's encoder asks for it: from the start, 240x240, no watermark, slow motion
        FFmpegCommandBuilder.getInstance().makeGif("/v/a.mp4", null, 0, -1, 240, 240, -1, "/v/a.gif",
                true, callback);
        runQueue();

        assertEquals("[ffmpeg -ss 0.0 -i /v/a.mp4 -filter_complex setpts=2.0*PTS,scale=240:240:flags=lanczos[r];"
                + "[r]split[r1][r2];[r1]palettegen=stats_mode=diff:max_colors=250[p];[r2][p]paletteuse"
                + "=dither=none:diff_mode=rectangle -f gif /v/a.gif ]", commands.toString());
        assertEquals("[success]", results.toString());
    }

    @Test
    public void tasksRunOneAtATimeAndACancelledWaitingTaskNeverRuns() {
        FFmpegCommandBuilder builder = FFmpegCommandBuilder.getInstance();
        builder.concatVideos("/v/a.mp4", "/v/list.txt", callback);
        String cancelled = builder.setVideoSpeed("/v/a.mp4", "/v/slow.mp4", true, callback);
        builder.mergeAudioVideo("/v/a.mp4", "/v/a.aac", "/v/m.mp4", 12.5f, callback);
        builder.cancelTask(cancelled);
        runQueue();

        assertEquals(2, commands.size());
        assertEquals("ffmpeg -f concat -safe 0 -i /v/list.txt -y -c copy /v/a.mp4 ", commands.get(0));
        assertEquals("ffmpeg -t 12.5 -i /v/a.aac -i /v/a.mp4 -map 0:a -map 1:v -acodec copy -vcodec copy /v/m.mp4",
                commands.get(1));
        assertEquals("[success, success]", results.toString());
    }
}
