package com.lemon.faceu.effect.panel.item;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

public final class ViewItemInjector {
    public static void injectUiContext(EffectBarItem instance, Context context) {
        instance.setContext(context);
    }

    public static void injectEventBus(EffectBarItem instance, EventBus eventBus) {
        instance.setEventBus(eventBus);
    }
}
