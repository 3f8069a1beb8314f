package com.lemon.faceu.effect.panel.ui;

import com.lm.components.thread.event.EventBus;

public final class EventBusModule_ProvideEventBusFactory {
    public static EventBus proxyProvideEventBus(BaseEffectView baseEffectView) {
        return EventBusModule.provideEventBus(baseEffectView);
    }
}
