package com.ss.android.eyeu.camera;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.FilterEffect;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.common.download.Downloader;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.model.EffectItem;
import com.ss.android.eyeu.model.FilterItem;
import com.ss.android.eyeu.model.StickerItem;
import com.ss.android.eyeu.utils.NavigationBarUtils;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener{
    ClassifyAdapter beautyAdapter;
    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    private int mScreenWidth;  //屏宽
    private int mScreenHeight; //屏高
    private int edgeMargin;    //列表首尾项离开屏幕边的距离
    private int mCenterOffset; //视频拍照按钮居屏幕中心的偏移量

    private HashMap<String,List<Sticker>> mStickerMap = new HashMap<>();   //分类和具体贴纸的map

    private AppInfoHelper cameraPresenter;   //缓存数据


    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;  //视频预览渲染界面
    @BindView(R.id.iv_reverse)
    ImageView mReverse;   //切换摄像头
    @BindDimen(R.dimen.camera_fragment_recorder_button_size)
    int mRecordButtonInPx;
    @BindView(R.id.iv_mask)
    ImageView mMaskImageView;
    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;  //贴纸选择面板 控件
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView; //贴纸分类列表

    @BindView(R.id.iv_more)
    ImageView mMore;
    @BindView(R.id.ll_count_down)
    View mCountDownRootView; //倒计时
    @BindView(R.id.ll_flash)
    View mFlashRootView;   //闪光灯

    @BindView(R.id.recordButton)
    RecordButton mRecordButton;  //视频拍照按钮
    @BindView(R.id.iv_contrast)
    ImageView mContrast;  //对比按钮
    @BindView(R.id.ll_setting)
    View mSettingRootView;  //设置按钮
    @BindView(R.id.iv_top_shelter)
    ImageView mTopShelter;
    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    @BindView(R.id.iv_beauty)
    ImageView mBeautyImageView;
    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;
    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;
    @BindView(R.id.filter_seek_bar)
    DoubleSeekBar mFilterSeekBar;
    @BindView(R.id.rv_beauty_classify)
    RecyclerView mBeautyClassifyRecycleView;

    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;   //模式选择列表
    @BindView(R.id.ll_recorder_time)
    View mRecorderContainer;
    @BindView(R.id.iv_recorder_indicator)
    ImageView mRecorderIndicator;
    @BindView(R.id.tv_recorder_time)
    TextView mRecorderTimeText;
    @BindView(R.id.ll_scan_qr_code)
    View mScanQrCodeView;
    @BindView(R.id.switch_auto_save)
    SwitchCompat mAutoSaveSwitch;  //自动保存开关

    private CameraController mCameraController = null; //相机控制类

    private Accelerometer mAccelerometer = null;
    private boolean mFaceDetectEnabled = false;
    private boolean mFlashOn; //闪光灯是否开启
    /**
     * Ranges from -1 to 1, driven by the filter seek bar.
     */
    private float filterValue = 0.5f;   //滤镜强度
    private boolean autoSave; //是否自动保存

    private int mFilterPosition;  //滤镜索引
    private int mBeautyPosition;  //美妆-分类index
    private float faceSlimLevel = 0.4f;
    private float mSaturationValue = 0;
    private float highlightValue = 0;
    private float chinLevel = 0;
    private int classifyIndex = 1;
    private int classifyPosition;  //当前选中item position
    private int currentClassifyIndex; //分类列表 当前居中的item position

    private Handler mHandler;
    private long mCameraOpenTime; //打开相机界面时间戳

    private Downloader mDownloader = null;
    /**
     * Mode 2 records a GIF, as handled in the record callbacks.
     */
    private int mCaptureMode = 1; //1 拍照 0 视频

    private int cameraMode = 0;
    BeautyClassifyAdapter beautyClassifyAdapter;

    private boolean filterEnabled = true;
    private EffectManager effectManager;
    private HandlerThread filterThread = null;
    private Handler mCameraHandler = null;
    EffectAdapter adapter;
    private Scene currentScene = Scene.NONE;
    private int beautyLevelMode = 0;
    private OrientationEventListener mOrientationListener = null;  //旋转监听器
    private int cameraOrientation; //相机当前是否处于旋转状态 ，0,90,180,270 （均逆时针方向旋转角度）
    private Bundle mNavigateParam = null;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    /**
     * -1 means no sticker was matched.
     */
    private int mStickerIndex = -1; // 贴纸类中的index

    CameraController.SceneInfo cameraController;

    RefreshTask activeEffectTask = null;
    boolean isRecording = false;
    boolean isSceneTransitioning = false;

    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first and last items get half the screen width as outer margin so they can
            // scroll to the centre. A one-item list gets both.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        // The height includes the navigation bar, so it is the full display height.
        mScreenHeight = ScreenUtils.getScreenHeight(getContext()) + NavigationBarUtils.getNavigationBarSize(getContext()).y;
        // Half the screen width, so the end items of a list can reach the centre.
        edgeMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
        // The left edge of a centred record button: width 1080 with a 200 px button gives 540 -
        // 100 = 440.
        mCenterOffset = ScreenUtils.getScreenWidth(getContext()) / 2 - mRecordButtonInPx / 2;

        // Effect work for the camera runs on this thread's looper, off the main thread.
        filterThread = new HandlerThread(TAG);
        filterThread.start();
        mCameraHandler = new Handler(filterThread.getLooper());

        mDownloader = Downloader.getInstance();
        mHandler = new Handler();
        cameraPresenter = AppInfoHelper.getInstance();
        cameraPresenter.registerListener(this);
        effectManager = new EffectManager(EffectManager.defaultBeauty(),
                new FilterEffect(), new Sticker(), EffectManager.defaultReshape());

        loadBeautySettings();
        applyEffectParams();
        setCountDown(beautyLevelMode);

        // The application context is passed, so these objects do not hold the activity.
        mAccelerometer = new Accelerometer(getContext().getApplicationContext());
        mCameraController = new CameraController(getContext().getApplicationContext(), cameraListener,mGlSurfaceView);
        mCameraController.setOpenTime(mCameraOpenTime);

        mReverse.setOnClickListener(clickListener);
        mMore.setOnClickListener(clickListener);
        mCountDownRootView.setOnClickListener(clickListener);
        mFlashRootView.setOnClickListener(clickListener);
        mSettingRootView.setOnClickListener(clickListener);
        mScanQrCodeView.setOnClickListener(clickListener);
        mTopShelter.setOnClickListener(clickListener);
        mBottomShelter.setOnClickListener(clickListener);

        // The listener is attached before setChecked. setChecked fires it only when the state
        // actually changes, and in that case it also logs an event.
        mAutoSaveSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            autoSave = checked;
            if (mCameraController != null) {
                mCameraController.setAutoSave(autoSave);
            }
            EventLogger.logEvent("camera_auto_save", "mode", autoSave? "on" : "off");
        });
        mAutoSaveSwitch.setChecked(autoSave);

        GestureDetector gestureDetector = new GestureDetector(getContext(), singleTapListener);
        mGlSurfaceView.setOnTouchListener((view13, event) -> gestureDetector.onTouchEvent(event));
        mGlSurfaceView.setKeepScreenOn(true);
        // The panels consume all touches so taps do not fall through to the preview's gesture
        // detector.
        mMaskSelectorPanel.setOnTouchListener((view14, motionEvent) -> true);
        mBeautySelectorPanel.setOnTouchListener((view14, motionEvent) -> true);
        mContrast.setOnTouchListener(contrastTouchListener);
        mBeautyImageView.setTag(currentScene);
        mRecordButton.setCallback(
                new RecordButton.Callback() {
                    @Override
                    public void onPress() {
                        resetRecordUi();
                    }

                    @Override
                    public void onClick() {
                        flashShutter();
                    }

                    @Override
                    public void onRecordStart() {
                        // 按住时开始录制，开始记录时间
                        resetRecordUi();
                        // Mode 0 records video and mode 2 records a GIF. Mode 1 starts no
                        // recording, but the timer UI below still runs.
                        if (mCaptureMode == 0) {
                            startVideoRecording();
                        } else if (mCaptureMode == 2){
                            startGifRecording();
                        }

                        // Removing before posting keeps exactly one timer runnable queued, even if
                        // recording restarts.
                        mHandler.removeCallbacks(recordTimeRunnable);
                        mHandler.post(recordTimeRunnable);
                        mRecorderContainer.setVisibility(View.VISIBLE);
                        mRecorderIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.recording_anim));
                        // Modes 0 and 3 get white text with a translucent black shadow. All other
                        // modes get black text and no shadow.
                        mRecorderTimeText.setTextColor(cameraMode == 0 || cameraMode == 3 ? Color.WHITE : Color.BLACK);
                        mRecorderTimeText.setShadowLayer(cameraMode == 0 || cameraMode == 3 ? 8f : 0, 0, 0, Color.parseColor("#4d000000"));
                        updateModeViews(cameraMode, false, false);
                    }

                    @Override
                    public void onRecordEnd() {
                        // 结束录制
                        if (mCaptureMode == 0) {
                            stopVideoRecording();
                        } else if (mCaptureMode == 2) {
                            stopGifRecording();
                        }
                        // INVISIBLE keeps the timer's layout space, so the controls do not shift.
                        mRecorderContainer.setVisibility(View.INVISIBLE);
                        // clear indicator anim
                        mRecorderIndicator.clearAnimation();
                        updateModeViews(cameraMode, true, false);
                    }
                });

        activeEffectTask = new RefreshTask(this);
        // The thread pool executor lets this task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        activeEffectTask.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));

        classifyPosition = 0;
        currentClassifyIndex = 0;

        initFeatureRecyclerView();
        initMaskRecyclerView();
        setupStickerClassify();
        setupFilterList();
        setupBeautyClassify();
        mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            final int debounceDelay = 10;
            long lastChangeTime = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // Camera mode 2 and capture mode 2 keep a fixed orientation.
                if (cameraMode == 2 || mCaptureMode == 2) {
                    // 该模式下不跟随方向旋转
                    return;
                }
                int value;
                // Readings within 10 degrees of 0, 90, 180 and 270 snap to 0, 270, 180 and 90; the
                // mapping is mirrored because cameraOrientation is counter-clockwise. Readings
                // between the bands give -1 and are ignored. ORIENTATION_UNKNOWN (-1, device lying
                // flat) fails the >= 10 test, so it maps to 0.
                if ((orientation <= 350) && (orientation >= 10)) {
                    if ((orientation > 80) && (orientation < 100)) {
                        value = 270;
                    } else if ((orientation > 170) && (orientation < 190)) {
                        value = 180;
                    } else if ((orientation > 260) && (orientation < 280)) {
                        value = 90;
                    } else {
                        value = -1;
                    }
                } else {
                    value = 0;
                }

                // lastChangeTime restarts only when the snapped angle changes, so jitter inside
                // one band does not reset the debounce.
                if ((value != -1) && (cameraOrientation != value)) {
                    cameraOrientation = value;
                    lastChangeTime = System.currentTimeMillis();
                }

                // The rotation is applied only once the angle has held for more than debounceDelay
                // * 10 = 100 ms. The first event of a change always has a gap near 0, so the
                // rotation lands on a later sensor event.
                if (value != -1 && value != adapter.getRotation()) {
                    if (System.currentTimeMillis() - lastChangeTime > debounceDelay * 10) {
                        updateMaskRotation(value);
                        rotateControls(value, true);
                    }
                }
            }
        };

        // With a range of -100 to 100, the default filterValue 0.5 shows as 50. The listener maps
        // back, so -40 becomes -0.4.
        mFilterSeekBar.setRange(-100, 100);
        mFilterSeekBar.setProgress((int) (filterValue * 100)).invalidate();
        mFilterSeekBar.setOnSeekProgressListener(
                new DoubleSeekBar.OnSeekProgressListener() {
                    @Override
                    public void onSeekProgress(int progress, boolean seekNextView) {
                        filterValue = progress / 100f;
                        setFilterIntensity(filterValue);
                    }
                });

        mIntensitySeekBar.setOnSeekProgressListener(
                new DoubleSeekBar.OnSeekProgressListener() {
                    @Override
                    public void onSeekProgress(int progress, boolean seekNextView) {
                        // Selected positions 1 to 7 map to beauty parameters. Any other position
                        // changes nothing, but seekNextView still reports.
                        if (beautyClassifyAdapter.getSelectedPosition() == 1){
                            setSmoothLevel(progress /100f);
                        }else if (beautyClassifyAdapter.getSelectedPosition() == 2){
                            setWhitenLevel(progress /100f);
                        } else if (beautyClassifyAdapter.getSelectedPosition() == 3){
                            setFaceLevel(progress /100f);
                        }else if (beautyClassifyAdapter.getSelectedPosition() == 4){
                            setEyeLevel(progress /100f);
                        }else if (beautyClassifyAdapter.getSelectedPosition() == 5){
                            setEyeCornerLevel(progress /100f);
                        }else if (beautyClassifyAdapter.getSelectedPosition() == 6){
                            setNoseNarrowLevel(progress /100f);
                        }else if (beautyClassifyAdapter.getSelectedPosition() == 7){
                            // Sign inverted: progress 30 gives -0.3.
                            setNoseLongLevel(-progress /100f);
                        }
                        if (seekNextView) {
                            reportBeautyTabChange();
                        }
                    }
                });
        mCameraController.setPreviewEnabled(true);

        //只监听一次：首次布局后刷新指示位置，之后由该view自身处理
        mFeatureRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFeatureRecycleView.setIndicatorIndex(classifyIndex);
                scrollClassifyToCenter(classifyPosition);
                mFeatureRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // This listener is never removed. On every layout it keeps the record button expanded
        // whenever the sticker panel is hidden.
        mMaskSelectorPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    mRecordButton.setExpanded(mMaskSelectorPanel.getVisibility() != View.VISIBLE);
                });

        // Capture modes 0 and 1 use cameraMode's offsets, while mode 2 always uses 2. Any other
        // value applies no offsets.
        if (mCaptureMode == 0){
            applyShelterOffsets(cameraMode);
        } else if (mCaptureMode == 1){
            applyShelterOffsets(cameraMode);
        } else if (mCaptureMode == 2){
            applyShelterOffsets(2);
        }
        // A guide state of 0 or more opens the sticker panel after 2 s, if the activity is still
        // alive by then. A state below -9 opens the beauty panel at once, and -9 to -1 opens
        // nothing.
        if(cameraPresenter.getPanelGuideState() >= 0){
            mMaskImageView.postDelayed(() -> {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    showStickerPanel(false);
                }
            }, 2000);
        } else if (cameraPresenter.getPanelGuideState() < -9){
            showBeautyPanel();
        }
        if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
            mStickerClassifyRecycleView.scrollToSelected();
        }
        // refresh ratio highlight unless a collage is active
        refreshCollageSelection();
        // restore saved collage type and apply
        restoreCollageSelection();
    }

    /**
     * Defaults to "camera_shoot" when no "from" key was passed.
     */
    private String getFromSource() {
        return mNavigateParam != null && mNavigateParam.containsKey("from")
                ? mNavigateParam.getString("from") : "camera_shoot";
    }

    /**
     * Runs on every resume with the current bundle. Action 1 is sticker and 2 is filter; with no
     * effect, it only opens the matching panel.
     */
    private void handleNavigateParam(Bundle bundle) {
        if (bundle != null) {
            EffectItem param = bundle.getParcelable("effect_param");
            int action = bundle.getInt("navigate_action");
            if (param != null) {
                if (action == 1) {  // Sticker
                    applySticker(param.sticker);

                    if (!filterEnabled) {
                        mCameraController.toggleScene();
                        filterEnabled = !filterEnabled;
                        if(filterEnabled){
                            // refreshEffect is queued on the GL thread through queueEvent. It runs
                            // only when the toggle turned filtering on.
                            mGlSurfaceView.queueEvent(()->{
                                mCameraController.refreshEffect(true);
                            });
                        }
                    }
                } else if (action == 2) {  // Filter
                    try {
                        // Toggles only when the current scene state disagrees with the filter, so
                        // afterwards filterEnabled is true exactly when the filter's scene is
                        // PERSON. An exception, such as a null filter, skips the toggle, but
                        // applyFilter below still runs.
                        if ((Scene.PERSON.toString().equals(param.filter.scene) && !filterEnabled) ||
                                (!Scene.PERSON.toString().equals(param.filter.scene) && filterEnabled)) {
                            mCameraController.toggleScene();
                            filterEnabled = !filterEnabled;
                            if(filterEnabled){
                                mGlSurfaceView.queueEvent(()->{
                                    mCameraController.refreshEffect(true);
                                });
                            }
                        }
                    } catch (Exception e) { }

                    applyFilter(param.filter);
                }
            } else {
                // Handle empty effect param so that it displays corresponding panel
                if (action == 1) {
                    showStickerPanel(false);
                } else if (action == 2) {
                    showBeautyPanel();
                    mBeautyPosition = 0;

                    mBeautyClassifyRecycleView.scrollToPosition(mBeautyPosition);
                    beautyClassifyAdapter.setSelectedPosition(mBeautyPosition);
                    mFilterSeekBar.setVisibility(mFilterPosition == 0 ? View.GONE : View.VISIBLE);
                    mFilterRecycleView.setVisibility(View.VISIBLE);
                    mIntensitySeekBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void applySticker(StickerItem param) {
        if (param != null) {
            try {
                // The tag is comma-separated and its first entry is the category. The path is
                // split on an ASCII or full-width slash, and segment 1 must equal the sticker name
                // along with a matching md5. If several stickers match, the last one wins.
                String[] tagArray = param.tag.split(",");
                if (tagArray.length > 0) {
                    String categoryTag = tagArray[0];
                    // An unknown category gives a null list, and the loop then throws. The catch
                    // below absorbs it and no panel opens.
                    List<Sticker> categoryList = mStickerMap.get(categoryTag);
                    pendingClassifyIndex = classifyNames.indexOf(categoryTag);
                    for (int index = 0; index < categoryList.size(); ++index) {
                        Sticker sticker = categoryList.get(index);
                        if (sticker.name.equals(param.path.split("[/／]")[1]) && sticker.md5.equals(param.md5)) {
                            mStickerIndex = index;
                        }
                    }
                }
                Logger.d(TAG, "tagPos: " + pendingClassifyIndex +
                        "stickerPos: "+ mStickerIndex);
                // The sticker panel opens only when both the category and the sticker were found.
                if (mStickerIndex != -1 && pendingClassifyIndex != -1) {
                    showStickerPanel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void applyFilter(FilterItem param) {
        if (param != null) {
            List<FilterAdapter.FilterInfo> categoryList = filterAdapter.getFilters();
            int filterPosition = -1;
            // Exact name match; the last matching position wins.
            for (int pos = 0; pos < categoryList.size(); ++pos) {
                FilterAdapter.FilterInfo entry = categoryList.get(pos);
                if (param.name.equals(entry.name)) {
                    filterPosition = pos;
                }
            }

            if (filterPosition != -1) {
                Logger.d(TAG, "filterPos: " + filterPosition);

                mFilterPosition = filterPosition;
                // It jumps first so the item is near, then smooth-scrolls 100 ms later once the
                // layout has caught up.
                mFilterRecycleView.scrollToPosition(mFilterPosition);
                mFilterRecycleView.postDelayed(() -> {
                    mFilterRecycleView.smoothScrollToPosition(mFilterPosition);
                }, 100);

                filterAdapter.setSelectedPosition(mFilterPosition);
                selectFilter(mFilterPosition);
                showBeautyPanel();
                mBeautyPosition = 0;

                mBeautyClassifyRecycleView.scrollToPosition(mBeautyPosition);
                beautyClassifyAdapter.setSelectedPosition(mBeautyPosition);
                // Position 0 carries no intensity, so its seek bar is hidden.
                mFilterSeekBar.setVisibility(mFilterPosition == 0 ? View.GONE : View.VISIBLE);
                mFilterRecycleView.setVisibility(View.VISIBLE);
                mIntensitySeekBar.setVisibility(View.GONE);
            }
        }
    }

    @NeedsPermission
    void showCamera() {

    }

    @OnPermissionDenied
    void onCameraPermissionDenied() {

    }

    @OnNeverAskAgain
    void onCameraPermissionNeverAskAgain() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher generated for @RuntimePermissions, which calls the
        // annotated methods below.
        NewUICameraFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /** Updates the ratio highlight unless a collage is active. */
    private void refreshCollageSelection() {
        if (collageActive) return; // don't touch ratio highlighting while collage is active
        updateRatioHighlight(cameraMode);
    }

    private void restoreCollageSelection() {
        if (collageActive) {
            // Keeps the previously selected view before it is replaced.
            collageView = mCollageImageView;
            // Types 0 to 7 each pick one collage view, and any other value falls back to 3_4_4.
            // collageType is then set to -1, so a later call while collageActive picks 3_4_4.
            switch (collageType) {
                case 0:
                    mCollageImageView = mCollage_3_4_4;
                    break;
                case 1:
                    mCollageImageView = mCollage_3_4_2;
                    break;
                case 2:
                    mCollageImageView = mCollage_3_4_2_1;
                    break;
                case 3:
                    mCollageImageView = mCollage_1_1_4;
                    break;
                case 4:
                    mCollageImageView = mCollage_1_1_2;
                    break;
                case 5:
                    mCollageImageView = mCollage_1_1_2_1;
                    break;
                case 6:
                    mCollageImageView = mCollage_9_16_4;
                    break;
                case 7:
                    mCollageImageView = mCollage_9_16_2;
                    break;
                default:
                    mCollageImageView = mCollage_3_4_4;
                    break;
            }
            collageType = -1;
            applyCollageSelection();
        }
    }


    private void clearPendingState() {
    }

    public void setNavigateParam(Bundle bundle) {
        mNavigateParam = bundle;
        Logger.e(TAG, "setNavigateParam");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "onResume>>");
        super.onResume();
        // The sticker and filter lists are reloaded once per pending reset.
        if (pendingReset) {
            AppInfoHelper.getInstance().reloadStickers();
            AppInfoHelper.getInstance().reloadFilters();
            pendingReset = false;
        }
        mAccelerometer.start();
        handleNavigateParam(mNavigateParam);
        mCameraController.onResume();
        mFlashRootView.setAlpha(mFlashOn ? 1f : 0.35f);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);
        // The listener is enabled only where the device has an orientation sensor.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        if (cameraPresenter.getLaunchCount() == 1) {
            // The elapsed milliseconds are cast to int, which holds up to 2,147,483,647 ms, about
            // 24.8 days.
            EventLogger.logEventWithValue("first_launch", "first_launch_time", (int) (System.currentTimeMillis() - cameraPresenter.getFirstLaunchTime()));
        } else if (cameraPresenter.getLaunchStartTime() != -1) {
            JSONObject params = new JSONObject();
            try {
                params.put("resolution", mScreenWidth + "x" + mScreenHeight);
                params.put("launch_time", (int) (System.currentTimeMillis() - cameraPresenter.getLaunchStartTime()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventLogger.logEventWithParams("launch", params);
            cameraPresenter.setLaunchStartTime(-1);
        }
        mMaskNewBeautyImageView.setVisibility((cameraPresenter.getLaunchCount() > 1 &&
                !cameraPresenter.isBeautyNewShown()) ? View.VISIBLE : View.GONE);
        mMaskRedPointImageView.setVisibility(cameraPresenter.isRedPointRead() ? View.GONE : View.VISIBLE);

        mHandler.postDelayed(() -> {
            maybeShowPraise();
        }, 2000);

        refreshGallery();
        clearPendingState();
        EyeUApplication.getInstance().onCameraResume();
        reportWarmStartUi();
        resetStickerDownloads();

        // Only photo mode re-applies the chosen collage on resume.
        if (mCaptureMode == 1 && mCollageImageView != null) {
            applyCollageSelection();
        }

        if (collageActive && mCollageImageView != null) {
            showCollageTip();
        }
        Logger.d(TAG, "onResume<<");
    }
}
