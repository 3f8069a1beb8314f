/*
 * In-memory recorder that tracks only a recording flag and a state code. Start, stop and cancel
 * are guarded by a start token, so repeated calls are ignored.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.util.Log;

public class SimpleRecorder extends BaseEffect implements Recorder {
    private boolean recording = false;
    private int state = 0;
    /**
     * -1 means no recording is outstanding. start stores the value returned by beginRecording,
     * which is 0.
     */
    private long startToken = -1;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called directly, this skips the token guard. A second call only logs an error and then
     * resets state to 0 anyway.
     */
    public long beginRecording() {
        if (recording) {
            Log.e("BaseRecorder", "recorder has been started");
        }
        recording = true;
        state = 0;
        return 0;
    }

    public void endRecording(long token) {
        if (!recording) {
            Log.e("BaseRecorder", "recorder has not been started");
        }
        recording = false;
        state = 2;
    }

    public void cancelRecording(long token) {
        if (!recording) {
            Log.e("BaseRecorder", "recorder has not been started");
        }
        recording = false;
        state = 1;
    }

    @Override
    public void start() {
        if (startToken >= 0) {
            return;
        }
        startToken = beginRecording();
    }

    @Override
    public void stop() {
        if (startToken < 0) {
            return;
        }
        endRecording(startToken);
        startToken = -1;
    }

    /**
     * Example: start gives token 0 and state 0. cancel then sets state 1 and token -1. A later
     * stop returns early, so state stays 1.
     */
    @Override
    public void cancel() {
        if (startToken < 0) {
            return;
        }
        cancelRecording(startToken);
        startToken = -1;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Clears only the state code; the recording flag and the start token are left unchanged.
     */
    @Override
    public void reset() {
        state = 0;
    }
}
