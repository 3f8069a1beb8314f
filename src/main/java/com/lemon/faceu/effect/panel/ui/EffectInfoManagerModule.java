/*
 * Dagger module that provides the BaseEffectView's EffectInfoManager; a null from the view throws
 * a NullPointerException when it is provided.
 */
package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.data.EffectInfoManager;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class EffectInfoManagerModule {
    @Provides
    public static EffectInfoManager provideEffectInfoManager(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEffectInfoManager(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
