package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.data.SelectionTracker;

public final class CyclicEffectCountModule_ProvideCyclicEffectCountHelperFactory {
    public static SelectionTracker proxyProvideCyclicEffectCountHelper(BaseEffectView baseEffectView) {
        return CyclicEffectCountModule.provideCyclicEffectCountHelper(baseEffectView);
    }
}
