package com.lemon.faceu.openglfilter.movie;

/**
 * Hands a recorder's audio sink to whoever feeds it audio: onStart when encoding starts, onStop
 * when it ends.
 */
public interface AudioEncoderListener {
    void onStart(AudioDataListener sink);

    void onStop(AudioDataListener sink);
}
