package com.lemon.faceu.effect.panel.ui;

import org.greenrobot.eventbus.EventBus;

public final class EventBusModule_ProvideEventBusFactory {
    public static EventBus proxyProvideEventBus(BaseEffectView baseEffectView) {
        return EventBusModule.provideEventBus(baseEffectView);
    }
}
