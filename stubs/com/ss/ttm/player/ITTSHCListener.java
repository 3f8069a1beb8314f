/* Stand-in for the TT player SDK's surface-holder callback (com.ss.ttm.player; see MediaPlayer). */
package com.ss.ttm.player;

import android.view.SurfaceHolder;

public interface ITTSHCListener {

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceChanged(SurfaceHolder holder);

    void onSurfaceDestroyed(SurfaceHolder holder);
}
