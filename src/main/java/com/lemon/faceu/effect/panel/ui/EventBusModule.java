package com.lemon.faceu.effect.panel.ui;

import org.greenrobot.eventbus.EventBus;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Preconditions;

@Module
public final class EventBusModule {
    /**
     * Throws NullPointerException with this message on a null bus.
     */
    @Provides
    public static EventBus provideEventBus(BaseEffectView baseEffectView) {
        return Preconditions.checkNotNull(baseEffectView.getEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
