/* Stand-in for the media library's native frame decoder (ffmpeg): decodes through Android's
 * MediaMetadataRetriever. openVideo answers {0 on success, duration ms, frame count (0: unknown),
 * rotation, width, height}; decodeFrame answers the frame's ARGB pixels. */
package com.ss.android.medialib;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class FrameDecoder {

    private static final FrameDecoder INSTANCE = new FrameDecoder();

    private MediaMetadataRetriever retriever;
    private static final long FRAME_MICROS = 1000000 / 30;

    public static FrameDecoder getInstance() {
        return INSTANCE;
    }

    public synchronized int[] openVideo(String path) {
        release();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (rotation == 90 || rotation == 270) {
                int w = width;
                width = height;
                height = w;
            }
            return new int[]{width > 0 && height > 0 ? 0 : -1, duration, 0, rotation, width, height};
        } catch (RuntimeException e) {
            return new int[]{-1, 0, 0, 0, 0, 0};
        }
    }

    /** The ARGB pixels of frame index (at 30 frames a second), or null. */
    public synchronized int[] decodeFrame(int index) {
        if (retriever == null) {
            return null;
        }
        Bitmap frame = retriever.getFrameAtTime(index * FRAME_MICROS, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame == null) {
            return null;
        }
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        frame.recycle();
        return pixels;
    }

    public synchronized void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
            retriever = null;
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
