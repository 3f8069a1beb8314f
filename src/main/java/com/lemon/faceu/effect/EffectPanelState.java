/*
 * Process-wide holder for the panelShown flag, which EffectManagerWrapper.show sets, and for one
 * EffectConfigHandler listener. getInstance creates the instance on first use under a class lock.
 */
package com.lemon.faceu.effect;

public class EffectPanelState {
    private boolean panelShown = false;
    private static EffectPanelState instance;
    /**
     * Holds a single listener; setListener replaces any earlier one and accepts null.
     */
    private EffectConfigHandler listener;

    public static EffectPanelState getInstance() {
        if (instance == null) {
            synchronized (EffectPanelState.class) {
                if (instance == null) {
                    instance = new EffectPanelState();
                }
            }
        }
        return instance;
    }

    public void setListener(EffectConfigHandler effectConfigHandler) {
        this.listener = effectConfigHandler;
    }

    public EffectConfigHandler getListener() {
        return this.listener;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void setPanelShown(boolean shown) {
        this.panelShown = shown;
    }
}
