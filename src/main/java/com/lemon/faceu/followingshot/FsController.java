/*
 * Player control surface with a source, listener and callback, the calls prepare, play, pause,
 * resume, stop, reset and release, mute, loop and full-screen toggles, and attachment to a parent
 * view. Every method body is empty, and isReady and isPaused return false, so the class keeps no
 * state and no call order matters.
 */
package com.lemon.faceu.followingshot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

public class FsController {

    public FsController(Context context) {

    }


    public void setSource(@NonNull FsSource source) {

    }

    public void setListener(PlayerListener playerListener) {

    }

    public void setCallback(PlayerCallback callback) {

    }

    public void prepare() {

    }

    public void release() {

    }

    public boolean isReady() {
        return false;
    }

    public void stop() {

    }

    public void reset() {

    }

    public void play() {

    }

    public boolean isPaused() {
        return false;
    }

    public void pause() {

    }

    public void resume() {

    }

    public void clear() {

    }

    public void setMuted(boolean muted) {

    }

    public void setLooping(boolean looping) {

    }

    public void setFullScreen(boolean fullScreen) {

    }


    public void attachTo(ViewGroup parent) {

    }


    public interface PlayerListener {
    }

    public interface PlayerCallback {

    }
}
