package com.lemon.faceu.openglfilter.movie;

/**
 * An audio listener that encodes what it is given and must be destroyed when the source stops.
 */
public abstract class BaseAudioRecorder implements AudioDataListener {
    public abstract void destroy();
}
