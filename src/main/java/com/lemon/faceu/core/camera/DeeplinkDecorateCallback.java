/*
 * Per-frame hook that forwards each frame's timestamp to a LocationStickerHelper. attach creates
 * the helper, onFrame calls startLocation on it, and refresh drops it so a later attach builds a
 * fresh one. Frames that arrive before attach or after refresh are ignored.
 */
package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.content.Context;

import com.lemon.faceu.core.deeplink.LocationStickerHelper;
import com.lemon.faceu.decorate.listener.DecorateListener;
import com.lemon.faceu.decorate.listener.DecorateTarget;

public class DeeplinkDecorateCallback implements DecorateListener {
    private LocationStickerHelper deeplinkHandler;

    @Override
    public void attach(Context context, Activity hostActivity) {
        // A second attach keeps the existing helper, along with its original context and activity.
        if (deeplinkHandler == null){
            deeplinkHandler = new LocationStickerHelper(context, hostActivity);
        }
    }

    @Override
    public void onFrame(long frameTime, DecorateTarget target) {
        if (deeplinkHandler != null){
            deeplinkHandler.startLocation(frameTime, new LocationStickerHelper.PreRequestCallback() {
                @Override
                public void onBeforeRequest() {
                }
            });
        }
    }

    @Override
    public void refresh() {
        deeplinkHandler = null;
    }
}
