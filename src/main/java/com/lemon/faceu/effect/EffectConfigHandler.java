package com.lemon.faceu.effect;

import android.app.Activity;

/**
 * Handles a tap on the sticker panel's operation bar item.
 */
public interface EffectConfigHandler {
    void onOperationClick(Activity activity, String name);
}
