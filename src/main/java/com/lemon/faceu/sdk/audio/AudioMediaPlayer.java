package com.lemon.faceu.sdk.audio;

/**
 * The focus-aware player under its plain media-player name; the listener may be null.
 */
public class AudioMediaPlayer extends AudioFocusPlayer {

    public AudioMediaPlayer(FocusListener listener) {
        super(listener);
    }
}
