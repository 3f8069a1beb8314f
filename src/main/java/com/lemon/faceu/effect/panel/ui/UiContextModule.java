package com.lemon.faceu.effect.panel.ui;

import android.content.Context;

import dagger.internal.Preconditions;

public final class UiContextModule {
  /**
   * Throws NullPointerException with this message on a null context.
   */
  public static Context provideUiContext(BaseEffectView baseEffectView) {
    return Preconditions.checkNotNull(baseEffectView.getUIContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
