package com.lemon.faceu.openglfilter.movie;

/**
 * Recorder driven by start and stop that reports its result through Listener.
 */
public interface MovieRecorder {

    public interface Listener {
        void onFinished(String resultPath);

        void onFailed();
    }

    public void setListener(Listener listener);

    public void start();

    public void stop();
}
