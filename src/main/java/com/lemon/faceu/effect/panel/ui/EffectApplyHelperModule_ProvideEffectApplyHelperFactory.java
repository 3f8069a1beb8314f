package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.callback.EffectPanelListener;

public final class EffectApplyHelperModule_ProvideEffectApplyHelperFactory {
    public static EffectPanelListener proxyProvideEffectApplyHelper(BaseEffectView baseEffectView) {
        return EffectApplyHelperModule.provideEffectApplyHelper(baseEffectView);
    }
}
