/*
 * Shows a strength slider for the bound FilterInfo with up to two type icons, "filter" and
 * "makeup", taken from the filter's JSON slider config. bindFilter fills the types slots through
 * initAdjustBar and parseSliderConfig. The icons and the slider value are then read from
 * FilterStrengthDictionary under a key built from the resource id. Clicking an icon animates the
 * icon alphas, switches currentIndex, posts a SubFilterChangeEvent and resets the slider's default
 * point. handleMakeupConflict can detach the makeup icon's listener and fall back to the filter
 * slot, while slider moves are forwarded to FilterStrengthDictionary and the AdjustListener.
 */
package com.lemon.faceu.filter.filterpanel;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.SubFilterChangeEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lm.components.thread.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FilterAdjustPercentBar extends FrameLayout {
    private Handler mUiHandler;
    private AdjustListener adjustListener;
    private AdjustPercentBar adjustBar;
    private EffectsButton iconButton1;
    private EffectsButton iconButton2;
    private AnimatorSet animatorSet;
    private FilterInfo filterInfo;
    private boolean isLightUi;

    /**
     * Default strength for the filter type: passed to FilterStrengthDictionary as the fallback
     * when nothing is stored, and used as the third range argument for filter slots. Makeup and
     * other types use 100 instead.
     */
    private final int defaultFilterLevel = 90;
    private final int maxLevel = 100;

    /**
     * 两个调整类型按钮（滤镜 / 美妆）
     */
    private EffectsButton[] iconButtons = new EffectsButton[2];

    /**
     * 当前的Index，在SeekBar上显示对应iconButton等级
     */
    private int currentIndex = 0;

    /**
     * 需要显示的按钮数量
     */
    private int buttonCount = 0;

    /**
     * 美妆 or 滤镜
     */
    private String[] types = new String[2];

    public FilterAdjustPercentBar(@NonNull Context context) {
        this(context, null);
    }

    public FilterAdjustPercentBar(@NonNull final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterAdjustPercentBar(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        View rl_root_view = LayoutInflater.from(context).inflate(R.layout.layout_filter_adjust_bar, this);
        mUiHandler = new Handler(Looper.getMainLooper());

        iconButton1 = (EffectsButton) rl_root_view.findViewById(R.id.iv_face_model_icon_1);
        iconButtons[0] = iconButton1;

        iconButton2 = (EffectsButton) rl_root_view.findViewById(R.id.iv_face_model_icon_2);
        iconButtons[1] = iconButton2;

        adjustBar = (AdjustPercentBar) rl_root_view.findViewById(R.id.filter_model_adjustor);
        // The listener is attached before any range is set. This initial range uses 100 as its
        // third argument, and setAdjustBarDefaultPoint replaces it per slot once a filter is
        // bound.
        adjustBar.setOnLevelChangeListener(levelChangeListener);
        adjustBar.setRange(100, 0, 100, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 只展示第一个按钮
     */
    private void showSingleIcon() {
        iconButtons[0].setVisibility(View.VISIBLE);
        iconButtons[1].setVisibility(View.GONE);
        iconButtons[0].setAlpha(1.0f);

        // Zeroes the bar's left margin, undoing the 44dp offset that showDualIcons applies.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
        params.leftMargin = 0;
        adjustBar.setLayoutParams(params);
    }

    private void showDualIcons() {
        iconButtons[0].setVisibility(View.VISIBLE);
        iconButtons[1].setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
        // While both icons show, the bar gets a 44dp left margin; showSingleIcon sets it back to
        // 0.
        params.leftMargin = ViewUtils.dpToPx(44.0f);
        adjustBar.setLayoutParams(params);

        // The selected slot is fully opaque and the other is dimmed to 0.5, the same end values
        // animateIconAlpha animates to.
        if (currentIndex == 0) {
            iconButtons[0].setAlpha(1.0f);
            iconButtons[1].setAlpha(0.5f);
        } else {
            iconButtons[0].setAlpha(0.5f);
            iconButtons[1].setAlpha(1.0f);
        }
    }

    /**
     * 初始化调整栏
     */
    private void initAdjustBar() {
        // Counters and slots are reset first because parseSliderConfig appends at
        // types[buttonCount]. Without the reset, a rebind would start writing at the previous
        // count and could overrun the two-slot array.
        buttonCount = 0;
        currentIndex = 0;
        types[0] = "";
        types[1] = "";

        // A missing or empty config, or one that throws while parsing, falls back to a single
        // filter slot.
        String sliderConfig = filterInfo.getSliderConfig();
        if (!TextUtils.isEmpty(sliderConfig)) {
            try {
                JSONArray array = new JSONArray(sliderConfig);
                parseSliderConfig(array);
            } catch (JSONException e) {
                buttonCount = 1;
                types[0] = "filter";
                Log.e("FilterAdjustPercentBar", "error at initAdjustBar " + e.getMessage());
            }
        } else {
            // 默认仅显示滤镜调整栏
            buttonCount = 1;
            types[0] = "filter";
        }

        // With buttonCount 0 (for example an empty array "[]"), both icons are hidden and their
        // listeners removed, and the bar range is left exactly as it was.
        if (buttonCount > 0) {
            // 第一个按钮设置监听，赋值图标
            iconButton1.setOnClickEffectButtonListener(new ButtonClickListener(0));
            // getIconRes maps the slot's type to the light or dark drawable according to
            // isLightUi.
            iconButton1.setBackgroundResource(getIconRes(getTypeAt(0)));
            refreshIcon(0);

            if (buttonCount > 1) {
                iconButton2.setOnClickEffectButtonListener(new ButtonClickListener(1));
                iconButton2.setBackgroundResource(getIconRes(getTypeAt(1)));
                refreshIcon(1);
                showDualIcons();
                Log.d("FilterAdjustPercentBar", "showAllIcon");
            } else {
                showSingleIcon();
                Log.d("FilterAdjustPercentBar", "showOnlyOneIcon");
            }
            // Slot 0 is selected at this point, so the default point follows the first slot's
            // type.
            setAdjustBarDefaultPoint(currentIndex);
        } else {
            iconButton1.setOnClickEffectButtonListener(null);
            iconButton2.setOnClickEffectButtonListener(null);
            iconButton1.setVisibility(View.GONE);
            iconButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only "filter" and "makeup" entries, in order, and stops at two. For example,
     * ["makeup","x","filter","filter"] gives types ["makeup","filter"] with buttonCount 2.
     * Duplicates are kept, so ["filter","filter"] gives two filter slots, and a config with only
     * unknown entries leaves buttonCount 0.
     */
    private void parseSliderConfig(JSONArray array) throws JSONException {
        int count = array.length();
        for (int index = 0; index < count; ++index) {
            String value = array.getString(index);
            if (value.equals("filter") || value.equals("makeup")) {
                types[buttonCount] = value;
                buttonCount += 1;
            }

            if (buttonCount == 2) {
                return;
            }
        }
    }

    // 调整等级
    // ---------------------------------------------------------------------------------------------
    private static final int KEY_UNSET = Integer.MIN_VALUE;

    /**
     * Reads the stored level for the slot's type, but only pushes it to the bar when that slot is
     * the selected one. For the other slot, the bar is left untouched.
     */
    private void refreshIcon(int index) {
        String type = getTypeAt(index);
        int defaultLevel = defaultLevelFor(type);
        int level = queryLevel(type, defaultLevel);
        if (level != KEY_UNSET && index == currentIndex) {
            // 只有当前选中的类型才更新调整栏的值
            adjustBar.setPercent(level);
        }
    }

    /**
     * 根据FilterInfo信息查找Level值
     * 
     * @param type 信息类型
     * @param defaultLevel 默认值（不同信息类型，默认值不一样）
     * @return level值
     */
    private int queryLevel(String type, int defaultLevel) {
        // An empty type yields 0, not KEY_UNSET, so callers treat it as a real level.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        int level = KEY_UNSET;

        if (type.equals("filter")) {
            // Filter strength is stored under the resource id alone and makeup under the id plus
            // "filter_makeup", so id 42 gives the keys "42" and "42filter_makeup". This keeps the
            // two slots' values separate.
            String key = String.valueOf(filterInfo.getResourceId());
            level = FilterStrengthDictionary.getInstance().readStrength(key, filterInfo.getDetailType(), defaultLevel);

        } else if (type.equals("makeup")) {
            String key = String.valueOf(filterInfo.getResourceId()) + "filter_makeup";
            level = FilterStrengthDictionary.getInstance().readStrength(key, filterInfo.getDetailType(), defaultLevel);
        }

        return level;
    }

    /**
     * 根据调整栏类型，设置AdjustPercentBar的默认指针
     * 
     * @param index 调整栏下标
     */
    private void setAdjustBarDefaultPoint(int index) {
        // Filter slots get defaultFilterLevel (90) as the third range argument. Every other type,
        // including makeup and the empty type, gets maxLevel (100), while max 100 and min 0 stay
        // fixed.
        String type = getTypeAt(index);
        if ("filter".equals(type)) {
            adjustBar.setRange(maxLevel, 0, defaultFilterLevel, true);
        } else {
            adjustBar.setRange(maxLevel, 0, maxLevel, true);
        }
    }

    /**
     * 返回对应filter子功能iconRes
     */
    @DrawableRes
    private int getIconRes(String type) {
        // An empty type yields resource 0; an unknown non-empty type falls back to the filter
        // icon.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        switch (type) {
            case "filter":
                return isLightUi ? R.drawable.panel_ic_filter_b : R.drawable.panel_ic_filter_w;

            case "makeup":
                return isLightUi ? R.drawable.panel_ic_beauty_b : R.drawable.panel_ic_beauty_w;

            default:
                return isLightUi ? R.drawable.panel_ic_filter_b : R.drawable.panel_ic_filter_w;
        }
    }

    public void setUiColor(boolean isLight) {
        isLightUi = isLight;
        adjustBar.setUpUiColor(isLightUi);

        // The first icon is always repainted, even with buttonCount 0, where its empty type gives
        // resource 0. The second icon is only repainted when two slots exist.
        iconButton1.setBackgroundResource(getIconRes(getTypeAt(0)));

        if (buttonCount > 1) {
            iconButton2.setBackgroundResource(getIconRes(getTypeAt(1)));
        }
    }

    /**
     * 当切换不同的滤镜包时进行调用
     * 
     * @param needReset 是否与内置滤镜的美妆冲突
     */
    public void bindFilter(FilterInfo filterInfo, boolean needReset) {
        // splitLength counts the comma-separated pieces of the raw config string as a rough slot
        // count. For example, ["filter"] gives 1, ["filter","makeup"] gives 2, and no config gives
        // 0.
        int splitLength = 0;
        if (filterInfo != null && !TextUtils.isEmpty(filterInfo.getSliderConfig())) {
            splitLength = filterInfo.getSliderConfig().split(",").length;
        }

        // 相同滤镜重复绑定，只刷新当前值
        if (this.filterInfo != null && this.filterInfo.getResourceId() == filterInfo.getResourceId() && splitLength <= 1) {
            handleMakeupConflict(needReset);
            refreshIcon(currentIndex);
            return;
        }

        this.filterInfo = filterInfo;
        initAdjustBar();
        // This runs after the slots of the new filter are set up, so it acts on their types.
        handleMakeupConflict(needReset);
    }

    public void setFilterAdjustListener(AdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    /**
     * 切换 index 时读取对应类型的值并显示在 AdjustPercentBar 上
     * 
     * @param index 切换TabButton类型 @see {@link #currentIndex}
     */
    private void switchToIndex(int index) {
        String type = getTypeAt(index);
        int defaultLevel = defaultLevelFor(type);
        int level = queryLevel(type, defaultLevel);

        // A KEY_UNSET level is shown as 100.
        if (level == KEY_UNSET) {
            level = 100;
        }

        // The hint is shown before currentIndex changes. The event and the default point below
        // then use the new index.
        adjustBar.showHint(level, "");
        currentIndex = index;

        if (adjustBar.getVisibility() == View.GONE) {
            adjustBar.setVisibility(View.VISIBLE);
        }

        postFilterSelectEvent(index);
        setAdjustBarDefaultPoint(index);
    }

    private void animateIconAlpha(int oldIndex, int newIndex) {
        // Cancels any running alpha animation so two sets never write the same icons' alpha at
        // once.
        if (animatorSet != null) {
            animatorSet.cancel();
        }

        // The old icon fades from 1.0 to 0.5 and the new one from 0.5 to 1.0, together over 200
        // ms. Because the start values are fixed, an interrupted fade jumps to them instead of
        // continuing from its current alpha.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iconButtons[oldIndex], "alpha", 1.0f, 0.5f);
        animator1.setInterpolator(Interpolators.easeIn());

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iconButtons[newIndex], "alpha", 0.5f, 1.0f);
        animator2.setInterpolator(Interpolators.easeOut());

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();
    }

    /**
     * 当检测到与内置滤镜的美妆冲突时，禁用Makeup Button的监听，
     * 如果当前正在显示Makeup，切换回到filter
     */
    public void handleMakeupConflict(final boolean isConflictInnerFilterMakeup) {
        Log.d("FilterAdjustPercentBar", "isConflictInnerFilterMakeup = " + isConflictInnerFilterMakeup);

        // indexOfType returns -1 when there is no makeup slot, so both blocks below do nothing
        // then.
        int makeupIndex = indexOfType("makeup");
        if (makeupIndex >= 0 && iconButtons[makeupIndex] != null) {
            EffectsButton button = iconButtons[makeupIndex];
            // On conflict, the makeup icon loses its click listener. Otherwise a fresh
            // ButtonClickListener is attached, which re-enables the icon after an earlier
            // conflict.
            button.setOnClickEffectButtonListener(isConflictInnerFilterMakeup ? null : new ButtonClickListener(makeupIndex));
            Log.d("FilterAdjustPercentBar", "restore enable makeup button");
        }

        // This acts only when makeup is the selected slot. Filter is forced opaque and makeup is
        // dimmed to 0.3 rather than the usual 0.5; without a filter slot, makeup stays selected.
        if (makeupIndex == currentIndex && isConflictInnerFilterMakeup) {
            int filterIndex = indexOfType("filter");
            if (filterIndex >= 0) {
                iconButtons[filterIndex].setAlpha(1.0f);
                iconButtons[makeupIndex].setAlpha(0.3f);
                switchToIndex(filterIndex);
                Log.i("FilterAdjustPercentBar", "disable makeup button,  change to filter bar");
            }
        }
    }

    private String getTypeAt(int index) {
        return types[index];
    }

    /**
     * 返回 type 类型的 Index
     * 
     * @param type 调整栏类型 "filter" 或 "makeup"
     * @return 调整栏类型 @see {@link #currentIndex}，找不到时返回 -1
     */
    private int indexOfType(String type) {
        // Returns the first matching slot, so with duplicate types the lower index wins; equals is
        // called on the argument, so it must not be null.
        int index = 0;
        for (String value : types) {
            if (type.equals(value)) {
                return index;
            }
            index += 1;
        }

        return -1;
    }

    private void reportTypeClick(int index) {
        // Reports only when two slots exist, since a single slot offers no type choice.
        if (buttonCount <= 1) {
            return;
        }

        // The label fields fall back to "" when no listener is set or it returns no label. The
        // event name stays "" for a slot type that is neither filter nor makeup.
        FilterLabelInfo filterLabelInfo = null;
        if (adjustListener != null) {
            filterLabelInfo = adjustListener.getFilterLabel();
        }

        // data report
        String event_name = "";
        Map<String, String> extra_param = new HashMap<>();
        extra_param.put("filter_category", filterLabelInfo == null ? "" : filterLabelInfo.getRemarkName());
        extra_param.put("filter_category_id", filterLabelInfo == null ? "" : String.valueOf(filterLabelInfo.getLabelId()));
        extra_param.put("filter", filterInfo.getName());
        extra_param.put("filter_id", String.valueOf(filterInfo.getResourceId()));

        String type = getTypeAt(index);
        if (type.equals("filter")) {
            event_name = "click_special_complexion_filter_button";
        } else if (type.equals("makeup")) {
            event_name = "click_special_complexion_makeup_button";
        }

        ReportManager.getInstance().reportEvent(event_name, extra_param, new StatsPltf[]{StatsPltf.TOUTIAO});
        Log.d("FilterAdjustPercentBar", "reportOnTypeClick : " + event_name + " filterLabelInfo = "
                + (filterLabelInfo == null ? "null" : filterLabelInfo.getDisplayName()));
    }

    private void postFilterSelectEvent(int index) {
        // Nothing is posted before a filter has been bound.
        if (filterInfo != null) {
            SubFilterChangeEvent event = new SubFilterChangeEvent();
            event.category = filterInfo.getCategory();
            event.filterId = filterInfo.getResourceId();
            event.version = filterInfo.getVersion();
            event.path = filterInfo.getUnzipPath();
            event.type = filterInfo.getDetailType();

            // Filter slots and unrecognized types both post type 5. Makeup posts 101.
            String type = getTypeAt(index);
            if ("filter".equals(type)) {
                event.type = 5;
            } else if ("makeup".equals(type)) {
                event.type = 101;
            } else {
                event.type = 5;
            }

            EventBus.getInstance().post(event);
        }
    }

    /** 主动投递当前选中类型的事件 */
    public void postCurrentSelectEvent() {
        postFilterSelectEvent(currentIndex);
    }

    /**
     * 获取美妆效果值
     * 
     * @param supportMakeup 是否有美妆
     */
    public Integer getMakeupLevel(boolean supportMakeup) {
        // Returns null when there is no makeup slot or the level is KEY_UNSET. The fallback passed
        // to the dictionary is 200 when supportMakeup is true, else 100.
        int index = indexOfType("makeup");
        if (index >= 0) {
            int defaultLevel = supportMakeup ? 200 : 100;
            int level = queryLevel("makeup", defaultLevel);
            return level == KEY_UNSET ? null : level;
        }
        return null;
    }

    /**
     * 返回不同调整栏类型对应的默认值
     * 
     * @param type 调整栏类型 "filter" 或 "makeup"
     */
    private int defaultLevelFor(String type) {
        // Only filter differs, with 90; makeup and any other type get 100.
        int defaultLevel = 100;
        if ("filter".equals(type)) {
            defaultLevel = defaultFilterLevel;
        } else if ("makeup".equals(type)) {
            defaultLevel = 100;
        }

        return defaultLevel;
    }

    // 事件处理
    // ---------------------------------------------------------------------------------------------
    public interface AdjustListener {
        /**
         * onLevelChanged receives every level the bar reports while it moves. getFilterLabel
         * supplies the category used in click reports, and reportTypeClick accepts null from it.
         */
        void onLevelChanged(int level);

        FilterLabelInfo getFilterLabel();
    }

    /**
     * Each listener is bound to one slot index. A click on the slot that is already selected does
     * nothing.
     */
    private final class ButtonClickListener implements EffectsButton.ClickEffectListener {
        private int buttonIndex;

        ButtonClickListener(@IntRange int buttonIndex) {
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void onEffectClick() {
            if (currentIndex != buttonIndex) {
                // animateIconAlpha must run before switchToIndex because it needs the old
                // currentIndex, which switchToIndex overwrites.
                animateIconAlpha(currentIndex, buttonIndex);
                switchToIndex(buttonIndex);
                reportTypeClick(buttonIndex);
            }
        }
    }

    /**
     * As a field initializer, this runs before the constructor body, so it is already set when
     * init passes it to the bar.
     */
    AdjustPercentBar.OnLevelChangeListener levelChangeListener = new AdjustPercentBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            // A level while dragging goes to changeLevel and then to the listener. The committed
            // level goes to applyStrength, which also saves it.
            FilterStrengthDictionary.getInstance().changeLevel(level);

            if (adjustListener != null) {
                adjustListener.onLevelChanged(level);
            }
        }

        @Override
        public void onLevelCommitted(int level) {
            FilterStrengthDictionary.getInstance().applyStrength(level);
        }

        @Override
        public void onTouchFinished() {}
    };
}
