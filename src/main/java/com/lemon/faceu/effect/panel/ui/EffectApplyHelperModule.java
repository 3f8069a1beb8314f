/*
 * Dagger module that exposes the BaseEffectView's apply helper as the EffectPanelListener binding;
 * a null from the view fails with a NullPointerException when it is provided.
 */
package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.callback.EffectPanelListener;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class EffectApplyHelperModule {
    @Provides
    public static EffectPanelListener provideEffectApplyHelper(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEffectApplyHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
