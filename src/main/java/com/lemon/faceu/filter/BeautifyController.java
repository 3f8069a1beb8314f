/*
 * Controls a beauty panel for the capture screen. It sets the panel up once, picks its starting
 * category, and shows and hides it; most other calls go straight through to the panel. init must
 * run first, because it creates the data listener that addDataListener, removeDataListener and
 * preloadData pass on. Filter data arriving through that listener is posted to the main thread and
 * handed to the panel together with the last camera ratio. Shown state is kept in isPanelShown and
 * mirrored in the static BeautifyPanel.bodyDetected flag.
 */
package com.lemon.faceu.filter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.view.BeautifyPanel;
import com.lemon.faceu.sdk.utils.Logger2;

public class BeautifyController {
    private BeautifyPanel panel;
    /**
     * Set by show and cleared by hide. If show runs before init, init sees true here and shows the
     * panel with animation.
     */
    private boolean isPanelShown = false;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean initialized = false;
    private boolean showOnInit = true;
    private boolean restoreFlag = false;
    /**
     * Static, so every controller in the process shares it: once any instance has picked a default
     * tab, later instances skip that choice.
     */
    private static boolean defaultTabApplied;
    private boolean isCameraMode = false;
    /**
     * Last ratio given to setCameraRatio, applied again right after new content is set up so that
     * content gets the same ratio.
     */
    private int cameraRatio;
    private FilterDownloadListener<FilterStruct> dataListener;

    public BeautifyController(BeautifyPanel panel, boolean isCameraMode) {
        this.panel = panel;
        this.isCameraMode = isCameraMode;
    }

    public void init(boolean beautyDisabled) {
        // Repeated calls stop here, so the panel is set up and the listener is created at most
        // once.
        if (initialized) {
            return;
        }
        FilterEventHelper.setEnabled(beautyDisabled);
        initialized = true;
        panel.init();
        applyDefaultTab();
        if (isPanelShown) {
            panel.setVisibility(View.VISIBLE);
            show(true);
        } else {
            panel.setVisibility(View.GONE);
        }
        // Built only here; until init runs, the listener-related methods below have no listener to
        // pass on.
        dataListener = new FilterDownloadListener<FilterStruct>() {
            @Override
            public void onDownloaded(final FilterStruct data) {
                // The update is posted to the main looper, so the panel view is changed on the UI
                // thread whatever thread reports the download.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Content is taken only when camera mode matches the pipeline: a camera
                        // controller with the new pipeline, or a non-camera one with the old one.
                        // Otherwise the data is dropped.
                        if (isCameraMode && CaptureSettings.isUseNewPipeline() ||
                                !isCameraMode && !CaptureSettings.isUseNewPipeline()) {
                            panel.setUpContent(data);
                            panel.setCameraRatio(cameraRatio);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int code) {
                Logger2.e("BeautifyController", "update fail by error code is " + code);
            }
        };
    }

    /**
     * Both paths make the panel visible. The animated one leaves the rest to showPanel; the plain
     * one posts a FilterPanelStatusEvent with isShow true. Either way the shared bodyDetected flag
     * is set and the filter list is refreshed.
     */
    public void show(boolean animated) {
        isPanelShown = true;
        if (animated) {
            panel.setVisibility(View.VISIBLE);
            panel.showPanel();
        } else {
            panel.setVisibility(View.VISIBLE);
            FilterPanelStatusEvent panelStatusEvent = new FilterPanelStatusEvent();
            panelStatusEvent.isShow = true;
            FilterEventHelper.postEvent(panelStatusEvent);
        }
        BeautifyPanel.bodyDetected = true;
        panel.refreshFilterList();
    }

    public void refreshFaceDecorate() {
        if (panel != null) {
            panel.refreshFaceDecorate();
        }
    }

    public void hide(boolean animated) {
        hide(animated, true);
    }

    /**
     * hide(animated) passes clear as true. A non-animated hide posts isShow false, the same event
     * type ChooseBeautifyLayout listens for to cancel its reset dialog.
     */
    public void hide(boolean animated, boolean clear) {
        isPanelShown = false;
        BeautifyPanel.bodyDetected = false;
        if (animated) {
            panel.hidePanel(clear);
        } else {
            panel.setVisibility(View.GONE);
            FilterPanelStatusEvent panelStatusEvent = new FilterPanelStatusEvent();
            panelStatusEvent.isShow = false;
            FilterEventHelper.postEvent(panelStatusEvent);
        }
    }

    public void dismissFilterBar() {
        panel.dismissFilterBar();
    }

    public boolean isPanelShown() {
        return isPanelShown;
    }

    public void resetContentState() {
        panel.resetContentState();
    }

    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        panel.setCameraRatio(ratio);
    }

    public boolean handleBackPressed() {
        return panel.handleBackPressed();
    }


    /**
     * Runs only while defaultTabApplied is unset and only when getTimeA returns -413. The integer
     * flags at keys 54, 67 and 55 are checked in that order; the first one still at 0 picks the
     * category and is set to 1, so that branch is not taken again. Example: with 54 at 0,
     * "beautify" opens; with 54 at 1, 67 at 0 and advanced features allowed, "body_reshape" opens.
     * With all three flags set, the saved last beauty type is restored.
     */
    private void applyDefaultTab() {
        if (!defaultTabApplied && CaptureSettings.getTimeA() == -413L) {
            if (KVSysConfigStorage.getInstance().getInt(54, 0) == 0) {
                panel.setCategory("beautify");
                KVSysConfigStorage.getInstance().setInt(54, 1);
                FilterDataManager.getInstance().saveLastBeautyType("beautify");
            } else if (KVSysConfigStorage.getInstance().getInt(67, 0) == 0 &&
                    AppSettings.getInstance().canUseAdvancedFeatures()) {
                panel.setCategory("body_reshape");
                KVSysConfigStorage.getInstance().setInt(67, 1);
                defaultTabApplied = true;
                FilterDataManager.getInstance().saveLastBeautyType("body_reshape");
            } else if (KVSysConfigStorage.getInstance().getInt(55, 0) == 0) {
                panel.setCategory("complexion");
                KVSysConfigStorage.getInstance().setInt(55, 1);
                FilterDataManager.getInstance().saveLastBeautyType("beautify");
            } else {
                panel.setCategory(FilterDataManager.getInstance().getLastBeautyType());
            }
            defaultTabApplied = true;
        }
    }

    public boolean isPanelPartShown() {
        return panel.isSubSelectorShowing();
    }

    public void hideSubSelector() {
        panel.hideSubSelector();
    }

    public void selectCategory(String category, boolean scrollFlag) {
        panel.selectCategory(category, scrollFlag);
    }

    public void selectCategoryItem(String categoryId) {
        panel.pullUpSecondGroup(categoryId);
    }

    public void setCurrentCategory(String category) {
        panel.setCategory(category);
    }

    public void setPanelStates(boolean faceDecorateShow, boolean filterBarShow) {
        panel.setFaceDecorateShown(faceDecorateShow);
        panel.setFilterBarShown(filterBarShow);
    }

    public void hideSubFilter(boolean isReload) {
        panel.hideSubFilter(isReload);
    }

    public void refreshOnResume() {
        panel.refreshOnResume();
    }

    public void unregisterFilterListener() {
        panel.unregisterFilterListener();
    }

    /**
     * Turns only GONE into INVISIBLE, so the panel takes part in layout again without being drawn;
     * a visible or invisible panel is left as it is.
     */
    public void hideIfGone() {
        if (panel == null) {
            return;
        }
        if (panel.getVisibility() == View.GONE) {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRestoreMode() {
        return this.restoreFlag;
    }

    public void setRestoreMode(boolean isRestore) {
        this.restoreFlag = isRestore;
    }

    /**
     * dataListener is null until init has run, so call init first.
     */
    public void addDataListener() {
        FilterDataManager.getInstance().addDataListener(dataListener);
    }

    public void removeDataListener() {
        FilterDataManager.getInstance().removeDataListener(dataListener);
    }

    /**
     * An applied effect in type slot 4, or the special one, excludes the panel's own makeup: the
     * beauty items and the makeup reset are disabled while either is on.
     */
    public void setDisplayFlags(boolean type4Mutex, boolean specialMutex) {
        panel.setBeautyDisabled(type4Mutex || specialMutex);
    }

    public void resumeDetection() {
        panel.resumeDetection();
    }

    /** Hands filter data that is already loaded to the panel before it is first shown. */
    public void preloadData() {
        FilterStruct struct = FilterDataManager.getInstance().getFilterStruct();
        // Nothing is delivered before init or when no struct is loaded yet. Otherwise the struct
        // goes through the same main-thread post and pipeline check as a download.
        if (dataListener != null && struct != null) {
            dataListener.onDownloaded(struct);
        }
    }
}
