/*
 * Bottom panel for choosing a camera filter: it inflates a filter list, a group bar, an adjust
 * percent bar, a management layout and a load error view, and keeps them in step. A presenter
 * reports filter changes to onFilterChanged, which binds the filter to the percent bar, scrolls
 * the list to it and selects its group. Selecting a group scrolls the list, and when the list
 * comes to rest the group bar selects the group of the first fully visible item. The selected
 * filter id and the store count that picks content, loading or error come from the
 * FilterDataManager singleton. Call init first, then setUpContent; showPanel and hidePanel toggle
 * the bottom content, and the data listeners are removed on detach.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.CommonCallbacks;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.HideFilterPanelEvent;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.events.ShutterBtnVisibleEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.FilterEventHelper;
import com.lemon.faceu.filter.ViewFader;
import com.lemon.faceu.filter.beauty.BeautyAdapter;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.FilterUiDataManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.filterpanel.FilterAdjustPercentBar;
import com.lemon.faceu.filter.filterpanel.FilterGroupBar;
import com.lemon.faceu.filter.filterpanel.FilterPanelConstants;
import com.lemon.faceu.filter.filterpanel.FilterPanelIndexListener;
import com.lemon.faceu.filter.filterpanel.FilterPanelLayout;
import com.lemon.faceu.filter.filterpanel.manage.FilterPanelManageLayout;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.anim.AnimationListenerAdapter;
import com.lemon.faceu.uimodule.anim.AnimationLoader;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.fragment.HoldController;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's listener (onFilterChanged, onSwitch) and as the error view's reload
 * listener, which is set in init.
 */
public class FilterPanel extends RelativeLayout implements com.lemon.faceu.filter.FilterManager.Listener, ReloadableContentLayout.ReloadListener {
    Context mContext;
    Handler mUiHandler;
    View rootView;
    RelativeLayout bottomContent;
    View bottomContainer;
    FilterPanelLayout filterPanelLayout;
    FilterPanelManageLayout manageLayout;
    FilterAdjustPercentBar adjustPercentBar;
    FilterLoadErrorView errorView;

    public FilterGroupBar groupBar;
    LinearLayout downArrowLayout;
    ImageView downArrowImage;
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Compared with uptime in hidePanel, which only hides when more than 500 ms lie between them.
     */
    long lastToggleTime = 0;

    /**
     * Created by ensurePresenter; every use here checks it for null, so presenter calls do nothing
     * until it exists.
     */
    private com.lemon.faceu.filter.FilterManager presenter;
    /**
     * Set in init once the views and animations exist; onFilterChanged ignores callbacks until
     * then.
     */
    private boolean initialized;
    /**
     * True after showPanel and false after a hide that went through; hidePanel acts only while it
     * is true.
     */
    private boolean bottomShown;
    /**
     * Read in setUpContent; while true, onFilterChanged drops every change that is not external.
     */
    private boolean enabledFilter;
    /**
     * Handed to the percent bar on each bindFilter call and forwarded to the group bar in
     * setHadMakeupFilter.
     */
    private boolean hadMakeupFilter;
    private boolean makeupFlag;
    // 0 is full screen, 1 and 2 are the framed ratios
    private int cameraRatio = 0;
    /**
     * Created at the end of init; restoreLastFilter and applyFilter use it without a null check,
     * so they need init to have run.
     */
    private HoldController adjustController = null;
    /**
     * Created in setUpContent; until then adjustCallback skips its fades.
     */
    private ViewFader adjustHelper = null;

    public FilterPanel(Context context) {
        this(context, null);
    }

    public FilterPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When the show animation starts, the bottom content is made visible and a shown status event
     * is posted.
     */
    AnimationListenerAdapter showAnimListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            bottomContent.setVisibility(VISIBLE);

            FilterPanelStatusEvent e = new FilterPanelStatusEvent();
            e.isShow = true;
            FilterEventHelper.postEvent(e);

            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
        }
    };

    /**
     * Only when the hide animation ends is the whole panel set GONE and a hidden status event
     * posted.
     */
    AnimationListenerAdapter hideAnimListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(GONE);

            FilterPanelStatusEvent e = new FilterPanelStatusEvent();
            e.isShow = false;
            FilterEventHelper.postEvent(e);

            super.onAnimationEnd(animation);
        }
    };

    /**
     * Inflates the layout into this view and looks up every child; several methods
     * (restoreLastFilter, showContent, the listeners) use these views without null checks, so this
     * must run first.
     */
    public void init() {
        mContext = getContext();
        mUiHandler = new Handler(Looper.getMainLooper());
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_filter_panel, this);

        // layout_choose_filter_panel
        filterPanelLayout = (FilterPanelLayout) findViewById(R.id.rl_filter_panel);
        filterPanelLayout.setIFilterPanelLayoutLsn(panelScrollListener);
        bottomContent = (RelativeLayout) findViewById(R.id.rl_bottom_content);
        bottomContainer = findViewById(R.id.rl_bottom_container);
        adjustPercentBar = (FilterAdjustPercentBar) findViewById(R.id.lv_filter_model_adjustor);

        downArrowImage = (ImageView) rootView.findViewById(R.id.iv_down_arrow);
        downArrowLayout = (LinearLayout) rootView.findViewById(R.id.ll_down_arrow);
        // The arrow does not hide anything itself; it posts three hide events, the last for the
        // filter panel, and leaves the hiding to their subscribers.
        downArrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getInstance().post(new HideSettingContentEvent());
                EventBus.getInstance().post(new HideSettingRatioEvent());
                EventBus.getInstance().post(new HideFilterPanelEvent());
            }
        });


        errorView = (FilterLoadErrorView) findViewById(R.id.filter_load_error_tip_view);
        errorView.setReloadListener(FilterPanel.this);


        manageLayout = (FilterPanelManageLayout) rootView.findViewById(R.id.filter_panel_manage_layout);
        groupBar = (FilterGroupBar) rootView.findViewById(R.id.filter_group_bar);
        groupBar.setGroupBarListener(groupBarListener);

        // init animation
        showAnimation = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_show, 200, showAnimListener);
        hideAnimation = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_hide, 200, hideAnimListener);

        initialized = true;
        // setCameraRatio may be called before init, when updateRatioStyle returns early because
        // the views are still null; this call applies the stored ratio.
        updateRatioStyle();

        // Picks content, loading or error view from the current store count.
        applyInitialCategory();

        adjustController = new HoldController(adjustCallback);
    }

    /**
     * Second setup step after init: makes sure the presenter exists, reloads the list, reads
     * whether the primary filter set is on, wires the percent bar, its fader and the management
     * layout, and then registers the data and presenter listeners.
     */
    public void setUpContent(FullScreenFragment fragment) {
        ensurePresenter();

        filterPanelLayout.reloadFilters();
        enabledFilter = FilterDataManager.getInstance().isFilterSetPrimary();
        adjustPercentBar.setFilterAdjustListener(percentBarListener);

        adjustHelper = new ViewFader(adjustPercentBar);

        manageLayout.setCallbacks(manageListener, fragment);

        registerListeners();
    }

    /**
     * Does nothing before init, when rootView is still null. After starting the show animation it
     * reselects the filter stored as selected in FilterDataManager.
     */
    public void showPanel() {
        if (rootView != null) {
            bottomContent.setVisibility(View.VISIBLE);
            bottomContent.startAnimation(showAnimation);
            bottomShown = true;

            restoreLastFilter();
            groupBar.updateManagerButton();
        }
    }

    public void hidePanel() {
        if (rootView != null) {
            // Hides are skipped when 500 ms or less of uptime separate now from lastToggleTime.
            if (SystemClock.uptimeMillis() - lastToggleTime > 500) {
                if (bottomShown) {
                    bottomContent.startAnimation(hideAnimation);
                    bottomShown = false;
                    // The bottom content is set GONE right after its hide animation starts;
                    // finishAdjust then ends any adjust-bar hold.
                    bottomContent.setVisibility(GONE);

                    finishAdjust();
                }
            }
        }
    }


    /**
     * Stores the ratio and restyles; the error view gets full-screen style only for ratio 0.
     */
    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        updateRatioStyle();

        if (null != errorView) {
            errorView.setFullScreenRatio(ratio == 0);
        }
    }

    /**
     * Creates the presenter once and makes this panel its listener; later calls keep the same
     * instance.
     */
    public void ensurePresenter() {
        if (presenter == null) {
            presenter = new com.lemon.faceu.filter.FilterManager();
            presenter.setListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the FilterDataManager and presenter listeners that registerListeners added.
        unregisterListeners();
    }


    /**
     * Ratio 0 gets a semi-transparent black background, 1 and 2 a white one, each with its own
     * arrow icon and child styles; other values leave these unchanged. The adjust bar margin is
     * updated first, even before init.
     */
    private void updateRatioStyle() {

        updateAdjustBarMargin();

        if (bottomContainer == null || filterPanelLayout == null) {
            return;
        }

        switch (cameraRatio) {
            case 0:
                bottomContainer.setBackgroundColor(Color.parseColor("#80000000"));
                filterPanelLayout.setFullScreenRatio(true);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_w);
                errorView.setFullScreenRatio(true);
                groupBar.setFullScreenRatio(true);
                break;
            case 1:
            case 2:
                bottomContainer.setBackgroundColor(Color.WHITE);
                filterPanelLayout.setFullScreenRatio(false);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_b);
                errorView.setFullScreenRatio(false);
                groupBar.setFullScreenRatio(false);
                break;

            default:
                break;
        }

    }

    /**
     * Places the percent bar above the panel from the panel height, an 8 dp base margin and a
     * camera size that depends on which capture pipeline is in use.
     */
    private void updateAdjustBarMargin() {
        int panelHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.height_choose_filter_panel);
        int defaultMarginBottom = ViewUtils.dpToPx(8f);

        int cameraSize;
        if (CaptureSettings.isUseNewPipeline()) {
            cameraSize = CaptureSettings.getCameraSize();
        } else {
            cameraSize = CaptureSettings.getValueK();
        }
        // Example with 8 dp = 24 px and panelHeight 600: cameraSize 700 gives diff 100 > 48, so
        // setUiColor(true) and a margin of 24; cameraSize 640 gives diff 40, so the margin becomes
        // 24 + 40 = 64; cameraSize 500 gives 24 + 0 = 24.
        int diff = cameraSize - panelHeight;

        if (null != adjustPercentBar) {
            if (diff > (defaultMarginBottom * 2)) {
                adjustPercentBar.setUiColor(true);

            } else {
                // Adds max(diff, 0) to the base margin, so a negative diff leaves the margin at 8
                // dp.
                defaultMarginBottom = defaultMarginBottom + Math.max(cameraSize, panelHeight) - panelHeight;
                adjustPercentBar.setUiColor(false);
            }
            LayoutParams params = (LayoutParams) adjustPercentBar.getLayoutParams();
            params.bottomMargin = defaultMarginBottom;
            adjustPercentBar.setLayoutParams(params);
        }
    }

    /**
     * Public so callers can register again after unregisterListeners; the presenter part runs only
     * once ensurePresenter has created it.
     */
    public void registerListeners() {
        FilterDataManager.getInstance().addProgressListener(filterChangeListener);
        FilterDataManager.getInstance().addPanelStateListener(filterSwitchListener);
        startPresenter();
    }

    private void startPresenter() {
        if (presenter != null) {
            presenter.registerListeners();
        }
    }

    public void unregisterListeners() {
        FilterDataManager.getInstance().removeProgressListener(filterChangeListener);
        FilterDataManager.getInstance().removePanelStateListener(filterSwitchListener);

        if (presenter != null) {
            presenter.unregisterListeners();
        }
    }

    /**
     * HoldController calls onShow and onHide to fade the percent bar in or out.
     */
    HoldController.HoldListener adjustCallback = new HoldController.HoldListener() {
        @Override
        public void onShow() {
            if (null != adjustHelper) {
                adjustHelper.fadeIn(null);
            }
        }

        @Override
        public void onHide() {
            if (null != adjustHelper) {
                adjustHelper.fadeOut(null);
            }
        }
    };

    /**
     * Only filter-category items reach the percent bar; others leave the bar and controller
     * untouched. progressValue receives the item position from onFilterChanged and becomes the
     * controller's second argument.
     */
    private void applyFilter(FilterInfo filter, int progressValue) {
        if (null == adjustPercentBar) {
            return;
        }

        if (!EffectUtils.isFilterType(filter.getCategory())) {
            return;
        }

        adjustPercentBar.bindFilter(filter, hadMakeupFilter);
        adjustController.update(filter.getResourceId(), progressValue);
    }

    /**
     * Each level change calls hold on the controller, and the bar asks this panel for the selected
     * group.
     */
    FilterAdjustPercentBar.AdjustListener percentBarListener = new FilterAdjustPercentBar.AdjustListener() {
        @Override
        public void onLevelChanged(int val) {
            adjustController.hold();
        }

        @Override
        public FilterLabelInfo getFilterLabel() {
            return FilterPanel.this.getCurrentGroupInfo();
        }
    };

    /**
     * Stops if the list shows a collection tip. Otherwise it looks up the stored selected id: with
     * no match the controller is refreshed with 10000; with a match the filter is bound to the
     * bar, chosen again in FilterDataManager, announced by the bar, and the controller starts for
     * its resource.
     */
    public void restoreLastFilter() {

        if (filterPanelLayout.updateCollectionTip()) {
            return;
        }

        long id = FilterDataManager.getInstance().getPanelSelectedId();
        FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(id);

        if (filterInfo == null) {
            adjustController.refresh(10000);

        } else {
            adjustPercentBar.bindFilter(filterInfo, hadMakeupFilter);
            FilterDataManager.getInstance().chooseFilter(filterInfo);
            adjustPercentBar.postCurrentSelectEvent();
            adjustController.start(filterInfo.getResourceId());
        }
    }


    CommonCallbacks.LongResultCallback filterChangeListener = new CommonCallbacks.LongResultCallback() {
        @Override
        public void onResult(boolean isSuc, String errmsg, long progress) {
        }
    };

    /**
     * Called by the presenter. The filter is bound, the list is refreshed and scrolled, and then a
     * group is selected.
     */
    @Override
    public void onFilterChanged(boolean isExternal, int groupIndex, int itemIndex, int itemPosition,
                               FilterInfo filter, boolean shouldLocateToCollect) {
        if (enabledFilter && !isExternal) {
            return;
        }

        if (!initialized) {
            return;
        }

        applyFilter(filter, itemPosition);
        filterPanelLayout.notifyDataSetChanged();
        scrollToFilter(groupIndex, itemIndex, itemPosition, filter.getResourceId(), shouldLocateToCollect);

        long defaultLabelId = FilterManager.getInstance().getDefaultLabelId(filter.getCategory());
        // The default label group wins once, when the stored version is below 4.5.0 and the
        // default label id is positive; the flag written next makes shouldShowDefaultGroup false
        // afterwards.
        if (shouldShowDefaultGroup() && defaultLabelId > 0) {
            KVSysConfigStorage.getInstance().setInt("sys_has_show_to_default_filter_group", 1);
            Log.i("TwoFaceImageView", "update user, choose to defaultId = " + defaultLabelId);
            groupBar.selectGroup(defaultLabelId);
        } else {
            // Otherwise the favorites group is used when locating to the collection, else the
            // filter's own label.
            long labelId = shouldLocateToCollect ? FilterPanelConstants.FAVORITE_GROUP_ID : filter.getLabelId();
            groupBar.selectGroup(labelId);
        }

        Logger2.d("TwoFaceImageView", "onFilterSwitch chooseGroupItem");
    }


    /**
     * When a switch finishes, reports the controller status folded to 0 or 1; a status of 3, for
     * example, is sent as 1.
     */
    @Override
    public void onSwitch(boolean isDone) {
        if (isDone) {
            int status = adjustController.getStatus();
            status = (status == 0 ? 0 : 1);

            JSONObject params = new JSONObject();
            try {
                params.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ReportManager.getInstance().reportEvent("adjust_filter_rate_slider", params, StatsPltf.TOUTIAO, StatsPltf.UM);
        }
    }


    private int getItemMarginStart() {

        return (ViewUtils.getScreenWidth() - FilterUiDataManager.getUnAverageFilterItemSize()) / 2 - BeautyAdapter.PANEL_PADDING_SMALL;
    }

    /**
     * Posted to the main looper, so the scroll runs after the current callback, including its
     * notifyDataSetChanged, has returned.
     */
    private void scrollToFilter(final int groupIndex, final int itemIndex, final int itemPosition, final long resId, final boolean shouldLocateToCollect) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (filterPanelLayout == null) {
                    return;
                }
                // Jumps at once for groupIndex 0 with itemPosition equal to itemIndex (0, 5, 5),
                // or for groupIndex equal to itemIndex with position 0; any other case, such as
                // (1, 2, 7), scrolls smoothly.
                if ((groupIndex == 0 && itemPosition == itemIndex) || (groupIndex == itemIndex && itemPosition == 0)) {
                    filterPanelLayout.scrollToFilter(resId, shouldLocateToCollect, true);

                } else {
                    filterPanelLayout.scrollToFilterSmooth(resId, shouldLocateToCollect, true);
                }
            }
        });
    }

    /**
     * Fired by the error view's reload; asks FilterDataManager to refresh the filter struct if it
     * is stale.
     */
    @Override
    public void onReload() {
        FilterDataManager.getInstance().refreshFilterStructIfStale(FilterStruct.class);
    }

    private void applyInitialCategory() {
        int storeCount = FilterDataManager.getInstance().getStoreCount();
        updateErrorState(storeCount);
    }

    /**
     * The store count matters only when there are no categories: 1 shows loading, 3 the delayed
     * error tip, 2 and any other count the content. When categories exist, content is shown
     * whatever the count.
     */
    private void updateErrorState(int storeCount) {
        FilterCategory[] categories = FilterDataManager.getInstance().getCategories();
        if (null == categories || categories.length <= 0) {
            switch (storeCount) {
                case 1:
                    showEmptyState();
                    break;

                case 3:
                    showLoadError();
                    break;
                case 2:
                    showContent();
                    break;

                default:
                    showContent();
                    break;
            }
        } else {
            showContent();
        }
    }

    /**
     * Each of these three states shows either the error view or the group bar and hides the other.
     */
    private void showContent() {
        errorView.setVisibility(GONE);
        errorView.hideAll();
        groupBar.setVisibility(VISIBLE);
    }

    private void showLoadError() {
        errorView.setVisibility(VISIBLE);
        errorView.showErrorTipDelayed();
        groupBar.setVisibility(GONE);
    }

    private void showEmptyState() {
        errorView.setVisibility(VISIBLE);
        errorView.showLoading();
        groupBar.setVisibility(GONE);
    }


    // part manage layout
    private FilterPanelManageLayout.FilterPanelListener manageListener = new FilterPanelManageLayout.FilterPanelListener() {
        @Override
        public void onShown() {
            if (filterPanelLayout != null) {
                filterPanelLayout.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onHide() {
            if (filterPanelLayout != null) {
                filterPanelLayout.setVisibility(VISIBLE);
            }
            EventBus.getInstance().post(new ShutterBtnVisibleEvent(true));
        }

        @Override
        public void onItemSelected(long itemId) {
            if (filterPanelLayout != null) {
                filterPanelLayout.notifyDataSetChanged();
            }
        }
    };

    public boolean isManageShowing() {
        return manageLayout != null && manageLayout.isShowing();
    }

    /**
     * Returns true when the back press closed the management layout. Without animation, the list
     * and shutter button are restored here directly, as manageListener.onHide would do.
     */
    public boolean handleBack(boolean withAnim) {
        if (manageLayout != null && manageLayout.isShowing()) {
            if (withAnim) {
                manageLayout.animateHide();
            } else {
                manageLayout.hide();
                filterPanelLayout.setVisibility(VISIBLE);
                EventBus.getInstance().post(new ShutterBtnVisibleEvent(true));
            }

            return true;
        }
        return false;
    }

    /**
     * Safe to call before init; the controller is null then.
     */
    public void finishAdjust() {
        if (adjustController != null) {
            adjustController.finish();
        }
    }

    public void chooseGroup(long groupId) {
        if (groupBar != null) {
            groupBar.selectGroup(groupId);
        }
    }

    /**
     * Each index change from FilterDataManager reruns the content, loading or error choice with
     * the new store count.
     */
    private FilterPanelIndexListener filterSwitchListener = new FilterPanelIndexListener() {
        @Override
        public void onIndexChanged(int storeCount) {
            updateErrorState(storeCount);
        }
    };


    // True only until the flag is set, and only while the stored version name is below 4.5.0
    private boolean shouldShowDefaultGroup() {
        // Once the flag is 1, as onFilterChanged writes it, the default group is never chosen
        // again.
        int hadShowToDefaultGroup = KVSysConfigStorage.getInstance().getInt("sys_has_show_to_default_filter_group", 0);
        if (hadShowToDefaultGroup == 1) {
            return false;
        }
        String versionName = KVSysConfigStorage.getInstance().getString(37);
        if (StringUtils2.isEmpty(versionName)) {
            return false;
        }

        String verName = versionName;
        int length = versionName.length();
        // Names shorter than five characters are rejected; longer ones are cut to their first
        // five, so "4.10.2" becomes "4.10.", which splits into two parts and fails the check
        // below.
        if (length < 5) {
            return false;
        }
        verName = verName.substring(0, 5);

        String[] verPart = verName.split("\\.");

        //数组的长度为3
        if (verPart.length != 3) {
            return false;
        }

        // Packs the parts as major << 20, minor << 12 and patch under a high marker bit: "4.4.1"
        // gives 0x10404001, below 4.5.0's 0x10405000, so the method returns true.
        int curVersionCode = 0X10000000 | Integer.parseInt(verPart[0]) << 20 | Integer.parseInt(verPart[1]) << 12 | Integer.parseInt(verPart[2]);
        String acVersionNameString = "4.5.0";
        String[] acVersionNamePart = acVersionNameString.split("\\.");
        int acVersionCode = 0X10000000 | Integer.parseInt(acVersionNamePart[0]) << 20 | Integer.parseInt(acVersionNamePart[1]) << 12 | Integer.parseInt(acVersionNamePart[2]);

        if (curVersionCode >= acVersionCode) {
            return false;
        }

        return true;
    }


    /**
     * Null before init, when the group bar is not yet found.
     */
    public FilterLabelInfo getCurrentGroupInfo() {
        if (groupBar != null) {
            return groupBar.getCurSelectGroupInfo();
        }

        return null;
    }

    /**
     * Boxed so that null can mean the bar does not exist yet.
     */
    public Integer getAdjustPercent(boolean isPercent) {
        if (null != adjustPercentBar) {
            return adjustPercentBar.getMakeupLevel(isPercent);
        }

        return null;
    }

    /**
     * Stored for later bindFilter calls and passed on to the group bar if it exists.
     */
    public void setHadMakeupFilter(boolean hadMakeupFilter) {
        this.hadMakeupFilter = hadMakeupFilter;
        if (groupBar != null) {
            groupBar.setHadMakeupFilter(hadMakeupFilter);
        }
    }

    public void setMakeupFlag(boolean makeupFlag) {
        this.makeupFlag = makeupFlag;
    }

    /**
     * Both directions go to the presenter and do nothing before it exists.
     */
    public void selectPrev() {
        if (presenter != null) {
            presenter.selectPrev();
        }
    }

    public void selectNext() {
        if (presenter != null) {
            presenter.selectNext();
        }
    }

    /**
     * A group tap scrolls the list to that group; the manager button hides the shutter, shows the
     * management layout and posts a shown status event.
     */
    private FilterGroupBar.GroupBarListener groupBarListener = new FilterGroupBar.GroupBarListener() {
        @Override
        public void onGroupSelected(long groupId) {
            if (filterPanelLayout != null) {
                filterPanelLayout.scrollToGroup(groupId);
            }
            Logger2.d("TwoFaceImageView", "onGroupSelected scrollToGroupFirstItem");
        }

        @Override
        public void onManagerClick() {
            if (manageLayout != null) {
                EventBus.getInstance().post(new ShutterBtnVisibleEvent(false));
                manageLayout.show();

                FilterPanelStatusEvent e = new FilterPanelStatusEvent();
                e.isShow = true;
                FilterEventHelper.postEvent(e);
            }
            Logger2.i("TwoFaceImageView", "onManageItemClick show manage layout");
        }
    };



    /**
     * When the list stops scrolling, the group bar follows it by selecting the group of the first
     * fully visible item.
     */
    private FilterPanelLayout.PanelListener panelScrollListener = new FilterPanelLayout.PanelListener() {
        @Override
        public void onPanelIdle() {
            if (groupBar != null) {
                long topCompletelyVisibleItemGroupId = filterPanelLayout.getFirstCompletelyVisibleItemGroupId();
                groupBar.selectGroup(topCompletelyVisibleItemGroupId);
                Logger2.d("TwoFaceImageView", "onScrolledIdle chooseGroupItem , group = " + topCompletelyVisibleItemGroupId);
            }
        }
    };

    /**
     * Only acts while this panel is VISIBLE.
     */
    public void refreshLayout() {
        if (filterPanelLayout != null && getVisibility() == VISIBLE) {
            filterPanelLayout.scrollAndShowTip();
        }
    }
}
