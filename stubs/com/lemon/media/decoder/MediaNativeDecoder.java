/* Stand-in for the JNI wrapper of the native (ffmpeg) media decoder, com.lemon.media.decoder.MediaNativeDecoder.
 * The native library is not there, so no file opens: results are error codes (negative; their
 * logic error is the positive value, the ffmpeg error 0), handles are never valid. */
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;

public class MediaNativeDecoder {
    /** Logic error of a call whose library is missing. */
    private static final long UNAVAILABLE = -1L;

    public static long createHandle(String path, int threadCount) {
        return UNAVAILABLE;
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

    public static long getTracks(long handle, int[] trackIndexes, int count) {
        return UNAVAILABLE;
    }

    public static long getTrackInfo(long handle, int trackIndex, TrackInfo trackInfo) {
        return UNAVAILABLE;
    }

    public static long getDuration(long handle) {
        return 0L;
    }

    public static int getRotation(long handle) {
        return 0;
    }

    public static int getOriginalWidth(long handle) {
        return 0;
    }

    public static int getOriginalHeight(long handle) {
        return 0;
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
