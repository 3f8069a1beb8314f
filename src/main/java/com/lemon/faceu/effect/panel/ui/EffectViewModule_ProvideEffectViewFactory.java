package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.callback.EffectView2;

public final class EffectViewModule_ProvideEffectViewFactory {
    public static EffectView2 proxyProvideEffectView(BaseEffectView baseEffectView) {
        return EffectViewModule.provideEffectView(baseEffectView);
    }
}
