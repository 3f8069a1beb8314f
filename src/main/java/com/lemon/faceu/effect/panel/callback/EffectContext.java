package com.lemon.faceu.effect.panel.callback;

import android.content.Context;

import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;
import com.lemon.faceu.effect.panel.data.EffectInfoManager;
import com.lemon.faceu.effect.panel.data.SelectionTracker;
import org.greenrobot.eventbus.EventBus;

/**
 * What the sticker panel hands to its tabs and items.
 */
public interface EffectContext {
    EffectInfoManager getEffectInfoManager();

    EffectDownloader getEffectDownloader();

    Context getUIContext();

    EffectListFilter getItemHooker();

    EffectView2 getEffectView();

    EffectPanelListener getEffectApplyHelper();

    SelectionTracker getCyclicEffectCountHelper();

    EventBus getEventBus();
}
