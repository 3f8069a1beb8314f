/*
 * Stands between callers and EffectManagerLayout and keeps three flags: whether the panel was
 * opened, should be visible and should be expanded. show runs once and initialises the layout. A
 * showPanel call made before it is only recorded, then replayed by show; otherwise show leaves the
 * layout INVISIBLE. showPanel and the non-animated hidePanel post EffectPanelStatusEvent through
 * EventPoster, and most other methods forward straight to the layout.
 */
package com.lemon.faceu.effect;

import android.view.View;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.effect.panel.ui.EffectView;
import com.lemon.faceu.effect.panel.ui.PanelConstants;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;

public class EffectManagerWrapper {
    private boolean opened = false;
    private boolean ignoreTouch;
    private boolean expanded;
    private boolean visible;
    private EffectManagerLayout layout;

    public EffectManagerWrapper(EffectManagerLayout layout) {
        this.visible = false;
        this.expanded = false;
        this.ignoreTouch = false;
        this.layout = layout;
    }

    public void show(boolean panelShown, FaceModelPanel.BizBarCallback callback, FaceModelPanel.TextEditorListener listener) {
        // Only the first call initialises the layout; later calls return here, even with different
        // callbacks.
        if (this.opened) {
            return;
        }

        // Records panelShown in the shared EffectPanelState before the layout is built.
        EffectPanelState.getInstance().setPanelShown(panelShown);

        this.opened = true;
        this.layout.initView(callback, listener);

        if (this.visible) {
            this.showPanel(this.expanded);
        } else {
            // INVISIBLE rather than GONE, so the hidden layout still takes part in layout passes.
            this.layout.setVisibility(View.INVISIBLE);
        }
    }

    public void showPanel(boolean expanded) {
        // Stored before the opened check, so a call made before show is remembered and replayed by
        // show with the same expanded value.
        this.visible = true;
        this.expanded = expanded;

        if (!this.opened) {
            return;
        }

        this.layout.setVisibility(View.VISIBLE);
        // Expanded shows the effect bar; otherwise only the bottom views are shown.
        if (expanded) {
            this.layout.showEffectBar();
        } else {
            this.layout.showBottomViews();
        }

        EffectPanelStatusEvent e = new EffectPanelStatusEvent();
        e.isShow = true;
        EventPoster.post(e);
        // If the layout has no effect view yet, no tab is selected.
        EffectView effectView = layout.getEffectView();
        if (effectView != null) {
            long id = effectView.getSelectedStickerTabId();
            // In dev mode the tab id from PanelConstants.stepSize is used once, and dev mode is
            // switched off so later calls go back to the selected sticker tab.
            if (AppSettings.getInstance().isDevMode()) {
                id = PanelConstants.stepSize;
                AppSettings.getInstance().setDevMode(false);
            }
            effectView.selectTabWithLock(id, true);
        }
        this.layout.clearBizBar();
        if (PanelConstants.debugEnabled) {
            return;
        }
    }

    public void hidePanel(boolean animated) {
        // Cleared even when the panel was never opened, so a later show leaves the layout
        // INVISIBLE.
        this.visible = false;
        this.layout.resetAutoApplyEffect();
        // The animated path posts no status event here; only the immediate path hides with GONE
        // and posts isShow false.
        if (animated) {
            this.layout.hideEffectBarAnimated();
        } else {
            this.layout.setVisibility(View.GONE);

            EffectPanelStatusEvent e = new EffectPanelStatusEvent();
            e.isShow = false;
            EventPoster.post(e);
        }
    }

    public boolean isPanelVisible() {
        return this.visible;
    }

    /**
     * Like the forwarding methods below it, this does not check opened, so the call reaches the
     * layout even before show has run.
     */
    public void setCameraRatio(int ratio) {
        this.layout.setCameraRatio(ratio);
    }

    public void pauseBizBar() {
        this.layout.pauseBizBar();
    }

    public void setSupFaceModelFilter(FaceModelFilter filter) {
        this.layout.setSupFaceModelFilter(filter);
    }

    public void showMusicTips(boolean show, String musicName) {
        this.layout.showMusicTips(show, musicName);
    }

    public void setTargetBarHeight(int barHeight) {
        this.layout.setTargetBarHeight(barHeight);
    }

    public void selectEffectInGroup(long effectId, long groupId) {
        this.layout.selectEffectWithGroup(effectId, groupId);
    }

    public void selectTab(long index) {
        this.layout.selectTab(index);
    }

    public void selectEffect(long effectId) {
        this.layout.selectEffectId(effectId);
    }

    public long getSelectedGroupId() {
        return this.layout.getSelectGroupId();
    }

    public void showEffectGuideTips() {
        this.layout.showEffectGuideTips();
    }

    public void enableEmptyFooter() {
        this.layout.enableEmptyFooter();
    }

    public void disableEmptyFooter() {
        this.layout.disableEmptyFooter();
    }

    public void updateItemState(Long effectId, int index) {
        this.layout.selectEffectAt(effectId, index);
    }

    public void refreshStickers() {
        this.layout.reloadEffects();
    }

    public void notifyEffectChanged(long effectId) {
        this.layout.selectGroup(effectId);
    }

    public void collapse() {
        this.layout.resumeBizBar();
    }

    public int getFilterPercent(long effectId, boolean isNewTech) {
        return this.layout.getFilterPercent(effectId, isNewTech);
    }

    public int getMakeupPercent(long effectId, boolean isNewTech) {
        return this.layout.getMakeupPercent(effectId, isNewTech);
    }

    public void setLevelListener(EffectStateListener listener) {
        this.layout.setLevelListener(listener);
    }

    public void showEffectDetail(EffectInfo effect) {
        this.layout.applyEffectInfo(effect);
    }

    public void closeDetail() {
        this.layout.resetAdjustConfig();
    }

    public void removeEffect(long effectId) {
        this.layout.setBizBarEffect(effectId);
    }

    public boolean isOpened() {
        return this.opened;
    }

    /**
     * ignoreTouch is only stored and returned; the wrapper itself never reads it.
     */
    public boolean isIgnoreTouch() {
        return this.ignoreTouch;
    }

    public void setIgnoreTouch(boolean ignore) {
        this.ignoreTouch = ignore;
    }

    public int getBarHeight() {
        return this.layout.getBarHeight();
    }

    public int getReshapePercent(String reshapeKey, boolean isHighFunction) {
        return this.layout.getReshapePercent(reshapeKey, isHighFunction);
    }
}
