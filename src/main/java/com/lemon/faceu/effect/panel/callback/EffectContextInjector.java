package com.lemon.faceu.effect.panel.callback;

import com.lemon.faceu.effect.panel.item.BaseEffectItem;
import com.lemon.faceu.effect.panel.item.EffectBarItem;
import com.lemon.faceu.effect.panel.item.EffectManagerEntryItem;
import com.lemon.faceu.effect.panel.item.EffectRefreshItem;
import com.lemon.faceu.effect.panel.tab.BaseEffectTab;

/**
 * Fills the fields of the panel's tabs and items from an EffectContext.
 */
public interface EffectContextInjector {
    void inject(EffectManagerEntryItem instance);

    void inject(EffectRefreshItem instance);

    void inject(BaseEffectTab instance);

    void inject(BaseEffectItem instance);

    void inject(EffectBarItem instance);
}
