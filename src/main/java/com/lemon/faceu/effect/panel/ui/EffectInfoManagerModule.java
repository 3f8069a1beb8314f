package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.data.EffectInfoManager;

import dagger.internal.Preconditions;

public final class EffectInfoManagerModule {
    /**
     * Throws NullPointerException with this message if the view returns no manager.
     */
    public static EffectInfoManager provideEffectInfoManager(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEffectInfoManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
