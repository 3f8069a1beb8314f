package com.lemon.faceu.decorate.mediaplayer;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

/**
 * Plays the decoded frames of one track (audio or video) for FuFramePlayer: it says which tracks
 * it takes, is configured with the track, gets each frame with its time, and is reset or stopped.
 */
public interface FrameRender {
    boolean isSupported(TrackInfo info);

    void configure(TrackInfo info);

    void writeFrame(FrameInfo info, long ts);

    void reset();

    void stop();
}
