package com.lemon.faceu.effect.panel.item;

import org.greenrobot.eventbus.EventBus;

public final class EventBusItemInjector {
    public static void injectEventBus(EffectRefreshItem instance, EventBus eventBus) {
        instance.setEventBus(eventBus);
    }
}
