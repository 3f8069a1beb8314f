/*
 * Keeps a current effect id and a count of repeated selections of it. Registered listeners are
 * notified when a different id is selected or a selection is forced.
 */
package com.lemon.faceu.effect.panel.data;

import com.lemon.faceu.common.util.CaptureSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择追踪器
 *
 */

public class SelectionTracker {

    public interface SelectionListener {
        void onEffectChanged(long newEffectId);
    }

    private long currentEffectId;
    private int repeatCount;

    private List<SelectionListener> listeners;

    public SelectionTracker() {

        // The starting id comes from CaptureSettings.getTimeA().
        currentEffectId = CaptureSettings.getTimeA();
        listeners = new ArrayList<>();
    }

    public long getCurrentEffectId() {
        return currentEffectId;
    }

    public void setCurrentEffectId(long effectId) {
        currentEffectId = effectId;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * Resets the count and notifies every listener even for the current id. currentEffectId itself
     * is not changed.
     */
    public void forceSelect(long effectId) {
        repeatCount = 0;
        for (SelectionListener listener : listeners) {
            listener.onEffectChanged(effectId);
        }
    }

    /**
     * Compares against currentEffectId but never assigns it; only setCurrentEffectId does.
     * Example: with current 5, selectEffect(5) twice gives repeatCount 2, then selectEffect(7)
     * resets it to 0 and notifies, with current still 5.
     */
    public void selectEffect(long newEffectId) {
        if (newEffectId != currentEffectId) {
            // 选择特效变化
            repeatCount = 0;

            // 通知监听者选择变化
            for (SelectionListener listener : listeners) {
                listener.onEffectChanged(newEffectId);
            }

        } else {
            repeatCount += 1;
        }
    }

    /**
     * Rejects null and duplicates, and the return value says whether the list changed.
     */
    public boolean addListener(SelectionListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return false;
        }

        listeners.add(listener);
        return true;
    }

    public boolean removeListener(SelectionListener listener) {
        if (listener == null || !listeners.contains(listener)) {
            return false;
        }

        listeners.remove(listener);
        return true;
    }
}
