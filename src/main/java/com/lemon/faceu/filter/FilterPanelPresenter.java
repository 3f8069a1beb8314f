/*
 * Connects a FilterPanel view to visibility requests, camera-ratio changes and filter data
 * loading. show runs once: it initialises the panel, applies any visibility asked for earlier, and
 * creates the data listener. registerListener attaches that listener to FilterDataManager, so show
 * must come first. When data arrives, the content is set up on the main thread, and an
 * ApplyFilterEvent held back because the content was not yet ready is posted then.
 */
package com.lemon.faceu.filter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lemon.faceu.common.events.ApplyFilterEvent;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.view.FilterPanel;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lm.components.thread.event.EventBus;

public class FilterPanelPresenter {
    private FilterPanel panel;
    /**
     * Records the visibility asked for even before initialisation, so that show can apply it
     * later.
     */
    private boolean visible;
    private int cameraRatio;

    private FilterDownloadListener<FilterStruct> dataListener;

    private boolean initialized = false;

    /**
     * Only stored and returned here; callers decide what it means.
     */
    private boolean pendingResume = false;

    private Handler mUiHandler;

    /**
     * Holds at most one event, the latest one set while the content was not ready.
     */
    private ApplyFilterEvent pendingCallback = null;
    private boolean contentReady = false;

    public FilterPanelPresenter(FilterPanel filterPanel) {
        panel = filterPanel;
        // Data callbacks may arrive on any thread, so panel updates are posted to the main looper.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    public void show(final FullScreenFragment fullScreenFragment, boolean enabled) {
        if (initialized) {
            return;
        }
        FilterEventHelper.setEnabled(enabled);
        initialized = true;
        panel.init();
        if (visible) {
            showPanel(true);
        } else {
            panel.setVisibility(View.GONE);
        }
        // Created only here, so registerListener and unregisterListener pass null if show has not
        // run.
        dataListener = new FilterDownloadListener<FilterStruct>() {
            @Override
            public void onDownloaded(FilterStruct filterStruct) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentReady = true;
                        panel.setUpContent(fullScreenFragment);
                        // Reapplies the cached ratio, because content built after setCameraRatio
                        // would not otherwise have it.
                        panel.setCameraRatio(cameraRatio);
                        runPendingCallback();
                    }
                });

            }

            @Override
            public void onProgress(int i) {

            }
        };
        panel.registerListeners();
    }

    /**
     * Before show, this only records the request. The inNextFrame path leaves events and filter
     * restoration to the panel's own showPanel; the immediate path posts a status event so that
     * the layout can adjust, then restores the last filter.
     */
    public void showPanel(boolean inNextFrame) {
        visible = true;
        if (!initialized) {
            return;
        }
        if (inNextFrame) {
            panel.setVisibility(View.VISIBLE);
            panel.showPanel();
        } else {
            panel.setVisibility(View.VISIBLE);
            //发送事件页面重新调整
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = true;
            FilterEventHelper.postEvent(event);
            notifyPanelChange();
        }
    }

    /**
     * Unlike showPanel, this does not check initialized, so it reaches the panel even before show.
     */
    public void hidePanel(boolean inNextFrame) {
        visible = false;
        if (inNextFrame) {
            panel.hidePanel();
        } else {
            panel.setVisibility(View.GONE);
            panel.handleBack(false);
            panel.finishAdjust();
            FilterPanelStatusEvent event = new FilterPanelStatusEvent();
            event.isShow = false;
            FilterEventHelper.postEvent(event);
        }
    }

    public boolean isContentShowing() {
        return panel.isManageShowing();
    }

    public void setLocked(boolean locked) {
        panel.handleBack(locked);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isPanelOpen() {
        return panel.isManageShowing();
    }

    public void setDisplayFlags(boolean makeupFlag, boolean hadMakeupFilter) {
        panel.setMakeupFlag(makeupFlag);
        panel.setHadMakeupFilter(hadMakeupFilter);
    }

    public void resetPanel() {
        panel.ensurePresenter();
    }

    public void refreshPanel() {
        panel.refreshLayout();
    }

    public boolean isPendingResume() {
        return pendingResume;
    }

    public void setPendingResume(boolean pendingResume) {
        this.pendingResume = pendingResume;
    }

    public void notifyPanelChange() {
        panel.restoreLastFilter();
    }

    public void setSelectedId(long id) {
        if (panel != null)
            panel.chooseGroup(id);
    }

    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        panel.setCameraRatio(cameraRatio);
    }

    public FilterLabelInfo getCurrentGroupInfo() {
        return panel.getCurrentGroupInfo();
    }

    public Integer getPosition(boolean needRecord) {
        return panel.getAdjustPercent(needRecord);
    }

    public void release() {
        if (panel != null) {
            panel.unregisterListeners();
        }
    }

    public void registerListener () {
        FilterDataManager.getInstance().addDataListener(dataListener);
    }

    public void unregisterListener () {
        FilterDataManager.getInstance().removeDataListener(dataListener);
    }

    /**
     * Once the content is ready, the event is ignored, so the caller must post it itself.
     */
    public void setPendingCallback(ApplyFilterEvent event) {
        if (!contentReady)
            pendingCallback = event;
    }

    /**
     * Posts the event at most once and clears it, so a second data callback does not apply the
     * filter again.
     */
    public void runPendingCallback() {
        if (pendingCallback != null) {
            EventBus.getInstance().post(pendingCallback);
            pendingCallback = null;
        }
    }
}
