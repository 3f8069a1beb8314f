package com.lemon.faceu.effect.panel.item;

import com.lm.components.thread.event.EventBus;

public final class EventBusItemInjector {
    public static void injectEventBus(EffectRefreshItem instance, EventBus eventBus) {
        instance.setEventBus(eventBus);
    }
}
