package com.ss.android.eyeu.camera;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The GIFs of the older app. The camera's recorder (the five-argument constructor): of every
 * sampleInterval-th RGBA frame (width x height) it keeps width rows from the offset row, and save
 * writes them as a normal GIF (5 frames a second) and a fast one (10), through the ffmpeg program,
 * and as PNG pictures in the GIF editor's frame folder (CameraFileUtils.getGifCacheDir); stop
 * tells the finish listener on the UI thread. The GIF editor's writer (the three-argument
 * constructor): writes bitmaps into an animated, looping GIF file (GIF89a, one 6x7x6 colour cube for
 * all frames, LZW-compressed); speed index 0 is fast (50 ms a frame), any other normal (100 ms).
 */
public class GifEncoder {
    private static final String TAG = "GifEncoder";

    public interface GifFinishListener {
        void onFinish();
    }

    private Activity activity;
    private int width, height;
    private String normalPath, fastPath;
    private File frames;
    private GifFinishListener finishListener;
    private OutputStream frameOut;
    private int received, kept;
    private boolean stopped, failed;

    public GifEncoder(Activity activity, int width, int height, String normalPath, String fastPath) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        screenWidth = width;
        this.normalPath = normalPath;
        this.fastPath = fastPath;
        this.frames = new File(normalPath + ".rgba");
    }

    public void setFinishListener(GifFinishListener listener) {
        finishListener = listener;
    }

    public synchronized void addFrame(ByteBuffer buffer, int offset, int sampleInterval) {
        if (stopped || failed || received++ % Math.max(1, sampleInterval) != 0) {
            return;
        }
        int rows = Math.min(width, height - offset);
        if (offset < 0 || rows < width) {
            return;
        }
        try {
            if (frameOut == null) {
                frames.getParentFile().mkdirs();
                frameOut = new BufferedOutputStream(new FileOutputStream(frames));
            }
            frameOut.write(buffer.array(), buffer.arrayOffset() + offset * width * 4, width * width * 4);
            kept++;
        } catch (IOException e) {
            Logger.e(TAG, "addFrame failed: " + e);
            failed = true;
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
        if (frameOut == null) {
            return false;
        }
        try {
            frameOut.close();
            frameOut = null;
            if (kept == 0 || failed) {
                return false;
            }
            writeFrames();
            return VideoRecorder.encode(frames, width, width, 5, new File(normalPath))
                    && VideoRecorder.encode(frames, width, width, 10, new File(fastPath));
        } catch (IOException e) {
            return false;
        } finally {
            frames.delete();
        }
    }

    /** The kept frames, in order, as the only pictures in the GIF editor's frame folder. */
    private void writeFrames() throws IOException {
        File dir = new File(CameraFileUtils.getGifCacheDir(activity));
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Bitmap frame = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        byte[] rgba = new byte[width * width * 4];
        int[] argb = new int[width * width];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(frames)))) {
            for (int i = 0; i < kept; i++) {
                in.readFully(rgba);
                for (int p = 0; p < argb.length; p++) {
                    argb[p] = (rgba[p * 4 + 3] & 0xFF) << 24 | (rgba[p * 4] & 0xFF) << 16
                            | (rgba[p * 4 + 1] & 0xFF) << 8 | rgba[p * 4 + 2] & 0xFF;
                }
                frame.setPixels(argb, 0, width, 0, 0, width, width);
                try (OutputStream png = new FileOutputStream(new File(dir, String.format(Locale.US, "frame%03d.png", i)))) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            }
        }
    }

    /** The width in px of the GIF frames that the camera records; overlays are scaled to it. */
    public static int screenWidth = 540;

    private OutputStream out;
    private int delayCs;
    private boolean started;

    public GifEncoder(Activity activity, int speedIndex, String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        delayCs = speedIndex == 0 ? 5 : 10;
    }

    public void addFrame(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            if (!started) {
                started = true;
                writeAscii("GIF89a");
                writeShort(width);
                writeShort(height);
                out.write(new byte[]{(byte) 0xF7, 0, 0});
                for (int i = 0; i < 256; i++) {
                    int r = i < 252 ? i / 42 : 0, g = i < 252 ? i / 6 % 7 : 0, b = i < 252 ? i % 6 : 0;
                    out.write(new byte[]{(byte) (r * 255 / 5), (byte) (g * 255 / 6), (byte) (b * 255 / 5)});
                }
                // loop for ever
                out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
                writeAscii("NETSCAPE2.0");
                out.write(new byte[]{3, 1, 0, 0, 0});
            }
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(delayCs);
            out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});
            writeShort(width);
            writeShort(height);
            out.write(0);
            byte[] indexes = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                int r = ((p >> 16) & 0xFF) * 6 / 256, g = ((p >> 8) & 0xFF) * 7 / 256, b = (p & 0xFF) * 6 / 256;
                indexes[i] = (byte) (r * 42 + g * 6 + b);
            }
            out.write(8);
            compress(indexes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void finish() {
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void compress(byte[] indexes) throws IOException {
        BlockWriter writer = new BlockWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9, nextCode = 258;
        writer.write(256, codeSize);
        int prefix = indexes[0] & 0xFF;
        for (int i = 1; i < indexes.length; i++) {
            int k = indexes[i] & 0xFF;
            Integer code = table.get((prefix << 8) | k);
            if (code != null) {
                prefix = code;
                continue;
            }
            writer.write(prefix, codeSize);
            if (nextCode < 4096) {
                // the decoder's table grows one code later: widen once the next code needs it
                if (nextCode > (1 << codeSize) - 1) {
                    codeSize++;
                }
                table.put((prefix << 8) | k, nextCode++);
            } else {
                writer.write(256, codeSize);
                table.clear();
                nextCode = 258;
                codeSize = 9;
            }
            prefix = k;
        }
        writer.write(prefix, codeSize);
        if (nextCode > (1 << codeSize) - 1 && codeSize < 12) {
            codeSize++;
        }
        writer.write(257, codeSize);
        writer.flush();
    }

    /** Packs codes low bit first into sub-blocks of at most 255 bytes. */
    private class BlockWriter {
        private final byte[] block = new byte[255];
        private int length, bits, bitCount;

        void write(int code, int size) throws IOException {
            bits |= code << bitCount;
            bitCount += size;
            while (bitCount >= 8) {
                put(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[length++] = (byte) b;
            if (length == 255) {
                out.write(255);
                out.write(block, 0, 255);
                length = 0;
            }
        }

        void flush() throws IOException {
            if (bitCount > 0) {
                put(bits & 0xFF);
                bits = 0;
                bitCount = 0;
            }
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
            }
            out.write(0);
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeAscii(String text) throws IOException {
        out.write(text.getBytes("US-ASCII"));
    }
}
