/* Stand-in for the JNI wrapper of the native ffmpeg recorder (not served): see the class comment. */
package com.lemon.media.recorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JNI wrapper of the native ffmpeg recorder (libfumedia). No encoder runs here:
 * the frames and audio chunks handed over are written to the output file one after another, as
 * they come, so a recording still ends as a file holding what was pushed. A handle is a positive
 * number; 0 means the file could not be opened.
 */
public class MediaNativeRecorder {
    private static final Map<Long, FileOutputStream> sOutputs = new HashMap<>();
    private static long sNextHandle = 1;

    public static synchronized long createRecorder(String outputFile, int frameRate, int bitRate, int width, int height,
                                                   int sampleRate, int channelCount, String encoderParam) {
        try {
            long handle = sNextHandle++;
            sOutputs.put(handle, new FileOutputStream(outputFile));
            return handle;
        } catch (IOException e) {
            return 0L;
        }
    }

    public static synchronized int recordVideo(long handle, ByteBuffer frame, int offset, long timeStamp) {
        return write(handle, frame, offset, frame.capacity() - offset);
    }

    public static synchronized int recordAudio(long handle, ByteBuffer audio, int size) {
        return write(handle, audio, 0, size);
    }

    public static synchronized void releaseRecorder(long handle) {
        FileOutputStream out = sOutputs.remove(handle);
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static int write(long handle, ByteBuffer buffer, int offset, int size) {
        FileOutputStream out = sOutputs.get(handle);
        if (out == null || size <= 0) {
            return -1;
        }
        try {
            out.write(buffer.array(), buffer.arrayOffset() + offset, size);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
