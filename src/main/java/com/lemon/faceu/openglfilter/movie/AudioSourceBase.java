package com.lemon.faceu.openglfilter.movie;

/**
 * Every method is a no-op; AudioFetcher overrides them for real capture.
 */
public class AudioSourceBase {

    public AudioSourceBase(){
    }

    public void addListener(AudioDataListener listener) {
        //do nothing
    }

    public void removeListener(AudioDataListener listener) {
        //do nothing
    }

    public void start() {
        //do nothing
    }

    public void release() {
        //do nothing
    }

    public void requestStop2 () {
        //do nothing
    }

}
