/*
 * Static helpers that each hand one panel collaborator to a BaseEffectItem through its matching
 * setter. The class holds no state and does nothing else.
 */
package com.lemon.faceu.effect.panel.item;

import com.lemon.faceu.effect.panel.callback.EffectPanelListener;
import com.lemon.faceu.effect.panel.callback.EffectView2;
import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader;
import com.lemon.faceu.effect.panel.data.EffectInfoManager;
import com.lemon.faceu.effect.panel.data.SelectionTracker;

/**
 * Item未Bind各个接口提供一个辅助类
 *
 */
public final class EffectItemBinder {

    public static void bindDownloader(BaseEffectItem item, EffectDownloader downloader) {
        item.setEffectDownloader(downloader);
    }

    public static void bindEffectData(BaseEffectItem item, EffectInfoManager manager) {
        item.setEffectInfoManager(manager);
    }

    public static void bindPanelEvent(BaseEffectItem item, EffectPanelListener listener) {
        item.setEffectApplyHelper(listener);
    }

    public static void bindPanelStatus(BaseEffectItem item, EffectView2 effectView2) {
        item.setEffectView(effectView2);
    }

    /**
     * The tracker goes to setCyclicEffectCountHelper, and bindPanelEvent passes its listener to
     * setEffectApplyHelper, so setter names differ from the bind names.
     */
    public static void bindSelectionTracker(BaseEffectItem item, SelectionTracker tracker) {
        item.setCyclicEffectCountHelper(tracker);
    }

    public static void bindEventBus(BaseEffectItem item, org.greenrobot.eventbus.EventBus eventBus) {
        item.setEventBus(eventBus);
    }
}
