package com.lemon.faceu.common.ffmpeg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device's part for the ffmpeg command service, shared by the start and every test
 * (robolectric.properties). On a device, a bind starts FFmpegCommandService in its own process,
 * and the launcher kills that process after its command, which drops the connection. Robolectric
 * binds the app's declared services (robolectric.bindRealServices in the pom), all in the one
 * process here: a killed service process ends as on a device: the next one starts fresh (its
 * one-command flag clear) and each bound connection is disconnected once.
 */
@Implements(android.os.Process.class)
public class FFmpegServiceHost extends ShadowProcess {

    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        new Handler(Looper.getMainLooper()).post(() -> {
            freshProcess();
            Application app = RuntimeEnvironment.getApplication();
            for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
                c.onServiceDisconnected(new ComponentName(app, FFmpegCommandService.class));
            }
        });
    }

    /** Runs the main looper until the given number of service processes have ended (at most 60 s). */
    public static void endProcesses(int count) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        int done = 0;
        while (done < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (!ShadowProcess.wasKilled(android.os.Process.myPid())) {
                Thread.sleep(20);
                continue;
            }
            ShadowProcess.clearKilledProcesses();
            done++;
        }
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void freshProcess() {
        try {
            Field started = FFmpegCommandService.class.getDeclaredField("started");
            started.setAccessible(true);
            ((AtomicBoolean) started.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A clip as a camera records it: one second of 64x48 H.264 at 10 fps, with AAC sound, made by ffmpeg. */
    public static File clip(File file) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100", "-t", "1", "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-c:a", "aac", file.getPath()).inheritIO()
                .redirectInput(new File("/dev/null")).start();
        if (p.waitFor() != 0) {
            throw new AssertionError("ffmpeg could not make " + file);
        }
        return file;
    }

    /** What ffprobe reads from a media file: "codec width height frames duration" per stream. */
    public static String probe(String path) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_name,width,height,nb_read_frames,duration", "-of", "compact=p=0:nk=1", path)
                .redirectInput(new File("/dev/null")).start();
        String out = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
        p.waitFor();
        return out;
    }
}
