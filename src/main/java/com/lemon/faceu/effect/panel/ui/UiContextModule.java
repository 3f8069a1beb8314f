/*
 * Dagger module that provides the BaseEffectView's UI Context; a null context throws a
 * NullPointerException when it is provided.
 */
package com.lemon.faceu.effect.panel.ui;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class UiContextModule {
  @Provides
  public static Context provideUiContext(BaseEffectView baseEffectView) {
    return Preconditions.checkNotNull(baseEffectView.getUIContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
