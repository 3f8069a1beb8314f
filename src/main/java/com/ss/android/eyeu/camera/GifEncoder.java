package com.ss.android.eyeu.camera;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes frames into an animated, looping GIF file (GIF89a, one 6x7x6 colour cube for all frames,
 * LZW-compressed). Speed index 0 is fast (50 ms a frame), any other normal (100 ms).
 */
public class GifEncoder {
    /** The width in px of the GIF frames that the camera records; overlays are scaled to it. */
    public static int screenWidth = 540;

    private final OutputStream out;
    private final int delayCs;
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
