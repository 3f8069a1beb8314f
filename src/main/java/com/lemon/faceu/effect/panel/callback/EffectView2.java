package com.lemon.faceu.effect.panel.callback;

import com.lemon.faceu.effect.panel.tab.EffectTab;

/**
 * The sticker panel as its tabs and items see it.
 */
public interface EffectView2 {
    int getScene();

    void setAutoApplyEffectId(long effectId);

    int indexOfGroupEffect(EffectTab bag, long effectId);

    int indexOfTab(EffectTab bag);
}
