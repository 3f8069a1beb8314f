/*
 * Hosts the body-reshape adjustment panel: a horizontal list of body parts, a percent slider for
 * the selected part, a before/after compare button, a reset button and a tip shown when another
 * effect blocks body adjustment. Selecting a part (through the adapter callback or a reset) runs
 * onItemSelected, which reads the stored level from FilterDataManager into the slider. Slider
 * moves and commits go back through saveAdjustPercent, which stores the level and tells
 * FilterDataManager to apply it. initAdapter must run before loadBodyItems, and itemsLoaded stays
 * false until loadBodyItems finishes. Until then the conflict and bar refreshes return early.
 */
package com.lemon.faceu.filter.body;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.EffectChangeEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.bodytab.BodyTabStorage;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.facedecorate.CenterLayoutManager;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.BeautifyPanel;
import com.lemon.faceu.filter.view.FaceAdjustResetDialog;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.fucv.FuCvDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BodyLayout extends RelativeLayout {

    private final Context mContext;
    private final RecyclerView itemsList;
    private final AdjustPercentBar percentBar;
    private final TextView typeNameText;
    private final RelativeLayout compareLayout;
    private final ImageView compareIcon;
    private final TextView resetText;
    private final ImageView resetIcon;
    private final RelativeLayout adjustBarContainer;
    private final LinearLayout bottomTool;
    private final FrameLayout conflictLayout;
    private final CenterLayoutManager layoutManager;
    private final int whiteColor;
    private final int blackColor;
    private final int shadowColor;
    private final int transparentColor;
    /**
     * Main-thread handler kept as a field so the pending conflict-tip hide can be removed again in
     * showConflictTip.
     */
    final private Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideConflictTask;
    /**
     * Drives the reset button's icon and text color. It starts from the capture settings and is
     * later replaced by setFullScreenRatio.
     */
    private boolean fullScreen = CaptureSettings.isDefaultRatio();
    /**
     * Id of the selected body part. saveAdjustPercent checks it for the hip-lift offset and the
     * slider listener uses it as the adjusted-record key.
     */
    private int selectedId;
    /**
     * Gate for refreshConflictState and refreshAdjustBar; set only at the end of loadBodyItems.
     */
    private boolean itemsLoaded;
    private BodyAdapter bodyAdapter;
    /**
     * Last conflict state seen, so refreshConflictState acts only when the state flips.
     */
    private boolean conflictActive;
    private FaceAdjustResetDialog confirmDialog;
    /**
     * Reused between compare presses: filled on touch down and sent again on release.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    private EventListener panelStatusListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            FilterPanelStatusEvent panelStatusEvent = (FilterPanelStatusEvent) event;
            // Closing the panel also closes any open reset dialog. Skeleton detection is
            // re-checked on every panel event, but autoDetectSkeleton only acts while this view is
            // shown.
            if (!panelStatusEvent.isShow && confirmDialog != null) {
                confirmDialog.cancel();
            }
            autoDetectSkeleton();
        }
    };

    public BodyLayout(Context context) {
        this(context, null);
    }

    public BodyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.whiteColor = ContextCompat.getColor(context, R.color.white);
        this.blackColor = ContextCompat.getColor(context, R.color.black);
        this.shadowColor = ContextCompat.getColor(context, R.color.black_fifty_percent);
        this.transparentColor = ContextCompat.getColor(context, R.color.transparent);
        LayoutInflater.from(context).inflate(R.layout.layout_body, this);
        layoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        itemsList = findViewById(R.id.rv_body_items_list);
        itemsList.setLayoutManager(layoutManager);
        // Item spacing: the first item gets a fixed 14dp on its left. Every other side gets
        // getSpace(), so neighbouring items are separated by twice that value.
        itemsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView rv, RecyclerView.State state) {
                int space = getSpace();
                if (rv.getChildAdapterPosition(view) == 0) {
                    rect.left = ViewUtils.dpToPx(14f);
                    rect.right = space;
                } else {
                    rect.left = space;
                    rect.right = space;
                }
            }
        });

        adjustBarContainer = findViewById(R.id.rl_adjust_bar);
        percentBar = findViewById(R.id.view_adjust_percent_bar);
        percentBar.setOnLevelChangeListener(new AdjustLevelListener());
        typeNameText = findViewById(R.id.tv_adjust_type_name);
        compareLayout = findViewById(R.id.rl_adjust_compare);
        compareIcon = findViewById(R.id.iv_adjust_compare);
        compareLayout.setOnTouchListener(new ContrastTouchListener());
        bottomTool = findViewById(R.id.rl_body_bottom_tool);
        resetText = findViewById(R.id.tv_reset_body_adjust);
        resetIcon = findViewById(R.id.iv_body_adjust_reset);
        bottomTool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
        // Without the new pipeline, the reset tool keeps its space in the layout but is hidden and
        // no longer clickable.
        if (!CaptureSettings.isUseNewPipeline()) {
            bottomTool.setVisibility(INVISIBLE);
            bottomTool.setOnClickListener(null);
        }

        conflictLayout = findViewById(R.id.fl_conflict_cancel);
        TextView conflictTv = findViewById(R.id.tv_conflict_cancel);
        String preStr = mContext.getResources().getString(R.string.str_body_confilct_with_effect);
        // Chinese locales keep both sentences on one line; other locales put the cancel prompt on
        // a second line.
        preStr += isChineseLocale() ? "" : "\n";
        String backStr = mContext.getResources().getString(R.string.str_tip_cancel_effect);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(preStr + backStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#3FC7AA"));
        // Both spans cover only the cancel prompt (from preStr.length() to the end), so only that
        // part is colored and clickable.
        spanBuilder.setSpan(foregroundColorSpan, preStr.length(), preStr.length() + backStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(new ConflictCancelSpan(), preStr.length(), preStr.length() + backStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        conflictTv.setText(spanBuilder);
        // LinkMovementMethod is what sends taps on the text to ConflictCancelSpan.onClick.
        conflictTv.setMovementMethod(LinkMovementMethod.getInstance());

        hideConflictTask = new Runnable() {
            @Override
            public void run() {
                conflictLayout.setVisibility(GONE);
            }
        };
        // Runs before initAdapter, so at this point only the reset icon and text are updated.
        setFullScreenRatio(fullScreen);
        updateBottomMargin();

        AccessibilityUtil.setContentDescription(percentBar, "face adjust bar");
        AccessibilityUtil.setContentDescription(bottomTool, "face decorate reset");

        // The listener is also subscribed here, so events arrive even before the view is first
        // attached.
        EventBus.getInstance().subscribe("FilterPanelStatusEvent", panelStatusListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribe after a detach; subscribe skips a listener that is already there.
        EventBus.getInstance().subscribe("FilterPanelStatusEvent", panelStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unsubscribe("FilterPanelStatusEvent", panelStatusListener);
        super.onDetachedFromWindow();
    }

    /**
     * Spacing that fits five 50dp items plus half of a 36dp item between the two 14dp margins,
     * split into 11 gaps. For example, at 2px per dp on a 720px screen: (720 − 56 − 500 − 36 − 1)
     * / 11 = 11px, with integer division.
     */
    private int getSpace() {
        return (ViewUtils.getScreenWidth() - ViewUtils.dpToPx(14f) * 2 - ViewUtils.dpToPx(50f) * 5
                - ViewUtils.dpToPx(36f) / 2 - ViewUtils.dpToPx(0.5f)) / 11;
    }

    /**
     * Every visibility change re-checks the conflict and scrolls to the stored body type. Values
     * are reloaded only on becoming visible, because refreshAdjustValues plays the first-use hint
     * only while shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshConflictState();
        scrollToItem(FilterDataManager.getInstance().getBodyParams().bodyType);
        if (visibility == VISIBLE) {
            refreshAdjustValues();
        }
        autoDetectSkeleton();
    }

    public void updateBottomMargin() {
        // Positions the slider and the conflict tip above whichever is taller, the preview area or
        // the filter bar. For example, at 2px per dp the margins are 16px and 80px, so the
        // threshold is 112px. With barHeight 100 and height 300, 200 > 112 gives bottomY 116 and
        // primary colors. With height 150 it gives 16 + 150 = 166 and light colors.
        final int barHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.height_filter_bar);
        int margin = ViewUtils.dpToPx(8f);
        int margin2 = ViewUtils.dpToPx(40f);
        int height = CaptureSettings.isUseNewPipeline() ? CaptureSettings.getCameraSize() : CaptureSettings.getValueK();
        int bottomY;

        if (height - barHeight > 2 * margin + margin2) {
            bottomY = margin + barHeight;
            applyUiColor(true);
        } else {
            bottomY = margin + Math.max(height, barHeight);
            applyUiColor(false);
        }

        // The cast requires the container's params to be RelativeLayout.LayoutParams; other params
        // would throw ClassCastException.
        ViewGroup.LayoutParams layoutParams = adjustBarContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = bottomY;
        adjustBarContainer.setLayoutParams(layoutParams);

        layoutParams = conflictLayout.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = bottomY;
        conflictLayout.setLayoutParams(layoutParams);
    }

    public void refreshUiColor() {
        boolean isPrimary = FilterDataManager.getInstance().isFilterSetPrimary();
        applyUiColor(isPrimary && CaptureSettings.isFlagCActive());
    }

    /**
     * Primary UI uses black text with no shadow, for light backgrounds. Otherwise it uses white
     * text with a 2dp shadow so the label stays readable over the preview.
     */
    private void applyUiColor(boolean isPrimaryUI) {
        percentBar.setUpUiColor(isPrimaryUI);
        typeNameText.setTextColor(isPrimaryUI ? blackColor : whiteColor);
        compareIcon.setImageResource(isPrimaryUI ? R.drawable.panel_ic_contrast_b_n : R.drawable.panel_ic_contrast_w_n);
        typeNameText.setShadowLayer(
                ViewUtils.dpToPx(isPrimaryUI ? 0f : 2f), 0, 0, isPrimaryUI ? transparentColor : shadowColor
        );
    }

    private void showConflictTip(boolean show) {
        // Any pending hide is dropped first, so repeated calls never leave a stale timer that
        // could hide a tip shown later.
        mHandler.removeCallbacks(hideConflictTask);
        if (show) {
            conflictLayout.setVisibility(VISIBLE);
            // Auto-hide after 24 × 60 × 60 × 1000 = 86,400,000 ms, that is 24 hours.
            mHandler.postDelayed(hideConflictTask, 24 * 60 * 60 * 1000L);
        } else {
            conflictLayout.setVisibility(GONE);
            // Hiding the tip while body_reshape is the current filter also sets the shared
            // BeautifyPanel.faceDetected flag.
            if ("body_reshape".equals(FilterStrengthDictionary.getInstance().getCurrentFilterName())) {
                BeautifyPanel.faceDetected = true;
            }
        }
    }

    public void initAdapter() {
        bodyAdapter = new BodyAdapter(mContext, new BodyAdapter.Callback2() {
            @Override
            public void onItemSelected(int position, FilterInfo filterInfo, int id, String name) {
                BodyLayout.this.onItemSelected(id, name, position);
            }

            @Override
            public void onLockedClick() {
                showConflictTip(true);
            }

            @Override
            public int getSpace() {
                return BodyLayout.this.getSpace();
            }
        });
    }

    /**
     * Requires initAdapter first, since bodyAdapter is used here without a null check.
     */
    public void loadBodyItems() {
        FilterCategory filterCategory = FilterDataManager.getInstance().getCategoryByName(String.valueOf("body_reshape"));
        bodyAdapter.setFilterCategory(filterCategory);
        itemsList.setAdapter(bodyAdapter);
        // itemsLoaded is still false here, so the conflict and bar refreshes inside resetState
        // return at once. The selection below reruns them once loading is complete.
        resetState();
        itemsLoaded = true;
        BodyTypeRecord record = FilterDataManager.getInstance().getBodyParams();
        // The stored body type serves as both the list position and the item id.
        int pos = record.bodyType;
        bodyAdapter.setSelectedPosition(pos);
        onItemSelected(record.bodyType, bodyAdapter.getItemName(pos), pos);
    }

    public void refreshConflictState() {
        if (!itemsLoaded) return;
        // A positive timing value from the active pipeline counts as a conflicting effect.
        boolean isConflict = CaptureSettings.isUseNewPipeline() ? CaptureSettings.getTimeA() > 0 : CaptureSettings.getTimeB() > 0;

        if (conflictActive != isConflict) {
            conflictActive = isConflict;
            if (bodyAdapter != null) {
                bodyAdapter.setDisabled(conflictActive);
            }
            // During a conflict the list is disabled and the compare button is removed, and
            // refreshAdjustBar hides the slider.
            compareLayout.setVisibility(conflictActive ? GONE : VISIBLE);
            showConflictTip(conflictActive);
            refreshAdjustBar();
        }
    }

    public void setFullScreenRatio(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Full-screen previews get white reset graphics; other ratios get black.
        resetIcon.setBackgroundResource(fullScreen ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetText.setTextColor(fullScreen ? 0xFFFFFFFF : 0xFF000000);
        if (bodyAdapter != null) {
            bodyAdapter.setFullScreenRatio(fullScreen);
        }
    }

    private void refreshAdjustBar() {
        if (!itemsLoaded) return;
        if (conflictActive) {
            setAdjustBarVisible(false);
        } else {
            setAdjustBarVisible(true);
        }
        updateResetButton();
    }

    private void setAdjustBarVisible(boolean visible) {
        typeNameText.setVisibility(visible ? VISIBLE : GONE);
        percentBar.setVisibility(visible ? VISIBLE : GONE);
    }

    private void resetState() {
        refreshConflictState();
        refreshAdjustValues();
    }

    /**
     * Stores the level for the current body type. It is persisted only when flush is set and the
     * primary filter set is active; otherwise only the in-memory params change. Hip-lift slider
     * values run from −50 to 50 and are shifted to 0–100 before notifying, e.g. −20 is sent as 30.
     * The check uses selectedId while the level is stored under record.bodyType.
     */
    private void saveAdjustPercent(int percent, boolean flush) {
        BodyTypeRecord record = FilterDataManager.getInstance().getBodyParams();
        BodyLevelInfo beautyParams = FilterDataManager.getInstance().getBeautyParams();
        beautyParams.setLevel(record.bodyType, percent);
        if (flush && FilterDataManager.getInstance().isFilterSetPrimary()) {
            FilterDataManager.getInstance().setBeautyParams(beautyParams);
        }
        if (beautyParams.isUpliftHipIndex(selectedId)) {
            percent += 50;
        }
        String deformName = beautyParams.getDeformName(record.bodyType);
        FilterDataManager.getInstance().notifyCategoryChanged(deformName, percent);
        // Once any level other than the head-only set is active, skeleton detection is forced on
        // and the body params are reset.
        if (!beautyParams.isOnlyHeadLevelSet()) {
            FuCvDetector.getInstance().setSkeletonForceDetect(true);  // 调整身体，强制检测骨骼
            FilterDataManager.getInstance().resetBodyParams();
        }
    }

    /**
     * Re-applies every index's level with the same hip-lift +50 shift as saveAdjustPercent; used
     * after a reset.
     */
    private void saveAllAdjust(BodyLevelInfo levelInfo) {
        for (int index : Constants.getIndexArray()) {
            int val = levelInfo.getLevel(index);
            if (levelInfo.isUpliftHipIndex(index)) {
                val += 50;
            }
            String deformName = levelInfo.getDeformName(index);
            FilterDataManager.getInstance().notifyCategoryChanged(deformName, val);
        }
    }

    /**
     * selectedId must be set before refreshAdjustValues and the reset-button update, because the
     * slider listener and saveAdjustPercent read it.
     */
    private void onItemSelected(int id, String bodyName, int pos) {
        refreshAdjustBar();
        resetIcon.setVisibility(VISIBLE);
        selectedId = id;
        FilterDataManager.getInstance().setFilterIntensityBody(selectedId);
        typeNameText.setText(bodyName);
        refreshAdjustValues();
        scrollToItem(pos);
        updateResetButton();
        updateAdjustBarMargin(bodyName);
    }

    /**
     * Indents the slider by the width of all but the last two characters of the label. For
     * example, a 6-character label 120px wide gives 120 × 4 / 6 = 80px. Labels of two characters
     * or fewer get no indent.
     */
    private void updateAdjustBarMargin(String bodyName) {
        if (TextUtils.isEmpty(bodyName)) return;
        ViewGroup.MarginLayoutParams existingParams = (ViewGroup.MarginLayoutParams) percentBar.getLayoutParams();
        int strLen = bodyName.length();
        int realLen = strLen - 2;
        if (realLen <= 0) {
            existingParams.leftMargin = 0;
        } else {
            float strTxtWidth = typeNameText.getPaint().measureText(bodyName);
            existingParams.leftMargin = (int) (strTxtWidth * realLen / strLen);
        }
        percentBar.setLayoutParams(existingParams);
    }

    /**
     * Sets the slider range for the current type: −50 to 50 for hip lift, 0 to 100 otherwise. Type
     * 0 also gets the str_golden_radio text.
     */
    public void refreshAdjustValues() {
        BodyTypeRecord record = FilterDataManager.getInstance().getBodyParams();
        BodyLevelInfo beautyParams = FilterDataManager.getInstance().getBeautyParams();
        int type = record.bodyType;
        refreshAdjustBar();
        boolean isUpliftHip = beautyParams.isUpliftHipIndex(type);
        int maximum = isUpliftHip ? 50 : 100;
        int minimum = isUpliftHip ? -50 : 0;
        int defaultLv = BodyLevelInfo.getDefaultLevel(type);
        String overText = type == 0 ? getResources().getString(R.string.str_golden_radio) : null;
        percentBar.setRangeWithText(maximum, minimum, defaultLv, overText, !isUpliftHip);

        // A type already used shows its stored level. On first use while shown, the record is
        // marked used and saved. A nonzero default is animated in and then saved with flush. When
        // not shown the slider reads 0 and the record stays unused, so the hint waits until the
        // panel is visible.
        if (record.used) {
            int persent = beautyParams.getLevel(type);
            percentBar.setPercent(persent);
        } else {
            if (isViewShown(this)) {
                record.used = true;
                record.save();
                if (defaultLv == 0) {
                    percentBar.setPercent(0);
                } else {
                    percentBar.showHintAnimated(defaultLv, "", false, new Runnable() {
                        @Override
                        public void run() {
                            saveAdjustPercent(percentBar.getPercent(), true);
                            if (bodyAdapter != null) {
                                bodyAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                percentBar.setPercent(0);
            }
        }
    }

    // A view counts as shown only if it and all of its ancestors are visible.
    private boolean isViewShown(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        ViewParent parent = view.getParent();
        // Reaching a parent that is not a View (the window root, or null for a detached view) ends
        // the walk as shown.
        if (!(parent instanceof View)) {
            return true;
        }
        return isViewShown((View) parent);
    }

    /**
     * Gathers the unzip paths of active effects other than filter and skin types and sends them
     * with false while compare is held. flushSelectedPaths sends the same list with true on
     * release.
     */
    private void collectSelectedPaths() {
        selectedPaths.clear();
        LongSparseArray<FilterInfo> filterInfos = FilterDataManager.getInstance().getFilterInfoArrayCopy();
        if (filterInfos == null || filterInfos.size() == 0) return;
        for (int i = 0; i < filterInfos.size(); i++) {
            FilterInfo info = filterInfos.valueAt(i);
            if (info == null || EffectUtils.isFilterType(info.getCategory()) || EffectUtils.isSkinType(info.getCategory())) {
                continue;
            }
            selectedPaths.add(info.getUnzipPath());
        }
        long time = FilterDataManager.getInstance().isFilterSetPrimary() ? CaptureSettings.getTimeA() : CaptureSettings.getTimeB();
        FilterDataManager.getInstance().notifyListChanged(selectedPaths, false);
    }

    private void flushSelectedPaths() {
        FilterDataManager.getInstance().notifyListChanged(selectedPaths, true);
    }

    private void showResetDialog() {
        // Only one dialog exists at a time; an earlier one is cancelled before it is replaced.
        if (confirmDialog != null) {
            confirmDialog.cancel();
        }
        String from = "click_special_effect_body_restore";

        FilterPageReport.reportOpenPanel(from);
        confirmDialog = new FaceAdjustResetDialog(mContext);
        confirmDialog.setTitle(mContext.getString(R.string.str_conform_face_adjust_reset_title));
        confirmDialog.setContentText(mContext.getString(R.string.str_conform_recover_normal));
        confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportRestoreReally(false);
                confirmDialog.cancel();
            }
        });
        confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reportRestoreReally(true);
                resetBodyAdjust();
                confirmDialog.cancel();
            }
        });
        // Touches outside the dialog do not close it, so it closes only through one of the two
        // buttons or when the panel is hidden.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    private void reportRestoreReally(boolean sure) {
        FilterPageReport.reportBodyRestorePopup(sure);
    }

    /**
     * High-end devices return to the default levels and others to the reset levels, which
     * updateResetButton treats as all zero. Both the record and the levels are persisted before
     * the UI is refreshed.
     */
    private void resetBodyAdjust() {
        if (bodyAdapter == null) return;
        BodyTypeRecord record = FilterDataManager.getInstance().getBodyParams();
        record.reset();
        FilterDataManager.getInstance().setBodyParams(record);
        BodyLevelInfo levelInfo = FilterDataManager.getInstance().getBeautyParams();
        if (AppSettings.getInstance().isHighEnd()) {
            levelInfo.setDefaultLevels();
        } else {
            levelInfo.resetLevels();
        }
        FilterDataManager.getInstance().setBeautyParams(levelInfo);
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            itemsList.scrollToPosition(0);
        }
        // The adapter refresh waits 100ms, letting the scroll to the first item start before the
        // items are redrawn.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bodyAdapter != null) {
                    bodyAdapter.notifyDataSetChanged();
                }
            }
        }, 100);
        refreshAdjustValues();
        // Re-applies every stored level, not just the selected one, so the preview matches the
        // reset values.
        saveAllAdjust(levelInfo);
        bodyAdapter.setSelectedPosition(0);
        // Selects position 0, using the record's reset body type as the id.
        onItemSelected(record.bodyType, bodyAdapter.getItemName(0), 0);
    }

    /**
     * Posted to the main looper so it runs after the current layout work. Position 0 is only
     * highlighted because the list starts there; bodyAdapter must exist by the time the post runs.
     */
    private void scrollToItem(final int position) {
        if (position == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    bodyAdapter.highlightItem(position);
                }
            });
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                itemsList.smoothScrollToPosition(position);
                bodyAdapter.highlightItem(position);
            }
        });
    }

    private void updateResetButton() {
        BodyLevelInfo beautyParams = FilterDataManager.getInstance().getBeautyParams();
        // High-end devices count any difference from the default levels as an adjustment; others
        // count any nonzero level.
        boolean anyAdjust = AppSettings.getInstance().isHighEnd() ? !beautyParams.isDefaultLevel() : !beautyParams.isAllZero();
        boolean activeFlag = !conflictActive && anyAdjust;
        if (bottomTool != null) {
            bottomTool.setEnabled(activeFlag);
            // Disabled at 30% opacity during a conflict or when there is nothing to reset.
            bottomTool.setAlpha(activeFlag ? 1 : 0.3f);
        }
    }

    /**
     * Only the zh language with the CN or TW country returns true. For example, zh_HK leaves
     * language as "zh" and returns false. The pt mappings never change the result.
     */
    public boolean isChineseLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        if ("zh".equals(language)) {
            if ("cn".equals(country)) {
                language = "zh-CN";
            } else if ("tw".equals(country)) {
                language = "zh-TW";
            }
        } else if ("pt".equals(language)) {
            if ("br".equals(country)) {
                language = "pt-BR";
            } else if ("pt".equals(country)) {
                language = "pt-PT";
            }
        }
        return language != null && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW"));
    }

    public void onSelectionChanged() {
        refreshAdjustValues();
        autoDetectSkeleton();
    }

    /**
     * Same force-detect step as in saveAdjustPercent, run only while this view and its ancestors
     * are visible.
     */
    private void autoDetectSkeleton() {
        BodyLevelInfo beautyParams = FilterDataManager.getInstance().getBeautyParams();
        if (isViewShown(this)) {
            if (!beautyParams.isOnlyHeadLevelSet()) {
                FuCvDetector.getInstance().setSkeletonForceDetect(true);  // 调整身体，强制检测骨骼
                FilterDataManager.getInstance().resetBodyParams();
            }
        }
    }

    private class ContrastTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Press shows the unadjusted preview and release restores it. Returning true keeps the
            // UP and CANCEL events coming to this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> args = new HashMap<>();
                args.put("enter_from", CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page");
                if(!CaptureSettings.isUseNewPipeline()) {
                    // Outside the new pipeline, a default id of 1001 reports pic and any other id
                    // reports video.
                    args.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
                } else {
                    args.put("type", "unknown");
                }
                ReportManager.getInstance().reportEvent(
                        "click_special_effect_body_contrast",
                        (Map) args,
                        new StatsPltf[]{StatsPltf.TOUTIAO});

                compareLayout.setAlpha(0.5f);
                collectSelectedPaths();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                flushSelectedPaths();
                compareLayout.setAlpha(1f);
            }
            return true;
        }
    }

    private class AdjustLevelListener implements AdjustPercentBar.OnLevelChangeListener {

        /**
         * Called while dragging: the level is applied live without persisting, and the part is
         * marked adjusted and its tab key marked.
         */
        @Override
        public void onLevelChanged(int percent) {
            BodyLevelInfo beautyParams = FilterDataManager.getInstance().getBeautyParams();
            // The adjusted mark is written only the first time for this params id and part.
            if (!AdjustRecordConfig.getInstance().isAdjusted(beautyParams.getId(), selectedId)) {
                AdjustRecordConfig.getInstance().setAdjusted(beautyParams.getId(), selectedId);
            }
            BodyTabStorage.markKey(String.valueOf(selectedId));
            saveAdjustPercent(percent, false);
        }

        /**
         * Called on release: the level is persisted and the reset button, adapter and per-name
         * value are updated. A new random id is also stored with its source.
         */
        @Override
        public void onLevelCommitted(int percent) {
            saveAdjustPercent(percent, true);
            updateResetButton();
            String id = UUID.randomUUID().toString();
            KVSysConfigStorage.getInstance().setString("sys_decorate_face_uuid", id);
            KVSysConfigStorage.getInstance().setString("sys_decorate_face_uuid_from", "reshape_option");

            if (bodyAdapter != null) {
                bodyAdapter.notifyDataSetChanged();
                BodyEffectConfig.setValueByName(
                        bodyAdapter.getItemName(bodyAdapter.selectedPosition), percent);
            }
        }

        @Override
        public void onTouchFinished() {

        }
    }

    /**
     * Clickable "cancel effect" prompt in the conflict tip.
     */
    private class ConflictCancelSpan extends ClickableSpan {

        @Override
        public void onClick(@NonNull View widget) {
            showConflictTip(false);
            // Posts an EffectChangeEvent from the filter side with the fixed effect id −413.
            EffectChangeEvent changeEvent = new EffectChangeEvent();
            changeEvent.mEffectId = -413L;
            changeEvent.isFromFilter = true;
            EventBus.getInstance().post(changeEvent);
            // The conflict re-check is posted so it runs after the current click handling, giving
            // the event a chance to update the timing values it reads.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshConflictState();
                }
            });
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }


}
