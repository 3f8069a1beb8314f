package com.lemon.faceu.openglfilter.movie;

import android.media.MediaFormat;
import android.media.MediaMuxer;

/**
 * An encoded audio track the muxer (GifWriter) drains into its file.
 */
public interface AudioSink {
    /**
     * The track's format once the encoder knows it, else null.
     */
    MediaFormat getMediaFormat(MediaMuxer muxer);

    void drainData(MediaMuxer muxer, int trackIndex, boolean allDrained);

    void release();
}
