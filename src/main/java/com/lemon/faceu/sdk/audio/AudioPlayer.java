package com.lemon.faceu.sdk.audio;

import android.media.MediaPlayer;

/**
 * A focus-aware player that reports start, completion and interruption (outer is true when focus
 * is lost for good) to one listener.
 */
public class AudioPlayer extends AudioFocusPlayer {

    public interface PlayerListener {
        void onStart();

        void onComplete();

        void onInterrupt(boolean outer);
    }

    private final PlayerListener mListener;

    public AudioPlayer(final PlayerListener listener) {
        super(new FocusListener() {
            @Override
            public void onFocusGained() {
            }

            @Override
            public void onFocusAbandoned() {
            }

            @Override
            public void onFocusLost(boolean permanent) {
                listener.onInterrupt(permanent);
            }
        });
        mListener = listener;
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mListener.onComplete();
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        mListener.onStart();
    }
}
