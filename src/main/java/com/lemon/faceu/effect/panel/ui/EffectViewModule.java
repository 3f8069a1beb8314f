package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.callback.EffectView2;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class EffectViewModule {
    /**
     * Throws NullPointerException with this message if the view returns null.
     */
    @Provides
    public static EffectView2 provideEffectView(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEffectView(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
