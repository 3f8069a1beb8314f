package com.ss.android.eyeu.camera;

import com.bytedance.article.common.utility.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the camera's RGBA frames (width x height) into an MP4 file: the frames are kept in a
 * file beside it and encoded by the ffmpeg program on finish, at the rate they came in.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private final int width, height;
    private final File output, frames;
    private OutputStream out;
    private int frameCount;
    private long startTime;
    private boolean failed;

    public VideoRecorder(int width, int height, File output) {
        this.width = width;
        this.height = height;
        this.output = output;
        this.frames = new File(output.getPath() + ".rgba");
    }

    public synchronized void addFrame(byte[] rgba) {
        if (failed) {
            return;
        }
        try {
            if (out == null) {
                output.getParentFile().mkdirs();
                out = new BufferedOutputStream(new FileOutputStream(frames));
                startTime = System.currentTimeMillis();
            }
            out.write(rgba);
            frameCount++;
        } catch (IOException e) {
            Logger.e(TAG, "addFrame failed: " + e);
            failed = true;
        }
    }

    /** true once the video is written; false with no frames or when encoding fails */
    public synchronized boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.close();
            out = null;
            if (failed) {
                return false;
            }
            long millis = Math.max(1, System.currentTimeMillis() - startTime);
            int rate = (int) Math.max(1, Math.min(60, frameCount * 1000L / millis));
            return encode(frames, width, height, rate, output);
        } catch (IOException e) {
            return false;
        } finally {
            frames.delete();
        }
    }

    /** encodes raw RGBA frames with the ffmpeg program; the output's extension picks the format */
    static boolean encode(File frames, int width, int height, int rate, File output) {
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "rawvideo",
                    "-pix_fmt", "rgba", "-s", width + "x" + height, "-r", String.valueOf(rate),
                    "-i", frames.getPath(), output.getPath()).redirectErrorStream(true).start();
            try (InputStream log = ffmpeg.getInputStream()) {
                while (log.read() != -1) {
                    // reading keeps ffmpeg from blocking on its messages
                }
            }
            return ffmpeg.waitFor() == 0 && output.isFile();
        } catch (IOException | InterruptedException e) {
            Logger.e(TAG, "encode failed: " + e);
            return false;
        }
    }
}
