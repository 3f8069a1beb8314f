/*
 * Recorder host that splits its roles. Lifecycle calls and getView go to an optional renderer,
 * while every recording call is forwarded to the wrapped Recorder.
 */
package com.lemon.faceu.effect.gameeffect.base;

import android.view.View;

public class RecorderEffect extends BaseEffect implements RecorderHost {
    private Recorder recorder;
    private Renderer renderer;

    /**
     * The recorder must be non-null before start, stop, cancel, isRecording, getState or reset is
     * called, since none of them checks it.
     */
    public RecorderEffect(Recorder recorder) {
        setRecorder(recorder);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a renderer, lifecycle calls end after BaseEffect's empty hook. The recorder
        // itself is never started or stopped by onStart or onStop.
        if (null == renderer) {
            return;
        }
        renderer.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null == renderer) {
            return;
        }
        renderer.onStop();
    }

    @Override
    public View getView() {
        if (null == renderer) {
            return null;
        }
        return renderer.getView();
    }

    @Override
    public final void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final Recorder getRecorder() {
        return recorder;
    }

    @Override
    public void start() {
        recorder.start();
    }

    @Override
    public void stop() {
        recorder.stop();
    }

    @Override
    public void cancel() {
        recorder.cancel();
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public int getState() {
        return recorder.getState();
    }

    @Override
    public void reset() {
        recorder.reset();
    }
}
