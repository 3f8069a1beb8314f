package com.ss.android.eyeu.camera;

import android.app.Activity;

import com.bytedance.article.common.utility.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Records the square GIF of the camera: of every sampleInterval-th RGBA frame (width x height) it
 * keeps width rows from the offset row, and save writes them as a normal GIF (5 frames a second)
 * and a fast one (10), through the ffmpeg program. stop tells the finish listener on the UI thread.
 */
public class GifEncoder {
    private static final String TAG = "GifEncoder";

    public interface GifFinishListener {
        void onFinish();
    }

    private final Activity activity;
    private final int width, height;
    private final String normalPath, fastPath;
    private final File frames;
    private GifFinishListener finishListener;
    private OutputStream out;
    private int received, kept;
    private boolean stopped;

    public GifEncoder(Activity activity, int width, int height, String normalPath, String fastPath) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.normalPath = normalPath;
        this.fastPath = fastPath;
        this.frames = new File(normalPath + ".rgba");
    }

    public void setFinishListener(GifFinishListener listener) {
        finishListener = listener;
    }

    public synchronized void addFrame(ByteBuffer buffer, int offset, int sampleInterval) {
        if (stopped || received++ % Math.max(1, sampleInterval) != 0) {
            return;
        }
        int rows = Math.min(width, height - offset);
        if (offset < 0 || rows < width) {
            return;
        }
        try {
            if (out == null) {
                frames.getParentFile().mkdirs();
                out = new BufferedOutputStream(new FileOutputStream(frames));
            }
            out.write(buffer.array(), buffer.arrayOffset() + offset * width * 4, width * width * 4);
            kept++;
        } catch (IOException e) {
            Logger.e(TAG, "addFrame failed: " + e);
        }
    }

    public void stop() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    /** true once both GIFs are written; false with no frames or when encoding fails */
    public synchronized boolean save() {
        if (out == null || kept == 0) {
            return false;
        }
        try {
            out.close();
            out = null;
            return VideoRecorder.encode(frames, width, width, 5, new File(normalPath))
                    && VideoRecorder.encode(frames, width, width, 10, new File(fastPath));
        } catch (IOException e) {
            return false;
        } finally {
            frames.delete();
        }
    }
}
