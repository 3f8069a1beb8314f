package com.lemon.faceu.sdk.audio;

/**
 * A focus-aware player for video sound: losing audio focus asks the owner to pause
 * (onStateChanged(true)); start and release are reported.
 */
public class MediaPlayerWrapper extends AudioFocusPlayer {

    public interface PlayerCallback {
        void onStateChanged(boolean pause);

        void onStarted();

        void onReleased();
    }

    private final PlayerCallback mCallback;

    public MediaPlayerWrapper(final PlayerCallback callback) {
        super(new FocusListener() {
            @Override
            public void onFocusGained() {
                callback.onStateChanged(false);
            }

            @Override
            public void onFocusAbandoned() {
            }

            @Override
            public void onFocusLost(boolean permanent) {
                callback.onStateChanged(true);
            }
        });
        mCallback = callback;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        mCallback.onStarted();
    }

    @Override
    public void release() {
        super.release();
        mCallback.onReleased();
    }
}
