/*
 * Runs the face-decorate panel: a horizontal item list, a level slider with its type name, a
 * hold-to-compare button and a reset control. Picking an item goes through showType, which records
 * currentType, sets the slider range and value from FilterDataManager's current params and scrolls
 * the list. Slider moves go through applyLevel, which stores the level and notifies the engine
 * key; commits also persist. Until initItems has run, there is no adapter and the initialized
 * guards keep setFaceEnabled and refreshState from acting. Event-bus subscriptions made at
 * construction are dropped in onDetachedFromWindow.
 */
package com.lemon.faceu.filter.facedecorate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.ShowTipsEvent;
import com.lemon.faceu.common.events.UseOldBeautyZipEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.data.FaceDecorateDataManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.report.FilterPageReport;
import com.lemon.faceu.filter.view.FaceAdjustResetDialog;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FaceDecorateLayout extends RelativeLayout {

    Context mContext;

    RecyclerView itemsRecyclerView;
    CenterLayoutManager layoutManager;
    FaceDecorateAdapter adapter;

    AdjustPercentBar adjustBar;
    TextView adjustTypeName;
    RelativeLayout compareLayout;
    ImageView compareImage;

    LinearLayout bottomToolLayout;
    private TextView resetText;
    ImageView resetImage;
    RelativeLayout adjustBarLayout;

    /**
     * Set only at the end of initItems; before that, setFaceEnabled and refreshState return at
     * once.
     */
    private boolean initialized;

    /**
     * adjustEnabled changes in setFaceEnabled, filterOpen in onStyleBarToggle, and isCameraMode is
     * read once at construction; disabled is only read here, by isAdjustable.
     */
    boolean adjustEnabled;
    boolean filterOpen;
    boolean isCameraMode;
    boolean disabled;

    /**
     * Type last passed to showType; applyLevel uses it to choose the +50 deform shift.
     */
    int currentType;
    int scrollPosition;

    int whiteColor;
    int transparentColor;
    int blackColor;
    int blackFiftyColor;

    /**
     * Filled by initItems with 10001, 1 to 15 and 10002; doReset pushes each of these types to the
     * engine again.
     */
    List<Integer> defaultTypes = new ArrayList<>();
    /**
     * Unzip paths gathered when compare is pressed and sent again on release.
     */
    private ArrayList<String> filterPaths = new ArrayList<>();
    private FaceAdjustResetDialog resetDialog;

    /**
     * Starts from the default capture ratio and selects white (full screen) or black reset icon
     * and text.
     */
    private boolean fullScreen = CaptureSettings.isDefaultRatio();
    /**
     * Set on detach so that the delayed adapter reset posted by doReset is skipped.
     */
    private boolean destroyed = false;

    public FaceDecorateLayout(Context context) {
        this(context, null);
    }

    public FaceDecorateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDecorateLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.layout_face_decorate, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.FaceDecorateLayout, defStyleAttr, 0);
        typedArray.recycle();

        itemsRecyclerView = (RecyclerView) findViewById(R.id.rv_face_decorate_items_list);
        // Horizontal, so smoothScrollToPosition in scrollToType centres the chosen item.
        layoutManager = new CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
        itemsRecyclerView.setLayoutManager(layoutManager);

        adjustBar = (AdjustPercentBar) findViewById(R.id.view_adjust_percent_bar);
        adjustBar.setOnLevelChangeListener(levelChangeListener);
        adjustTypeName = (TextView) findViewById(R.id.tv_adjust_type_name);

        compareLayout = (RelativeLayout) findViewById(R.id.rl_adjust_compare);
        compareImage = (ImageView) findViewById(R.id.iv_adjust_compare);
        compareLayout.setOnTouchListener(compareTouchListener);

        bottomToolLayout = (LinearLayout) findViewById(R.id.rl_face_decorate_bottom_tool);
        resetText = (TextView) findViewById(R.id.tv_reset_face_adjust);
        resetImage = (ImageView) findViewById(R.id.iv_face_adjust_reset);
        resetImage.setBackgroundResource(
            fullScreen ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetText.setTextColor(fullScreen ? Color.WHITE : Color.BLACK);

        bottomToolLayout.setOnClickListener(resetClickListener);

        adjustBarLayout = (RelativeLayout) findViewById(R.id.rl_adjust_bar);

        whiteColor = ContextCompat.getColor(mContext, R.color.white);
        blackColor = ContextCompat.getColor(mContext, R.color.black);
        blackFiftyColor = ContextCompat.getColor(mContext, R.color.black_fifty_percent);
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);

        // Must come after the views and colours above, since it calls setUpUiColor, which uses
        // adjustBar, compareImage and the colour fields.
        updateBottomMargin();
        AccessibilityUtil.setAccessibilityText(adjustBar, "face adjust bar");
        AccessibilityUtil.setAccessibilityText(bottomToolLayout, "face decorate reset");


        // Fixed here; updateBottomToolState and beautyZipListener compare later values against it,
        // and getDataMode picks storage from it.
        isCameraMode = CaptureSettings.isUseNewPipeline();
        // Outside camera mode the reset control is hidden and its click listener removed, so no
        // reset dialog can open.
        if (!isCameraMode) {
            bottomToolLayout.setVisibility(INVISIBLE);
            bottomToolLayout.setOnClickListener(null);
        }

        // Matched by the unsubscribes in onDetachedFromWindow.
        EventBus.getInstance().subscribe("UseOldBeautyZipEvent", beautyZipListener);
        EventBus.getInstance().subscribe("FilterPanelStatusEvent", panelStatusListener);
    }


    /**
     * Puts the slider row above the filter bar when the preview height left above the bar can hold
     * it; otherwise above the larger of preview and bar height, with light controls. With 1 dp = 3
     * px, room means more than 2*24 + 120 = 168 px; preview 1200 and bar 300 leave 900, so the
     * margin is 24 + 300 = 324 and the controls go dark.
     */
    public void updateBottomMargin() {
        int barHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.height_filter_bar);
        int marginDp = DimenUtils.dpToPx(8);
        int layoutHeight = DimenUtils.dpToPx(40);

        int cameraRatioHeight;
        if (CaptureSettings.isUseNewPipeline()) {
            cameraRatioHeight = CaptureSettings.getCameraSize();
        } else {
            cameraRatioHeight = CaptureSettings.getValueK();
        }

        int useContainerHeight = cameraRatioHeight - barHeight;


        if (adjustBarLayout != null) {

            int newBottomMargin;
            // marginDp << 1 is two margins. Example for the else branch: preview 400 and bar 300
            // leave 100 ≤ 168, so the margin is 24 + max(400, 300) = 424.
            if (useContainerHeight > (marginDp << 1) + layoutHeight) {
                newBottomMargin = marginDp + barHeight;
                setUpUiColor(true);
            } else {
                newBottomMargin = marginDp + Math.max(cameraRatioHeight, barHeight);
                setUpUiColor(false);
            }

            LayoutParams layoutParams = (LayoutParams) adjustBarLayout.getLayoutParams();
            layoutParams.bottomMargin = newBottomMargin;
            adjustBarLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gives the same styling as setUpUiColor, but the choice comes from the primary filter set
     * together with CaptureSettings.isFlagCActive, not from layout room.
     */
    public void updateCompareUi() {
        boolean useFullscreen = (FilterDataManager.getInstance().isFilterSetPrimary()
            && CaptureSettings.isFlagCActive());
        adjustBar.setUpUiColor(useFullscreen);
        adjustTypeName.setTextColor(useFullscreen ? blackColor : whiteColor);
        compareImage.setImageResource(
            useFullscreen ? R.drawable.panel_ic_contrast_b_n : R.drawable.panel_ic_contrast_w_n);
        adjustTypeName.setShadowLayer(DimenUtils.dpToPx(useFullscreen ? 0 : 2),
            0,
            0,
            useFullscreen ? transparentColor : blackFiftyColor);
    }

    /**
     * true styles the controls to sit over the image: black name with no shadow and a dark compare
     * icon; false gives a white name with a 2 dp half-black shadow and a light icon.
     */
    public void setUpUiColor(boolean layoutInImage) {
        adjustBar.setUpUiColor(layoutInImage);
        adjustTypeName.setTextColor(layoutInImage ? blackColor : whiteColor);
        compareImage.setImageResource(
            layoutInImage ? R.drawable.panel_ic_contrast_b_n : R.drawable.panel_ic_contrast_w_n);
        adjustTypeName.setShadowLayer(DimenUtils.dpToPx(
            layoutInImage ? 0 : 2),
            0,
            0,
            layoutInImage ? transparentColor : blackFiftyColor);
    }

    /**
     * resetAdjustBar runs while initialized is still false, so its refreshState returns early;
     * initialized is set before showType so that the later refreshState calls take effect.
     */
    public void initItems() {
        adapter = new FaceDecorateAdapter(mContext, itemListener);
        itemsRecyclerView.setAdapter(adapter);
        defaultTypes.add(10001);
        defaultTypes.add(1);
        defaultTypes.add(2);
        defaultTypes.add(3);
        defaultTypes.add(4);
        defaultTypes.add(5);
        defaultTypes.add(6);
        defaultTypes.add(7);
        defaultTypes.add(8);
        defaultTypes.add(9);
        defaultTypes.add(10);
        defaultTypes.add(11);
        defaultTypes.add(12);
        defaultTypes.add(13);
        defaultTypes.add(14);
        defaultTypes.add(15);

        defaultTypes.add(10002);

        resetAdjustBar();
        initialized = true;
        showType(FilterDataManager.getInstance().getCurrentFilterParams().type, adapter.getCurrentFilterName(), 0);
    }

    private boolean isAdjustable() {
        return !disabled && adjustEnabled;
    }

    /**
     * Does nothing before initItems or when the flag is unchanged; the adapter receives the
     * combined flag, the same value isAdjustable computes.
     */
    public void setFaceEnabled(boolean faceEnabled) {
        if (!initialized) return;
        if (adjustEnabled == faceEnabled) return;
        adjustEnabled = faceEnabled;
        if (adapter != null) {
            adapter.setFaceEnabled(!disabled && adjustEnabled);
        }

        FilterConfig filterConfig = FilterDataManager.getInstance().getCurrentFilterParams();
        // When DecorateHelper reports this for the current type and new flag, the selection falls
        // back to type 10002 and is shown at position 0.
        if (DecorateHelper.INSTANCE.keepFlagForType(filterConfig.type, adjustEnabled)) {
            filterConfig.type = 10002;
            FilterDataManager.getInstance().setFilterIntensity(filterConfig.type);
            showType(filterConfig.type, adapter.getCurrentFilterName(), 0);
        }
        refreshState();
    }

    /**
     * Adapter is null until initItems, so only the reset icon and text change then.
     */
    public void setFullScreenRatio(boolean fullScreenRatio) {
        fullScreen = fullScreenRatio;
        resetImage.setBackgroundResource(
            fullScreenRatio ? R.drawable.panel_ic_reset_w : R.drawable.panel_ic_reset_b);
        resetText.setTextColor(fullScreenRatio ? Color.WHITE : Color.BLACK);
        if (adapter != null) {
            adapter.setFullScreenRatio(fullScreenRatio);
        }
    }

    /**
     * Type 10001 hides the slider unless the style bar is open, and that early return skips
     * updateBottomToolState. When adjustable, the slider shows only for beauty or face types;
     * otherwise it is always shown.
     */
    void refreshState() {
        if (!initialized) return;
        FilterConfig filterConfig = FilterDataManager.getInstance().getCurrentFilterParams();
        if (filterConfig.type == 10001 && !filterOpen) {
            setAdjustVisible(false);
            return;
        }
        if (isAdjustable()) {
            int type = filterConfig.type;
            setAdjustVisible(DecorateHelper.INSTANCE.isBeautyOrFaceType(type));
        } else {
            setAdjustVisible(true);
        }
        updateBottomToolState();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden views take no layout space.
     */
    void setAdjustVisible(boolean visible) {
        adjustTypeName.setVisibility(visible ? VISIBLE : GONE);
        adjustBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * onLevelChanged fires while dragging and applies without saving; onLevelCommitted saves,
     * updates the reset control and refreshes the adapter.
     */
    AdjustPercentBar.OnLevelChangeListener levelChangeListener = new AdjustPercentBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            FaceDecorateInfo faceParams = FilterDataManager.getInstance().getFaceDecorateParams();
            // The check makes setAdjustValue run once per face-params id and type pair, on the
            // first drag.
            if (!AdjustRecordConfig.getInstance()
                    .isAdjusted(faceParams.getId(), currentType)) {
                AdjustRecordConfig.getInstance().setAdjustValue(faceParams.getId(), currentType);
            }
            applyLevel(level, false);
        }

        @Override
        public void onLevelCommitted(int level) {
            applyLevel(level, true);
            updateBottomToolState();
            // Each commit stores a new random UUID together with its source tag.
            String uuid = UUID.randomUUID().toString();
            KVSysConfigStorage.getInstance().setString("sys_decorate_face_uuid", uuid);
            KVSysConfigStorage.getInstance().setString("sys_decorate_face_uuid_from", "reshape_option");
            if (adapter != null) {
                adapter.refresh();
            }
        }

        @Override
        public void onTouchFinished() {

        }
    };

    void resetAdjustBar() {
        refreshAdjustBar();
    }

    /**
     * Storage order: type 10002 goes to the config's skin level; any other type goes to the
     * data-mode storage, and only if that returns false to the face params, which are persisted
     * only when saving on the primary filter set.
     */
    void applyLevel(int level, boolean save) {
        FilterConfig filterConfig = FilterDataManager.getInstance().getCurrentFilterParams();
        // Type 10002 edits the skin level, which is stored only when save is true.
        if (filterConfig.type == 10002) {
            // apply filter
            filterConfig.skinLevel = level;
            if (save) {
                FilterDataManager.getInstance().setFilterParams(filterConfig);
            }
        } else if (!DecorateStorages.getStorage(getDataMode())
            .setLevelByType(filterConfig.type, level)) {
            FaceDecorateInfo faceParams = FilterDataManager.getInstance().getFaceDecorateParams();
            faceParams.setLevel(filterConfig.type, level);
            if (save && FilterDataManager.getInstance().isFilterSetPrimary()) {
                FaceDecorateStorage.getInstance().save(faceParams);
            }
        }

        // Deform types run -50..50 on the slider and are shifted for the engine, so -20 becomes
        // 30; other types pass through unchanged.
        int engineValue = DecorateHelper.INSTANCE.isDeformType(currentType) ? level + 50 : level;
        String key = DecorateHelper.INSTANCE.getEngineKey(filterConfig.type);
        FilterDataManager.getInstance().notifyCategoryChanged(key, engineValue);
    }

    /**
     * Resends every listed type's current level under its engine key, applying the same +50 shift
     * to deform types (level 0 becomes 50), so the engine matches the stored values after a reset.
     */
    void applyAll(FilterConfig filterConfig, FaceDecorateInfo faceParams, List<Integer> list) {
        for (int type : list) {

            int level = DecorateHelper.INSTANCE.getDecorateLevel(type, filterConfig, faceParams);

            if (DecorateHelper.INSTANCE.isDeformType(type)) {
                level += 50;
            }
            String key = DecorateHelper.INSTANCE.getEngineKey(type);
            FilterDataManager.getInstance().notifyCategoryChanged(key, level);
        }
    }

    FaceDecorateAdapter.AdapterListener itemListener = new FaceDecorateAdapter.AdapterListener() {
        @Override
        public void onFilterSelected(int position, int type, String name) {
            FilterPageReport.reportShapeCategory(
                FaceDecorateDataManager.getDecorateKey(type));
            showType(type, name, position);
        }

        @Override
        public void showToast(int resId) {
            ShowTipsEvent event = new ShowTipsEvent(mContext.getString(resId), -34182, 2000, 0);
            EventBus.getInstance().post(event);
        }

        @Override
        public void onFilterSelectedById(long filterId, String name, int offset) {
            // Always shows type 10001 at position 0, so the list moves by the pixel offset instead
            // of scrolling to a position.
            showTypeWithOffset(10001, name, 0, offset);
        }

        @Override
        public void onStyleBarToggle(boolean open) {
            // refreshState then decides whether type 10001's slider is visible.
            filterOpen = open;
            refreshState();
        }
    };


    /**
     * refreshAdjustBar reads the current params again after setFilterIntensity and calls
     * refreshState a second time; the list scrolls through scrollToType with no offset.
     */
    void showType(int type, String name, int position) {
        refreshState();
        resetImage.setVisibility(VISIBLE);

        currentType = type;
        FilterDataManager.getInstance().setFilterIntensity(currentType);
        adjustTypeName.setText(name);
        refreshAdjustBar();
        scrollToType(position, 0);
        updateBottomToolState();

        setAdjustBarMarginStart(name);
    }

    /**
     * Same as showType, except the offset is forwarded; at position 0 it becomes a smoothScrollBy
     * of that many pixels.
     */
    void showTypeWithOffset(int type, String name, int position, int offset) {
        refreshState();
        resetImage.setVisibility(VISIBLE);

        currentType = type;
        FilterDataManager.getInstance().setFilterIntensity(currentType);
        adjustTypeName.setText(name);
        refreshAdjustBar();
        scrollToType(position, offset);
        updateBottomToolState();

        setAdjustBarMarginStart(name);
    }

    /**
     * Moves the slider right by the estimated width of every character after the first two,
     * scaling the measured text width: a 4-character name measuring 80 px gives 80 * 2 / 4 = 40
     * px. An empty name leaves the margin as it was.
     */
    private void setAdjustBarMarginStart(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        MarginLayoutParams layoutParams = (MarginLayoutParams) adjustBar.getLayoutParams();
        int charCount = name.length();
        if (charCount - 2 <= 0) {
            //只使用2个字符的预留位
            layoutParams.leftMargin = 0;
        } else {
            // measureText returns a float, so the product is formed before the division and then
            // truncated.
            layoutParams.leftMargin = (int) (adjustTypeName.getPaint().measureText(name)
                    * (charCount - 2) / charCount);
        }
        adjustBar.setLayoutParams(layoutParams);
    }

    /**
     * The type is read before refreshState. Type 10001 gets 0..100 with default 50; deform types
     * get -50..50; other types get 0..100; the value then comes from the stored level.
     */
    void refreshAdjustBar() {
        FilterConfig filterConfig = FilterDataManager.getInstance().getCurrentFilterParams();
        int type = filterConfig.type;
        refreshState();
        if (type == 10001) {
            adjustBar.setRange(100, 0, 50, true);
        } else {
            int max = DecorateHelper.INSTANCE.isDeformType(type) ? 50 : 100;
            int min = DecorateHelper.INSTANCE.isDeformType(type) ? -50 : 0;
            boolean isBeauty = DecorateHelper.INSTANCE.isBeautyType(type);
            adjustBar.setRange(max, min,
                    DecorateHelper.INSTANCE.getDefaultLevel(type), isBeauty);
        }

        FaceDecorateInfo faceParams = FilterDataManager.getInstance().getFaceDecorateParams();
        adjustBar.setPercent(DecorateHelper.INSTANCE.getDecorateLevel(type, filterConfig, faceParams));
    }

    OnTouchListener compareTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true on ACTION_DOWN keeps the later events of the gesture coming here, so
            // release and cancel both restore the button.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                HashMap<String, String> map = new HashMap<>();
                map.put("enter_from", (CaptureSettings.isUseNewPipeline() ? "camera" : "edit_page"));
                if (!CaptureSettings.isUseNewPipeline()) {
                    // Outside camera mode, "pic" is reported only when getDefaultId() is 1001;
                    // otherwise "video".
                    map.put("type", CaptureSettings.getDefaultId() == 1001 ? "pic" : "video");
                } else {
                    map.put("type", "unknown");
                }
                ReportManager.getInstance().reportEvent("click_special_effect_shape_contrast", map,
                        new StatsPltf[]{StatsPltf.TOUTIAO});

                compareLayout.setAlpha(0.5f);
                collectFilterPaths();

            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                saveFilterPaths();
                compareLayout.setAlpha(1f);
            }
            return true;
        }
    };

    /**
     * Keeps unzip paths for entries that are not filter or skin categories and not none, then adds
     * the current effect from getTimeA or getTimeB depending on the primary set, and sends the
     * list with false. A null or empty array returns before sending, leaving the list empty for
     * the release.
     */
    void collectFilterPaths() {
        filterPaths.clear();
        LongSparseArray<FilterInfo> filterInfoLongSparseArray = FilterDataManager.getInstance().getFilterInfoArrayCopy();
        if (filterInfoLongSparseArray == null || filterInfoLongSparseArray.size() == 0) {
            return;
        }
        for (int i = 0; i < filterInfoLongSparseArray.size(); i++) {
            FilterInfo filterInfo = filterInfoLongSparseArray.valueAt(i);
            if (filterInfo != null && !EffectUtils.isFilterType(filterInfo.getCategory())
                && !EffectUtils.isSkinType(filterInfo.getCategory())
                && !filterInfo.isNone()) {
                filterPaths.add(filterInfo.getUnzipPath());
            }
        }
        long effectId;
        if (FilterDataManager.getInstance().isFilterSetPrimary()) {
            effectId = CaptureSettings.getTimeA();
        } else {
            effectId = CaptureSettings.getTimeB();
        }
        EffectInfo effectInfo = EffectStorage.getInstance().getEffect(effectId);
        if (effectInfo != null) {
            filterPaths.add(effectInfo.getUnzipPath());
        }
        FilterDataManager.getInstance().notifyListChanged(filterPaths, false);
    }

    /**
     * Relies on collectFilterPaths having filled the list on the matching press.
     */
    void saveFilterPaths() {
        FilterDataManager.getInstance().notifyListChanged(filterPaths, true);
    }

    private OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showResetDialog();
        }
    };

    /**
     * 重置 dialog
     */
    private void showResetDialog() {
        // A dialog that is still held is cancelled first, so only one is kept. Both buttons report
        // the choice, only the positive one resets, and touching outside does not dismiss it.
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        FilterPageReport.reportOpenPanel("click_special_effect_shape_restore");
        resetDialog = new FaceAdjustResetDialog(mContext);
        resetDialog.setTitle(mContext.getString(R.string.str_conform_face_adjust_reset_title));
        resetDialog.setContentText(mContext.getString(R.string.str_conform_recover_normal));
        resetDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordReset(false);
                resetDialog.cancel();
            }
        });
        resetDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recordReset(true);
                doReset();
                resetDialog.cancel();
            }
        });
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.show();
    }

    private void recordReset(boolean confirm) {
        FilterPageReport.reportShapeRestorePopup(confirm);
    }

    /**
     * Nothing happens before initItems. Config, face params (saved only on the primary set) and
     * data-mode storage are reset, then the list returns to its start, the bar is refreshed,
     * engine values are resent and the current type is shown again.
     */
    void doReset() {
        if (adapter == null) {
            return;
        }
        FilterConfig filterConfig = FilterDataManager.getInstance().getCurrentFilterParams();
        filterConfig.reset();
        FilterDataManager.getInstance().setFilterParams(filterConfig);

        FaceDecorateInfo faceParams = FilterDataManager.getInstance().getFaceDecorateParams();
        boolean isFilterSet = FilterDataManager.getInstance().isFilterSetPrimary();
        faceParams.reset(isFilterSet);

        if (isFilterSet) {
            FaceDecorateStorage.getInstance().save(faceParams);
        }

        DecorateStorages.getStorage(getDataMode()).reset();

        // Jumps without animation, and only when the list is scrolled past its first item.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            scrollItems(0);
        }

        // Adapter reset runs 100 ms later on the main thread and is skipped once the view is
        // detached.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && !destroyed) {
                    adapter.reset();
                }
            }
        }, 100);

        refreshAdjustBar();
        applyAll(filterConfig, faceParams, defaultTypes);

        showType(filterConfig.type, adapter.getCurrentFilterName(), 0);
    }

    /**
     * Both branches are posted to the main looper, so they run after the current message;
     * scrollPosition is recorded straight away. At position 0 only a non-zero offset scrolls;
     * other positions use the centring layout manager.
     */
    private void scrollToType(final int position, final int offset) {

        if(position == 0){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(offset != 0){
                        itemsRecyclerView.smoothScrollBy(offset, 0);
                    }
                }
            });
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    itemsRecyclerView.smoothScrollToPosition(position);
                }
            });
        }
        scrollPosition = position;
    }

    private void scrollItems(int position) {
        itemsRecyclerView.scrollToPosition(position);
    }

    private void updateBottomToolState() {
        // Does nothing if the pipeline setting differs from the one read at construction.
        if (isCameraMode != CaptureSettings.isUseNewPipeline()) {
            return;
        }
        // Enabled only when isAdjustable is false and the current params differ from the defaults;
        // disabled shows at 30% alpha.
        boolean enabled = !isAdjustable()
                && !DecorateHelper.INSTANCE.isDefaultDecorate(FilterDataManager.getInstance().getCurrentFilterParams(),
                FilterDataManager.getInstance().getFaceDecorateParams());
        if (bottomToolLayout != null) {
            bottomToolLayout.setEnabled(enabled);
            bottomToolLayout.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set first, so a pending delayed reset from doReset no longer touches the adapter.
        destroyed = true;
        EventBus.getInstance().unsubscribe("UseOldBeautyZipEvent", beautyZipListener);
        EventBus.getInstance().unsubscribe("FilterPanelStatusEvent", panelStatusListener);
        super.onDetachedFromWindow();
    }

    EventListener beautyZipListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            UseOldBeautyZipEvent zipEvent = (UseOldBeautyZipEvent) event;
            // Reacts only when the event's forceDownload equals isCameraMode, then marks adapter
            // items unsupported according to useOldZip.
            if (isCameraMode != zipEvent.forceDownload) {
                return;
            }
            if (adapter != null) {
                adapter.setUnsupported(zipEvent.useOldZip);
            }
        }
    };

    private DataMode getDataMode() {
        // Camera mode keeps levels in persistent storage and other modes in memory; applyLevel and
        // doReset both use this choice.
        return isCameraMode ? DataMode.PERSISTENT : DataMode.MEMORY;
    }

    public void refreshItems() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private EventListener panelStatusListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Closes the reset dialog when the panel reports it is hidden.
            if (!((FilterPanelStatusEvent) event).isShow && resetDialog != null) {
                resetDialog.cancel();
            }
        }
    };
}
