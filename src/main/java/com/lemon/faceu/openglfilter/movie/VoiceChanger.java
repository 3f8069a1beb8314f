package com.lemon.faceu.openglfilter.movie;

/**
 * Feeds voice-changed microphone audio to the sinks attached to it while they are attached.
 */
public interface VoiceChanger {
    void attach(AudioDataListener sink);

    void detach(AudioDataListener sink);
}
