/*
 * Stand-in for the media library's native ffmpeg recorder (fumedia, JNI, not served): a handle
 * stands for an open output file; video frames and audio chunks are written to it as they come,
 * without encoding, and the file is closed on release.
 */
package com.lemon.media.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaNativeRecorder {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, FileOutputStream> OPEN = new ConcurrentHashMap<>();

    public static long createRecorder(String outputFile, int frameRate, int bitrate, int width,
                                      int height, int sampleRate, int channelCount, int preset) {
        try {
            long handle = NEXT.getAndIncrement();
            OPEN.put(handle, new FileOutputStream(outputFile));
            return handle;
        } catch (IOException e) {
            return 0L;
        }
    }

    public static int recordVideo(long handle, ByteBuffer frame, int offset, long timestampMs) {
        return write(handle, frame);
    }

    public static int recordAudio(long handle, ByteBuffer audio, int size) {
        return write(handle, audio);
    }

    private static int write(long handle, ByteBuffer data) {
        FileOutputStream out = OPEN.get(handle);
        if (out == null) {
            return -1;
        }
        byte[] bytes = new byte[data.capacity()];
        ByteBuffer view = data.duplicate();
        view.clear();
        view.get(bytes);
        try {
            out.write(bytes);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void releaseRecorder(long handle) {
        FileOutputStream out = OPEN.remove(handle);
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
