package com.lemon.faceu.plugin.camera.middleware;

import java.util.List;

/**
 * Hears the engine's applied effects after each apply or unapply.
 */
public interface EffectStatusListener {
    void onStatusChanged(List<EffectStatus> statusList);
}
