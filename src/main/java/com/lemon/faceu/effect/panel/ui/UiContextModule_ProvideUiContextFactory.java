package com.lemon.faceu.effect.panel.ui;

import android.content.Context;

public final class UiContextModule_ProvideUiContextFactory {
    public static Context proxyProvideUiContext(BaseEffectView baseEffectView) {
        return UiContextModule.provideUiContext(baseEffectView);
    }
}
