/*
 * Dagger module that supplies the SelectionTracker held by the BaseEffectView; if the view returns
 * null, checkNotNull throws a NullPointerException with the given message.
 */
package com.lemon.faceu.effect.panel.ui;

import com.lemon.faceu.effect.panel.data.SelectionTracker;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class CyclicEffectCountModule {
    @Provides
    public static SelectionTracker provideCyclicEffectCountHelper(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getCyclicEffectCountHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
