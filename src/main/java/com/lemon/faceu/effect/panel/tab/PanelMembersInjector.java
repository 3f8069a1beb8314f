/*
 * Static helpers that each pass one dependency to a BaseEffectTab through the matching setter: the
 * info manager, apply helper, list filter, event bus or effect view. Each method only forwards its
 * argument, so the tab keeps whatever it is given, null included. Nothing here enforces an order
 * between the calls.
 */
package com.lemon.faceu.effect.panel.tab;

import com.lemon.faceu.effect.panel.callback.EffectListFilter;
import com.lemon.faceu.effect.panel.callback.EffectPanelListener;
import com.lemon.faceu.effect.panel.callback.EffectView2;
import com.lemon.faceu.effect.panel.data.EffectInfoManager;

import org.greenrobot.eventbus.EventBus;

public final class PanelMembersInjector {
  public static void injectInfoManager(BaseEffectTab baseEffectTab,
      EffectInfoManager infoManager) {
    baseEffectTab.setEffectInfoManager(infoManager);
  }

  public static void injectApplyHelper(BaseEffectTab baseEffectTab,
      EffectPanelListener applyHelper) {
    baseEffectTab.setEffectApplyHelper(applyHelper);
  }

  public static void injectListener(BaseEffectTab baseEffectTab, EffectListFilter listener) {
    baseEffectTab.setEffectListener(listener);
  }

  public static void injectEventBus(BaseEffectTab baseEffectTab, EventBus eventBus) {
    baseEffectTab.setEventBus(eventBus);
  }

  public static void injectEffectView(BaseEffectTab baseEffectTab, EffectView2 effectView) {
    baseEffectTab.setEffectView(effectView);
  }
}
