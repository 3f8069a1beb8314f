/* Stand-in for the TT player SDK's TTSHCallback (com.ss.ttm.player; see MediaPlayer): hands a
 * surface holder's events to the player client. */
package com.ss.ttm.player;

import android.view.SurfaceHolder;

public class TTSHCallback implements SurfaceHolder.Callback {

    private final ITTSHCListener listener;

    public TTSHCallback(ITTSHCListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        listener.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        listener.onSurfaceChanged(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        listener.onSurfaceDestroyed(holder);
    }
}
