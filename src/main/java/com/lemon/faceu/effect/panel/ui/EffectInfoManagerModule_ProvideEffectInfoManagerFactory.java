package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.data.EffectInfoManager;

public final class EffectInfoManagerModule_ProvideEffectInfoManagerFactory {
    public static EffectInfoManager proxyProvideEffectInfoManager(BaseEffectView baseEffectView) {
        return EffectInfoManagerModule.provideEffectInfoManager(baseEffectView);
    }
}
