/*
 * Reads single decoded frames and stream properties from a video file through a native decoder
 * handle made in the constructor. getFrame sets the output size, finds and caches the first video
 * track, seeks, and pulls frames until one comes from that track. It then converts that frame from
 * YUV420P to an RGBA byte array. Any non-zero native status code becomes an
 * FFmpegFrameLoadException. Width, height, duration and rotation are read lazily, with -1 as the
 * not-yet-read value, and are cached in volatile fields.
 */
package com.lemon.faceu.common.ffmpeg;

import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;
import com.lemon.media.widget.YUVNativeUtils;
import com.lm.components.utils.DeviceUtils;

import java.util.Arrays;

public class VideoFrameReader {
    private String path;
    private long mHandle;
    /**
     * -1 until getFrame finds a video track; after that the index is reused on every later call.
     */
    private int videoTrack = -1;
    private volatile int originalWidth;
    private volatile int originalHeight;
    private volatile long mDuration;
    private volatile long rotation;
    private int outWidth;
    private int outHeight;

    public VideoFrameReader(String path) {
        this.path = path;
        this.originalWidth = -1;
        this.originalHeight = -1;
        this.mDuration = -1;
        this.rotation = -1;
        // The native handle gets half the CPU core count, which integer division makes 0 on a
        // single-core device.
        this.mHandle = MediaNativeDecoder.createHandle(this.path, DeviceUtils.getCpuCoreCount() / 2);
    }

    /**
     * Decodes the first video frame after the given position and returns it as RGBA bytes.
     */
    public synchronized byte[] getFrame(int startTime, int width, int height) throws FrameLoadException {
        // Calls the native resize only when the requested size differs from the last one. The
        // first call always does so, because the cached size starts at 0x0.
        if (width != outWidth || height != outHeight) {
            MediaNativeDecoder.setOutputSize(mHandle, width, height);
            outWidth = width;
            outHeight = height;
        }

        // Takes the first track whose info reports a video type; a failed info query throws rather
        // than moving on to the next track.
        if (videoTrack == -1) {
            int[] tracks = getTrackIndexes();
            for (int trackIndex : tracks) {
                if (hasVideoTrack(trackIndex)) {
                    videoTrack = trackIndex;
                    break;
                }
            }
        }
        if (videoTrack == -1) {
            throw new FFmpegFrameLoadException(3, "没有视频轨道！");
        }
        // Each call seeks again, so the frames read do not depend on where an earlier call
        // stopped.
        long code = MediaNativeDecoder.seek(mHandle, startTime);
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "cannot seek to pos:" + startTime);
        }
        FrameInfo frameInfo = new FrameInfo();
        // Skips frames from other tracks. A non-zero code, such as at end of stream, stops the
        // loop and is thrown below.
        while ((code = MediaNativeDecoder.getNextFrame(mHandle, frameInfo)) == 0) {
            if (frameInfo.trackIndex == videoTrack) {
                break;
            }
        }
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "解码失败！");
        } else {
            // The buffer uses the decoded frame's own size, at 4 bytes per pixel: 320x240 gives
            // 307200 bytes.
            byte[] bytes = new byte[frameInfo.width * frameInfo.height * 4];
            YUVNativeUtils.YUV420PtoRGBA(frameInfo.data, frameInfo.width, frameInfo.height, bytes, frameInfo.width);
            return bytes;
        }
    }

    // The first element of the native result holds the track count; the indexes follow.
    private int[] getTrackIndexes() {
        // Eleven slots hold the count and up to 10 indexes.
        int[] trackIndexes = new int[11];
        long code = MediaNativeDecoder.getTracks(mHandle, trackIndexes, 11);
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "failed to get track indexs");
        } else {
            int trackCount = trackIndexes[0];
            if (trackCount == 0) {
                throw new FFmpegFrameLoadException(3, "no tracks!!");
            } else {
                // With more than 10 tracks, queries again into an array of count + 1. For example,
                // 12 tracks give 13 slots, and elements 1 to 12 are returned.
                if (trackCount > 10) {
                    trackCount++;
                    trackIndexes = new int[trackCount];
                    code = MediaNativeDecoder.getTracks(mHandle, trackIndexes, trackCount);
                    if (code != 0) {
                        throw new FFmpegFrameLoadException(code, "failed to get track indexs");
                    }
                    trackCount = trackIndexes[0];
                    if (trackCount == 0) {
                        throw new FFmpegFrameLoadException(3, "no tracks!!");
                    }
                }
                return Arrays.copyOfRange(trackIndexes, 1, trackCount + 1);
            }
        }
    }

    private boolean hasVideoTrack(int trackIndex) {
        TrackInfo trackInfo = new TrackInfo();
        long code = MediaNativeDecoder.getTrackInfo(mHandle, trackIndex, trackInfo);
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "failed to get track info for index:" + trackIndex);
        }
        return trackInfo.isVideoType;
    }

    public long getDuration() throws FrameLoadException {
        // Checks, locks, then checks again, so the native duration is fetched once; if the native
        // call itself returns -1, later calls query it again.
        if (mDuration == -1) {
            synchronized (this) {
                if (mDuration == -1) {
                    mDuration = MediaNativeDecoder.getDuration(mHandle);
                }
            }
        }
        return mDuration;
    }

    public long getRotation() throws FrameLoadException {
        if (rotation == -1) {
            synchronized (this) {
                if (rotation == -1) {
                    rotation = MediaNativeDecoder.getRotation(mHandle);
                }
            }
        }
        return rotation;
    }

    public int getOriginalWidth() throws FrameLoadException {
        if (originalWidth == -1) {
            synchronized (this) {
                if (originalWidth == -1) {
                    originalWidth = MediaNativeDecoder.getOriginalWidth(mHandle);
                }
            }
        }
        return originalWidth;
    }

    public int getOriginalHeight() throws FrameLoadException {
        if (originalHeight == -1) {
            synchronized (this) {
                // The height is cached once the native call returns anything other than -1.
                originalHeight = MediaNativeDecoder.getOriginalHeight(mHandle);
            }
        }
        return originalHeight;
    }
}
