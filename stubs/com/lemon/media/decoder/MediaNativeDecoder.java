/* Stand-in for the JNI wrapper of the native (ffmpeg) media decoder, com.lemon.media.decoder.MediaNativeDecoder.
 * The native library is not there: a file is opened with Android's MediaExtractor, which gives the
 * tracks, duration, size and rotation; decoding (packets, frames, seek) is not done and answers
 * with error codes (negative; their logic error is the positive value, the ffmpeg error 0). */
package com.lemon.media.decoder;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaNativeDecoder {
    /** Logic error of a call whose library is missing. */
    private static final long UNAVAILABLE = -1L;

    private static final Map<Long, MediaExtractor> OPENED = new ConcurrentHashMap<>();
    private static long lastHandle;

    /** A file with no track the extractor can read gives an error code. */
    public static long createHandle(String path, int threadCount) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            return UNAVAILABLE;
        }
        if (extractor.getTrackCount() == 0) {
            extractor.release();
            return UNAVAILABLE;
        }
        synchronized (OPENED) {
            long handle = ++lastHandle;
            OPENED.put(handle, extractor);
            return handle;
        }
    }

    /** The first track holding the key, or null. */
    private static MediaFormat formatWith(long handle, String key) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return null;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(key)) {
                return format;
            }
        }
        return null;
    }

    public static int getLogicError(long code) {
        return code < 0 ? (int) -code : 0;
    }

    public static int getFFmpegError(long code) {
        return 0;
    }

    public static void setOutputSize(long handle, int width, int height) {
    }

    public static long seek(long handle, long position) {
        return UNAVAILABLE;
    }

    public static long getNextFrame(long handle, FrameInfo frameInfo) {
        return UNAVAILABLE;
    }

    /** trackIndexes[0] is the track count, the indexes follow (as many as fit). */
    public static long getTracks(long handle, int[] trackIndexes, int count) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return UNAVAILABLE;
        }
        trackIndexes[0] = extractor.getTrackCount();
        for (int i = 0; i < extractor.getTrackCount() && i + 1 < count; i++) {
            trackIndexes[i + 1] = i;
        }
        return 0;
    }

    public static long getTrackInfo(long handle, int trackIndex, TrackInfo trackInfo) {
        return UNAVAILABLE;
    }

    /** The longest track's duration in microseconds. */
    public static long getDuration(long handle) {
        MediaExtractor extractor = OPENED.get(handle);
        long duration = 0L;
        for (int i = 0; extractor != null && i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
            }
        }
        return duration;
    }

    public static int getRotation(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_ROTATION);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_ROTATION);
    }

    public static int getOriginalWidth(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_WIDTH);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public static int getOriginalHeight(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_HEIGHT);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    public static long getNextPacket(long handle, PacketInfo packet) {
        return UNAVAILABLE;
    }

    public static long sendPacket(long handle, int trackIndex, PacketInfo packet) {
        return UNAVAILABLE;
    }

    public static long recieveFrame(long handle, int trackIndex, FrameInfo frame) {
        return UNAVAILABLE;
    }

    public static void destroyPacket(long handle, PacketInfo packet) {
    }
}
