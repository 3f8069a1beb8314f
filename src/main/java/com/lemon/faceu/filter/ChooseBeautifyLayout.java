/*
 * A panel view that shows the beauty category bar, the beauty item list for complexion categories,
 * a strength slider, a clear-makeup button with its confirmation dialog, and a loading/error view
 * driven by FilterDataManager's load state. The constructor inflates the layout and subscribes to
 * panel data changes and to FilterPanelStatusEvent; onDetachedFromWindow undoes both. setUpLayout
 * must run before anything that touches the slider, because it creates the slider's fader, hold
 * controller and delayed trigger. currentCategory decides whether the item list and clear button
 * show and whether the slider is loaded for a filter, while slider moves are passed to
 * FilterStrengthDictionary.
 */
package com.lemon.faceu.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.beauty.BeautyAdapter;
import com.lemon.faceu.filter.beauty.ChooseBeautyBar;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.filterpanel.FilterPanelDataListener;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.ChooseTypeBar;
import com.lemon.faceu.filter.view.DelayedTrigger;
import com.lemon.faceu.filter.view.FaceAdjustResetDialog;
import com.lemon.faceu.filter.view.FilterBarAdapter;
import com.lemon.faceu.filter.view.FilterLoadErrorView;
import com.lemon.faceu.filter.view.ReloadableContentLayout;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.HoldController;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBeautifyLayout extends RelativeLayout implements ReloadableContentLayout.ReloadListener {

    /**
     * holdController, viewFader and delayedTrigger stay null until setUpLayout; methods such as
     * loadFilterAdjust and onCategorySwitched call them without checking.
     */
    private HoldController holdController = null;
    private ViewFader viewFader = null;

    private boolean cameraMode;

    private DelayedTrigger delayedTrigger = null;

    private FilterInfo currentFilter = null;
    /**
     * Starts as "filter" and is replaced only by setCurrentCategory; it drives the visibility of
     * the item list and clear button and whether the slider is loaded.
     */
    String currentCategory = "filter";
    Context mContext;
    Handler mUiHandler;

    FilterLoadErrorView errorView;
    ChooseTypeBar typeBar;
    public ChooseBeautyBar beautyBar;
    AdjustPercentBar adjustBar;
    private LinearLayout clearBeautyView;
    private TextView resetMakeupText;
    private ImageView resetMakeupIcon;
    /**
     * While true, updateClearButton keeps the clear button hidden.
     */
    private boolean isSubFilterShow;
    /**
     * Changed only through setBeautyDisabled; while true, the clear button is disabled.
     */
    private boolean beautyDisabled;
    private View typeLine;
    private RelativeLayout filterLayout;
    /**
     * At most one reset dialog is kept: showClearDialog cancels the previous one, and the panel
     * status listener cancels it when the panel is hidden.
     */
    private FaceAdjustResetDialog resetDialog;

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FilterPageReport.reportBeautyRestore();
            showClearDialog();
        }
    };

    public ChooseBeautifyLayout(Context context) {
        this(context, null);
    }

    public ChooseBeautifyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseBeautifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());

        // The layout is inflated into this view before any findViewById, so every child lookup
        // below depends on these ids being in that layout.
        LayoutInflater.from(mContext).inflate(R.layout.layout_choose_filter, this);
        filterLayout = findViewById(R.id.rl_choose_filter_layout);
        errorView = findViewById(R.id.filter_load_error_tip_view);
        errorView.setReloadListener(this);
        typeBar = findViewById(R.id.recyclerview_choose_type_bar);
        beautyBar = findViewById(R.id.recyclerview_choose_filter);
        clearBeautyView = findViewById(R.id.ll_clear_beauty);
        resetMakeupText = findViewById(R.id.tv_reset_makeup);
        resetMakeupIcon = findViewById(R.id.iv_reset_makeup);
        clearBeautyView.setOnClickListener(clearClickListener);
        // Paired with the removal and unsubscribe in onDetachedFromWindow.
        FilterDataManager.getInstance().addPanelChangeListener(panelDataListener);
        AccessibilityUtil.setDescription(clearBeautyView, "beauty decorate clear");
        typeLine = findViewById(R.id.type_line);
        EventBus.getInstance().subscribe("FilterPanelStatusEvent", panelStatusListener);
    }

    public void dismissFilterBar() {

    }

    public void setUpLayout(FilterBarAdapter.GroupSelectListener groupAdapter,
                            BeautyAdapter.FilterSelectListener beautyAdapter,
                            AdjustPercentBar adjustBar, boolean isCamera) {
        typeBar.setUpAdapter(groupAdapter);
        typeBar.setItemListener(groupSelectListener);
        beautyBar.setUpAdapter(beautyAdapter);
        this.adjustBar = adjustBar;
        // Initial range only; setupAdjustBarForFilter and onCategorySwitched rebuild it with the
        // chosen filter's configured strength in place of the third 100.
        this.adjustBar.setRange(100, 0, 100, true);
        this.adjustBar.setOnLevelChangeListener(levelChangeListener);
        this.viewFader = new ViewFader(adjustBar);
        this.holdController = new HoldController(holdListener);
        delayedTrigger = new DelayedTrigger(triggerListener);
        cameraMode = isCamera;
        // Outside camera mode the clear button starts hidden.
        if (!cameraMode) {
            clearBeautyView.setVisibility(GONE);
        }
        // Reflects the current store state at once, so data that has already loaded or failed
        // shows correctly without waiting for a change.
        refreshLoadState();
        updateBackgroundShadow();
        AccessibilityUtil.setDescription(this.adjustBar, "filter adjust bar");
    }

    public void setIsSubFilterShow(boolean isSubFilterShow) {
        this.isSubFilterShow = isSubFilterShow;
    }

    private void showClearDialog() {

        // Cancels any dialog still open so that only one confirmation exists at a time.
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        resetDialog = new FaceAdjustResetDialog(mContext);
        resetDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FilterPageReport.reportBeautyRestorePopup(false);
                resetDialog.cancel();
            }
        });

        resetDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm path: report, reload the filters, redraw the items, close the dialog,
                // then recompute the clear button for the reloaded values.
                FilterPageReport.reportBeautyRestorePopup(true);
                FilterDataManager.getInstance().reloadFilters();
                beautyBar.notifyDataSetChanged();
                resetDialog.cancel();
                updateClearButton();
            }
        });
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.show();
        // Title and button text are set after show(); each setter redraws the dialog.
        resetDialog.setTitleText(mContext.getString(R.string.str_clear_makeup));
        resetDialog.setPositiveText(mContext.getString(R.string.str_clear));
    }

    /**
     * category is not used; the list, clear button and background are refreshed for
     * currentCategory.
     */
    public void refreshBeautyBar(String category) {
        beautyBar.notifyDataSetChanged();
        updateClearButton();
        updateBackgroundShadow();
    }

    public void setFullScreenRatio(boolean isFullScreen) {
        resetMakeupText.setTextColor(isFullScreen ? Color.WHITE : Color.BLACK);
        resetMakeupIcon.setBackgroundResource(isFullScreen ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        errorView.setFullScreenRatio(isFullScreen);
        typeBar.setFullScreenRatio(isFullScreen);
        beautyBar.setFullScreenRatio(isFullScreen);
        typeLine.setBackgroundColor(isFullScreen ? 0x33FFFFFF : 0x1A303333);
    }

    public void updateFilterStruct(FilterStruct filterStruct, String type, String category, boolean needScroll) {
        typeBar.addFilterAndSelect(filterStruct, category, needScroll);
        // Index 2 is examined only when the category list holds more than two entries, so
        // remove(2) always has an element. After refreshStore the complexion category is looked up
        // again, and the item list is updated only if it is found. Example: three categories with
        // an empty complexion list, so the third entry is removed, the store refreshed and the
        // lookup retried.
        FilterCategory skinFilter = FilterDataManager.getInstance().getCategoryByName("complexion");
        if (skinFilter != null && FilterDataManager.getInstance().getFilterStruct() != null &&
                FilterDataManager.getInstance().getFilterStruct().getFilterCategoryList() != null
                && FilterDataManager.getInstance().getFilterStruct().getFilterCategoryList().size() > 2) {
            if (skinFilter.getFilterInfoList() == null || skinFilter.getFilterInfoList().isEmpty()) {
                // 美肤分类为空时从分类列表中移除，并重新获取
                FilterDataManager.getInstance().getFilterStruct().getFilterCategoryList().remove(2);
                FilterDataManager.getInstance().refreshStore();
                skinFilter = FilterDataManager.getInstance().getCategoryByName("complexion");
                Logger2.i("lol", "force import");
            }
        }
        if (skinFilter != null) {
            beautyBar.setCategory(type, skinFilter);
        }
        // Runs after the type bar has selected the category, so visibility and the slider load
        // follow the new category; the error view is then cleared.
        setCurrentCategory(category);
        errorView.hideAll();
    }

    public void setCurrentCategory(String category) {
        currentCategory = category;
        beautyBar.setVisibility(EffectUtils.isComplexionType(currentCategory) ? VISIBLE : GONE);
        updateClearButton();
        loadFilterAdjust();
    }

    private void updateClearButton() {
        // Visible only on a complexion category while no sub filter is open. The button is enabled
        // only when beauty is not disabled and at least one of the eight makeup types is recorded
        // with an id that EffectUtils.isMakeupId rejects. If every type is unrecorded or holds a
        // makeup id, it stays disabled.
        clearBeautyView.setVisibility(EffectUtils.isComplexionType(currentCategory) && !isSubFilterShow ? VISIBLE : GONE);
        if (FilterDataManager.getInstance().isFilterSetPrimary()) {
            setClearMakeUpEnable(isAllMakeupValid() || beautyDisabled ? false : true);
        } else {
            setClearMakeUpEnable(isAllMakeupValid() || beautyDisabled ? false : true);
        }
    }

    public void setClearMakeUpEnable(boolean enable) {
        clearBeautyView.setEnabled(enable);
        // A disabled button stays in place but is drawn at 30% opacity.
        clearBeautyView.setAlpha(enable ? 1.0f : 0.3f);
    }

    public void refreshLoadState() {
        updateLoadState(FilterDataManager.getInstance().getStoreCount());
    }

    /**
     * Acts only when the filter set is primary and a "filter" resource id above 0 is recorded. The
     * hold controller is configured with that id and the panel index, and the first-strength
     * default is applied only for the "filter" category.
     */
    public void updateFilterHold(String category) {
        HashMap<String, Long> categoryIds = FilterDataManager.getInstance().getCategoryResourceIds();
        if (FilterDataManager.getInstance().isFilterSetPrimary()) {
            if (categoryIds.containsKey("filter")) {
                long filterResId = categoryIds.get("filter");
                if (filterResId > 0) {
                    holdController.configure(filterResId, FilterDataManager.getInstance().getPanelIndex(cameraMode));
                    if ("filter".equals(category)) {
                        initFirstStrength();
                    }
                }
            }
        }
    }

    public void finishHold() {
        if (holdController != null) {
            holdController.finish();
        }
    }

    public void setFilterBarClickAble(boolean able) {
        if (typeBar != null) {
            typeBar.setClickAble(able);
        }
    }

    public void setContentVisibility(boolean visibility) {
        // Hides with INVISIBLE, which keeps the layout space; the item list also needs a
        // complexion category to show.
        typeBar.setVisibility(visibility ? VISIBLE : INVISIBLE);
        beautyBar.setVisibility(visibility && EffectUtils.isComplexionType(currentCategory) ? VISIBLE : INVISIBLE);
    }

    public void onCategorySelected(FilterCategory categoryName) {
        String panelName = categoryName.getCategory();
        // Complexion categories only pass the disabled state to the list, while other categories
        // get a full refreshBeautyBar; both then select the group and switch the current category.
        if (categoryName.isComplexionType()) {
            beautyBar.setFilterEnabled(beautyDisabled);
        } else {
            refreshBeautyBar(panelName);
        }
        typeBar.setSelectedGroup(panelName);
        setCurrentCategory(panelName);
    }

    public void disableFilterBarClick() {
        typeBar.disableClickTemporarily();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return beautyBar.computeHorizontalScrollOffset();
    }

    private FilterPanelDataListener panelDataListener = new FilterPanelDataListener() {

        @Override
        public void onFilterUpdated(FilterInfo story, long showStoryId, boolean isChangeLensFace) {

        }

        // Keeps the hold key in step with the current panel index after data changes, and does
        // nothing before setUpLayout.
        @Override
        public void onDataChanged() {
            if (holdController != null) {
                holdController.setKey(FilterDataManager.getInstance().getPanelIndex(cameraMode));
            }
        }
    };

    private FilterBarAdapter.GroupSelectListener groupSelectListener = new FilterBarAdapter.GroupSelectListener() {
        @Override
        public void onGroupSelected(String groupType, boolean scroll, int scrollType) {
        }
    };

    /**
     * The slider fades in when holding starts and fades out when it ends.
     */
    HoldController.HoldListener holdListener = new HoldController.HoldListener() {
        @Override
        public void onShow() {
            viewFader.fadeIn(fadeInRunnable);
        }

        @Override
        public void onHide() {
            viewFader.fadeOut(null);
        }
    };

    /**
     * Called back by the trigger scheduled in onCategorySwitched and applyFilterSelection; fades
     * the slider in.
     */
    DelayedTrigger.TriggerListener triggerListener = new DelayedTrigger.TriggerListener() {
        @Override
        public void onTrigger() {
            viewFader.fadeIn(fadeInRunnable);
        }
    };

    private Runnable fadeInRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Only on the dictionary's first use: names the current filter "filter" and puts the slider at
     * 100.
     */
    public void initFirstStrength() {
        FilterStrengthDictionary dictionary = FilterStrengthDictionary.getInstance();
        if (dictionary.isFirst()) {
            dictionary.setCurrentFilterName("filter");
            adjustBar.setPercent(100);
        }
    }

    /**
     * Only for filter categories. If a stored FilterInfo exists for the panel's selected id, the
     * slider is set up, holding starts on that id and the filter is loaded from the database. With
     * no stored info, the hold controller is refreshed with 10 * 1000L instead.
     */
    public void loadFilterAdjust() {
        if (!EffectUtils.isFilterType(currentCategory)) {
            return;
        }
        long filterId = FilterDataManager.getInstance().getPanelSelectedId();
        FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
        if (filterInfo != null) {
            setupAdjustBarForFilter(filterInfo);
            holdController.start(filterId);

            FilterDataManager.getInstance().loadFilterFromDb(filterId);
        } else {
            holdController.refresh(10 * 1000L);
        }
    }

    // 为滤镜配置进度条范围和进度
    private void setupAdjustBarForFilter(FilterInfo filterInfo) {
        // The maximum is looked up by the filter's category, and the current value by its resource
        // id and detail type. Example: a configured strength of 80 gives setRange(100, 0, 80,
        // true), and the stored value is then shown.
        FilterStrengthDictionary dictionary = FilterStrengthDictionary.getInstance();
        String filterName = filterInfo.getCategory();
        dictionary.setCurrentFilterName(filterName);
        int maxPam = dictionary.getConfiguredStrength(filterName);
        adjustBar.setRange(100, 0, maxPam, true);
        int valuePam = dictionary.get(String.valueOf(filterInfo.getResourceId()), filterInfo.getDetailType());
        adjustBar.setPercent(valuePam);
    }

    // 分类切换时刷新进度条
    public void onCategorySwitched(String panelName) {
        // "skin" panels leave the dictionary and the slider untouched.
        if ("skin".equals(panelName)) {
            return;
        }

        FilterStrengthDictionary dictionary = FilterStrengthDictionary.getInstance();
        dictionary.setCurrentFilterName(panelName);
        // 先应用滤镜
        if (FilterDataManager.getInstance().getFilterInfoMap().get(panelName) != null) {
            FilterDataManager.getInstance().applyFilter(FilterDataManager.getInstance().getFilterInfoMap().get(panelName),
                    false);
        }
        // 再 set正确的进度
        if (!EffectUtils.isMakeupId(FilterDataManager.getInstance().getCategoryResourceIds().get(panelName))) {
            int value = dictionary.getStrengthByNameOr100(panelName);
            delayedTrigger.scheduleTrigger();
            adjustBar.setRange(100, 0, dictionary.getConfiguredStrength(panelName), true);
            adjustBar.setPercent(value);
        } else {
            holdController.refresh(10 * 1000L);
        }
    }

    /**
     * Status is reduced to 0 or 1, so any nonzero hold status, for example 2, is reported as 1.
     */
    private void reportAdjustRate() {
        int status = holdController.getStatus();
        if (status != 0) {
            status = 1;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportManager.getInstance().reportEvent("adjust_filter_rate_slider", params, StatsPltf.TOUTIAO, StatsPltf.UM);
    }

    public void applyFilterSelection(FilterInfo info, int intensity) {
        // Does nothing before setUpLayout has supplied the slider.
        if (adjustBar==null)return;
        // Only filter and facial-makeup categories touch the slider; any other selection is
        // ignored.
        if (EffectUtils.isFilterType(info.getCategory()) || EffectUtils.isFacialMakeupType(info.getCategory())) {
            setupAdjustBarForFilter(info);

            FilterStrengthDictionary dictionary = FilterStrengthDictionary.getInstance();
            dictionary.setCurrentFilterName(info.getCategory());
            int pam = dictionary.get(String.valueOf(info.getResourceId()), info.getDetailType());
            int maxPam = dictionary.getConfiguredStrength(info.getCategory());
            adjustBar.setRange(100, 0, maxPam, true);
            adjustBar.setPercent(pam);
            currentFilter = info;

            // For makeup, complexion categories or makeup ids fade the slider out, and other
            // makeup schedules a delayed fade-in. Plain filters instead update the hold controller
            // with the given intensity and report the slider status.
            if (EffectUtils.isFacialMakeupType(info.getCategory())) {
                if (EffectUtils.isComplexionType(info.getCategory())
                        || EffectUtils.isMakeupId(info.getResourceId())) {
                    viewFader.fadeOut(fadeOutRunnable);
                } else {
                    delayedTrigger.scheduleTrigger();
                }
            } else {
                holdController.update(info.getResourceId(), intensity);
                reportAdjustRate();
            }
        }
    }

    private Runnable fadeOutRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Also finishes holding, and does nothing before setUpLayout.
     */
    public void hideAdjustBar() {
        if (adjustBar != null) {
            adjustBar.setVisibility(INVISIBLE);
            finishHold();
        }
    }

    AdjustPercentBar.OnLevelChangeListener levelChangeListener = new AdjustPercentBar.OnLevelChangeListener() {
        @Override
        public void onTouchFinished() {
        }

        // Live drag updates change the level and keep the hold active; onLevelCommitted applies
        // the level once the change is committed.
        @Override
        public void onLevelChanged(int level) {
            FilterStrengthDictionary.getInstance().changeLevel(level);
            holdController.hold();
        }

        @Override
        public void onLevelCommitted(int level) {
            FilterStrengthDictionary dictionary = FilterStrengthDictionary.getInstance();
            dictionary.applyStrength(level);
        }
    };


    @Override
    protected void onDetachedFromWindow() {
        // Undoes both registrations made in init, so the shared manager and the event bus drop
        // this view.
        super.onDetachedFromWindow();
        FilterDataManager.getInstance().removePanelChangeListener(panelDataListener);
        EventBus.getInstance().unsubscribe("FilterPanelStatusEvent", panelStatusListener);
    }

    @Override
    public void onReload() {
        FilterDataManager.getInstance().startInit();
    }

    public void updateLoadState(int state) {
        // Any loaded categories take priority over the reported state and hide the tip. Otherwise
        // state 1 shows loading, 3 shows the delayed error tip, and 2 or any other value hides it.
        FilterCategory[] categories = FilterDataManager.getInstance().getCategories();
        if (categories != null && categories.length > 0) {
            hideErrorTip();
            return;
        }
        switch (state) {
            case 1:
                showLoading();
                break;
            case 2:
                hideErrorTip();
                break;
            case 3:
                showErrorTip();
                break;
            default:
                hideErrorTip();
                break;
        }
    }

    private void hideErrorTip() {
        errorView.setVisibility(GONE);
        errorView.hideAll();
    }

    private void showErrorTip() {
        errorView.setVisibility(VISIBLE);
        errorView.showErrorTipDelayed();
    }

    private  void showLoading() {
        errorView.setVisibility(VISIBLE);
        errorView.showLoading();
    }


    /**
     * Casts each received event to FilterPanelStatusEvent; a hide event cancels an open reset
     * dialog.
     */
    private EventListener panelStatusListener = new EventListener() {
        @Override
        public void onEvent(Event busEvent) {
            if (!((FilterPanelStatusEvent) busEvent).isShow) {
                if (resetDialog != null) {
                    resetDialog.cancel();
                }
            }
        }
    };

    /**
     * Ignored unless the current category is a complexion type.
     */
    public void setClearTextView(int visibility) {
        if (clearBeautyView != null && EffectUtils.isComplexionType(currentCategory)) {
            clearBeautyView.setVisibility(visibility);
        }
    }

    public void updateBackgroundShadow() {
        if (filterLayout == null) {
            return;
        }
        // The shadow shows only when isFlagCActive and the new pipeline are both true; resource 0
        // clears the background.
        boolean showBackground = CaptureSettings.isFlagCActive() && CaptureSettings.isUseNewPipeline();
        filterLayout.setBackgroundResource(showBackground ? R.drawable.beauty_panel_shadow : 0);
    }

    public void setBeautyDisabled(boolean isDisabled) {
        // Returns early when the value is unchanged, so the list and clear button are updated only
        // on a real change.
        if (beautyDisabled == isDisabled) {
            return;
        }
        beautyDisabled = isDisabled;
        if (beautyBar != null) {
            beautyBar.setFilterEnabled(isDisabled);
        }
        updateClearButton();
    }

    private boolean isAllMakeupValid() {
        // True only when every one of the eight types is either unrecorded or recorded with a
        // makeup id; && stops at the first type that fails.
        return isMakeupValid("blusher") &&
                isMakeupValid("lipstick") &&
                isMakeupValid("eyebrows") &&
                isMakeupValid("shadow") &&
                isMakeupValid("eye shadow") &&
                isMakeupValid("eyeliner") &&
                isMakeupValid("contacts") &&
                isMakeupValid("hair coloring");
    }

    private boolean isMakeupValid(String type) {
        HashMap<String, Long> map = FilterDataManager.getInstance().getCategoryResourceIds();
        // An unrecorded type counts as valid, so on its own it never enables the clear button.
        if (map.get(type) != null) {
            return EffectUtils.isMakeupId(map.get(type));
        }
        return true;
    }
}
