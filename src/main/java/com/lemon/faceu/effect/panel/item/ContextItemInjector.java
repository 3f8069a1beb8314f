package com.lemon.faceu.effect.panel.item;

import android.content.Context;

public final class ContextItemInjector {
    public static void injectUiContext(EffectManagerEntryItem instance, Context context) {
        instance.setContext(context);
    }
}
