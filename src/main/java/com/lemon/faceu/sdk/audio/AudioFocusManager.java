/*
 * Keeps one shared record of whether the app holds music-stream audio focus and passes every
 * change on to registered listeners. requestFocus asks AudioManager for AUDIOFOCUS_GAIN only when
 * the recorded state differs, while the system focus callback overwrites the state with whatever
 * code it reports; both paths end in notifyListeners. The singleton is built lazily through
 * InstanceHolder, and its constructor reads AppContext2, so AppContext2.initialize must run before
 * getInstance is first called.
 */
package com.lemon.faceu.sdk.audio;

import android.content.Context;
import android.media.AudioManager;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.HashSet;
import java.util.Set;

public class AudioFocusManager {

    /**
     * Guarded by this object's monitor; notifyListeners works on a copy, so a listener can add or
     * remove itself during a callback.
     */
    Set<AudioFocusListener> listeners = new HashSet<>();
    /**
     * Starts as a transient loss, so the first requestFocus always goes to the system.
     */
    int mState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;

    AudioManager mAudioManager;

    public static AudioFocusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss abandons the request; after a transient loss the system can
            // return focus through this same callback.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Logger2.d("AudioFocusRequest", "audio focus loss");
                mAudioManager.abandonAudioFocus(this);
            }
            // Stores the raw code, so isFocused is true only when it is exactly AUDIOFOCUS_GAIN.
            mState = focusChange;
            notifyListeners();
        }
    };

    public AudioFocusManager() {
        Context context = AppContext2.getInstance().getContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addListener(AudioFocusListener listener) {
        synchronized (AudioFocusManager.this) {
            listeners.add(listener);
        }
    }

    public void removeListener(AudioFocusListener listener) {
        synchronized (AudioFocusManager.this) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are notified even when focus was already held or the request was refused; if it
     * was refused, they receive the unchanged previous state.
     */
    public synchronized void requestFocus() {
        if (mState != AudioManager.AUDIOFOCUS_GAIN) {
            if (mAudioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mState = AudioManager.AUDIOFOCUS_GAIN;
            }
        }
        notifyListeners();
    }

    public boolean isFocused() {
        return mState == AudioManager.AUDIOFOCUS_GAIN;
    }

    /**
     * Listeners run outside the lock, on the calling thread.
     */
    void notifyListeners() {
        Set<AudioFocusListener> set;
        synchronized (AudioFocusManager.this) {
            set = new HashSet<>(listeners);
        }
        for (AudioFocusListener listener : set) {
            Logger2.d("AudioFocusRequest", "[" + listener + "] fire focus change state: " + mState);
            listener.onFocusChanged(mState);
        }
    }

    static class InstanceHolder {
        private static final AudioFocusManager INSTANCE = new AudioFocusManager();
    }

    public interface AudioFocusListener {
        void onFocusChanged(int state);
    }
}
