/*
 * Keeps one process-wide AudioSelectListener in an eagerly created singleton; setting replaces the
 * previous one, and clearing works only when passed the listener currently held.
 */
package com.lemon.faceu.audiochoose;

public class AudioChooseRegistry {
    private static AudioChooseRegistry instance = new AudioChooseRegistry();

    private AudioSelectListener listener;

    public AudioBaseListener getListener(){
        return listener;
    }

    public void setListener(AudioSelectListener listener){
        this.listener = listener;
    }

    public static AudioChooseRegistry getInstance(){
        return instance;
    }

    public void clearListener(AudioSelectListener listener){
        if(listener == this.listener){
            this.listener = null;
        }
    }
}
