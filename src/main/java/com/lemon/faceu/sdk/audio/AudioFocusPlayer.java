package com.lemon.faceu.sdk.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * A MediaPlayer that asks for audio focus when it starts and tells its listener when focus is
 * gained, lost (true when the loss is permanent) or given up on release.
 */
public class AudioFocusPlayer extends MediaPlayer implements AudioFocusManager.AudioFocusListener {

    public interface FocusListener {
        void onFocusGained();

        void onFocusAbandoned();

        void onFocusLost(boolean permanent);
    }

    private final FocusListener mFocusListener;

    public AudioFocusPlayer(FocusListener listener) {
        mFocusListener = listener;
    }

    @Override
    public void start() throws IllegalStateException {
        AudioFocusManager.getInstance().addListener(this);
        AudioFocusManager.getInstance().requestFocus();
        super.start();
    }

    @Override
    public void release() {
        AudioFocusManager.getInstance().removeListener(this);
        super.release();
        if (mFocusListener != null) {
            mFocusListener.onFocusAbandoned();
        }
    }

    @Override
    public void onFocusChanged(int state) {
        if (mFocusListener == null) {
            return;
        }
        if (state == AudioManager.AUDIOFOCUS_GAIN) {
            mFocusListener.onFocusGained();
        } else if (state == AudioManager.AUDIOFOCUS_LOSS || state == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mFocusListener.onFocusLost(state == AudioManager.AUDIOFOCUS_LOSS);
        }
    }
}
