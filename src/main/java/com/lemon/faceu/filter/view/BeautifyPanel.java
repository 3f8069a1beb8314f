/*
 * Runs the camera beauty panel: a bottom sheet that holds a category bar, a face-decorate layout,
 * a body-reshape layout, an adjust bar and a sub-selector for second-level categories. init() must
 * run once before most other calls; it inflates the layout, wires the listeners, applies the theme
 * for the camera ratio, registers with the face detector and the event bus, and then replays any
 * category chosen before it ran. Category picks flow from the bar's listener into selectCategory,
 * which stores currentCategory, switches the per-category layouts and reports the click, while
 * sub-category taps open the sub-selector over the bar until hideSubFilter closes it. Detection
 * results are throttled to one per second and turned into handler messages that post or clear
 * body-tip events. The show and hide animations post panel-status events and block taps on the bar
 * while they run.
 */
package com.lemon.faceu.filter.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.ApplyEffectEvent;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.events.ShowBodyTipsEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.filter.ChooseBeautifyLayout;
import com.lemon.faceu.filter.FilterEventHelper;
import com.lemon.faceu.filter.beauty.BeautyAdapter;
import com.lemon.faceu.filter.beauty.SubBeautySelectorLayout;
import com.lemon.faceu.filter.body.BodyLayout;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.FilterUiDataManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.event.FilterCategoryEvent;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.event.SubPanelStatusEvent;
import com.lemon.faceu.filter.facedecorate.FaceDecorateLayout;
import com.lemon.faceu.filter.filterpanel.FilterPanelIndexListener;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.anim.AnimationListenerAdapter;
import com.lemon.faceu.uimodule.anim.AnimationLoader;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DimenUtils;
import com.lm.fucv.FuCvDetector;

import java.util.HashMap;

public class BeautifyPanel extends RelativeLayout {
    /**
     * Background of the bottom container when cameraRatio is 0; ratios 1 and 2 use plain white
     * instead.
     */
    public static final int DARK_PANEL_COLOR = Color.parseColor("#80000000");
    /**
     * Static, so these flags are shared by every panel instance; the detect listener reads all
     * three, and in this class only bodyEffectActive is written, by the ApplyEffectEvent listener.
     */
    public static boolean faceDetected = false;
    public static boolean bodyEffectActive = false;
    public static boolean bodyDetected = false;
    private View rootView;
    Animation showAnim;
    Animation hideAnim;
    ChooseBeautifyLayout filterBar;
    /**
     * Category and animation flag saved by selectCategory when it is called before init() has
     * inflated the layout; applyPendingCategory replays them at the end of init() and then clears
     * the category.
     */
    private String pendingCategory;
    private boolean pendingAnimated;
    RelativeLayout bottomContent;
    RelativeLayout emptyLayout;
    View bottomContainer;
    private TextView titleText;
    private SubBeautySelectorLayout subSelector;
    private Animation titleFadeInAnim;
    private Animation subShowAnim;
    private Animation subHideAnim;
    private boolean subFilterShowing;
    private int detailType;
    private AdjustPercentBar adjustBar;
    private FaceDecorateLayout faceDecorateLayout;
    private BodyLayout bodyLayout;
    private View faceAdjustLine;
    private LinearLayout downArrowContainer;
    private ImageView downArrowImage;
    private ImageView backSubButton;
    private EventListener applyEffectListener;
    private DetectCallbacks.DetectListener detectListener;
    private boolean isCameraMode;
    private String currentCategory = "beautify";
    private Context mContext;
    /**
     * Uptime in milliseconds at which the last hide animation started; hidePanel ignores calls
     * that come within 500 ms of it.
     */
    long lastAnimTime = 0;
    /**
     * Becomes true inside init() before the title bar and sub-selector are set up; applyFilterInfo
     * does nothing until then.
     */
    boolean initialized = false;
    /**
     * Only read during init(), so it must be set before init() for the empty top area to close the
     * panel on tap.
     */
    private boolean topEmptyClickable = false;
    /**
     * Stays -1 until init() loads the real ratio; with -1 the theme switch in applyUiTheme matches
     * no case and leaves the colors alone.
     */
    int cameraRatio = -1;
    /**
     * True when the panel uses the dark background with white text and icons (ratio 0), false for
     * the white background with black text and icons (ratios 1 and 2).
     */
    private boolean lightTheme = CaptureSettings.isDefaultRatio();
    /**
     * Set when setUpContent gets no usable filter struct and cleared once content loads
     * successfully.
     */
    private boolean forceUpdate = false;

    /**
     * Attached to the empty top area only when topEmptyClickable was true at init(); a tap closes
     * the panel and folds any open sub-selector without animation.
     */
    View.OnClickListener onEmptyClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hidePanel();
            resetContentState();
        }
    };

    /**
     * Returning true consumes every touch on the bottom container, so taps on its empty parts do
     * not fall through to the views behind the panel.
     */
    View.OnTouchListener touchConsumer = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * The index argument is not used; only the category name and animation flag reach
     * selectCategory.
     */
    FilterBarAdapter.GroupSelectListener categoryListener = new FilterBarAdapter.GroupSelectListener() {
        @Override
        public void onGroupSelected(String category, boolean forceAnim, int index) {
            selectCategory(category, forceAnim);
            if (EffectUtils.isBeautifyType(category)) {
                // Posted to the main handler so the face-decorate items refresh after
                // selectCategory has finished its visibility changes in the current message.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFaceDecorate();
                    }
                });
            }
        }
    };

    /**
     * Serves both the main bar and the sub-selector: an item pick applies the filter, and a
     * sub-category tap opens the sub-selector for that category.
     */
    BeautyAdapter.FilterSelectListener subFilterListener = new BeautyAdapter.FilterSelectListener() {
        @Override
        public void onFilterSelected(int position, final FilterInfo filterInfo) {
            // The selected item's detail type is kept before the filter is applied, then the bar
            // selection and the beauty list are refreshed to show the new choice.
            detailType = filterInfo.getDetailType();
            FilterDataManager.getInstance().applyFilter(filterInfo, false);
            applyFilterInfo(position, filterInfo, false);
            filterBar.beautyBar.notifyDataSetChanged();
        }

        @Override
        public void onSubCategoryClicked(String category) {
            notifySubFilterState(true);
            // The category name is looked up in the data manager's map and cast to FilterCategory;
            // the same object fills the sub-selector and sets the title in showSubFilter.
            final FilterCategory subCategory = (FilterCategory) FilterDataManager.getInstance().getCategoryMap().get(category);
            if (filterBar != null) {
                filterBar.setClearTextView(View.GONE);
            }
            String prefix = FilterDataManager.getInstance().getPrefix();
            subSelector.showCategory(prefix, subCategory);
            showSubFilter(subCategory);
        }
    };

    /**
     * Once the 150 ms sub-selector hide animation ends, the selector is made GONE and the bar
     * content shown again, unless the context has been cleared.
     */
    private AnimationListenerAdapter subHideListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation a) {
            super.onAnimationStart(a);
        }

        @Override
        public void onAnimationEnd(Animation a) {
            if (mContext != null) {
                restoreSubFilterState();
            }
            super.onAnimationEnd(a);
        }
    };

    /**
     * Taps on the bar are disabled for the whole 200 ms show animation and turned back on at its
     * end; the shown status event is posted at the start.
     */
    AnimationListenerAdapter showAnimListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation a) {
            filterBar.setFilterBarClickAble(false);
            filterBar.setCurrentCategory(currentCategory);
            FilterPanelStatusEvent filterPanelStatusEvent = new FilterPanelStatusEvent();
            filterPanelStatusEvent.isShow = true;
            FilterEventHelper.postEvent(filterPanelStatusEvent);
            super.onAnimationStart(a);
        }

        @Override
        public void onAnimationEnd(Animation a) {
            filterBar.setFilterBarClickAble(true);
            super.onAnimationEnd(a);
            // After the panel is fully shown, the face-decorate items are refreshed for "beautify"
            // on a later message, or the body layout is told its selection changed for
            // "body_reshape"; other categories need nothing here.
            if (currentCategory.equals("beautify")) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshFaceDecorate();
                    }
                });
            } else if (currentCategory.equals("body_reshape")) {
                bodyLayout.onSelectionChanged();
            }
        }
    };

    /**
     * The hide start stamps lastAnimTime and blocks bar taps; only at the end does the whole panel
     * go GONE and post the hidden status event.
     */
    AnimationListenerAdapter hideAnimListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation a) {
            markAnimTime();
            super.onAnimationStart(a);
        }

        @Override
        public void onAnimationEnd(Animation a) {
            setVisibility(GONE);
            FilterPanelStatusEvent filterPanelStatusEvent = new FilterPanelStatusEvent();
            filterPanelStatusEvent.isShow = false;
            FilterEventHelper.postEvent(filterPanelStatusEvent);
            super.onAnimationEnd(a);
        }
    };

    /**
     * Scrolls the beauty list when the data manager reports a new index, so the list follows
     * selections made outside this panel.
     */
    private FilterPanelIndexListener filterPanelListener = new FilterPanelIndexListener() {
        @Override
        public void onIndexChanged(int index) {
            if (filterBar != null) {
                filterBar.beautyBar.scrollToPosition(index);
            }
        }
    };

    /**
     * Runs on the main looper, because detection callbacks send their results here and the tip
     * events must be posted from the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 (MSG_TIP_BODY) first drops any queued tip messages so only the latest
            // result counts, then shows the body tip only when logging is enabled and some beauty
            // effect is set.
            if (msg.what == 1) {
                mUiHandler.removeMessages(MSG_TIP_BODY);
                mUiHandler.removeMessages(MSG_TIP_NOT_RECOGNIZED);
                if (AppSettings.getInstance().isLoggingEnabled() &&
                        !FilterDataManager.getInstance().isBeautyEmpty()) {
                    ShowBodyTipsEvent showBodyTipsEvent =
                            new ShowBodyTipsEvent(mContext.getString(R.string.str_tips_beauty_body_opened), true);
                    EventBus.getInstance().post(showBodyTipsEvent);
                    // The tip shown above is cleared by an empty, hidden event 1800 ms later.
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShowBodyTipsEvent showBodyTipsEvent = new ShowBodyTipsEvent("", false);
                            EventBus.getInstance().post(showBodyTipsEvent);
                        }
                    }, 1800);
                } else {
                    ShowBodyTipsEvent showBodyTipsEvent = new ShowBodyTipsEvent("", false);
                    EventBus.getInstance().post(showBodyTipsEvent);
                }
            } else if (msg.what == 2) {
                mUiHandler.removeMessages(MSG_TIP_BODY);
                mUiHandler.removeMessages(MSG_TIP_NOT_RECOGNIZED);
                if (!FilterDataManager.getInstance().isBeautyEmptyExceptBody()) {
                    ShowBodyTipsEvent showBodyTipsEvent =
                            new ShowBodyTipsEvent(AppSettings.getInstance().getContext()
                                .getString(R.string.str_tips_beauty_body_not_recognize), true);
                    EventBus.getInstance().post(showBodyTipsEvent);
                } else {
                    EventBus.getInstance().post(new ShowBodyTipsEvent("", false));
                }
            }
        }
    };
    private final int MSG_TIP_BODY = 1;   //tips人体和美型
    private final int MSG_TIP_NOT_RECOGNIZED = 2; //tips没有人体美型，但是人脸可识别
    /**
     * Wall-clock time of the last detection result that was handled; used to throttle results to
     * one per second.
     */
    private long lastTime = 0;

    public BeautifyPanel(Context context) {
        this(context, null);
    }

    public BeautifyPanel(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BeautifyPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Must be called once after construction and before showPanel, selectCategory and the other
     * view-dependent calls work fully. Every view field is filled from the inflated layout here,
     * so most null checks elsewhere only fail before this runs.
     */
    public void init() {
        isCameraMode = FilterDataManager.getInstance().isFilterSetPrimary();
        // Both panel animations last 200 ms and carry the listeners that send the show and hide
        // status events.
        showAnim = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_show, 200, showAnimListener);
        hideAnim = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_hide, 200, hideAnimListener);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_beautify_panel, this);
        bottomContent = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_content);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_choose_filter_empty_layout);
        bottomContainer = rootView.findViewById(R.id.rl_bottom_container);
        filterBar = (ChooseBeautifyLayout) rootView.findViewById(R.id.rl_choose_filter_layout);
        faceDecorateLayout = (FaceDecorateLayout) rootView.findViewById(R.id.rl_face_decorate_layout);
        bodyLayout = (BodyLayout) rootView.findViewById(R.id.rl_body_layout);
        // The body adapter is set up right after the layout is found, before any category switch
        // can call into it.
        bodyLayout.initAdapter();
        faceAdjustLine = rootView.findViewById(R.id.tv_face_adjust_line);
        downArrowImage = (ImageView) rootView.findViewById(R.id.iv_down_arrow);
        downArrowContainer = (LinearLayout) rootView.findViewById(R.id.ll_down_arrow);
        downArrowContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏下排设置选项
                HideSettingContentEvent hideSettingContentEvent = new HideSettingContentEvent();
                EventBus.getInstance().post(hideSettingContentEvent);
                EventBus.getInstance().post(new HideSettingRatioEvent());
                // The down arrow first folds an open sub-selector; only when none is open does it
                // collapse the whole panel and post a collapsed status event.
                if (subFilterShowing) {
                    hideSubFilter(true);
                } else {
                    FilterPanelStatusEvent filterPanelStatusEvent = new FilterPanelStatusEvent();
                    filterPanelStatusEvent.isShow = false;
                    filterPanelStatusEvent.isCollapsed = true;
                    FilterEventHelper.postEvent(filterPanelStatusEvent);
                    hidePanel();
                }
            }
        });
        adjustBar = (AdjustPercentBar) rootView.findViewById(R.id.lv_filter_model_adjustor);
        updateAdjustBarColor();
        filterBar.setUpLayout(categoryListener, subFilterListener, adjustBar, isCameraMode);
        // Set before initTitleBar and initSubSelector so later calls see the panel as ready.
        initialized = true;
        initTitleBar();
        initSubSelector();
        // Read here only, so setTopEmptyViewClickable has no effect once init() has passed this
        // point.
        if (topEmptyClickable) {
            emptyLayout.setOnClickListener(onEmptyClick);
        }
        bottomContainer.setOnTouchListener(touchConsumer);
        // This first call runs while cameraRatio is still -1, so only the margins are updated; the
        // second call below, after the real ratio is loaded, sets the colors.
        applyUiTheme();
        LayoutParams retationalParams = (LayoutParams) bottomContainer.getLayoutParams();
        retationalParams.height = (int)AppSettings.getInstance().
                getContext().getResources().getDimension(R.dimen.height_filter_bar);
        bottomContainer.setLayoutParams(retationalParams);
        cameraRatio = CaptureSettings.getCameraRatio();
        applyUiTheme();
        updateFaceAdjustLineVisibility();
        AccessibilityUtil.setAccessibilityLabel(downArrowImage, "filter panel down arrow");
        registerFilterListener();
        // Created only once, so a later init() reuses the same listener object.
        if (detectListener == null) {
            detectListener = new DetectCallbacks.DetectListener() {
                @Override
                public void onResult(FaceDetectResult faceDetectResult) {
                    if (!CaptureSettings.isUseNewPipeline()) {
                        return;
                    }
                    long cur = System.currentTimeMillis();
                    // Results are handled at most once per second: with results at 0, 400, 900 and
                    // 1001 ms after the last handled one, only the one at 1001 ms goes through.
                    if (cur - lastTime > 1000) {
                        // A visible face sends the body tip message; with no face, the
                        // not-recognized message is sent only when the static flags say a face and
                        // a body were detected and no body effect is on; otherwise the tip is
                        // cleared at once.
                        if (faceDetectResult.faceCount > 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_TIP_BODY;
                            mUiHandler.sendMessage(msg);
                        } else if (faceDetected && bodyDetected && !bodyEffectActive) {
                            Message msg = Message.obtain();
                            msg.what = MSG_TIP_NOT_RECOGNIZED;
                            mUiHandler.sendMessage(msg);
                        } else {
                            ShowBodyTipsEvent showBodyTipsEvent = new ShowBodyTipsEvent("", false);
                            EventBus.getInstance().post(showBodyTipsEvent);
                        }
                        lastTime = cur;
                    }
                }
            };
        }
        // Outside camera mode the down arrow is hidden, so only the back button or the back key
        // closes the sub-selector.
        if (!isCameraMode) {
            downArrowContainer.setVisibility(GONE);
        }
        FuCvDetector.getInstance().addDetectListener(detectListener);
        registerEventListener();
        // Runs last so a category chosen before init() is applied with all views in place.
        applyPendingCategory();
    }

    /**
     * With a missing struct or category list, the panel loads nothing: it sets forceUpdate, writes
     * 0 to the two config keys, flushes storage and returns. Otherwise it leaves any facial-makeup
     * category, reloads the bar and layouts, and may force the "beautify" category.
     */
    public void setUpContent(FilterStruct filterStruct) {
        if (filterStruct == null || filterStruct.getFilterCategoryList() == null) {
            Logger2.e("BeautifyManagerPanel", "filter struct is null try force update");
            forceUpdate = true;
            KVSysConfigStorage.getInstance().setInt(1013, 0);
            KVSysConfigStorage.getInstance().setInt(1014, 0);
            KVSysConfigStorage.getInstance().flush();
            return;
        }
        switchToComplexionIfNeeded();
        refreshContent(isCameraMode);
        applyForcedDecorate();
        forceUpdate = false;
    }

    /**
     * Reloads the face-decorate and body items, sets their visibility for currentCategory, then
     * rebuilds the bar and posts a category event so listeners learn the current category.
     */
    private void refreshContent(boolean animation) {
        String prefix = FilterDataManager.getInstance().getPrefix();
        faceDecorateLayout.initItems();
        bodyLayout.loadBodyItems();
        updateFaceDecorateVisibility(currentCategory);
        updateBodyLayoutVisibility(currentCategory);
        FilterStruct filterStruct = FilterDataManager.getInstance().getFilterStruct();
        Logger2.i("BeautifyManagerPanel", "init bar and item");
        filterBar.updateFilterStruct(filterStruct, prefix, currentCategory, animation);
        FilterStrengthDictionary.getInstance().setCurrentFilterName(currentCategory);
        filterBar.onCategorySwitched(currentCategory);
        FilterCategoryEvent filterCategoryEvent = new FilterCategoryEvent(currentCategory);
        FilterEventHelper.postEvent(filterCategoryEvent);
    }

    /**
     * Does nothing when no category was queued, so init() can call it every time.
     */
    private void applyPendingCategory() {
        if (!TextUtils.isEmpty(pendingCategory)) {
            selectCategory(pendingCategory, pendingAnimated);
            pendingCategory = null;
        }
    }

    /**
     * Does nothing before init(). Bar taps stay off until the show animation ends; afterwards a
     * pending forced "beautify" switch is applied.
     */
    public void showPanel() {
        if (rootView != null) {
            filterBar.setFilterBarClickAble(false);
            bottomContent.setVisibility(View.VISIBLE);
            filterBar.refreshLoadState();
            bottomContent.startAnimation(showAnim);
            applyForcedDecorate();
        }
    }

    public void hidePanel() {
        hidePanel(true);
    }

    /**
     * The call is dropped before init() or within 500 ms of the last hide start; for example, a
     * second hide 300 ms after the first is ignored. With reset true the adjust bar is also
     * hidden.
     */
    public void hidePanel(boolean reset) {
        if (rootView != null && SystemClock.uptimeMillis() - lastAnimTime > 500) {
            clearFilterBar();
            bottomContent.startAnimation(hideAnim);
            if (reset) {
                resetFilterBar();
            }
        }
    }

    public void hideSubSelector() {
        if (subSelector != null) {
            subSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Before init() the choice is only queued. After it, currentCategory is set first because
     * chooseCategory reads it, then the layouts, sub-selector and bar are switched and the click
     * is reported.
     */
    public void selectCategory(String category, boolean forceAnim) {
        if (rootView == null) {
            pendingCategory = category;
            pendingAnimated = forceAnim;
        } else {
            currentCategory = category;
            updateFaceAdjustLineVisibility();
            updateFaceDecorateVisibility(category);
            updateBodyLayoutVisibility(category);
            hideSubFilter(false);
            filterBar.setContentVisibility(true);
            chooseCategory(category, forceAnim);
            FilterCategory filterGroup = FilterDataManager.getInstance().getCategoryByName(category);
            // An unknown category stops here, after the layouts and bar have already switched, so
            // nothing is reported.
            if (filterGroup == null) {
                Logger2.e("BeautifyManagerPanel", "get empty filter group, category is " + category);
                return;
            }
            FilterStrengthDictionary.getInstance().setCurrentFilterName(category);
            // Both branches report the click the same way; non-filter categories also hide the
            // adjust bar.
            if (EffectUtils.isFilterType(category)) {
                FilterPageReport.reportFilterClick(filterGroup, CaptureSettings.isUseNewPipeline() ? "camera" : "import_album", forceAnim);
            } else {
                resetFilterBar();
                FilterPageReport.reportFilterClick(filterGroup, CaptureSettings.isUseNewPipeline() ? "camera" : "import_album", forceAnim);
            }
        }
    }

    private void resetFilterBar() {
        if (filterBar != null) {
            filterBar.hideAdjustBar();
        }
    }

    /**
     * Selects the category's group in the bar and posts a category event. For filter-type
     * categories that have a positive resource id in the data manager's map, the bar also
     * refreshes its held filter.
     */
    private void chooseCategory(String category, boolean forceAnim) {
        FilterCategory filterGroup = FilterDataManager.getInstance().getCategoryByName(category);
        if (filterGroup == null) {
            Logger2.e("BeautifyManagerPanel", "choose type, filter category is empty " + category);
            return;
        }
        filterBar.onCategorySelected(filterGroup);
        HashMap<String, Long> categoryResourceIds = FilterDataManager.getInstance().getCategoryResourceIds();
        if (EffectUtils.isFilterType(currentCategory) && categoryResourceIds.containsKey(currentCategory)) {
            final long categoryResId = categoryResourceIds.get(currentCategory);
            if (categoryResId > 0) {
                filterBar.updateFilterHold(currentCategory);
            }
        }
        FilterCategoryEvent filterCategoryEvent = new FilterCategoryEvent(filterGroup.getCategory());
        FilterEventHelper.postEvent(filterCategoryEvent);
    }

    /**
     * Centers one filter item on screen, less the adapter's small padding: with a 1080 px screen
     * and 180 px items the result is 450 minus that padding.
     */
    private int getItemMarginStart() {
        int finalMargin = (ViewUtils.getScreenWidth() - FilterUiDataManager.getFilterItemSize()) / 2 - BeautyAdapter.PANEL_PADDING_SMALL;
        return finalMargin;
    }

    /**
     * Read fresh from resources each call, so it follows the current configuration.
     */
    public int getBarHeight() {
        return (int)AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.height_filter_bar);
    }

    public void setCameraRatio(int cameraRatio) {
        this.cameraRatio = cameraRatio;
        applyUiTheme();
    }

    /**
     * Places the adjust bar above the camera area, using barHeight, an 8 dp padding and a 40 dp
     * threshold. Example at 3x density: bar 200 px, padding 24, threshold 120; a 400 px camera
     * leaves 200 over, more than 168, so the margin is 24 with the true color; a 300 px camera
     * leaves 100, so the padding grows by 100 to 124 with the false color.
     */
    public void updateLayoutMargins() {
        int barHeight = getBarHeight();
        int padding = DimenUtils.dpToPx(8);
        int threshold = DimenUtils.dpToPx(40);
        int overHeight = CaptureSettings.getCameraSize() - barHeight;
        if (adjustBar != null) {
            if (overHeight > threshold + padding * 2) {
                adjustBar.setUpUiColor(true);
            } else {
                padding += Math.max(CaptureSettings.getCameraSize(), barHeight) - barHeight;
                adjustBar.setUpUiColor(false);
            }
            LayoutParams params = (LayoutParams) adjustBar.getLayoutParams();
            params.bottomMargin = padding;
            adjustBar.setLayoutParams(params);
        }
        if (faceDecorateLayout != null) {
            faceDecorateLayout.updateBottomMargin();
        }
        if (bodyLayout != null) {
            bodyLayout.updateBottomMargin();
        }
    }

    /**
     * The margins are always updated; colors change only after init() has filled all four views,
     * and only for ratios 0, 1 and 2.
     */
    public void applyUiTheme() {
        updateLayoutMargins();
        if (bottomContainer == null) {
            return;
        }
        if (faceDecorateLayout == null) {
            return;
        }
        if (bodyLayout == null) {
            return;
        }
        if (filterBar == null) {
            return;
        }
        // Ratios 1 and 2 give the white panel with black text and icons; ratio 0 gives the dark
        // panel with white ones. Any other ratio, such as the initial -1, keeps the current look.
        switch (cameraRatio) {
            case 1:
            case 2:
                lightTheme = false;
                bottomContainer.setBackgroundColor(Color.WHITE);
                filterBar.setFullScreenRatio(false);
                faceDecorateLayout.setFullScreenRatio(false);
                bodyLayout.setFullScreenRatio(false);
                titleText.setTextColor(Color.BLACK);
                faceAdjustLine.setBackgroundColor(Color.BLACK);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_b);
                if (subSelector != null) {
                    subSelector.setFullScreenRatio(false);
                }
                break;
            case 0:
                lightTheme = true;
                bottomContainer.setBackgroundColor(DARK_PANEL_COLOR);
                filterBar.setFullScreenRatio(true);
                faceDecorateLayout.setFullScreenRatio(true);
                bodyLayout.setFullScreenRatio(true);
                titleText.setTextColor(Color.WHITE);
                faceAdjustLine.setBackgroundColor(Color.WHITE);
                downArrowImage.setImageResource(R.drawable.panel_ic_packup_w);
                if (subSelector != null) {
                    subSelector.setFullScreenRatio(true);
                }
                break;
        }
    }

    /**
     * After enabling or disabling the face layout, the body layout checks its conflicts again,
     * since its state depends on the face state.
     */
    public void setFaceDecorateShown(boolean show) {
        if (faceDecorateLayout != null) {
            faceDecorateLayout.setFaceEnabled(show);
        }
        if (bodyLayout != null) {
            bodyLayout.refreshConflictState();
        }
    }

    /**
     * Passes the inverse flag, so show false disables beauty on the bar.
     */
    public void setFilterBarShown(boolean show) {
        if (filterBar != null) {
            filterBar.setBeautyDisabled(!show);
        }
    }

    public void setTopEmptyViewClickable(boolean topEmptyViewClickable) {
        this.topEmptyClickable = topEmptyViewClickable;
    }

    /**
     * The title starts hidden and is shown with its 200 ms fade-in only while a sub-category is
     * open; the back button folds the sub-selector with animation.
     */
    private void initTitleBar() {
        titleText = (TextView) rootView.findViewById(R.id.tv_filter_title_bar);
        titleText.setTextColor(lightTheme ? Color.WHITE : Color.BLACK);
        backSubButton = (ImageView) rootView.findViewById(R.id.ivBackSub);
        backSubButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSubFilter(true);
            }
        });
        titleFadeInAnim = AnimationLoader.loadAnimation(R.anim.fadein, 200);
    }

    /**
     * The sub-selector shares subFilterListener with the main bar, so picks inside it take the
     * same apply path. Its hide animation is 150 ms and uses subHideListener.
     */
    private void initSubSelector() {
        subSelector = (SubBeautySelectorLayout) rootView.findViewById(R.id.sub_filter_select_layout_container);
        subSelector.setOnDownListener(new SubBeautySelectorLayout.OnDownListener() {

        });
        subSelector.setChooseFilterLsn(subFilterListener);
        subShowAnim = AnimationLoader.loadAnimation(R.anim.anim_choosed_show, 200);
        subHideAnim = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_hide, 150, subHideListener);
    }

    /**
     * The flag guards against a second open while one is already showing. Order matters: the bar
     * content is hidden before the selector becomes visible, so they never show at once.
     */
    private void showSubFilter(FilterCategory filterCategory) {
        if (!subFilterShowing) {
            subFilterShowing = true;
            setIsSubFilterShow(true);
            if (!isCameraMode) {
                backSubButton.setVisibility(View.VISIBLE);
            }
            titleText.setText(filterCategory.getDisplayName());
            titleText.setTextColor(lightTheme ? Color.WHITE : Color.BLACK);
            titleText.setVisibility(View.VISIBLE);
            titleText.startAnimation(titleFadeInAnim);
            filterBar.setContentVisibility(false);
            subSelector.setVisibility(View.VISIBLE);
            subSelector.startAnimation(subShowAnim);
            filterBar.refreshBeautyBar(filterCategory.getCategory());
            FilterPageReport.reportEnterSubFilter(filterCategory.getCategory(), filterCategory.getDisplayName());
        }
    }

    /**
     * Always shows the clear text and posts a hidden sub-panel event, even when nothing was open.
     * With animation the selector becomes GONE only when its hide animation or the bar translation
     * ends; without it, at once.
     */
    public void hideSubFilter(boolean animation) {
        if (filterBar != null) {
            filterBar.setClearTextView(View.VISIBLE);
        }
        if (subFilterShowing) {
            // Both heights are read around the state change; animateTranslateBar moves the content
            // by their difference.
            int barHeightFrom = getBarHeight();
            subFilterShowing = false;
            setIsSubFilterShow(false);
            if (!isCameraMode) {
                backSubButton.setVisibility(View.GONE);
            }
            int barHeightTo = getBarHeight();
            filterBar.hideAdjustBar();
            if (animation) {
                animateTranslateBar(barHeightFrom, barHeightTo);
                subSelector.clearAnimation();
                subSelector.startAnimation(subHideAnim);
            } else {
                subSelector.setVisibility(View.GONE);
                filterBar.setContentVisibility(true);
            }
            filterBar.setCurrentCategory(currentCategory);
            titleText.setVisibility(View.GONE);
            filterBar.setContentVisibility(true);
        }
        notifySubFilterState(false);
    }

    private void notifySubFilterState(boolean isShow) {
        SubPanelStatusEvent subPanelStatusEvent = new SubPanelStatusEvent();
        subPanelStatusEvent.isShow = isShow;
        FilterEventHelper.postEvent(subPanelStatusEvent);
    }

    /**
     * True only when an open sub-selector was folded, telling the caller the back key was used.
     */
    public boolean handleBackPressed() {
        boolean handled = false;
        if (subSelector != null && subFilterShowing) {
            hideSubFilter(true);
            handled = true;
        }
        return handled;
    }

    /**
     * Reads the view rather than subFilterShowing; during a hide animation the flag is already
     * false while the selector is still visible, so this still returns true.
     */
    public boolean isSubSelectorShowing() {
        return subSelector != null && subSelector.getVisibility() == View.VISIBLE;
    }

    /**
     * Ends any hold on the bar before the hide animation starts.
     */
    private void clearFilterBar() {
        filterBar.finishHold();
    }

    private void markAnimTime() {
        lastAnimTime = SystemClock.uptimeMillis();
        filterBar.setFilterBarClickAble(false);
    }

    /**
     * Shows the bar content and folds the sub-selector without animation.
     */
    public void resetContentState() {
        if (filterBar != null) {
            filterBar.setContentVisibility(true);
        }
        hideSubFilter(false);
    }

    /**
     * Unlike selectCategory, this only records the name and updates the line; layouts and the bar
     * stay unchanged until the next refresh.
     */
    public void setCategory(String categoryName) {
        currentCategory = categoryName;
        updateFaceAdjustLineVisibility();
    }

    /**
     * Skipped when the filter set is primary. Otherwise it animates bottomContent's translation
     * from 0 to from minus to over 150 ms, then resets it to 0 and restores the bar content; both
     * steps stop if the context was cleared.
     */
    private void animateTranslateBar(int from, int to) {
        if (FilterDataManager.getInstance().isFilterSetPrimary()) {
            return;
        }
        ValueAnimator translate = ValueAnimator.ofFloat(0, from - to);
        translate.setTarget(bottomContent);
        translate.setDuration(150).start();
        translate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mContext == null) {
                    return;
                }
                float height = (float)animation.getAnimatedValue();
                bottomContent.setTranslationY(height);
            }
        });
        translate.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mContext == null) {
                    return;
                }
                bottomContent.setTranslationY(0);
                restoreSubFilterState();
            }
        });
    }

    /**
     * Shared end step of the hide animations: the selector goes GONE and the bar content comes
     * back.
     */
    private void restoreSubFilterState() {
        subSelector.setVisibility(View.GONE);
        filterBar.setContentVisibility(true);
    }

    /**
     * Only acts after init(), because filterBar is null until then.
     */
    private void applyFilterInfo(int position, FilterInfo filterInfo, boolean isSelected) {
        if (initialized) {
            filterBar.applyFilterSelection(filterInfo, position);
        }
    }

    /**
     * The face layout is visible only for beautify categories. Opening one clears both decorate
     * config flags, so a forced switch from applyForcedDecorate happens only once.
     */
    private void updateFaceDecorateVisibility(String category) {
        if (faceDecorateLayout == null) {
            return;
        }
        final boolean shown = EffectUtils.isBeautifyType(category);
        faceDecorateLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (EffectUtils.isBeautifyType(category)) {
            KVSysConfigStorage.getInstance().setInt("sys_need_show_use_decorate_tips", 0);
            KVSysConfigStorage.getInstance().setInt("sys_need_force_use_decorate", 0);
        }
    }

    /**
     * Needs init() to have run, as bodyLayout is used without a null check. For body-reshape
     * categories the layout is shown and told its selection changed; the beautify flag reset
     * repeats the one in updateFaceDecorateVisibility.
     */
    private void updateBodyLayoutVisibility(String category) {
        final boolean shown = EffectUtils.isBodyReshapeType(category);
        bodyLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            bodyLayout.onSelectionChanged();
        }
        if (EffectUtils.isBeautifyType(category)) {
            KVSysConfigStorage.getInstance().setInt("sys_need_show_use_decorate_tips", 0);
            KVSysConfigStorage.getInstance().setInt("sys_need_force_use_decorate", 0);
        }
    }

    /**
     * Only skin or makeup group ids open the sub-selector, through the same path as a tap; other
     * ids are logged and ignored.
     */
    public void pullUpSecondGroup(String secGroupId) {
        if (EffectUtils.isSkinOrMakeupType(secGroupId)) {
            subFilterListener.onSubCategoryClicked(secGroupId);
        } else {
            Logger2.w("BeautifyManagerPanel", "pullUpSecondGroup: secGroupId invalid, secGroupId=" + secGroupId);
        }
    }

    /**
     * Redraws the beauty list with the data it already holds.
     */
    public void refreshFilterList() {
        if (filterBar == null) {
            return;
        }
        if (filterBar == null) {
            return;
        }
        filterBar.beautyBar.notifyDataSetChanged();
    }

    /**
     * Called from init(); pair it with unregisterFilterListener so the data manager stops calling
     * this panel.
     */
    public void registerFilterListener() {
        FilterDataManager.getInstance().addPanelStateListener(filterPanelListener);
    }

    public void unregisterFilterListener() {
        FilterDataManager.getInstance().removePanelStateListener(filterPanelListener);
    }

    public void dismissFilterBar() {
        if (filterBar != null) {
            filterBar.dismissFilterBar();
        }
    }

    /**
     * Re-applies margins and colors that may have changed while paused.
     */
    public void refreshOnResume() {
        if (faceDecorateLayout != null) {
            faceDecorateLayout.updateBottomMargin();
            faceDecorateLayout.updateCompareUi();
        }
        if (bodyLayout != null) {
            bodyLayout.updateBottomMargin();
            bodyLayout.refreshUiColor();
        }
        updateAdjustBarColor();
    }

    /**
     * The adjust bar gets the true color only when the filter set is primary and flag C is active,
     * and the false color otherwise.
     */
    void updateAdjustBarColor() {
        if (adjustBar != null) {
            boolean useBlackColor = FilterDataManager.getInstance().isFilterSetPrimary() &&
                                    CaptureSettings.isFlagCActive();
            adjustBar.setUpUiColor(useBlackColor);
        }
    }

    /**
     * The line is hidden for filter-type categories and shown for all others.
     */
    void updateFaceAdjustLineVisibility() {
        if (faceAdjustLine != null) {
            faceAdjustLine.setVisibility(EffectUtils.isFilterType(currentCategory) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Reads the force flag, default 0; a value of 1 switches to "beautify", and that switch writes
     * the flag back to 0.
     */
    void applyForcedDecorate() {
        final boolean needForce = 1 == KVSysConfigStorage.getInstance().getInt("sys_need_force_use_decorate", 0);
        if (needForce) {
            selectCategory("beautify", false);
        }
    }

    /**
     * A facial-makeup category is swapped for "complexion" before content reloads, and its
     * sub-selector is closed without animation first.
     */
    void switchToComplexionIfNeeded() {
        if (EffectUtils.isFacialMakeupType(currentCategory)) {
            hideSubFilter(false);
            currentCategory = "complexion";
        }
    }

    void setIsSubFilterShow(boolean isShow) {
        if (filterBar != null) {
            filterBar.setIsSubFilterShow(isShow);
        }
    }

    public String getCurCategory() {
        return currentCategory;
    }

    /**
     * Re-adds the listener created in init(); before init() it is null and nothing happens.
     */
    public void resumeDetection() {
        if (detectListener != null) {
            FuCvDetector.getInstance().addDetectListener(detectListener);
        }
    }

    public void setBeautyDisabled(boolean disabled) {
        if (filterBar != null) {
            filterBar.setBeautyDisabled(disabled);
        }
    }

    /**
     * Drops queued tip messages, stops receiving detection results and clears any tip on screen.
     */
    public void stopDetection() {
        mUiHandler.removeMessages(MSG_TIP_BODY);
        mUiHandler.removeMessages(MSG_TIP_NOT_RECOGNIZED);
        FuCvDetector.getInstance().removeDetectListener(detectListener);
        EventBus.getInstance().post(new ShowBodyTipsEvent("", false));
    }

    /**
     * The listener is created once and copies each ApplyEffectEvent's apply flag into the static
     * bodyEffectActive, which the detect listener reads.
     */
    public void registerEventListener() {
        if (applyEffectListener == null) {
            applyEffectListener = new EventListener() {
                @Override
                public void onEvent(Event event) {
                    ApplyEffectEvent applyEffectEvent = (ApplyEffectEvent)event;
                    bodyEffectActive = applyEffectEvent.apply;
                }
            };
        }
        EventBus.getInstance().subscribe("ApplyEffectEvent", applyEffectListener);
    }
    /**
     * Does nothing if registerEventListener was never called.
     */
    public void unregisterEventListener() {
        if (applyEffectListener != null) {
            EventBus.getInstance().unsubscribe("ApplyEffectEvent", applyEffectListener);
        }
    }

    /**
     * Reloads the face-decorate items; safe to call before init(), where it does nothing.
     */
    public void refreshFaceDecorate() {
        if (faceDecorateLayout != null) {
            faceDecorateLayout.refreshItems();
        }
    }
}
