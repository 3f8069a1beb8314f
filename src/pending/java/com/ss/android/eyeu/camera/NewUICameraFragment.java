/*
 * Runs the main camera screen: restores saved settings, and turns taps, swipes and slider moves
 * into changes on a shared EffectManager that CameraController applies on the GL thread via
 * queueEvent. Users pick video, photo or GIF mode, an aspect ratio or collage layout that moves
 * the shelters, a categorised sticker, a filter and seven beauty levels. RefreshTask builds
 * sticker categories off the main thread and swaps them in under mLock. Shots flow from
 * flashShutter or the record button callback to recorders and AsyncTask savers, then to the
 * gallery or an editor. onViewCreated creates what onResume and later callbacks use; onPause saves
 * settings.
 */
package com.ss.android.eyeu.camera;

import android.animation.TypeEvaluator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.qrScanner.QrCodeScannerActivity;
import com.ss.android.eyeu.camera.render.RenderHelper;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.common.TipTimer;
import com.ss.android.eyeu.common.download.Downloader;
import com.ss.android.eyeu.common.main.CameraPresenter;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.util.ViewUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.setting.SimpleSettingsActivity;
import com.ss.android.eyeu.camera.VideoRecorder;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.DoubleSeekBar;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import permissions.dispatcher.RuntimePermissions;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import butterknife.OnClick;
import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.camera.detect.SceneResult;
import com.ss.android.eyeu.common.CollageTimer;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.event.EventReporter;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import butterknife.ButterKnife;
import com.bytedance.article.common.utility.ToastUtils2;
import com.ss.android.eyeu.common.MediaTypeNames;
import com.ss.android.eyeu.effectStore.EffectStoreActivity;
import com.ss.android.eyeu.gallery.GalleryActivity;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.ViewTreeObserver;
import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.eyeu.camera.effect.FilterEffect;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.model.EffectItem;
import com.ss.android.eyeu.model.FilterItem;
import com.ss.android.eyeu.model.StickerItem;
import com.ss.android.eyeu.utils.NavigationBarUtils;
import org.json.JSONException;
import org.json.JSONObject;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import android.animation.ObjectAnimator;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.eyeu.camera.core.CameraHelper;
import com.ss.android.eyeu.dialog.LoadingPopup;
import com.ss.android.eyeu.edit.medialib.illustrator.ratio.AspectRatios;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.GlideLoader;
import com.ss.android.eyeu.lifecycle.ActivityTracker;
import java.util.Iterator;
import com.bytedance.common.utility.i;
import com.ss.android.eyeu.camera.collage.CollageManager;
import com.ss.android.eyeu.camera.effect.EffectInfo;
import com.ss.android.eyeu.common.main.MainPresenter;
import java.util.Observable;
import java.util.Observer;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import com.ss.android.eyeu.common.service.ServiceLocator;
import com.ss.android.eyeu.common.service.api.CloudFileService;
import com.ss.android.eyeu.model.CloudFile;
import com.ss.android.eyeu.util.ScreenHelper;
import java.nio.ByteBuffer;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import com.ss.android.eyeu.StatsAgent;
import com.ss.android.eyeu.camera.record.CaptureCallback;
import com.ss.android.eyeu.camera.GifRecorder;
import com.ss.android.eyeu.common.CollageComposer;
import com.ss.android.eyeu.common.download.FileDownloader;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.common.service.ServiceManager;
import com.ss.android.eyeu.common.service.provider.DownloadedStickerProvider;
import com.ss.android.eyeu.common.service.provider.StickerConfigProvider;
import com.ss.android.eyeu.edit.activity.EditDirectActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.collage.CollageRatio;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.upload.api.NetworkError;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import com.bumptech.glide.load.DataSource;
import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.eyeu.camera.controller.FrameCallback;
import com.ss.android.eyeu.camera.controller.SceneInfo;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.ratio.AspectRatioUtils;
import com.ss.android.eyeu.image.GlideImageListener;
import com.ss.android.eyeu.util.DisplayUtils;
import java.io.File;
import java.util.Arrays;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import com.bumptech.glide.request.target.Target;
import com.ss.android.eyeu.Tracker;
import com.ss.android.eyeu.edit.EditGifActivity;
import com.ss.android.eyeu.dialog.DialogUtils;
import java.lang.ref.WeakReference;

/**
 * The permissions-dispatcher annotation generates NewUICameraFragmentPermissionsDispatcher, which
 * onRequestPermissionsResult forwards results to; the annotated permission methods below have
 * empty bodies, so a grant or a denial changes nothing on this screen.
 */
@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {
    /**
     * Root layout of the screen. showFocusAt adds and removes the focus ring as a child of it and
     * keeps a 0 or 1 focus state in its tag; showLoading anchors the loading popup to it.
     */
    @BindView(R.id.fragment_camera_root)
    RelativeLayout mRoot;

    /**
     * Thumbnail of the latest gallery item. shareAndShowThumbnail and VideoSaveTask divide its
     * width by the big preview's width to get the end scale of the fly-in animation, so it must be
     * laid out before a shot finishes.
     */
    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;

    /**
     * Badge that refreshGalleryBadge fills from cameraPresenter.getGalleryCount and hides when the
     * count is zero or less.
     */
    @BindView(R.id.gallery_red_dot)
    TextView mGalleryNumberText;

    @BindView(R.id.ll_setting)
    View mSettingRootView;

    @BindView(R.id.ll_count_down)
    View mCountDownRootView;

    @BindView(R.id.iv_count_down)
    ImageView mCountDownImage;

    @BindView(R.id.count_down_text)
    TextView mCountDownText;

    @BindView(R.id.ll_flash)
    View mFlashRootView;

    @BindView(R.id.ll_scan_qr_code)
    View mScanQrCodeView;

    @BindView(R.id.iv_effect_store)
    ImageView mEffectStore;

    /**
     * Full-size image of a just-saved photo or video. It is shown, shrunk and moved onto the
     * gallery button, then hidden and restored to its old translation and scale of 1 for the next
     * shot.
     */
    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;

    /**
     * The two shelters are translated by computeShelterOffsets to cover the parts of the
     * full-screen preview outside a 3:4 or 1:1 frame; tapping either one closes the pop-up menu
     * and the beauty panel.
     */
    @BindView(R.id.iv_top_shelter)
    ImageView mTopShelter;

    @BindView(R.id.iv_bottom_shelter)
    ImageView mBottomShelter;

    @BindView(R.id.iv_change_preview_size)
    ImageView mChangePreviewSize;

    @BindView(R.id.iv_reverse)
    ImageView mReverse;

    @BindView(R.id.photo_mode_control)
    HorizontalScrollView mPhotoModeControl;

    @BindView(R.id.ll_pop_more)
    View mPopMore;

    @BindView(R.id.iv_more)
    ImageView mMore;

    /**
     * Row of collage layouts; switchMediaTab shows it only in photo mode and hides it for video.
     */
    @BindView(R.id.front_collage)
    LinearLayout mFrontCollageControl;

    /**
     * Each collage view reports its collage type, photo count, single-row flag and photo type (an
     * aspect mode value) through getters that applyCollageSelection reads.
     */
    @BindView(R.id.collage_1_1_2)
    FrontCollageImageView mCollage_1_1_2;
    @BindView(R.id.collage_1_1_2_1)
    FrontCollageImageView mCollage_1_1_2_1;
    @BindView(R.id.collage_1_1_4)
    FrontCollageImageView mCollage_1_1_4;
    @BindView(R.id.collage_3_4_2)
    FrontCollageImageView mCollage_3_4_2;
    @BindView(R.id.collage_3_4_2_1)
    FrontCollageImageView mCollage_3_4_2_1;
    @BindView(R.id.collage_3_4_4)
    FrontCollageImageView mCollage_3_4_4;
    @BindView(R.id.collage_9_16_2)
    FrontCollageImageView mCollage_9_16_2;
    @BindView(R.id.collage_9_16_4)
    FrontCollageImageView mCollage_9_16_4;

    @BindView(R.id.iv_mask)
    ImageView mMaskImageView;

    @BindView(R.id.iv_mask_red_point)
    ImageView mMaskRedPointImageView;

    @BindView(R.id.iv_beauty_mask_new)
    ImageView mMaskNewBeautyImageView;

    /**
     * Custom shutter control. It reports press, click, record start and record end through
     * RecordButton.Callback, owns the countdown timer and the maximum recording time that
     * switchMediaTab sets to 10 s for video and 5 s for GIF.
     */
    @BindView(R.id.recordButton)
    RecordButton mRecordButton;

    @BindView(R.id.ll_mask_beauty)
    View maskBeautyContainer;

    @BindView(R.id.iv_beauty)
    ImageView mBeautyImageView;

    /**
     * Beauty panel: a tab row (filter plus seven level tabs) over either the filter list or the
     * intensity slider. Its visibility is the main check other methods use to decide whether the
     * panel is open.
     */
    @BindView(R.id.ll_beauty_panel)
    View mBeautySelectorPanel;

    @BindView(R.id.rv_beauty_classify)
    RecyclerView mBeautyClassifyRecycleView;

    @BindView(R.id.iv_mask_classify_indicator)
    ImageView mMaskClassifyIndicatorPoint;

    @BindView(R.id.iv_feature_indicator)
    ImageView mFeatureIndicatorPoint;

    /**
     * Centred list of the three capture modes (video, photo, GIF); the item scrolled to the centre
     * becomes the mode through switchMediaTab.
     */
    @BindView(R.id.rv_feature_selector)
    AutoHorizontalCenterRecycleView mFeatureRecycleView;

    @BindView(R.id.iv_scene)
    ImageView mSceneImage;

    @BindView(R.id.tv_scene)
    TextView mSceneText;

    @BindView(R.id.ll_scene)
    View mSceneLayout;

    @BindView(R.id.scene_filter_container)
    View mSceneFilterContainer;

    @BindView(R.id.scene_filter_image)
    ImageView mSceneFilterImage;

    @BindView(R.id.scene_filter_text)
    TextView mSceneFilterText;

    /**
     * Sticker list for the current category. The first and last items of every inner category are
     * empty placeholders that loadStickers adds, and switchFace treats landing on them as a step
     * into the neighbouring category.
     */
    @BindView(R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    @BindView(R.id.iv_close_sticker)
    ImageView mCloseSticker;

    @BindView(R.id.gallery)
    View mGalleryBtn;

    @BindView(R.id.gallery_border)
    ImageView mGalleryBorder;

    /**
     * Category names row above the sticker list; its centred item picks which sticker category the
     * list shows.
     */
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_height)
    int mClassifyTextHeight;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_margin)
    int mClassifyTextItemMargin;

    /**
     * Display titles indexed the same as MediaTypeNames.stickerTags; loadStickers copies the title
     * at the same index for each category it keeps.
     */
    @BindArray(value = R.array.classify_arrays)
    String[] classifyArrayDataList;
    /**
     * Adapter of mMaskRecyclerView (the sticker list); it is also asked for the current rotation
     * by the orientation listener.
     */
    EffectAdapter adapter;
    SpeedyScrollCenterLinearLayoutManager stickerLayoutManager;
    /**
     * Adapter of mFeatureRecycleView holding the three capture-mode labels in video, photo, GIF
     * order.
     */
    ClassifyAdapter beautyAdapter;
    SpeedyScrollCenterLinearLayoutManager featureLayoutManager;
    /**
     * Adapter of mFilterRecycleView; item 0 is always the Original entry with Scene.NONE.
     */
    FilterAdapter beautyAdapter2;
    SpeedyScrollCenterLinearLayoutManager filterLayoutManager;
    /**
     * Adapter of the beauty tab row; its selected position (0 filter, 1 to 7 level tabs) decides
     * which field the intensity slider edits.
     */
    BeautyClassifyAdapter beautyClassifyAdapter;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    EffectAdapter effectAdapter;
    SpeedyScrollCenterLinearLayoutManager effectLayoutManager;
    FrontCollageImageView selectedCollageView;
    FrontCollageImageView collageView = null;
    RenderHelper renderHelper;
    Rect[] collageRects;

    @BindView(R.id.ll_recorder_time)
    View mRecorderContainer;

    @BindView(R.id.iv_recorder_indicator)
    ImageView mRecorderIndicator;

    @BindView(R.id.tv_recorder_time)
    TextView mRecorderTimeText;

    @BindDimen(R.dimen.camera_fragment_recorder_button_size)
    int mRecordButtonInPx;

    @BindView(R.id.ll_mask_panel)
    View mMaskSelectorPanel;


    @BindView(R.id.rv_filter)
    RecyclerView mFilterRecycleView;

    @BindDimen(R.dimen.camera_fragment_filter_item_margin)
    int mFilterItemMargin;

    @BindView(R.id.tv_filter)
    TextView mFilterText;

    /**
     * Filter intensity slider; onViewCreated sets its range to -100..100 and maps progress to
     * filterValue by dividing by 100, so 50 means 0.5.
     */
    @BindView(R.id.filter_seek_bar)
    DoubleSeekBar mFilterSeekBar;

    @BindView(R.id.intensity_seek_bar)
    DoubleSeekBar mIntensitySeekBar;

    @BindView(R.id.face_tracking_view)
    FaceTrackingView mFaceTrackingView;

    /**
     * Blurred still of the last preview frame, shown while the preview changes size and hidden
     * when the first new frame arrives or the size animation ends.
     */
    @BindView(R.id.iv_blur)
    ImageView mBlurImage;

    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;

    /**
     * White overlay that flashShutter shows and fades out to give the shutter flash.
     */
    @BindView(R.id.shutter_effect_mask)
    View shutterEffectMask;

    /**
     * Category tag to sticker list. loadStickers builds a new map off the main thread and the
     * whole reference is swapped on the main thread under mLock, so readers must take mLock and
     * must not keep an old reference across a reload.
     */
    private HashMap<String, List<Sticker>> mStickerMap = new HashMap<>();
    /**
     * Titles shown in the category row, index-aligned with classifyNames; both lists are replaced
     * together with mStickerMap.
     */
    private List<String> mClassifyTitles = new ArrayList<>();

    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    /**
     * Built-in sticker names used only when no cloud sticker config exists; all of them go into
     * the "hot" category.
     */
    private static final String[] DEFAULT_STICKER_NAMES = {"chipmunk", "xiangsushuiguo", "xiha", "tuzierduoxin", "zuanshihudiejie"};

    /**
     * Category tags in display order, index-aligned with mClassifyTitles; currentClassifyIndex
     * indexes into it.
     */
    private List<String> classifyNames = new ArrayList<>();
    /**
     * Used by loadStickers as an in-progress marker: it is set while a sticker map is being built,
     * and a call that finds it set returns at once.
     */
    private boolean isRenderPaused = false;
    private CameraController mCameraController = null;
    private Accelerometer mAccelerometer = null;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mContentHeight;
    private int edgeMargin;

    /**
     * True from the start of a video or GIF recording until its save task is launched; while true
     * the record button stays visible and handleBackPress resets the recording instead of leaving.
     */
    private boolean isGalleryPending = false;

    /**
     * Whether the sticker panel is meant to be open; updateModeViews uses it, not the panel's
     * current visibility, to restore panel visibility after a mode change.
     */
    private boolean isMaskPanelShown = false;

    private boolean isStickerEnabled = false;
    /**
     * In this class only reportBeautyTabChange reads and sets this field, as the once-only flag
     * for the tone tab event.
     */
    boolean isCapturing = false;
    private boolean isCameraSwitching;
    private int mDisplayOrientation;
    private String lastFilterName;
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Start values for the filter and the seven beauty levels. loadBeautySettings replaces them
     * from cameraPresenter before any slider shows them; sliders show a level times 100, so 0.4
     * appears as 40.
     */
    private float filterValue = 0.5f;
    private float smoothLevel = 0.2f;
    private float toneLevel = 0.4f;
    private float faceSlimLevel = 0.4f;
    private float eyeBigLevel = 0.2f;
    private float contrastValue = 0.0f;
    private float mSaturationValue = 0;
    private float highlightValue = 0;

    private float chinLevel = 0f;
    private int mFilterIndex;
    /**
     * Index of the capture mode centred in mFeatureRecycleView; the list order is video, photo,
     * GIF, so the start value 1 is photo. It is only updated after switchMediaTab runs for a
     * different index.
     */
    private int classifyIndex = 1;

    /**
     * Position of a sticker requested through navigation, found by applySticker(StickerItem); -1
     * means none. The category row's centre callback uses it instead of the first real sticker and
     * then resets it to -1.
     */
    private int mStickerIndex = -1;

    private CameraHelper cameraHelper;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private PreviewManager previewManager;

    private Downloader mDownloader = null;

    /**
     * Capture mode: 0 video, 1 photo, 2 GIF, as set by switchMediaTab. Photo is the start value,
     * matching classifyIndex.
     */
    private int mCaptureMode = 1;

    private boolean mFlashOn;

    /**
     * Preview aspect mode: 0 full screen, 1 is 3:4 and 2 is 1:1, as set by onChangePreviewClick.
     * VideoSaveTask sets 3 when a saved video's width is half its height, and the colour code
     * treats 3 like 0.
     */
    private int cameraMode = 0;


    private boolean praiseShown = false;

    /**
     * Flipped by resetFilter and by navigation to a filter or sticker. onStop and buildMediaInfo
     * report it as the camera direction, "front" when true, and flashShutter only brightens the
     * screen when it is true.
     */
    private boolean filterEnabled = true;


    /**
     * Background thread whose looper backs mCameraHandler; refreshSticker posts
     * ApplyStickerRunnable onto it and onDestroy quits it.
     */
    private HandlerThread filterThread = null;
    private Handler mCameraHandler = null;

    private VideoRecorder videoRecorder;
    private EffectManager effectManager;

    /**
     * Main-thread handler created in onViewCreated; record timer ticks, capture tasks and UI
     * updates from background callbacks all go through it.
     */
    private Handler mHandler;

    private Scene currentScene = Scene.NONE;
    private boolean warmStartReported;
    /**
     * Guards capturePhoto against a second capture while one is in flight; it is cleared once a
     * frame with a positive size arrives.
     */
    private boolean isPanelLocked;
    /**
     * Start time handed in through setStartTime, compared with SystemClock.elapsedRealtime in
     * reportWarmStartUi.
     */
    private long mCameraOpenTime;

  /**
   * Shared AppInfoHelper instance: persisted settings, red-point and new-item flags, launch timing
   * and gallery counts all live there.
   */
  private AppInfoHelper cameraPresenter;
    @BindView(R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;

    @BindView(R.id.fl_preview)
    View mPreviewFrameLayout;
    private String currentFilterName2;
    private String mSelectedStickerKey = "";
    private String mFromSource;
    private String mFromExtra;
    /**
     * Activity window cached on the first flashShutter call so its brightness can be raised and
     * then restored.
     */
    private Window mWindow = null;
    /**
     * Countdown timer mode cycled by the timer button: 0 off, 1 three seconds, 2 seven seconds.
     */
    private int beautyLevelMode = 0;
    private CountDownHelper countDownTimer = null;
    /**
     * Height of the top shelter in pixels. In 1:1 mode the top shelter moves down by this amount,
     * and capture crops use it to find the first visible row.
     */
    @BindDimen(R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;

    @BindView(R.id.fl_shelter)
    View mShelterLayout;

    @BindView(R.id.preview_1_1)
    ImageView mPreview_1_1;
    @BindView(R.id.preview_3_4)
    ImageView mPreview_3_4;
    @BindView(R.id.preview_9_16)
    ImageView mPreview_9_16;

    @BindView(R.id.switch_auto_save)
    SwitchCompat mAutoSaveSwitch;

    @BindDimen(R.dimen.camera_fragment_focus_size)
    int mFocusSize;

    @BindDimen(R.dimen.camera_fragment_focus_width)
    int mFocusWidth;

    @BindView(R.id.frame_rate_tips)
    ViewStub mFrameRateTips;

    @BindView(R.id.collageTipView)
    CollageTipView mCollageTipView;

    /**
     * In this class only reportBeautyTabChange reads and sets this field, as the once-only flag
     * for the eye-big tab event.
     */
    boolean isSceneTransitioning = false;

    @BindView(R.id.iv_contrast)
    ImageView mContrast;

    @BindView(R.id.iv_reset)
    ImageView mReset;
    /**
     * collageActive and isCollageActive are always set together here; collageActive is also
     * derived from the saved collage type in loadBeautySettings and is what capture and reporting
     * code check.
     */
    private boolean collageActive = false;
    /**
     * Collage helper. applyCollageSelection creates a CollageTimer; capturePhoto may swap in a
     * CollageComposer and treats a null result from compose as a collage that still needs more
     * shots.
     */
    private TipTimer collageTipTimer = null;
    /**
     * Selected collage layout, -1 when none. Values 0 to 7 map to 3:4 four, 3:4 two, 3:4
     * two-plus-one, 1:1 four, 1:1 two, 1:1 two-plus-one, 9:16 four and 9:16 two, as in
     * updatePreviewAlpha.
     */
    private int collageType = -1;
    /**
     * In this class only reportBeautyTabChange reads and sets this field, as the once-only flag
     * for the eye-corner tab event.
     */
    boolean isFocusLocked = false;
    private boolean isFirstShow = true;
    private Scene lastScene = Scene.NONE;
    private int sceneChangeCount = 0;
    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisible(mFilterText, false);
        }
    };

    /**
     * Sticker refresh broadcast handler. It only acts while the sticker panel is visible, resets
     * the list scroll before notifying the adapter so positions are recomputed, and refreshes
     * cameraPresenter only when its isShowing flag is set.
     */
    private BroadcastReceiver maskRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                resetMaskRecycler();
                adapter.notifyDataSetChanged();
                if (cameraPresenter != null && cameraPresenter.isShowing) {
                    cameraPresenter.refresh();
                }
            }
        }
    };

    /**
     * Updates the recording clock once a second. For 75300 ms recorded it shows 75300 / 60000 = 1
     * minute and 15300 / 1000 = 15 seconds, "01:15"; it stops rescheduling once the recorded time
     * reaches the button's maximum.
     */
    private Runnable recordTimeUpdater = new Runnable() {
        @Override
        public void run() {
            int recorderMillis = mRecordButton.getRecordedMilliSeconds();
            int recorderMinute = recorderMillis / 60000;
            int recorderSecond = recorderMillis % 60000 / 1000;
            mRecorderTimeText.setText(String.format(Locale.getDefault(), "%02d:%02d", recorderMinute, recorderSecond));
            if (recorderMillis < mRecordButton.getMaxRecordMilliSecond()) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * One listener for the top-bar views; each branch returns so only one action runs per click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mMore) {
                if (mPopMore.getVisibility() == View.VISIBLE) {
                    hidePopMore();
                    EventLogger.onEvent("camera_click_setting", "mode", "hide");
                } else {
                    hideBeautyPanel();
                    showPopMore();
                    EventLogger.onEvent("camera_click_setting", "mode", "show");
                }
                return;
            }
            if (v == mCountDownRootView) {
                // Cycles 0 to 1 to 2 and back to 0, matching off, three and seven seconds.
                beautyLevelMode = (beautyLevelMode + 1) % 3;
                setCountDown(beautyLevelMode);
                Analytics.onEvent("camera_click_timer", "mode",
                        beautyLevelMode == 1 ? "3s" : beautyLevelMode == 2 ? "7s" : "off");
                return;
            }
            if (v == mFlashRootView) {
                mFlashOn = !mFlashOn;
                // Flash state is shown only through alpha: full for on, 0.35 for off; onResume
                // repeats this after restoring mFlashOn.
                mFlashRootView.setAlpha(mFlashOn ? 1f : 0.35f);
                Analytics.onEvent("camera_click_flash", "mode", mFlashOn ? "on" : "off");
                return;
            }

            if (v == mSettingRootView) {
                hidePopMore();
                Intent settingIntent = new Intent(getContext(), SimpleSettingsActivity.class);
                startActivity(settingIntent);
                resetCollage();
                return;
            }

            // Flipping the camera goes through resetFilter, which toggles filterEnabled and resets
            // the filter; the event then records the controller's current direction.
            if (v == mReverse) {
                hideBeautyPanel();
                hidePopMore();
                resetFilter();
                Analytics.onEvent("camera_flip_camera", "camera_direction", mCameraController.isFrontCamera() ? "front" : "rear");
                return;
            }

            if (v == mTopShelter || v == mBottomShelter) {
                hidePopMore();
                hideBeautyPanel();
                return;
            }

            if (v == mScanQrCodeView) {
                hidePopMore();
                Intent qrScannerIntent = new Intent(getContext(), QrCodeScannerActivity.class);
                qrScannerIntent.putExtra("from", "main");
                startActivity(qrScannerIntent);
            }
        }
    };

    /**
     * Pads the first item by edgeMargin on the left and the last item by edgeMargin on the right
     * so both ends can scroll to the centre. With a 1080 px wide screen edgeMargin is 540, so item
     * 0 starts at the middle.
     */
    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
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

    /**
     * Evaluator for animateSceneToBeauty; it returns an offset from the start point, which the
     * update listener writes straight into the view's translation.
     */
    private class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }

        /**
         * 抛物线插值：x 随比例线性变化，y 随比例的平方变化
         *
         * @param scale      移动百分比
         * @param startPoint 起始点
         * @param endPoint   终点
         * @return 相对起始点的偏移
         */
        public Point interpolatePoint(float scale, Point startPoint, Point endPoint) {
            // Worked example: start (100, 500), end (300, 100), fraction 0.5 gives x = 200 * 0.5 =
            // 100 and y = -400 * 0.25 = -100, so the view moves along a curve that lags vertically
            // early on.
            int newX = (int) ((endPoint.x - startPoint.x) * scale);
            int newY = (int) ((endPoint.y - startPoint.y) * scale * scale);
            return new Point(newX, newY);
        }
    }

    FrontCollageImageView mCollageImageView;
    Rect[] faceRects;
    SceneResult cameraController;
    private String appChannel;
    private int mCenterOffset;
    private boolean isStopped;
    private int classifyPosition;
    private boolean isMenuOpen = false;
    private boolean isCollageActive = false;
    private Scene appliedScene = Scene.NONE;
    private int beautyLevel = 0;
    /**
     * Receives detector results. Scene and face callbacks hop to the UI thread before touching
     * fields, and every callback does nothing once the fragment is no longer resumed.
     */
    private com.ss.android.eyeu.camera.detect.CameraListener cameraListener = new com.ss.android.eyeu.camera.detect.CameraListener() {

        @Override
        public void onPreviewSize(int width, int height) {
            if (!isResumed()) {
                return;
            }
            // A new preview size rebinds the current effects to the controller before the face
            // view learns the size.
            bindEffectCallback();
            mFaceTrackingView.setPreviewSize(width, height);
        }

        @Override
        public void onSceneChanged(final Scene scene, final SceneResult info) {
            if (!isResumed() || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentScene = scene;
                    // For MAN or WOMAN scenes with a positive score, beauty is switched on and the
                    // detected level is passed to the sticker adapter. appliedScene only changes
                    // when the repository has effects for the scene, so a scene without effects is
                    // re-checked on the next callback.
                    if (currentScene == Scene.MAN || currentScene == Scene.WOMAN) {
                        cameraController = info;
                        if (info != null && info.score > 0) {
                            if (appliedScene != currentScene) {
                                List<com.ss.android.eyeu.camera.effect.Effect> effects = EffectRepository.getSceneEffects(scene);
                                if (effects != null && !effects.isEmpty()) {
                                    appliedScene = currentScene;
                                }
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(true));
                            }
                            if (beautyLevel != info.level) {
                                beautyLevel = info.level;
                            }
                            if (TextUtils.isEmpty(appChannel)) {
                                appChannel = AppInfoHelper.getInstance().getChannel(getContext());
                            }
                            setSceneMode(beautyLevel);
                        }
                    } else if (currentScene == Scene.NONE) {
                        if (appliedScene != currentScene) {
                            if (mCameraController.isBeautyOn()) {
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(true));
                            } else {
                                mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(false));
                            }
                            appliedScene = currentScene;
                        }
                    } else {
                        // Any other scene turns beauty off once per scene change.
                        if (appliedScene != currentScene) {
                            List<com.ss.android.eyeu.camera.effect.Effect> effects = EffectRepository.getSceneEffects(scene);
                            if (effects != null && !effects.isEmpty()) {
                                appliedScene = currentScene;
                            }
                            mGlSurfaceView.queueEvent(() -> mCameraController.setBeautyEnabled(false));
                        }
                    }

                }
            });
        }

        @Override
        public void onFaceRectsChanged(final Rect[] rects) {
            if (!isResumed() || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    faceRects = rects;
                }
            });

        }

        // Hides the blur placeholder when the camera delivers its first frame, with a 200 ms fade
        // started on the main thread.
        @Override
        public void onFirstFrameReady() {
            Logger.d(TAG, "onFirstFrameReady");
            mHandler.post(() -> {
                mBlurImage.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(200);
                mBlurImage.startAnimation(alphaAnimation);
            });
        }
    };
    private int currentClassifyIndex;
    /**
     * Hides the scene label. When the label is visible and its icon differs from the one now on
     * the beauty button, it flies the label into the button instead; the tag on mBeautyImageView
     * holds the scene to compare, treating null as NONE.
     */
    private Runnable beautyPanelHider = new Runnable() {
        @Override
        public void run() {
            Scene preScene = (Scene) mBeautyImageView.getTag();
            if (preScene == null) {
                preScene = Scene.NONE;
            }
            if (maskBeautyContainer.getVisibility() == View.VISIBLE && getSceneIcon(preScene) != getSceneIcon(currentScene2)) {
                animateSceneToBeauty();
            } else {
                ViewUtils.setVisible(mSceneLayout, false);
                refreshSceneIcon();
            }
        }
    };
    private Scene currentScene2 = Scene.NONE;
    /**
     * Preview gestures: a single tap closes the pop-up menu first, then the beauty panel, and only
     * focuses when neither is open; a double tap runs resetFilter.
     */
    private GestureDetector.OnGestureListener singleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mPopMore.getVisibility() == View.VISIBLE) {
                hidePopMore();
            } else if (mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
                hideBeautyPanel();
                Analytics.onEvent("camera_touch_screen");
            } else {
                showFocusAt(e.getRawX(), e.getRawY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            resetFilter();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };
    /**
     * Press and hold shows the unprocessed preview; on release the effects return and a render is
     * requested 100 ms later on the GL thread. The button shrinks to 0.9 while held.
     */
    private View.OnTouchListener contrastTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mCameraController != null) {
                    mCameraController.showOriginal();
                }
                ViewCompat.animate(mContrast).scaleX(0.9F).scaleY(0.9F).setDuration(50L).start();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mCameraController != null) {
                    mCameraController.hideOriginal();
                    mGlSurfaceView.postDelayed(() -> {
                        mGlSurfaceView.queueEvent(() -> mCameraController.requestRender());
                    }, 100);
                    Analytics.onEvent("camera_click_original");
                }
                ViewCompat.animate(mContrast).scaleX(1.0F).scaleY(1.0F).setDuration(50L).start();
            }
            return true;
        }
    };
    /**
     * Only flings matter here. At the first sticker position a rightward fling over 20 px goes to
     * the previous category; at the last position a leftward one goes to the next.
     */
    private GestureDetector.OnGestureListener swipeListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            // selectClassify ignores out-of-range indexes, so flinging past the first or last
            // category does nothing.
            if (classifyPosition == 0 && e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 0) {
                selectClassify(currentClassifyIndex - 1);
            }

            if (classifyPosition == adapter.getItemCount() - 1 && e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0) {
                selectClassify(currentClassifyIndex + 1);
            }
            return false;
        }
    };
    private OrientationEventListener mOrientationListener = null;
    private Bundle mNavigateParam = null;

    /**
     * Category index of a sticker requested through navigation, -1 when none; showStickerPanel
     * scrolls to it and the category centre callback clears it.
     */
    private int pendingClassifyIndex = -1;
    private boolean isBeautyEnabled = true;
    private boolean hasOpenedGallery = false;
    /**
     * Time of the last "press again to leave" toast; a second back press within 2000 ms of it
     * finishes the activity.
     */
    long lastFrameTime = -1L;
    RefreshTask activeEffectTask = null;
    /**
     * -1 means not started; onStop logs a total duration in whole seconds only for values set to a
     * start time.
     */
    long stickerStartTime = -1L;
    long beautyStartTime = -1L;
    boolean featureHidden = false;
    boolean classifyScrolling = false;
    /**
     * Guards mStickerMap, classifyNames and mClassifyTitles, which the background sticker load
     * replaces and the UI reads.
     */
    Object mLock = new Object();
    /**
     * Posted by flashShutter after the flash delay and removed in onPause so no capture runs after
     * leaving the screen.
     */
    private Runnable frameTask = () -> capturePhoto();
    private String currentFilterName = "";
    boolean isDirty = false;
    boolean isInitialized = false;
    boolean isRecording = false;
    boolean isFlashing = false;
    boolean isSwitching = false;
    boolean isPreviewing = false;
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    /**
     * Mode 1 shows the three-second icon, 2 the seven-second icon, anything else none. A single
     * CountDownHelper is kept and only its seconds change; mode 0 detaches it from the record
     * button so a tap shoots at once.
     */
    private void setCountDown(int mode) {
        if (mode == 1) {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_three);
        } else if (mode == 2) {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_seven);
        } else {
            mCountDownImage.setImageResource(R.drawable.ic_count_down_none);
        }
        if (mode != 0) {
            if (countDownTimer == null) {
                countDownTimer = new CountDownHelper(mode == 2 ? 7 : 3, mCountDownText);
            } else {
                countDownTimer.setSeconds(mode == 2 ? 7 : 3);
            }
            mRecordButton.setCountDownTimer(countDownTimer);
            mCountDownRootView.setAlpha(1f);
        } else {
            mCountDownRootView.setAlpha(0.35f);
            mRecordButton.setCountDownTimer(null);
        }
    }

    /**
     * Cancels and drops the collage tip timer and clears the tip view so a new layout starts from
     * an empty collage.
     */
    private void clearCollageTip() {
        if (collageTipTimer != null) {
            collageTipTimer.cancel();
            collageTipTimer = null;
        }
        if (mCollageTipView != null) {
            mCollageTipView.reset();
        }
    }

    @OnClick({R.id.preview_9_16, R.id.preview_3_4, R.id.preview_1_1})
    public void onChangePreviewClick(View view) {
        hidePopMore();
        int oldCameraMode = cameraMode;
        switch (view.getId()) {
            case R.id.preview_1_1:
                cameraMode = 2;
                break;
            case R.id.preview_3_4:
                cameraMode = 1;
                break;
            case R.id.preview_9_16:
                cameraMode = 0;
                break;
        }
        resetCollage();

        Logger.e(TAG, "onChangePreviewClick, cameraMode = " + mCaptureMode + ", previewModeSize = " + cameraMode);

        if (mCaptureMode == 1) {
            //因为单选的时候不需要这个View，所以赋值为空，以免影响逻辑
            mCollageImageView = null;
        }
        updateRatioHighlight(cameraMode);
        if (oldCameraMode != cameraMode) {
            animatePreviewMode(cameraMode);
        }

        EventReporter.onEvent("camera_change_aspect_ratio",
                "aspect_ratio", com.ss.android.eyeu.edit.medialib.illustrator.ratio.RatioNames.ofPreviewMode(cameraMode)
        );
    }

    FrontCollageImageView collage;

    @OnClick({R.id.collage_3_4_4, R.id.collage_3_4_2, R.id.collage_3_4_2_1, R.id.collage_1_1_4, R.id.collage_1_1_2, R.id.collage_1_1_2_1, R.id.collage_9_16_4, R.id.collage_9_16_2})
    public void onFrontCollageClick(View view) {
        hidePopMore();
        collage = mCollageImageView;
        switch (view.getId()) {
            case R.id.collage_9_16_2:
                mCollageImageView = mCollage_9_16_2;
                break;
            case R.id.collage_9_16_4:
                mCollageImageView = mCollage_9_16_4;
                break;
            case R.id.collage_1_1_2_1:
                mCollageImageView = mCollage_1_1_2_1;
                break;
            case R.id.collage_1_1_4:
                mCollageImageView = mCollage_1_1_4;
                break;
            case R.id.collage_1_1_2:
                mCollageImageView = mCollage_1_1_2;
                break;
            case R.id.collage_3_4_2_1:
                mCollageImageView = mCollage_3_4_2_1;
                break;
            case R.id.collage_3_4_2:
                mCollageImageView = mCollage_3_4_2;
                break;
            case R.id.collage_3_4_4:
                mCollageImageView = mCollage_3_4_4;
                break;
        }
        applyCollageSelection();
        EventReporter.onEvent("camera_change_aspect_ratio",
                "aspect_ratio", com.ss.android.eyeu.edit.medialib.illustrator.ratio.RatioNames.ofCollageType(collageType));
    }

    /**
     * Applies the collage chosen in mCollageImageView. It returns at once when nothing is chosen
     * or the type is unchanged, which makes repeated calls from onResume and switchMediaTab cheap.
     */
    private void applyCollageSelection() {
        if (mCollageImageView == null || collageType == mCollageImageView.getCollageType()) {
            return;
        }

        ViewUtils.setVisible(mSceneLayout, false);

        collageType = mCollageImageView.getCollageType();
        updatePreviewAlpha(collageType);
        final int newPhotoCount = mCollageImageView.getPhotoCount();
        final boolean newIsSingleRow = mCollageImageView.isSingleRow();
        int newCameraMode = mCollageImageView.getPhotoType();
        // With no previous collage the preview is always animated; otherwise only when the new
        // layout's photo type differs.
        boolean changeCameraMode = collage != null ? collage.getPhotoType() != newCameraMode : true;
        cameraMode = newCameraMode;
        if (changeCameraMode) {
            animatePreviewMode(newCameraMode);
        }
        clearCollageTip();
        isCollageActive = true;
        collageActive = true;
        collageTipTimer = new CollageTimer(newCameraMode, newPhotoCount, newIsSingleRow, getActivity());
        // Tip layout numbers: 4 photos give (2, 2); 2 photos in a single row give (1, 2); 2 photos
        // not in a single row give (2, 1).
        int first = 1;
        int second = 2;
        if (newPhotoCount > 2) {
            first = 2;
        } else if (!newIsSingleRow) {
            first = 2;
            second = 1;
        }
        mCollageTipView.setup(newCameraMode, first, second);

        showCollageTip();
        showFeatureSelector();
    }

    /**
     * Fades the tip view in and scales it up from zero with an overshoot, both over 300 ms.
     */
    public void showCollageTip() {
        mCollageTipView.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(300); // 设置动画持续时间
        mCollageTipView.startAnimation(alpha);

        // 添加弹性动画
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        scale.setInterpolator(new OvershootInterpolator());
        mCollageTipView.startAnimation(scale);
    }

    /**
     * Clears the collage state and dims every collage button. mCollageImageView itself is kept, so
     * returning to photo mode can reapply the same layout because collageType is now -1.
     */
    private void resetCollage() {
        if (mCollageImageView != null) {
            {
                collageType = -1;
                updatePreviewAlpha(collageType);
                if (isCollageActive) {
                    clearCollageTip();
                }
                showFeatureSelector();
                mCollageTipView.setVisibility(View.GONE);
                isCollageActive = false;
                collageActive = false;
                collage = null;
            }
        }
    }

    private void hideFrontCollageControl() {
        mFrontCollageControl.setVisibility(View.GONE);
    }

    private void showFrontCollageControl() {
        mFrontCollageControl.setVisibility(View.VISIBLE);
    }

    private void hidePhotoModeControl() {
        mPhotoModeControl.setVisibility(View.GONE);
    }

    private void showPhotoModeControl() {
        mPhotoModeControl.setVisibility(View.VISIBLE);
    }

    /**
     * Dims all ratio and collage buttons to 0.35 and lights only the one matching collageType; -1
     * leaves every button dim.
     */
    private void updatePreviewAlpha(int collageType) {
        mPreview_1_1.setAlpha(0.35f);
        mPreview_3_4.setAlpha(0.35f);
        mPreview_9_16.setAlpha(0.35f);

        mCollage_3_4_4.setAlpha(0.35f);
        mCollage_3_4_2.setAlpha(0.35f);
        mCollage_3_4_2_1.setAlpha(0.35f);

        mCollage_1_1_4.setAlpha(0.35f);
        mCollage_1_1_2.setAlpha(0.35f);
        mCollage_1_1_2_1.setAlpha(0.35f);

        mCollage_9_16_4.setAlpha(0.35f);
        mCollage_9_16_2.setAlpha(0.35f);

        switch (collageType) {
            case 0:
                mCollage_3_4_4.setAlpha(1.0f);
                break;
            case 1:
                mCollage_3_4_2.setAlpha(1.0f);
                break;
            case 2:
                mCollage_3_4_2_1.setAlpha(1.0f);
                break;
            case 3:
                mCollage_1_1_4.setAlpha(1.0f);
                break;
            case 4:
                mCollage_1_1_2.setAlpha(1.0f);
                break;
            case 5:
                mCollage_1_1_2_1.setAlpha(1.0f);
                break;
            case 6:
                mCollage_9_16_4.setAlpha(1.0f);
                break;
            case 7:
                mCollage_9_16_2.setAlpha(1.0f);
                break;
        }
    }

  /**
   * Defaults that onResetIconClick restores for the beauty and adjust values.
   */
  private static final float DEFAULT_SMOOTH = 0.2f;
  private static final float DEFAULT_TONE = 0.4f;
  private static final float DEFAULT_FACE_SLIM = 0.4f;
  private static final float DEFAULT_EYE_BIG = 0.2f;
  private static final float DEFAULT_CONTRAST = 0.0f;
  private static final float DEFAULT_SATURATION = 0.0f;
  private static final float DEFAULT_HIGHLIGHT = 0.0f;

  /**
   * Layout manager of mMaskRecyclerView, the sticker list; scrollClassifyToCenter,
   * updateMaskRotation and switchFace read its positions.
   */
  SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;
  private boolean isBeautyPanelShown = false;

  private int mBeautyPosition;
  private int mFilterPosition;

  /**
   * Makes the first opening of the sticker panel skip to category 1 when category 0 is the
   * MediaTypeNames.NAMES[0] entry; cleared after that first use.
   */
  private boolean isFirstClassifyTap = true;
  boolean captureRequested = false;
  boolean recordRequested = false;

  @OnClick(R.id.iv_mask)
  void onMaskIconClick() {
    showStickerPanel(false);
    if (!cameraPresenter.isStickerRedPointShown()) {
      cameraPresenter.setStickerRedPointShown(true);
      mMaskRedPointImageView.setVisibility(View.GONE);
    }
    EventLogger.onEvent("camera_click_sticker_button");
  }

  @OnClick(R.id.iv_close_sticker)
  void onCloseMaskIconClick() {
    hideStickerPanel();
  }

  @OnClick(R.id.iv_beauty)
  void onBeautyIconClick() {
    hidePopMore();
    showBeautyPanel();
    if (!cameraPresenter.isBeautyNewShown()) {
      cameraPresenter.setBeautyNewShown(true);
      mMaskNewBeautyImageView.setVisibility(View.GONE);
    }
    EventLogger.onEvent("camera_click_beauty_button");
  }

  @OnClick(R.id.iv_effect_store)
  void onEffectStoreClick() {
    hidePopMore();
    startActivity(new Intent(getContext(), EffectStoreActivity.class));
    EventLogger.onEvent("camera_click_store_button");
  }

  @OnClick(R.id.iv_reset)
  void onResetIconClick() {
    if (mFilterRecycleView.getVisibility() == View.VISIBLE) {
      filterValue = 0.5f;
      int progress = (int) (filterValue * 100);
      mFilterSeekBar.setProgress(progress).invalidate();
    } else {
      effectManager.beautyParams.smoothLevel = smoothLevel = DEFAULT_SMOOTH;
      effectManager.beautyParams.toneLevel = toneLevel = DEFAULT_TONE;

      effectManager.adjustParams.setFaceSlimLevel(faceSlimLevel = DEFAULT_FACE_SLIM);
      effectManager.adjustParams.setEyeBigLevel(eyeBigLevel = DEFAULT_EYE_BIG);

      effectManager.adjustParams.setContrast(contrastValue = DEFAULT_CONTRAST);
      effectManager.adjustParams.setHighlight(highlightValue = DEFAULT_HIGHLIGHT);
      effectManager.adjustParams.setSaturation(mSaturationValue = DEFAULT_SATURATION);

      mGlSurfaceView.queueEvent(() -> mCameraController.applyBeautyParams());
      mGlSurfaceView.queueEvent(() -> mCameraController.applyAdjustParams());

      int progress = 0;
      if (mBeautyPosition == 1) {
        progress = (int) (smoothLevel * 100);
      } else if (mBeautyPosition == 2) {
        progress = (int) (toneLevel * 100);
      } else if (mBeautyPosition == 3) {
        progress = (int) (faceSlimLevel * 100);
      } else if (mBeautyPosition == 4) {
        progress = (int) (eyeBigLevel * 100);
      } else if (mBeautyPosition == 5) {
        progress = (int) (contrastValue * 100);
      } else if (mBeautyPosition == 6) {
        progress = (int) (highlightValue * 100);
      } else if (mBeautyPosition == 7) {
        // Tab 7 shows the saturation value negated, matching the negation in the intensity slider
        // listener.
        progress = (int) (-mSaturationValue * 100);
      }
      mIntensitySeekBar.setProgress(progress).invalidate();
    }
    ToastUtils2.showToast(getContext(), R.string.has_reset_default);
    EventLogger.onEvent("camera_click_reset");
  }

  /**
   * Opens the sticker panel unless the beauty panel is open. With isModeSwitched set by navigation
   * it scrolls to the requested category; otherwise it scrolls back to the selected category after
   * 400 ms.
   */
  private void showStickerPanel(final boolean isModeSwitched) {
    if (mBeautySelectorPanel.getVisibility() != View.VISIBLE) {
      isMaskPanelShown = true;
      if (mMaskSelectorPanel.getVisibility() == View.INVISIBLE) {
        ViewUtils.showView(maskBeautyContainer, true);
        ViewUtils.showView(mFeatureRecycleView, true);
        ViewUtils.showView(mFeatureIndicatorPoint, true);
        mMaskSelectorPanel.setVisibility(View.VISIBLE);
        mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
        // The record button colour depends on the panel state, so it is recomputed after the panel
        // opens; GIF mode uses 2 in place of the aspect mode.
        updateRecordButtonColor(mCaptureMode != 2 ? cameraMode : 2);
        mCloseSticker.setVisibility(View.VISIBLE);
        mCloseSticker.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
      }
      mRecordButton.setActive(false);

      mStickerClassifyRecycleView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (isModeSwitched) {
            if (pendingClassifyIndex != currentClassifyIndex){
              mStickerClassifyRecycleView.scrollToCenter(pendingClassifyIndex);
            } else {
              mStickerClassifyRecycleView.scrollToSelected();
            }
            return;
          }
          if (isFirstClassifyTap && classifyNames.size() > 0
                && MediaTypeNames.NAMES[0].equals(classifyNames.get(0))) {
            mStickerClassifyRecycleView.scrollToCenter(1);
            selectClassify(1);
            isFirstClassifyTap = false;
          } else {
            mStickerClassifyRecycleView.scrollToSelected();
          }
        }
      }, 400);

    }
  }

  /**
   * Closing the panel applies an empty sticker, so the sticker effect is removed and not just
   * hidden.
   */
  private void hideStickerPanel() {
    mCloseSticker.setVisibility(View.GONE);
    isMaskPanelShown = false;
    if (mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
      ViewUtils.hideView(maskBeautyContainer);
      ViewUtils.hideView(mFeatureRecycleView);
      ViewUtils.hideView(mFeatureIndicatorPoint);
      mMaskSelectorPanel.setVisibility(View.INVISIBLE);
      mMaskSelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));

      updateRecordButtonColor(mCaptureMode != 2 ? cameraMode : 2);
      applySticker(new Sticker());
    }

    mRecordButton.setActive(true);
    if (featureHidden) {
      showFeatureSelector();
    }
  }

  private void showBeautyPanel() {
    // Only one panel is open at a time, so the sticker panel is closed first.
    if (isMaskPanelShown) {
      hideStickerPanel();
    }
    isBeautyPanelShown = true;
    ViewUtils.showView(maskBeautyContainer, true);
    ViewUtils.showView(mFeatureRecycleView, true);
    ViewUtils.showView(mFeatureIndicatorPoint, true);
    ViewUtils.showView(mEffectStore, true);
    ViewUtils.showView(mRecordButton, true);
    mBeautySelectorPanel.setVisibility(View.VISIBLE);
    mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));

    // The filter strength slider is shown only on the filter tab with a filter other than Original
    // selected.
    if (mBeautyPosition==0 && mFilterPosition != 0) {
      mFilterSeekBar.setVisibility(View.VISIBLE);
      mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    }
    mReset.setVisibility(View.VISIBLE);
    mReset.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    EventLogger.onEvent("camera_reset_show");
  }

  private void hideBeautyPanel() {
    isBeautyPanelShown = false;
    if (mBeautySelectorPanel.getVisibility() == View.VISIBLE){
      ViewUtils.hideView(maskBeautyContainer);
      ViewUtils.hideView(mFeatureRecycleView);
      ViewUtils.hideView(mFeatureIndicatorPoint);
      ViewUtils.hideView(mEffectStore);
      ViewUtils.hideView(mRecordButton);
      mBeautySelectorPanel.setVisibility(View.INVISIBLE);
      mBeautySelectorPanel.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      if (mReset.getVisibility() == View.VISIBLE) {
        mReset.setVisibility(View.INVISIBLE);
        mReset.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      }
      if (mFilterSeekBar.getVisibility() == View.VISIBLE){
        mFilterSeekBar.setVisibility(View.INVISIBLE);
        mFilterSeekBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down));
      }
    }
    if (featureHidden) {
      showFeatureSelector();
    }
  }

  private void showPopMore() {
    mPopMore.setVisibility(View.VISIBLE);
    mPopMore.invalidate();
  }

  private void hidePopMore() {
    mPopMore.setVisibility(View.GONE);
  }

  /**
   * Modes 0 and 3 use a white button over the full-screen preview. Other modes use gray, lighter
   * (#e6e6e6) when the sticker panel is open in photo mode.
   */
  private void updateRecordButtonColor(int mode) {
    if (mode == 0 || mode == 3) {
      mRecordButton.setButtonColor(Color.WHITE, true);
    } else {
      mRecordButton.setButtonColor(isMaskPanelShown && mCaptureMode == 1 ? Color.parseColor("#e6e6e6") : Color.parseColor("#4c4c4c"), false);
    }
  }

  @OnClick(R.id.iv_gallery)
  void onGalleryBtnClick() {
    hidePopMore();
    hideBeautyPanel();

    Analytics.onEvent("camera_click_album_button", "red_point_number", cameraPresenter.getRedPointNumber());
    startActivity(new Intent(getContext(), GalleryActivity.class));
    hasOpenedGallery = true;
    resetCollage();
  }

  private void setSceneMode(int mode) {
    adapter.setMode(mode);
  }

  /**
   * Flies the scene label to the beauty button. Both centres are taken in window coordinates;
   * PointEvaluator gives an offset, so translation can be set directly. When the 500 ms move ends,
   * the label is put back, the new icon is loaded and the button pops from 0.1 scale to 1.
   */
  public void animateSceneToBeauty() {
    int[] outLocationOnScreen = new int[2];
    mSceneLayout.getLocationInWindow(outLocationOnScreen);
    int[] beautyOutLocationOnScreen = new int[2];
    mBeautyImageView.getLocationInWindow(beautyOutLocationOnScreen);
    Point original = new Point(outLocationOnScreen[0] + mSceneLayout.getWidth() / 2,
          outLocationOnScreen[1] + mSceneLayout.getHeight() / 2);
    Point target = new Point(beautyOutLocationOnScreen[0] + mBeautyImageView.getWidth() / 2 ,
          beautyOutLocationOnScreen[1] + mBeautyImageView.getHeight() / 2);
    ValueAnimator valueAnimator = ValueAnimator.ofObject(new PointEvaluator(), original, target);
    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Point p = (Point)animation.getAnimatedValue();
        mSceneLayout.setTranslationX(p.x);
        mSceneLayout.setTranslationY(p.y);
      }
    });
    valueAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          mSceneText.setVisibility(View.VISIBLE);

          // restore to original states
          mSceneLayout.setTranslationX(0);
          mSceneLayout.setTranslationY(0);

          mBeautyImageView.setScaleX(0.1f);
          mBeautyImageView.setScaleY(0.1f);
          refreshSceneIcon();

          ViewCompat.animate(mBeautyImageView).scaleX(1).scaleY(1).start();
        }
    });
    // The text is hidden during the flight and shown again in the end listener.
    mSceneText.setVisibility(View.GONE);
    valueAnimator.setDuration(500);
    ViewCompat.animate(mSceneLayout).alpha(0.3f).scaleX(0.3f).scaleY(0.3f).setDuration(500).setListener(new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        super.onAnimationEnd(view);
        mSceneLayout.setAlpha(0);
        mSceneLayout.setScaleX(1);
        mSceneLayout.setScaleY(1);
      }
    }).start();
    valueAnimator.start();
  }

  /**
   * Copies the scene stored in the button's tag into currentScene2 so beautyPanelHider can compare
   * against it next time.
   */
  private void refreshSceneIcon() {
    currentScene2 = (Scene) mBeautyImageView.getTag();
    mBeautyImageView.setImageResource(getSceneIcon(currentScene2));
  }

  /**
   * Chooses the white icon variant only for the full-screen preview outside GIF mode; for example
   * cameraMode 0 with mCaptureMode 1 gives true, cameraMode 1 gives false. A null scene falls back
   * to NONE.
   */
  private int getSceneIcon(Scene scene) {
    boolean hasZoomButton = cameraMode != 2
                            && cameraMode != 1
                            && mCaptureMode != 2;
    return scene == null ? Scene.NONE.getSmallIcon(hasZoomButton) : scene.getSmallIcon(hasZoomButton);
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera_new_ui, null);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Dims the three ratio buttons and lights the one for the given mode: 0 is 9:16, 1 is 3:4, 2 is
   * 1:1; other values leave all dim.
   */
  private void updateRatioHighlight(int type) {
    mPreview_1_1.setAlpha(0.35f);
    mPreview_3_4.setAlpha(0.35f);
    mPreview_9_16.setAlpha(0.35f);
    if (type == 0) {
      mPreview_9_16.setAlpha(1);
    } else if (type == 1) {
      mPreview_3_4.setAlpha(1);
    } else if (type == 2) {
      mPreview_1_1.setAlpha(1);
    }
  }
    private boolean mFaceDetectEnabled = false;   //滤镜强度
    /**
     * Mirrors the auto-save switch. When true, shots go to the gallery with a watermark flag and a
     * thumbnail animation; when false they open in the editor.
     */
    private boolean autoSave;  //旋转监听器
    /**
     * Last stable orientation bucket (0, 90, 180 or 270) from the orientation listener; it rotates
     * controls and sticker items and decides vertical or horizontal in reports.
     */
    private int cameraOrientation;

    /**
     * Creates everything later callbacks rely on, in dependency order: screen sizes, handlers and
     * cameraPresenter before settings load; effectManager before its params are applied; the
     * controller before any listener can reach it; the adapters before the orientation listener
     * and shelter code use them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
        // Height includes the navigation bar so crop and animation maths use the real screen
        // height.
        mScreenHeight = ScreenUtils.getScreenHeight(getContext()) + NavigationBarUtils.getNavigationBarSize(getContext()).y;
        edgeMargin = ScreenUtils.getScreenWidth(getContext()) / 2;
        // Offset that centres a sticker item: for a 1080 px screen and a 200 px button it is 540 -
        // 100 = 440.
        mCenterOffset = ScreenUtils.getScreenWidth(getContext()) / 2 - mRecordButtonInPx / 2;

        filterThread = new HandlerThread(TAG);
        filterThread.start();
        mCameraHandler = new Handler(filterThread.getLooper());

        mDownloader = Downloader.getInstance();
        mHandler = new Handler();
        cameraPresenter = AppInfoHelper.getInstance();
        cameraPresenter.registerListener(this);
        effectManager = new EffectManager(EffectManager.defaultBeauty(),
                new FilterEffect(), new Sticker(), EffectManager.defaultReshape());

        // mCameraController is still null here, so loadBeautySettings cannot pass autoSave to it;
        // setChecked below fires the switch listener, which does, only when the checked state
        // actually changes.
        loadBeautySettings();
        applyEffectParams();
        setCountDown(beautyLevelMode);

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
        // Both panels consume every touch so taps on them never reach the preview's gesture
        // detector.
        mMaskSelectorPanel.setOnTouchListener((view14, motionEvent) -> true);
        mBeautySelectorPanel.setOnTouchListener((view14, motionEvent) -> true);
        mContrast.setOnTouchListener(contrastTouchListener);
        // The tag carries the scene whose icon the beauty button shows; getSceneIcon and
        // beautyPanelHider read it.
        mBeautyImageView.setTag(currentScene);
        // Press and start-of-recording both reset the record UI; a click shoots a photo through
        // flashShutter; recording start and end dispatch on mCaptureMode, so photo mode records
        // nothing.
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
                        if (mCaptureMode == 0) {
                            startVideoRecording();
                        } else if (mCaptureMode == 2){
                            startGifRecording();
                        }

                        mHandler.removeCallbacks(recordTimeUpdater);
                        mHandler.post(recordTimeUpdater);
                        mRecorderContainer.setVisibility(View.VISIBLE);
                        mRecorderIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.recording_anim));
                        // Clock colour follows the preview: white with a shadow over the
                        // full-screen modes 0 and 3, black without shadow otherwise.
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
                        mRecorderContainer.setVisibility(View.INVISIBLE);
                        // clear indicator anim
                        mRecorderIndicator.clearAnimation();
                        updateModeViews(cameraMode, true, false);
                    }
                });

        // Loads sticker categories on the thread pool; RefreshTask only holds a weak reference to
        // this fragment.
        activeEffectTask = new RefreshTask(this);
        activeEffectTask.executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));

        classifyPosition = 0;
        currentClassifyIndex = 0;

        initFeatureRecyclerView();
        initMaskRecyclerView();
        setupStickerClassify();
        setupFilterList();
        setupBeautyClassify();
        // Turns raw degrees into a bucket: within 10 degrees of upright is 0, 80..100 is 270,
        // 170..190 is 180, 260..280 is 90, anything else is -1 and ignored. For example 90 gives
        // 270 and 355 gives 0.
        mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            final int debounceDelay = 10;
            long lastChangeTime = -1;

            @Override
            public void onOrientationChanged(int orientation) {
                // Square preview and GIF mode keep controls upright whatever the device
                // orientation.
                if (cameraMode == 2 || mCaptureMode == 2) {
                    // 该模式下不跟随方向旋转
                    return;
                }
                int value;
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

                // A new bucket restarts the timer; controls only rotate once the bucket has stayed
                // unchanged for more than debounceDelay * 10 = 100 ms and still differs from the
                // adapter's rotation.
                if ((value != -1) && (cameraOrientation != value)) {
                    cameraOrientation = value;
                    lastChangeTime = System.currentTimeMillis();
                }

                if (value != -1 && value != adapter.getRotation()) {
                    if (System.currentTimeMillis() - lastChangeTime > debounceDelay * 10) {
                        updateMaskRotation(value);
                        rotateControls(value, true);
                    }
                }
            }
        };

        mFilterSeekBar.setRange(-100, 100);
        mFilterSeekBar.setProgress((int) (filterValue * 100)).invalidate();
        mFilterSeekBar.setOnSeekProgressListener(
                new DoubleSeekBar.OnSeekProgressListener() {
                    @Override
                    public void onSeekProgress(int progress, boolean seekNextView) {
                        // Progress -100..100 becomes a strength of -1..1; for example 35 gives
                        // 0.35.
                        filterValue = progress / 100f;
                        setFilterIntensity(filterValue);
                    }
                });

        // Routes the slider to the level of the selected tab (1 smooth, 2 whiten, 3 face, 4 eye, 5
        // eye corner, 6 nose narrow, 7 nose long); tab 7 stores the negated value. seekNextView
        // reports the tab's change event.
        mIntensitySeekBar.setOnSeekProgressListener(
                new DoubleSeekBar.OnSeekProgressListener() {
                    @Override
                    public void onSeekProgress(int progress, boolean seekNextView) {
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

        // Stays registered: after every layout the record button is expanded unless the sticker
        // panel is visible.
        mMaskSelectorPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    mRecordButton.setExpanded(mMaskSelectorPanel.getVisibility() != View.VISIBLE);
                });

        // GIF mode always lays out as 1:1 (mode 2); video and photo use the saved aspect mode.
        if (mCaptureMode == 0){
            applyShelterOffsets(cameraMode);
        } else if (mCaptureMode == 1){
            applyShelterOffsets(cameraMode);
        } else if (mCaptureMode == 2){
            applyShelterOffsets(2);
        }
        // Depending on the stored guide state the sticker panel opens 2 s later (0 or more), the
        // beauty panel opens now (below -9), or neither.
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
     * Source tag for shot events: the "from" value of the navigation bundle, or "camera_shoot"
     * when none was given.
     */
    private String getFromSource() {
        return mNavigateParam != null && mNavigateParam.containsKey("from")
                ? mNavigateParam.getString("from") : "camera_shoot";
    }

    /**
     * Applies a navigation request: action 1 selects a sticker, action 2 a filter. Without an
     * effect_param the matching panel just opens, with the filter tab chosen for action 2.
     */
    private void handleNavigateParam(Bundle bundle) {
        if (bundle != null) {
            EffectItem param = bundle.getParcelable("effect_param");
            int action = bundle.getInt("navigate_action");
            if (param != null) {
                if (action == 1) {  // Sticker
                    applySticker(param.sticker);

                    // A sticker needs filterEnabled on, so the scene is toggled and effects are
                    // refreshed on the GL thread when it is off.
                    if (!filterEnabled) {
                        mCameraController.toggleScene();
                        filterEnabled = !filterEnabled;
                        if(filterEnabled){
                            mGlSurfaceView.queueEvent(()->{
                                mCameraController.refreshEffect(true);
                            });
                        }
                    }
                } else if (action == 2) {  // Filter
                    try {
                        // Toggles so a PERSON filter ends with filterEnabled true and any other
                        // filter with it false. Any exception here, such as a missing filter, is
                        // swallowed and applyFilter still runs.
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

    /**
     * Finds the requested sticker by its first tag (its category) and by name and md5, using the
     * second part of the path split on an ASCII or full-width slash, so "stickers/cat" matches a
     * sticker named "cat". The last match wins; a tag with no loaded category throws and is caught
     * below.
     */
    private void applySticker(StickerItem param) {
        if (param != null) {
            try {
                String[] tagArray = param.tag.split(",");
                if (tagArray.length > 0) {
                    String categoryTag = tagArray[0];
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
                // The panel opens in navigation mode only when both the category and the sticker
                // were found.
                if (mStickerIndex != -1 && pendingClassifyIndex != -1) {
                    showStickerPanel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the last filter whose name equals the requested one, then opens the beauty panel on
     * its filter tab. The list jumps at once and smooth-scrolls 100 ms later to settle on the
     * item.
     */
    private void applyFilter(FilterItem param) {
        if (param != null) {
            List<FilterAdapter.FilterInfo> categoryList = beautyAdapter2.getFilters();
            int filterPosition = -1;
            for (int pos = 0; pos < categoryList.size(); ++pos) {
                FilterAdapter.FilterInfo entry = categoryList.get(pos);
                if (param.name.equals(entry.name)) {
                    filterPosition = pos;
                }
            }

            if (filterPosition != -1) {
                Logger.d(TAG, "filterPos: " + filterPosition);

                mFilterPosition = filterPosition;
                mFilterRecycleView.scrollToPosition(mFilterPosition);
                mFilterRecycleView.postDelayed(() -> {
                    mFilterRecycleView.smoothScrollToPosition(mFilterPosition);
                }, 100);

                beautyAdapter2.setSelectedPosition(mFilterPosition);
                selectFilter(mFilterPosition);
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
        // Results go to the generated dispatcher, which calls the annotated permission methods.
        NewUICameraFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /** Updates the ratio highlight unless a collage is active. */
    private void refreshCollageSelection() {
        if (collageActive) return; // don't touch ratio highlighting while collage is active
        updateRatioHighlight(cameraMode);
    }

    /**
     * Maps the saved collageType back to its button view, falling back to 3:4 four for unknown
     * values. collageType is set to -1 first so applyCollageSelection does not skip it as
     * unchanged.
     */
    private void restoreCollageSelection() {
        if (collageActive) {
            collageView = mCollageImageView;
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

    /**
     * Stored until the next onResume passes it to handleNavigateParam; onPause clears it so it is
     * applied only once.
     */
    public void setNavigateParam(Bundle bundle) {
        mNavigateParam = bundle;
        Logger.e(TAG, "setNavigateParam");
    }

    /**
     * Restarts sensors and the camera, applies any navigation request, registers the connectivity
     * receiver that onPause unregisters, and logs launch timing. pendingReset, when set, makes the
     * helper reload stickers and filters first.
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "onResume>>");
        super.onResume();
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
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        // The first launch logs the time since first launch; later launches log resolution and
        // start time once, then reset the start time to -1 so a later resume does not log it
        // again.
        if (cameraPresenter.getLaunchCount() == 1) {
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

        // Reapplies the collage in photo mode; applyCollageSelection returns early when the type
        // is unchanged.
        if (mCaptureMode == 1 && mCollageImageView != null) {
            applyCollageSelection();
        }

        if (collageActive && mCollageImageView != null) {
            showCollageTip();
        }
        Logger.d(TAG, "onResume<<");
    }
    private boolean isTabLocked = false;

    private LoadingPopup beautyConfig;
    ClassifyAdapter classifyAdapter;

    /**
     * Logs the warm-start UI time once per fragment, only when EyeUApplication.a().e() is true,
     * and only for durations between 0 and 20000 ms.
     */
    private void reportWarmStartUi() {
        if (!EyeUApplication.a().e() || warmStartReported) {
            return;
        }
        long startupInMs = SystemClock.elapsedRealtime() - mCameraOpenTime;
        if (startupInMs > 0 && startupInMs < 20000) {
            Analytics.report("warm_start_ui_ready", "duration", (int)startupInMs);
        }

        warmStartReported = true;

    }

    // Drops the first classify when the cloud list replaced it and marks downloadable stickers for re-download
    private void resetStickerDownloads() {
        if (MediaTypeNames.cloudUpdated) {
            synchronized (mLock) {
                if (MediaTypeNames.classifyKeys[0].equals(classifyNames.get(0))) {
                    classifyNames.remove(0);
                    mClassifyTitles.remove(0);
                    classifyAdapter.setData(mClassifyTitles);
                    classifyAdapter.notifyDataSetChanged();
                    String classifyName = classifyNames.get(0);
                    List<Sticker> stickers = mStickerMap.get(classifyName);
                    stickers.remove(0);
                    adapter.update(stickers, 0, mClassifyTitles.size());
                    adapter.notifyDataSetChanged();
                } else {
                    String classifyName = classifyNames.get(0);
                    List<Sticker> stickers = mStickerMap.get(classifyName);
                    adapter.update(stickers, 0, mClassifyTitles.size());
                    adapter.notifyDataSetChanged();
                }
                // Every sticker with an md5 is marked not downloaded, then the view goes back to
                // the first category and position.
                Iterator<List<Sticker>> iterator = mStickerMap.values().iterator();
                while (iterator.hasNext()) {
                    for (Sticker sticker : iterator.next()) {
                        if (!TextUtils.isEmpty(sticker.md5)) {
                            sticker.setStatus(Sticker.NOT_DOWNLOADED);
                        }
                    }
                }
                currentClassifyIndex = 0;
                classifyPosition = 0;
                selectClassify(currentClassifyIndex);
                scrollMaskToPosition(classifyPosition);
            }
            MediaTypeNames.cloudUpdated = false;
        }
    }

    /**
     * Shows the praise popup at most once per fragment and only after the gallery was opened; the
     * praise count is increased each time it shows.
     */
    private void maybeShowPraise() {
        if (hasOpenedGallery && !praiseShown && cameraPresenter != null && cameraPresenter.shouldShowPraise()) {
            showLoading();
            praiseShown = true;
            int praiseCount = cameraPresenter.getPraiseCount();
            cameraPresenter.setPraiseCount(praiseCount + 1);
            EventLogger.log("praise", "trigger", "");
        }
    }

    /**
     * Loads the gallery cover into the thumbnail. With no cover the count is reset to 0 and an
     * empty-album icon is used, black for 1:1 and white otherwise.
     */
    private void refreshGallery() {

        String path = GalleryManager.getInstance().getCoverPath();
        if (!TextUtils.isEmpty(path)) {
            GlideLoader.with(getContext()).load(path).centerCrop().dontAnimate().into(mGalleryImage);
        } else {
            cameraPresenter.setGalleryCount(0);
            if (cameraMode == 2) {
                mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
                mGalleryBorder.setVisibility(View.GONE);
            } else {
                mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                mGalleryBorder.setVisibility(View.GONE);
            }
        }

        refreshGalleryBadge();
    }


    private void refreshGalleryBadge() {
        int galleryCount = (cameraPresenter.getGalleryCount());
        if (galleryCount > 0) {
            mGalleryNumberText.setText(String.valueOf(galleryCount));
            mGalleryNumberText.setVisibility(View.VISIBLE);
        } else {
            mGalleryNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Back press handling always consumes the event. While recording or counting down it cancels
     * the recording; otherwise it closes, in order, the pop-up menu, the loading popup, the beauty
     * panel or the sticker panel, and only then uses a double press within 2 s to finish.
     */
    public boolean handleBackPress() {
        RecordCountDown recordCountDown = mRecordButton.getCountDownTimer();
        if(!isGalleryPending && (recordCountDown == null || recordCountDown.isFinished())) {
            if(mPopMore!= null &&  mPopMore.getVisibility() == View.VISIBLE){
                hidePopMore();
            }else if(beautyConfig != null && beautyConfig.isShowing()){
                hideLoading();
            }
            else if (mBeautySelectorPanel != null && mBeautySelectorPanel.getVisibility() == View.VISIBLE) {
                hideBeautyPanel();
            } else if (mMaskSelectorPanel != null && mMaskSelectorPanel.getVisibility() == View.VISIBLE) {
                hideStickerPanel();
            } else {
                if (System.currentTimeMillis() - lastFrameTime > 2000L) {
                    ToastUtils2.show(getContext(), R.string.click_again_to_leave);
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    getActivity().finish();
                }
            }
        } else {
            mRecordButton.resetRecord();
        }
        return true;
    }


    /**
     * Idle means no countdown timer or a finished one.
     */
    public boolean isRecordIdle(){
        RecordCountDown recordCountDown = mRecordButton.getCountDownTimer();
        return recordCountDown == null || recordCountDown.isFinished();
    }


    /**
     * Saves settings, drops the navigation request, cancels any recording and a pending capture,
     * then stops sensors and the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause");
        mHandler.removeCallbacks(frameTask);
        saveBeautySettings();
        setNavigateParam((Bundle) null);

        // clear any record process
        mRecordButton.resetRecord();

        mAccelerometer.stop();
        mCameraController.pause();

        getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Logs a settings snapshot only when this fragment's activity is the current one. Levels are
     * sent in tenths: 0.45 becomes 45 then 4. The nose-long level is negated before scaling.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (ActivityTracker.current().equals(getActivity())) {
                JSONObject json = new JSONObject();
                json.put("camera_direction", filterEnabled ? "front" : "rear");
                json.put("scanned_scene_num", cameraPresenter.getScannedScenes().size());
                json.put("flash_on", mFlashOn ? "on" : "off");
                json.put("camera_timer", beautyLevelMode == 2 ? "7s" : (beautyLevelMode == 1 ? "3s" : "off"));
                json.put("beauty_filter", TextUtils.isEmpty(AppInfoHelper.getInstance().getBeautyFilterName()) ? "none" : AppInfoHelper.getInstance().getBeautyFilterName());
                json.put("auto_save", autoSave ? "on" : "off");
                int smoothLevel = (int) (cameraPresenter.getSmoothLevel()  * 100) / 10;
                int toneLevel = (int) (cameraPresenter.getToneLevel()  * 100) / 10;
                int faceSlim = (int) (cameraPresenter.getFaceSlimLevel()  * 100) / 10;
                int eyeBig = (int) (cameraPresenter.getEyeBigLevel()  * 100) / 10;
                int eyeCorner = (int) (cameraPresenter.getEyeCornerLevel()  * 100) / 10;
                int noseNarrow = (int) (cameraPresenter.getNoseNarrowLevel()  * 100) / 10;
                int noseLong = (int) (-cameraPresenter.getNoseLongLevel()  * 100) / 10;
                String notification = cameraPresenter.isNotificationOn() ? "on" : "off";
                json.put("beauty_smooth_level", smoothLevel);
                json.put("beauty_tone_level", toneLevel);
                json.put("beauty_eye_big_level", eyeBig);
                json.put("beauty_face_slim_level", faceSlim);
                json.put("beauty_eye_corner_level", eyeCorner);
                json.put("beauty_nose_narrow_level", noseNarrow);
                json.put("beauty_nose_long_level", noseLong);
                json.put("notification", notification);
                json.put("aspect_ratio", collageActive ?
                AspectRatios.getCollageRatio(collageType) : AspectRatios.getRatio(cameraMode));
                EventLogger.log("user_setting", json);

            }

            if (beautyStartTime != -1) {
                EventLogger.log("beauty", "total_duration", (int) ((System.currentTimeMillis() - beautyStartTime) / 1000f));
            }

            if (stickerStartTime != -1) {
                EventLogger.log("sticker", "total_duration", (int) ((System.currentTimeMillis() - stickerStartTime) / 1000f));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Stops the background thread, the controller, downloads, listeners and the sticker task,
     * removes the filter observer, and saves the beauty level.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");
        if (filterThread != null) {
            filterThread.quit();
        }

        if (mCameraController != null) mCameraController.release();
        if (mDownloader != null) mDownloader.destroy();
        if (cameraPresenter != null) cameraPresenter.removeListener(this);

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        if(activeEffectTask!= null){
            activeEffectTask.cancel(true);
        }

        CameraObservable.instance.deleteObservers();
        if (filterDataObserver != null) {
            FilterRepository.dataSource.deleteObserver(filterDataObserver);
        }

        AppInfoHelper.getInstance().saveBeautyLevel(beautyLevel);

        EyeUApplication.a().a(true);
    }


    @Override
    public void onUpdateCloudFileEvent() {
        Logger.d(TAG, "onUpdateCloudFileEvent");
        activeEffectTask = new RefreshTask(this);
        activeEffectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets up the sticker list: centring an item selects it and logs a preview event. Tapping the
     * centred item triggers the shutter; tapping another scrolls it to the centre by its offset
     * minus edgeMargin.
     */
    private void initMaskRecyclerView() {
        Logger.d(TAG, "initMaskRecycleView");
        classifyLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMaskRecyclerView.setup(edgeMargin,
                classifyLayoutManager,
                new AutoHorizontalCenterRecycleView.OnScrollToCenterListener() {

                    @Override
                    public void onScrollToCenter(int position) {
                        Logger.d(TAG, "mask onScrollToCenter...");
                        NewUICameraFragment.this.classifyPosition = position;
                        NewUICameraFragment.this.onMaskSelected(NewUICameraFragment.this.classifyPosition);
                        NewUICameraFragment.this.saveStickerEvent();
                    }

                    @Override
                    public void onScrolled(int dx, int dy) {
                    }
                });
        // Half-screen padding at both ends lets the first and last sticker reach the centre;
        // vertical padding is zero.
        mMaskRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = edgeMargin;
                } else {
                    outRect.left = 0;
                }

                outRect.bottom = 0;
                outRect.top = 0;

                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = edgeMargin;
                } else {
                    outRect.right = 0;
                }

            }
        });

        adapter = new EffectAdapter(getContext(), (position, scrollOffset) -> {
            if(classifyPosition == position){
                mRecordButton.triggerAction();
            }else {
                mMaskRecyclerView.smoothScrollBy(scrollOffset - edgeMargin, 0);
            }
        });

        mMaskRecyclerView.setAdapter(adapter);


        GestureDetector gestureDetector = new GestureDetector(getContext(), swipeListener);

        mMaskRecyclerView.setOnTouchListener((view, motionEvent) -> {
            return gestureDetector.onTouchEvent(motionEvent);
        });


        mMaskRecyclerView.setVisibility(View.VISIBLE);
        this.selectStickerAt(currentClassifyIndex);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pushes the rotation to the adapter, then redraws one item for pos 0 or more, or all items
     * for -1.
     */
    private void refreshMaskItem(int rotation, int pos) {
        adapter.update(rotation, currentClassifyIndex, classifyAdapter.getItemCount());

        if (pos > -1) {
            adapter.notifyItemChanged(pos);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rotates visible stickers with animation and refreshes the rest. The condition skips the
     * empty placeholder items: both ends for inner categories, only the last for the first
     * category, only the first for the last category.
     */
    private void updateMaskRotation(int rotation) {
        int lFrom = classifyLayoutManager.findFirstVisibleItemPosition();
        int lTo = classifyLayoutManager.findLastVisibleItemPosition();

        for (int i = 0; i < adapter.getItemCount(); i++) {

            if (i >= lFrom && i <= lTo) {
                View v = classifyLayoutManager.findViewByPosition(i);
                if (currentClassifyIndex > 0 && currentClassifyIndex < classifyAdapter.getItemCount() - 1 &&
                        i > 0 && i < adapter.getItemCount() - 1 || currentClassifyIndex == 0 &&
                        i != adapter.getItemCount() - 1 || currentClassifyIndex == classifyAdapter.getItemCount() - 1 && i != 0) {
                    animateRotation(v, rotation);
                    adapter.update(rotation, currentClassifyIndex, classifyAdapter.getItemCount());
                }
            } else {
                refreshMaskItem(rotation, i);
            }

        }
    }

    private void rotateControls(int rotation, boolean animate) {
        if (animate) {
            animateRotation(mMore, rotation);
            animateRotation(mReverse, rotation);
        } else {
            mMore.setRotation(rotation);
            mReverse.setRotation(rotation);
        }
    }

    /**
     * Animates a view to an orientation by the short way. From 270 to 0 the target becomes 360, a
     * 90 degree turn. From 0 to 270 the target becomes -90. Rotations that are not a multiple of
     * 90, such as mid-animation values, are left alone.
     */
    private void animateRotation(View v, int rotation) {
        int viewR = (int) v.getRotation();
        viewR = (viewR + 360) % 360;

        if (viewR == rotation) return;

        if (viewR % 90 != 0) return;  // 90的整数倍才处理

        // 0 <-> 270
        if (((viewR - rotation + 360) % 360 == 270) && rotation == 0) {
            rotation = 360;
        }

        // 0 <-> 90
        if ((viewR - rotation + 360) % 360 == 90) {
            viewR = viewR == 0 ? viewR : viewR - 360;
            rotation = rotation >= 0 ? rotation - 360 : rotation;
        }

        if ((viewR - rotation) % 360 != 0) {
            ObjectAnimator transform = ObjectAnimator.ofFloat(v, "rotation", viewR, rotation);
            transform.setDuration(300).start();
        }

    }

    /**
     * Posted to the handler so it runs after the current pass; it only changes views that are
     * INVISIBLE, never ones that are GONE.
     */
    private void showFeatureSelector() {
        featureHidden = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.INVISIBLE) {
                    mFeatureRecycleView.setVisibility(View.VISIBLE);
                }

                if (mFeatureIndicatorPoint.getVisibility() == View.INVISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideFeatureSelector() {
        featureHidden = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFeatureRecycleView.getVisibility() == View.VISIBLE) {
                    mFeatureRecycleView.setVisibility(View.INVISIBLE);
                }

                if (mFeatureIndicatorPoint.getVisibility() == View.VISIBLE) {
                    mFeatureIndicatorPoint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Builds the capture-mode list in video, photo, GIF order; the centred index goes to
     * switchMediaTab, and a tap scrolls that label to the centre.
     */
    private void initFeatureRecyclerView() {
        featureLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFeatureRecycleView.setup(edgeMargin,
                featureLayoutManager,
                new AutoHorizontalCenterRecycleView.OnScrollToCenterListener() {

                    @Override
                    public void onScrollToCenter(int position) {
                        beautyAdapter.setSelectedPosition(position);
                        if (position != classifyIndex) {
                            switchMediaTab(position);
                            classifyIndex = position;
                        }
                    }

                    @Override
                    public void onScrolled(int dx, int dy) {
                    }
                });
        List<String> classifyList = new ArrayList<>();

        classifyList.add(getString(R.string.take_recorder));
        classifyList.add(getString(R.string.take_photo));
        classifyList.add(getString(R.string.take_GIF));
        beautyAdapter = new ClassifyAdapter(getContext(), classifyList, new ClassifyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int scrollOffset) {

                mFeatureRecycleView.smoothScrollBy(scrollOffset - edgeMargin, 0);
            }
        });
        beautyAdapter.setTextSize(13);
        // -1 leaves no label highlighted until the first centre callback selects one.
        beautyAdapter.setDefaultSelection(-1);
        beautyAdapter.setItemHeight(mClassifyTextHeight);
        mFeatureRecycleView.setAdapter(beautyAdapter);
        mFeatureRecycleView.addItemDecoration(new ClassifyItemDecoration());
    }
    SpeedyScrollCenterLinearLayoutManager maskLayoutManager;
    FrontCollageImageView frontCollageView;
    CollageManager collageManager;
    private float extraBeautyLevel = 0;

    private int mState = 1;
    private HandlerThread mHandlerThread = null;
    private boolean mFirstLoad = true;
    private boolean isFilterPendingApply = false;
    private String beautyFilterName;
    BackgroundTask mBackgroundTask = null;
    private String mLastName = "";


    /**
     * Sets up the category row. When a category reaches the centre and no programmatic scroll is
     * running, the sticker list switches to it and centres either the navigated sticker or the
     * first position for which i.a(name) is false, then applies that sticker.
     */
    private void setupStickerClassify() {
        stickerLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mStickerClassifyRecycleView.setupCenterLayout(edgeMargin, stickerLayoutManager, new AutoHorizontalCenterRecycleView.OnCenterChangeListener() {
            @Override
            public void onScrollChanged(int currentPosition, int lastPosition) {

            }

            @Override
            public void onScrollToCenter(int position) {
                classifyAdapter.setSelected(position);

                if (!classifyScrolling) {
                    Logger.d(TAG, "stickerClassify onScrollToCenter position: " + position + " mLastClassifyIndex: " + currentClassifyIndex);

                    if (mStickerIndex != -1) {
                        classifyPosition = mStickerIndex;
                    }

                    if (currentClassifyIndex != position) {
                        currentClassifyIndex = position;
                        selectStickerAt(currentClassifyIndex);
                        if (cameraMode != 2 && mCaptureMode != 2) {
                            // Stickers in 1:1 and GIF mode always use rotation 0, matching the
                            // orientation listener that ignores those modes.
                            adapter.updateSelection(cameraOrientation, currentClassifyIndex, classifyAdapter.getItemCount());
                        } else {
                            adapter.updateSelection(0, currentClassifyIndex, classifyAdapter.getItemCount());
                        }
                        adapter.notifyDataSetChanged();
                        if (isMaskPanelShown) {
                            if (mStickerIndex == -1) {
                                classifyPosition = 0;
                                for (int index = 0; index < adapter.getItems().size(); index++) {
                                    if (!i.a(((Sticker) adapter.getItems().get(index)).name)) {
                                        classifyPosition = index;
                                        break;
                                    }
                                }
                            }
                            scrollClassifyToCenter(classifyPosition);

                            mMaskRecyclerView.smoothScrollBy(1, 0);

                            switchFace(classifyPosition);
                        }
                    } else {
                        scrollClassifyToCenter(classifyPosition);

                        mMaskRecyclerView.smoothScrollBy(1, 0);

                        switchFace(classifyPosition);
                    }
                    // Navigation state is single-use, so it is cleared after any centre event.
                    pendingClassifyIndex = -1;
                    mStickerIndex = -1;
                }
            }
        });
        classifyAdapter = new ClassifyAdapter(getContext(), mClassifyTitles, new ClassifyAdapter.OnItemPositionedListener() {
            @Override
            public void onItemPositioned(int position, int left) {
                int scrollDis = left - edgeMargin;
                mStickerClassifyRecycleView.smoothScrollBy(scrollDis, 0);
            }
        });
        classifyAdapter.setItemPadding(13);
        classifyAdapter.setSelectedIndex(-1);
        classifyAdapter.setItemHeight(mClassifyTextHeight);
        mStickerClassifyRecycleView.setAdapter(classifyAdapter);
        mStickerClassifyRecycleView.addItemDecoration(new ClassifyItemDecoration());
    }

    /**
     * Sets up the filter list. When scrolling stops, the scene label shows the selected filter's
     * scene, or the next item's when Original is selected; if the selection is off screen, the
     * edge item in the scroll direction is used, skipping NONE.
     */
    private void setupFilterList() {
        filterLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFilterRecycleView.setLayoutManager(filterLayoutManager);
        mFilterRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean scrolledForward = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolledForward = dx > 0;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int start = filterLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int end = filterLayoutManager.findLastCompletelyVisibleItemPosition();
                    int selectedIndex = beautyAdapter2.getSelectedIndex();

                    Scene scene = null;

                    try {
                        scene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(selectedIndex)).scene;
                        // if original is selected,we compare the sceneInfo of next select item
                        if (scene == Scene.NONE) {
                            scene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(selectedIndex + 1)).scene;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (selectedIndex > end || selectedIndex < start) {
                        Scene startScene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(start)).scene;
                        Scene endScene = ((FilterAdapter.Item) beautyAdapter2.getItems().get(end)).scene;

                        if (scrolledForward) { // direction right
                            scene =  endScene == Scene.NONE ? startScene : endScene;
                        }else { // direction left
                            scene = startScene == Scene.NONE ? endScene : startScene;
                        }

                    }

                    if (scene != null) {
                        // set scene filter item
                        boolean useWhite = cameraMode != 2 && cameraMode != 1 && mCaptureMode != 2;

                        mSceneFilterImage.setImageResource(scene.getSmallIcon(useWhite));
                        mSceneFilterText.setTextColor(useWhite ? Color.WHITE : Color.BLACK);
                        mSceneFilterText.setText(scene.toFilterDisplayString(getContext()));
                        mSceneFilterImage.setTag(scene);
                    }
                }
            }
        });
        // Initial list: Original plus every repository filter tagged as PERSON;
        // refreshWomanFilters adds WOMAN items when data is ready.
        List<FilterAdapter.Item> sampleList = new ArrayList<>();
        sampleList.add(new FilterAdapter.Item("Original", R.drawable.bg_no_filter_white, Scene.NONE));
        for (int index = 0; index < FilterRepository.FILTER_ICONS.length; index++)
            sampleList.add(new FilterAdapter.Item(FilterRepository.FILTER_NAMES[index], FilterRepository.FILTER_ICONS[index], Scene.PERSON));

        // Tapping a filter scrolls and selects it, shows the strength slider only for non-Original
        // filters while the panel is open, applies it, and for a current filter name where i.a is
        // false hides the scene label and tips and shows the name for one second.
        beautyAdapter2 = new FilterAdapter(getContext(), currentScene, sampleList, (position, left) -> {

            mFilterRecycleView.smoothScrollBy(left, 0);
            beautyAdapter2.setSelected(position);

            mFilterPosition = position;
            if (mBeautySelectorPanel.getVisibility() == View.VISIBLE && mFilterPosition != 0) {
                mFilterSeekBar.setVisibility(View.VISIBLE);
            } else {
                mFilterSeekBar.setVisibility(View.GONE);
            }
            selectFilter(position);
            reportBeautyTabChange();
            if (!i.a(effectManager.currentFilter.name)) {
                if (mSceneLayout.getVisibility() == View.VISIBLE && mSceneLayout.getAlpha() > 0) {
                    mSceneLayout.removeCallbacks(beautyPanelHider);
                    mSceneLayout.post(beautyPanelHider);
                }


                if (mTipsTextView.getVisibility() == View.VISIBLE) {
                    mTipsTextView.removeCallbacks(hideTipsRunnable);
                    mTipsTextView.post(hideTipsRunnable);
                }

                mFilterText.setText(effectManager.currentFilter.name);
                ViewUtils.showView(mFilterText);
                mFilterText.removeCallbacks(hideFilterTextRunnable);
                mFilterText.postDelayed(hideFilterTextRunnable, 1000);
            }
            saveStickerEvent();
        });
        mFilterRecycleView.setAdapter(beautyAdapter2);
        // Filter items get double margins on the outer edges and half margins between; with a
        // margin of 8 px the first item starts 16 px in and neighbours are 4 + 4 px apart.
        mFilterRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


                final int position = parent.getChildAdapterPosition(view);
                outRect.top = mFilterItemMargin * 2;
                outRect.bottom = mFilterItemMargin * 2;

                if (position == 0) {
                    outRect.left = mFilterItemMargin * 2;
                } else {
                    outRect.left = mFilterItemMargin / 2;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = mFilterItemMargin * 2;
                } else {
                    outRect.right = mFilterItemMargin / 2;
                }
            }
        });

        refreshWomanFilters();
    }

    private Observer filterDataObserver;

    /**
     * Adds the WOMAN filters once the repository is ready. When it is not, an observer retries on
     * each notification while the activity is alive; onDestroy removes it.
     */
    private void refreshWomanFilters() {
        if (FilterRepository.dataSource.isReady()) {
            List<EffectInfo> wonames = FilterRepository.getFilters(Scene.WOMAN);
            List<FilterAdapter.Item> womans = new ArrayList<>();
            womans.add(new FilterAdapter.Item("Original", R.drawable.bg_no_filter_white, Scene.NONE));
            for (EffectInfo info : wonames) {
                womans.add(new FilterAdapter.Item(info.name, info.icon, info.scene));
            }

            beautyAdapter2.replaceItems(Scene.WOMAN, womans);
            beautyAdapter2.notifyDataSetChanged();
        } else {
            filterDataObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (getActivity() != null &&
                            !getActivity().isFinishing() &&
                            FilterRepository.dataSource.isReady()) {
                        refreshWomanFilters();
                    }
                }
            };
            FilterRepository.dataSource.addObserver(filterDataObserver);
        }
    }

    /**
     * Sets up the beauty tab row: tab 0 shows the filter list, tabs 1 to 7 show the intensity
     * slider. The adapter is built with white icons, then its items are set to the black icon
     * list.
     */
    private void setupBeautyClassify() {
        // setup beauty list
        beautyLayoutManager = new SpeedyScrollCenterLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mBeautyClassifyRecycleView.setLayoutManager(beautyLayoutManager);

        List<BeautyClassifyAdapter.Item> beautyClassifyItems = new ArrayList<>();
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_filter), R.drawable.icon_photofilter_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_smooth), R.drawable.icon_dermabrasion_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_white), R.drawable.icon_whitening_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_slim), R.drawable.icon_thinface_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_big), R.drawable.icon_bigeyes_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_corner), R.drawable.icon_cornereyes_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_narrow), R.drawable.icon_thinnose_white));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_length), R.drawable.icon_longnose_white));


        beautyClassifyAdapter = new BeautyClassifyAdapter(getContext(), beautyClassifyItems, (position, pos) -> {
            int seekValue = 0;
            mBeautyClassifyRecycleView.smoothScrollBy(pos, 0);
            beautyClassifyAdapter.setSelected(position);
            mBeautyPosition = position;

            // set filter seekbar visible or invisible
            if (mBeautySelectorPanel.getVisibility() == View.VISIBLE && position == 0 && mFilterPosition != 0) {
                mFilterSeekBar.setVisibility(View.VISIBLE);
            } else {
                mFilterSeekBar.setVisibility(View.GONE);
            }
            mFilterRecycleView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            mIntensitySeekBar.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // Tab 0 has no slider value, so it returns before the progress is set.
            if (position == 0) {
                EventLogger.logEvent("camera_click_beauty_filter");
                return;
            } else if (position == 1) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (smoothLevel * 100);
                EventLogger.logEvent("camera_click_beauty_smooth");
            } else if (position == 2) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (toneLevel * 100);
                EventLogger.logEvent("camera_click_beauty_tone");
            } else if (position == 3) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (faceSlimLevel * 100);
                EventLogger.logEvent("camera_click_beauty_face_slim");
            } else if (position == 4) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (eyeBigLevel * 100);
                EventLogger.logEvent("camera_click_beauty_eye_big");
            } else if (position == 5) {
                // Tabs 5 and 7 allow -100..100; the others 0..100. Tab 7 shows the negated
                // saturation, so -0.3 shows as 30.
                mIntensitySeekBar.setRange(-100, 100);
                seekValue = (int) (contrastValue * 100);
                EventLogger.logEvent("camera_click_beauty_eye_corner");
            } else if (position == 6) {
                mIntensitySeekBar.setRange(0, 100);
                seekValue = (int) (highlightValue * 100);
                EventLogger.logEvent("camera_click_beauty_nose_narrow");
            } else if (position == 7) {
                mIntensitySeekBar.setRange(-100, 100);
                seekValue = (int) (-mSaturationValue * 100);
                EventLogger.logEvent("camera_click_beauty_nose_long");
            }
            mIntensitySeekBar.setProgress(seekValue).invalidate();
        });


        beautyClassifyItems.clear();
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_filter), R.drawable.icon_photofilter_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_smooth), R.drawable.icon_dermabrasion_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_white), R.drawable.icon_whitening_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_slim), R.drawable.icon_thinface_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_big), R.drawable.icon_bigeyes_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_corner), R.drawable.icon_cornereyes_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_narrow), R.drawable.icon_thinnose_black));
        beautyClassifyItems.add(new BeautyClassifyAdapter.Item(getString(R.string.beauty_length), R.drawable.icon_longnose_black));

        beautyClassifyAdapter.setItems(beautyClassifyItems);
        mBeautyClassifyRecycleView.setAdapter(beautyClassifyAdapter);
    }

    /**
     * Reads the persisted settings into fields; collageActive is derived, true whenever a collage
     * type other than -1 was saved.
     */
    private void loadBeautySettings() {
        mFlashOn = cameraPresenter.isFlashOn();
        autoSave = cameraPresenter.isAutoSave();
        if (mCameraController != null) mCameraController.setAutoSave(autoSave);
        beautyLevelMode = cameraPresenter.getBeautyLevelMode();
        cameraMode = cameraPresenter.getCameraMode();

        filterValue = cameraPresenter.getFilterValue();
        beautyFilterName = cameraPresenter.getBeautyFilterName();
        smoothLevel = cameraPresenter.getSmoothLevel();
        toneLevel = cameraPresenter.getToneLevel();
        faceSlimLevel = cameraPresenter.getFaceSlimLevel();
        eyeBigLevel = cameraPresenter.getEyeBigLevel();

        contrastValue = cameraPresenter.getContrastValue();
        mSaturationValue = cameraPresenter.getSaturationValue();
        highlightValue = cameraPresenter.getHighlightValue();


        collageType = cameraPresenter.getCollageType();
        collageActive = collageType != -1;

    }

    /**
     * Writes back what loadBeautySettings reads; collageActive isn't stored because it is derived
     * from collageType on load.
     */
    private void saveBeautySettings() {
        cameraPresenter.setCameraMode(cameraMode);
        cameraPresenter.setFlashOn(mFlashOn);
        cameraPresenter.setAutoSave(autoSave);
        cameraPresenter.setBeautyLevelMode(beautyLevelMode);
        cameraPresenter.setBeautyFilterName(beautyFilterName);
        cameraPresenter.setFilterValue(filterValue);
        cameraPresenter.setSmoothLevel(smoothLevel);
        cameraPresenter.setToneLevel(toneLevel);
        cameraPresenter.setFaceSlimLevel(faceSlimLevel);
        cameraPresenter.setEyeBigLevel(eyeBigLevel);

        cameraPresenter.setContrastValue(contrastValue);
        cameraPresenter.setSaturationValue(mSaturationValue);
        cameraPresenter.setHighlightValue(highlightValue);

        cameraPresenter.setCollageType(collageType);
    }
    boolean stateFlag = false;

    /**
     * Switches capture mode: 0 video with a 10 s limit, 1 photo with collage choices, 2 GIF with a
     * 5 s limit. GIF animates the 1:1 layout without changing cameraMode, so the saved ratio
     * returns when leaving GIF.
     */
    private void switchMediaTab(int newIndex) {
        if (newIndex == 0) {
            mCaptureMode = 0;
            if (mCollageImageView != null) {
                resetCollage();
            }

            updateRatioHighlight(cameraMode);
            animatePreviewMode(cameraMode);

            showPhotoModeControl();
            hideFrontCollageControl();

            mRecordButton.setMaxRecordMilliSecond(10 * 1000);

            EventLogger.onEvent("camera_switch_media_tab", "type", "video");
        } else if (newIndex == 1) {
            mCaptureMode = 1;

            showPhotoModeControl();
            showFrontCollageControl();

            Logger.e(TAG, "mCurrentCollageImageView = " + mCollageImageView + ", previewModeSize = " + cameraMode);
            if (mCollageImageView != null) {
                // A kept collage view is reapplied; resetCollage set collageType to -1 so the call
                // is not skipped.
                applyCollageSelection();
            } else {
                updateRatioHighlight(cameraMode);
                animatePreviewMode(cameraMode);
            }

            EventLogger.onEvent("camera_switch_media_tab", "type", "photo");
        } else if (newIndex == 2) {
            mCaptureMode = 2;

            if (mCollageImageView != null) {
                resetCollage();
            }

            animatePreviewMode(2);

            mRecordButton.setMaxRecordMilliSecond(5 * 1000);

            hidePhotoModeControl();

            EventLogger.onEvent("camera_switch_media_tab", "type", "gif");
        }
    }

    // Returns the translations of the top shelter [0] and the bottom shelter [1] for the preview size mode
    private float[] computeShelterOffsets(int previewSizeMode) {
        // Also refreshes sticker and control rotation: to the stable orientation for 0 and 1, to 0
        // for the square mode. With width 1080 and real height 2340, mode 1 gives a bottom offset
        // of -(2340 - 1080 / 3 * 4) = -900.
        float topTranslation = 0f;
        float bottomTranslation = 0f;
        float[] ret = new float[2];

        int screenWidth = ToastUtils2.getScreenWidth(getContext());
        int navigationBarHeight = ToastUtils2.getNavigationBarHeight(getContext());
        Point point = ScreenHelper.getScreenSize(getContext());
        int screenRealHeight = point.y + navigationBarHeight;

        switch (previewSizeMode) {
            case 0:
                refreshMaskItem(cameraOrientation, -1);
                rotateControls(cameraOrientation, false);
                topTranslation = 0f;
                break;
            case 1:
                refreshMaskItem(cameraOrientation, -1);
                rotateControls(cameraOrientation, false);
                bottomTranslation = -(screenRealHeight - screenWidth / 3 * 4);
                topTranslation = 0f;
                break;
            case 2:
                refreshMaskItem(0, -1);
                rotateControls(0, false);
                topTranslation = topShelterHeight;
                // Mode 2 with a 200 px top shelter: top +200 and bottom -(2340 - 1080 - 200) =
                // -1060.
                bottomTranslation = -(screenRealHeight - screenWidth - topShelterHeight);
                break;
        }

        ret[0] = topTranslation;
        ret[1] = bottomTranslation;

        return ret;
    }


    /**
     * Places both shelters and centres the preview and big gallery image between them: with
     * offsets 200 and -1060 the preview moves to (200 - 1060) / 2 = -430.
     */
    private void applyShelterOffsets(int previewSizeMode) {
        float[] offsets = computeShelterOffsets(previewSizeMode);

        mTopShelter.setTranslationY(offsets[0]);
        mBottomShelter.setTranslationY(offsets[1]);

        mPreviewFrameLayout
                .setTranslationY((offsets[0] + offsets[1]) / 2);

        mBigGalleryButton.setTranslationY((offsets[0] + offsets[1]) / 2);

        updateModeViews(previewSizeMode, true, true);
    }


    /**
     * Changes the preview layout behind a blurred still: one preview frame is grabbed, blurred
     * into mBlurImage and only then are the shelters and preview animated for 300 ms; a frame with
     * no size starts no animation. keepBlur comes from changeCaptureMode and keeps the blur until
     * the first new frame.
     */
    private void animatePreviewMode(final int previewSizeMode) {
        AnimatorSet animatorSet;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            boolean keepBlur = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.d(TAG, "onAnimationStart");
                updateModeViews(previewSizeMode, false, false);

                mBlurImage.setVisibility(View.VISIBLE);
                if (mCameraController != null) {
                    keepBlur = mCameraController.changeCaptureMode(mCaptureMode == 1);
                }


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.d(TAG, "onAnimationEnd");

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                updateModeViews(previewSizeMode, true, true);

                if (!keepBlur) {
                    mBlurImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // 动画效果
        animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);


        float[] offsets = computeShelterOffsets(previewSizeMode);

        ObjectAnimator topShelterAnimator =
                ObjectAnimator.ofFloat(mTopShelter, "translationY",
                        mTopShelter.getTranslationY(), offsets[0]);

        ObjectAnimator bottomShelterAnimator =
                ObjectAnimator.ofFloat(mBottomShelter, "translationY",
                        mBottomShelter.getTranslationY(), offsets[1]);

        ObjectAnimator previewLayoutAnimator =
                ObjectAnimator.ofFloat(mPreviewFrameLayout, "translationY",
                        mPreviewFrameLayout.getTranslationY(), (offsets[0] + offsets[1]) / 2);

        animatorSet.setDuration(300);
        animatorSet.playTogether(topShelterAnimator, bottomShelterAnimator, previewLayoutAnimator);

        mBigGalleryButton.setTranslationY((offsets[0] + offsets[1]) / 2);

        // The frame arrives off the main thread, so the bitmap and the animation start are posted
        // to mHandler.
        mCameraController.requestPreviewFrame(new CameraController.FrameCallback() {
            @Override
            public void onFrame(final ByteBuffer frameFromCamera, final int width, final int height) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (width > 0 && height > 0) {
                            Bitmap bitmap =
                                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            frameFromCamera.position(0);
                            bitmap.copyPixelsFromBuffer(frameFromCamera);

                            jp.wasabeef.blurry.Blurry.with(getContext()).radius(8).from(bitmap)
                                    .into(mBlurImage);

                            animatorSet.start();
                        }
                    }
                });
            }
        }, 1.0f);
    }

    /**
     * With colorChange it switches icon, text and panel colours for the aspect mode: white on dark
     * for 0 and 3, dark for 2, mixed for 1, then sets the record button type from mCaptureMode. It
     * always shows or hides the controls, and restores panel visibility from the shown flags.
     */
    private void updateModeViews(int previewSizeMode, boolean showController, boolean colorChange) {
        if (colorChange) {
            switch (previewSizeMode) {
                case 0:
                case 3: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_9_16);
                    mMore.setImageResource(R.drawable.ic_more_white);
                    mReverse.setImageResource(R.drawable.ic_flip_white);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_white_left,
                            R.drawable.mask_more_white_right);
                    classifyAdapter.setTextColor(Color.WHITE);
                    beautyAdapter.setTextColor(Color.WHITE);

                    mSceneFilterText.setTextColor(Color.WHITE);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#e6e6e6"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_white);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_white_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mContrast.setImageResource(R.drawable.ic_contrast_white);
                    mEffectStore.setImageResource(R.drawable.ic_store_white);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
                    mReset.setImageResource(R.drawable.ic_reset_white);

                    mMaskSelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));
                    mBeautySelectorPanel.setBackground(getResources().getDrawable(R.drawable.shape_black_bg));

                    beautyClassifyAdapter.setLightBackground(false);
                }
                break;
                case 2: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_1_1);
                    mMore.setImageResource(R.drawable.ic_more_black);
                    mReverse.setImageResource(R.drawable.ic_flip_black);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_black);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_gray_left,
                            R.drawable.mask_more_gray_right);
                    classifyAdapter.setTextColor(Color.parseColor("#333333"));
                    beautyAdapter.setTextColor(Color.parseColor("#333333"));

                    mSceneFilterText.setTextColor(Color.BLACK);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#333333"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mEffectStore.setImageResource(R.drawable.ic_store_black);
                    mContrast.setImageResource(R.drawable.ic_contrast_black);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_gray);
                    mReset.setImageResource(R.drawable.ic_reset_black);

                    mMaskSelectorPanel.setBackgroundColor(0);
                    mBeautySelectorPanel.setBackgroundColor(0);

                    beautyClassifyAdapter.setLightBackground(true);
                }
                break;
                case 1: {
                    mChangePreviewSize.setImageResource(R.mipmap.size_3_4);
                    mMore.setImageResource(R.drawable.ic_more_white);
                    mReverse.setImageResource(R.drawable.ic_flip_white);

                    if (TextUtils.isEmpty(GalleryManager.getInstance().getLastImagePath())) {
                        mGalleryImage.setImageResource(R.drawable.icon_noalbum_white);
                    }

                    adapter.setMoreIcons(R.drawable.mask_more_gray_left,
                            R.drawable.mask_more_gray_right);
                    classifyAdapter.setTextColor(Color.parseColor("#333333"));

                    beautyAdapter.setTextColor(Color.parseColor("#333333"));

                    mSceneFilterText.setTextColor(Color.BLACK);
                    mIntensitySeekBar.setTextColor(Color.parseColor("#333333"));
                    mFilterSeekBar.setTextColor(Color.parseColor("#e6e6e6"));

                    mMaskImageView.setImageResource(R.drawable.icon_bigcat_normal_black);

                    mFeatureIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);
                    mMaskClassifyIndicatorPoint.setImageResource(R.drawable.shape_black_indicator);

                    updateRecordButtonColor(previewSizeMode);

                    mContrast.setImageResource(R.drawable.ic_contrast_white);
                    mEffectStore.setImageResource(R.drawable.ic_store_white);
                    mCloseSticker.setImageResource(R.drawable.ic_close_sticker_white);
                    mReset.setImageResource(R.drawable.ic_reset_white);

                    mMaskSelectorPanel.setBackgroundColor(0);
                    mBeautySelectorPanel.setBackgroundColor(0);

                    beautyClassifyAdapter.setLightBackground(true);
                }
                break;
            }

            mBeautyImageView.setImageResource(getSceneIcon((Scene) mBeautyImageView.getTag()));
            mSceneFilterImage.setImageResource(getSceneIcon((Scene) mSceneFilterImage.getTag()));

            applyPreviewTranslation(previewSizeMode);

            if (mCaptureMode == 2) {
                mRecordButton.setButtonType(2);
            } else if (mCaptureMode == 0) {
                mRecordButton.setButtonType(0);
            } else {
                mRecordButton.setButtonType(1);
            }
        }

        mMore.setVisibility(showController ? View.VISIBLE : View.GONE);
        mReverse.setVisibility(showController ? View.VISIBLE : View.GONE);
        mGalleryBtn.setVisibility(showController ? View.VISIBLE : View.GONE);
        mGalleryNumberText.setVisibility(showController && cameraPresenter.getUnreadGalleryCount() > 0 ? View.VISIBLE : View.GONE);
        mContrast.setVisibility(showController ? View.VISIBLE : View.INVISIBLE);
        // The store button stays hidden while the beauty panel is open; the record button stays
        // visible during a recording even when the controls are hidden.
        mEffectStore.setVisibility(showController && !isBeautyPanelShown ? View.VISIBLE : View.GONE);
        mRecordButton.setVisibility(showController || isGalleryPending ? View.VISIBLE : View.INVISIBLE);
        mFeatureIndicatorPoint.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        maskBeautyContainer.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mFeatureRecycleView.setVisibility(showController && !isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mMaskSelectorPanel.setVisibility(showController && isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mCloseSticker.setVisibility(showController && isMaskPanelShown ? View.VISIBLE : View.INVISIBLE);
        mBeautySelectorPanel.setVisibility(showController && isBeautyPanelShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * In 3:4 mode the side buttons move from 148 dp down the screen by the bottom bar height. For
     * 148 dp = 444 px, height 2340 and width 1080 this is 444 - (2340 - 1440) = -456.
     */
    private void applyPreviewTranslation(int previewSizeMode) {
        float translation = 0f;

        if (previewSizeMode == 1) {
            translation = (int) ToastUtils2.dip2Px(getContext(), 148.0F) - (mScreenHeight - mScreenWidth / 3 * 4);
        }

        mEffectStore.setTranslationY(translation);
        mContrast.setTranslationY(translation);
        mReset.setTranslationY(translation);
        mCloseSticker.setTranslationY(translation);
        mFilterSeekBar.setTranslationY(translation);
    }

    /**
     * Loads the stickers of category position into the list adapter under mLock; out-of-range
     * positions are ignored.
     */
    private void selectStickerAt(int position) {
        synchronized (mLock) {
            if (position <= classifyNames.size() - 1 && position >= 0) {
                String key = classifyNames.get(position);
                List<Sticker> stickers = mStickerMap.get(key);
                adapter.setStickers(stickers, position, mClassifyTitles.size());
            }
        }
    }

    private boolean hasCloudFiles() {
        List<CloudFile> files =
                ((CloudFileService) ServiceLocator
                        .getInstance()
                        .getService(CloudFileService.class)).getCloudFiles();
        return files != null && !files.isEmpty();
    } //消息提示文字(以拼接类型提示)
    private LoadingPopup loadingPopup;
    private EffectManager dbs;

    private SceneHelper sceneHelper;

    private int mCurrentScene;
    private int mCurrentMask;
    private boolean isPendingRefresh = false;
    private GifRecorder gifRecorder;
    Rect[] areaRects;
    boolean isCaptureRequested = false;

    /**
     * Builds the sticker categories on a background thread. Each cloud file becomes one sticker
     * object shared by every tag list it names; a file that fails to parse is skipped. Without
     * cloud files the built-in names fill a "hot" category.
     */
    private void loadStickers()
    {
        List<CloudFile> listCloudFiles = ((StickerConfigProvider) ServiceManager.getInstance()
                .getService(StickerConfigProvider.class)).getCloudFiles();
        synchronized (mLock)
        {
            if (isRenderPaused)
                return;

            isRenderPaused = true;
            final HashMap<String, List<Sticker>> stickerMap = new HashMap<>();

            // 重置本地的粘贴资源列表
            MainStateHolder.stickerPaths.clear();
            // 如果没有资源信息，直接用内置的素材
            if (listCloudFiles == null || listCloudFiles.isEmpty())
            {
                for (String s : DEFAULT_STICKER_NAMES)
                {
                    List<Sticker> list = stickerMap.get("hot");
                    if (list == null)
                    {
                        list = new ArrayList<>();
                        stickerMap.put("hot", list);
                    }
                    list.add(new Sticker(s));
                }
            } else
            {
                Sticker sticker = null;

                for (CloudFile cloudFile : listCloudFiles)
                {
                    try
                    {
                        sticker = new Sticker(cloudFile);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        sticker = null;
                    }
                    if (sticker != null)
                    {
                        MainStateHolder.stickerPaths.add(cloudFile.path);
                        String[] tags = cloudFile.tag.split(",");
                        for (String tag : tags)
                        {
                            List<Sticker> list = stickerMap.get(tag);
                            if (list == null)
                            {
                                list = new ArrayList<>();
                                stickerMap.put(tag, list);
                            }
                            list.add(sticker);
                        }
                    }
                }
            }

            // 将Download的资源添加进来
            // 获取下载过的
            DownloadedStickerProvider downLoadStatusLoader = (DownloadedStickerProvider) (ServiceManager.getInstance()
                    .getService(DownloadedStickerProvider.class));
            // Already-downloaded stickers replace whatever the first tag's category held.
            if (downLoadStatusLoader != null)
            {
                List<Sticker> downloadStickers = downLoadStatusLoader.getStickers();
                if (downloadStickers != null)
                {
                    stickerMap.put(MediaTypeNames.stickerTags[0], downloadStickers);
                }
            }

            final List<String> names = new ArrayList<>();
            final List<String> titles = new ArrayList<>();
            // Keeps only non-empty categories, in MediaTypeNames.stickerTags order, with the title
            // at the same index.
            final String[] classifyList = MediaTypeNames.stickerTags;
            for (int i = 0; i < classifyList.length; i ++)
            {
                List<Sticker> list = stickerMap.get(classifyList[i]);
                if (list != null && list.size() > 0)
                {   names.add(classifyList[i]);
                    titles.add(classifyArrayDataList[i]);
                }
            }

            // 加入空特征
            for (int i = 0; i < names.size(); i++)
            {
                // Placeholders let the list step between categories: with categories A, B, C, A
                // gets a trailing empty, B a leading and a trailing one, and C only a leading one.
                List<Sticker> list = stickerMap.get(names.get(i));
                if (i < names.size() - 1)
                {
                    list.add(new Sticker());
                }
                if (i > 0)
                {
                    list.add(0, new Sticker());
                }
            }
            // The new lists are published on the main thread under mLock, so UI code never sees a
            // half-built map.
            mHandler.post(() ->
            {
                synchronized (mLock)
                {
                    mStickerMap = stickerMap;
                    classifyNames = names;
                    mClassifyTitles = titles;
                }
            });
            isRenderPaused = false;
        }
    }

    /**
     * Records the current sticker as downloaded after a shot. If the downloaded list was empty, a
     * new first category is inserted on the UI thread and every index shifts by one;
     * currentClassifyIndex and, when viewing category 0, classifyPosition are incremented to stay
     * on the same item.
     */
    private void prependEmptySticker()
    {
        try
        {
            final DownloadedStickerProvider downLoadStatusLoader = (DownloadedStickerProvider) (ServiceManager.getInstance()
                    .getService(DownloadedStickerProvider.class));
            if (downLoadStatusLoader == null || effectManager.currentSticker == null || TextUtils.isEmpty(effectManager.currentSticker.name))
                return;

            List<Sticker> stickerList = downLoadStatusLoader.getStickers();
            downLoadStatusLoader.addSticker(effectManager.currentSticker);
            synchronized (mLock)
            {
                if (stickerList == null || stickerList.size() == 0)
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String key = classifyNames.get(0);
                            List<Sticker> list = mStickerMap.get(key);
                            if (list == null)
                            {
                                list = new ArrayList<>();
                                mStickerMap.put(key, list);
                            }
                            list.add(0, new Sticker());

                            if (currentClassifyIndex == 0)
                            {
                                adapter.addSticker(0, new Sticker());
                                adapter.notifyStickersChanged();
                                classifyPosition++;
                            }

                            classifyAdapter.addItem(0, classifyArrayDataList[0]);
                            mClassifyTitles.add(0, classifyArrayDataList[0]);
                            classifyNames.add(0, MediaTypeNames.stickerTags[0]);
                            currentClassifyIndex++;
                            mStickerClassifyRecycleView.scrollToCenter(currentClassifyIndex);
                        }
                    });
                }
            }

            // The list is read again after the add so the stored category includes the new sticker
            // plus a trailing empty placeholder.
            stickerList = downLoadStatusLoader.getStickers();
            synchronized (mLock)
            {
                if (stickerList != null)
                {
                    stickerList.add(new Sticker());
                    mStickerMap.put(MediaTypeNames.stickerTags[0], stickerList);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads a sticker's zip for a list position; negative positions are ignored. The status
     * moves from not downloaded to downloading, and results are posted to the list's thread.
     */
    private void downloadSticker(final Sticker sticker, final String str, final int index, final int position)
    {
        if (position >= 0)
        {
            final String gUrl = sticker.getDownLoadUrl(true);
            final String md5 = sticker.getDownLoadMd5(true);

            Logger.d(TAG, "download zip: " + sticker.name + " position: " + position);
            Logger.d(TAG, "download zip: url --> " + gUrl + " md5: " + md5 + " path: " + str);
            if (sticker.getStatus() == Sticker.NOT_DOWNLOADED)
            {
                sticker.setStatus(Sticker.DOWNLOADING);
            }
            adapter.updateSticker(sticker, position);
            mDownloader.download(getContext(), str, gUrl, md5, new FileDownloader.DownloadListener()
            {
                @Override
                public void onProgress(float progress)
                {

                }

                @Override
                public void onSuccess(String str)
                {
                    Logger.d(TAG, "download zip file success: " + str);
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    mMaskRecyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The status depends on which URL was fetched: the sticker name or its
                            // cloud URL marks success, the cloud downgrade URL marks almost
                            // success.
                            if (gUrl.equals(sticker.name) || gUrl.equals(sticker.cloudFile.url))
                            {
                                sticker.setStatus(Sticker.DOWNLOAD_SUCCESS);
                            } else if (sticker.cloudFile != null && gUrl.equals(sticker.cloudFile.down_grade_url))
                            {
                                sticker.setStatus(Sticker.DOWNLOAD_ALMOST_SUCCESS);
                            }

                            refreshSticker(sticker);
                            adapter.updateSticker(sticker, position);

                            // The sticker is applied only if the user is still on the same
                            // category and position with the panel open.
                            if (currentClassifyIndex == index && classifyPosition == position && mMaskSelectorPanel.getVisibility() == View.VISIBLE)
                            {
                                applySticker(sticker);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception ex)
                {
                    Logger.e(TAG, "download zip file failed: " + ex);
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    if (ex instanceof NetworkError)
                    {
                        com.bytedance.article.common.utility.d.a(getContext(), R.string.sticker_download_failed);
                    }
                    mMaskRecyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A failed download returns to not downloaded so it can be tried
                            // again; network errors also show a toast.
                            if (sticker.isDownloading())
                            {
                                sticker.setStatus(Sticker.NOT_DOWNLOADED);
                            }
                            adapter.updateSticker(sticker, position);
                        }
                    });
                }
            }, "sticker");
        }
    }

    /**
     * Stickers without a cloud file go straight to cameraPresenter; cloud stickers are applied on
     * the background thread.
     */
    private void refreshSticker(Sticker sticker)
    {
        if (sticker.cloudFile == null)
        {
            cameraPresenter.setSticker(sticker);
        } else
        {
            mCameraHandler.post(new ApplyStickerRunnable(sticker));
        }
    }

    /**
     * Resets effects and toggles filterEnabled, so each call flips the reported camera direction.
     * The filter returns to Original, and the scene label takes the scene of item 1, the first
     * real filter.
     */
    private void resetFilter()
    {
        mCameraController.resetEffects();

        if (!cameraPresenter.isEffectEnabled())
        {
            cameraPresenter.setEffectEnabled(true);
        }

        filterEnabled = !filterEnabled;

        mFilterPosition = 0;
        mFilterRecycleView.scrollToPosition(mFilterPosition);
        beautyAdapter2.setSelectedPosition(mFilterPosition);
        selectFilter(mFilterPosition);

        boolean lighter = true;
        Scene scene = ((FilterAdapter.SceneItem) beautyAdapter2.getItems().get(1)).scene;
        if (cameraMode == 2 || cameraMode == 1 || mCaptureMode == 2)
        {
            lighter = false;
        }

        mSceneFilterImage.setImageResource(scene.getSmallIcon(lighter));

        // -1 and -16777216 are the ARGB ints of Color.WHITE and Color.BLACK.
        mSceneFilterText.setTextColor(lighter ? -1 : -16777216);
        mSceneFilterText.setText(scene.toFilterDisplayString(getContext()));
        mSceneFilterImage.setTag(scene);

        if (filterEnabled)
        {
            mGlSurfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    mCameraController.setFilterEnabled(true);
                }
            });
        }
    }

    /**
     * Centres a position in the sticker list: position 0 is offset left by half the record button,
     * others by mCenterOffset so they sit under the button.
     */
    private void scrollClassifyToCenter(int classifyIndex)
    {
        if (classifyIndex == 0)
        {
            classifyLayoutManager.scrollToPositionWithOffset(classifyIndex, -mRecordButtonInPx / 2);
        } else
        {
            classifyLayoutManager.scrollToPositionWithOffset(classifyIndex, mCenterOffset);
        }
    }

    /**
     * Scrolls the category row to the index and logs the chosen tag; out-of-range indexes do
     * nothing.
     */
    private void selectClassify(int classifyIndex)
    {
        if (classifyIndex >= 0 && classifyIndex < classifyAdapter.getItemCount())
        {
            mStickerClassifyRecycleView.scrollToCenter(classifyIndex);

            try
            {
                JSONObject object = new JSONObject();
                object.put("sticker_tag", mClassifyTitles.get(classifyIndex));
                object.put("action", "slide_sticker");

                EventLogger.log("camera_select_sticker_tag", object);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Plays the shutter effect, then posts the capture. With mFlashOn and filterEnabled the screen
     * goes to full brightness, the overlay fade starts 300 ms late and the capture waits 200 ms;
     * otherwise both start at once. The old brightness is restored when the fade ends.
     */
    public void flashShutter()
    {
        boolean highLight = false;
        clearPhotoState();

        if (mFlashOn && filterEnabled)
        {
            highLight = true;
        }

        boolean finalFlash = highLight;
        try
        {
            shutterEffectMask.setVisibility(View.VISIBLE);

            if (mWindow == null)
            {
                mWindow = getActivity().getWindow();
            }
            WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
            float oldBrightness = layoutParams.screenBrightness;

            if (finalFlash)
            {
                layoutParams.screenBrightness = 1.0f;
                mWindow.setAttributes(layoutParams);
            }

            ViewCompat.animate(shutterEffectMask).alpha(0).setDuration(300)
                    .setStartDelay(!finalFlash ? 0 : 300)
                    .setInterpolator(new AccelerateInterpolator()).withEndAction(() ->
                    {
                            shutterEffectMask.setVisibility(View.GONE);
                            shutterEffectMask.setAlpha(1.0f);
                            if (finalFlash)
                            {
                                layoutParams.screenBrightness = oldBrightness;
                                mWindow.setAttributes(layoutParams);
                            }
                    }).start();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        mHandler.postDelayed(frameTask, finalFlash ? 200 : 0);
    }

    /**
     * Captures one processed frame. clipRatio is the visible part of the screen height: for 3:4 on
     * a 1080 x 2340 screen with the preview moved -450 it is (1440 + 450) / 2340, about 0.81; full
     * screen stays 1.
     */
    private void capturePhoto()
    {
        com.bytedance.common.utility.f.c(TAG, "takePhoto");
        if (isPanelLocked)
        {   return;
        }

        isPanelLocked = true;
        mCameraController.setFlashOn(mFlashOn);

        int w = com.bytedance.article.common.utility.d.a(getContext());
        int h = com.bytedance.article.common.utility.d.b(getContext()) + NavigationBarUtils.getNavigationBarSize(getContext()).y;

        float clipRatio = 1.0f;
        switch (cameraMode)
        {
            case 1:
                clipRatio = (w * 4.0f / 3.0f - mPreviewFrameLayout.getTranslationY()) / h;
                break;
            case 2:
                clipRatio = (w + (topShelterHeight - mPreviewFrameLayout.getTranslationY())) / h;
                break;

        }

        mCameraController.takePicture(new CaptureCallback()
        {
            @Override
            public void onFrame(ByteBuffer bytes, int width, int height)
            {
                // Crops rows in place: the start row is the preview shift scaled from screen width
                // to frame width, times width times 4 bytes per RGBA pixel. A -450 shift on a 1080
                // px screen with a 720 px frame skips 300 rows, byte 864000; compact moves the
                // rest to the front.
                if (cameraMode != 0)
                {
                    if (cameraMode == 1)
                    {
                        height = width * 4 / 3;
                        bytes.position((int) (-mPreviewFrameLayout.getTranslationY() / com.bytedance.article.common.utility.d.a(getContext()) * width)
                                * width * 4);
                        bytes.compact();
                    } else if (cameraMode == 2)
                    {
                        bytes.position((int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY()) / com.bytedance.article.common.utility.d.a(getContext()) * width)
                                * width * 4);
                        bytes.compact();
                        height = width;
                    }
                }
                mCameraController.setFlashOn(false);
                if (width > 0 && height > 0)
                {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bytes.position(0);
                    bitmap.copyPixelsFromBuffer(bytes);
                    isPanelLocked = false;

                    // In collage mode a frame exactly twice as tall as wide gives composer type 3
                    // and a taller one type 4; the composer is rebuilt only when that type
                    // changes.
                    if (collageActive)
                    {
                        boolean activeCollage = false;
                        int collageType = 3;

                        if (width * 2 == height)
                        { // 1:2
                            activeCollage = true;
                        }
                        else if (width * 2 < height)
                        {
                            activeCollage = true;
                            collageType = 4;
                        }

                        if (activeCollage && collageTipTimer != null && collageTipTimer.getCollageType() != collageType)
                        {
                            if (collageTipTimer != null)
                            {
                                collageTipTimer.release();
                                collageTipTimer = null;
                            }
                            int count = mCollageImageView.getPhotoCount();
                            boolean hasStrokes = mCollageImageView.hasStrokes();
                            collageTipTimer = new CollageComposer(collageType, count, hasStrokes, getActivity(), width, height);
                        }
                        if (collageTipTimer != null)
                        {
                            // A non-null result is the finished collage and is saved; null means
                            // more cells remain, so only the shot event is logged and the mode
                            // list stays hidden.
                            bitmap = collageTipTimer.compose(bitmap, autoSave);
                            if (bitmap != null)
                            {
                                onPhotoCaptured(bitmap);
                                collageTipTimer.reset();
                                showFeatureSelector();
                                Analytics.onEvent("camera_shoot_collage", "aspect_ratio", CollageRatio.nameOf(NewUICameraFragment.this.collageType));
                            } else
                            {
                                hideFeatureSelector();
                                MediaInfo mediaInfo = buildMediaInfo();
                                mediaInfo.type = 1;
                                mediaInfo.width = width;
                                mediaInfo.height = height;
                                mediaInfo.hasWaterMark = false;

                                try
                                {
                                    JSONObject jsonObj = mediaInfo.toAppLogParams();
                                    jsonObj.put("from", getFromSource());
                                    Analytics.onEvent("camera_shoot", jsonObj);
                                }
                                catch (Exception ex)
                                {
                                    Analytics.onEvent("camera_shoot", mediaInfo.toAppLogParams());
                                }
                                StatsAgent.onEvent(getContext(), "camera_shoot");
                                getActivity().runOnUiThread(() ->
                                {
                                        mCollageTipView.reset();
                                });
                            }
                        }
                    } else
                    {
                        onPhotoCaptured(bitmap);
                    }
                }
            }
        }, clipRatio, collageActive);
    }

    /**
     * Saves the photo, then either puts it in the gallery with a thumbnail animation (autoSave) or
     * opens the editor 200 ms later, clearing the collage tip first.
     */
    private void onPhotoCaptured(Bitmap bitmap)
    {
        MediaInfo mediaInfo = saveCapturedPhoto(bitmap);
        if (mediaInfo != null)
        {
            if (autoSave)
            {
                shareAndShowThumbnail(mediaInfo);
            } else
            {
                mHandler.postDelayed(() ->
                {
                        if (getActivity() == null || getActivity().isFinishing())
                        {
                            return;
                        }

                        if (collageActive)
                        {
                            mCollageTipView.reset();
                            mCollageTipView.setVisibility(View.GONE);
                        }

                        EditDirectActivity.start(getContext(), mediaInfo, getFromSource());
                }, 200);
            }
        }
    }
    private String appliedFilterName;

    /**
     * 保存拍照的图片到磁盘上
     */
    private MediaInfo saveCapturedPhoto(Bitmap bitmap) {

        MediaInfo result = null;
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        String fileName;
        if (autoSave) {
            fileName = FileUtils.saveBitmapWithPrefix(bitmap, "eyeu_single_");
        } else {
            fileName = FileUtils.newPhotoPath();
            FileUtils.saveBitmap(bitmap, fileName);
        }
        bitmap.recycle();
        Logger.i(TAG, "save photo success : " + w + "x" + h + ", imagePath=" + fileName);
        result = buildMediaInfo();
        result.type = 1;
        result.path = fileName;
        result.width = w;
        result.height = h;
        result.mediaSource = (collageActive ? 3 : 2);
        result.hasWaterMark = autoSave;
        try {
            JSONObject object = result.toAppLogParams();
            object.put("from", getFromSource());
            Analytics.onEvent("camera_shoot", object);
            EventReporter.onEvent(getContext(), "camera_shoot");
            cameraPresenter.recordCameraShoot();
            prependEmptySticker();
        } catch (Exception e) {
            Analytics.onEvent("camera_shoot", result.toAppLogParams());
        }
        return result;
    }

    /**
     * Increments the new-item count and saves the media; once saved, the image flies from the big
     * view onto the gallery button. Scale is the thumbnail width over the big width; the move is
     * half the button height minus half the screen height. Clicks on the gallery are blocked until
     * the animation ends.
     */
    private boolean shareAndShowThumbnail(MediaInfo mediaInfo) {
        int galleryCount = cameraPresenter.getNewGalleryCount() + 1;
        cameraPresenter.setNewGalleryCount(galleryCount);
        GalleryManager.getInstance().saveMedia(mediaInfo, savedInfo -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Logger.d(TAG, savedInfo.path + " saved!");
            final String photoPath = GalleryManager.getInstance().getLatestPath();
            mHandler.post(() -> {

                // 大图飞入图库按钮
                if (getActivity() == null) {
                    return;
                }

                if (collageActive) {
                    mCollageTipView.stopAnimation();
                    mCollageTipView.setVisibility(View.GONE);
                }
                GlideLoader.with(getActivity())
                        .load(photoPath)
                        .listener(new GlideImageListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.a.h<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (getActivity() == null) {
                                    return false;
                                }
                                mBigGalleryButton.setVisibility(View.VISIBLE);

                                ViewUtils.lockClicks(mGalleryBtn, true);
                                float scale = (float) mGalleryImage.getWidth() / mBigGalleryButton.getWidth();
                                final float oldY = mBigGalleryButton.getTranslationY();
                                float y = mGalleryBtn.getHeight() / 2 - mScreenHeight / 2;
                                ViewCompat.animate(mBigGalleryButton)
                                        .translationY(y)
                                        .scaleX(scale)
                                        .scaleY(scale).setDuration(300L)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .withEndAction(() -> {
                                            if (getActivity() == null || getActivity().isFinishing()) {
                                                return;
                                            }

                                            mBigGalleryButton.setVisibility(View.GONE);
                                            mBigGalleryButton.setTranslationY(oldY);
                                            mBigGalleryButton.setScaleX(1.0f);
                                            mBigGalleryButton.setScaleY(1.0f);
                                            refreshGalleryBadge();
                                            ViewUtils.unlockClicks(mGalleryBtn);
                                            // 更新缩略图
                                            GlideLoader.with(getContext()).load(photoPath)
                                                    .centerCrop().into(mGalleryImage);
                                            if (collageActive) {
                                                showCollageTip();
                                            }
                                        }).start();
                                return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                            }
                        })
                        .centerCrop().into(mBigGalleryButton);

                // 显示图库新增标志。
                if (mGalleryBorder.getVisibility() == View.GONE) {
                    mGalleryBorder.setVisibility(View.VISIBLE);
                }
            });
        });
        return true;
    }

    /**
     * Starts cropped video recording; a second call while a recorder exists is ignored. Width
     * matches the camera preview; height and the first row follow the aspect mode, like the photo
     * crop.
     */
    void startVideoRecording() {
        if (videoRecorder != null) {
            Logger.e(TAG, "recording video already started!");
            return;
        }

        isGalleryPending = true;
        // 视频宽度和相机捕捉的一致。
        final int videoWidth = mCameraController.getPreviewWidth();
        int videoHeight = mCameraController.getPreviewHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int width = ToastUtils2.getScreenWidth(getContext());
        int height = ToastUtils2.getScreenHeight(getContext()) + DisplayUtils.getNavigationBarSize(getContext()).y;
        float scale = 1.0f;
        float topOffset = 0.0f;

        // 根据不同的模式进行裁剪视频
        switch (cameraMode) {

            case 1:
                videoHeight = videoWidth * 4 / 3;
                topOffset = -mPreviewFrameLayout.getTranslationY();
                scale = (-mPreviewFrameLayout.getTranslationY() + width * 4.0f / 3.0f) / height;
                break;

            case 2:
                topOffset = topShelterHeight - mPreviewFrameLayout.getTranslationY();
                scale = (topShelterHeight - mPreviewFrameLayout.getTranslationY() + width) / height;
                videoHeight = videoWidth;
                break;
        }
        // Height and start row are rounded down to even numbers, as encoders expect: 961 becomes
        // 960, and a 450 px shift on a 1080 px screen with 720 px frames gives row 300. Each frame
        // slice is rows offset to offset + height, 4 bytes per pixel.
        mCurrentMask = videoWidth;
        // 保证高度为偶数
        mCurrentScene = (videoHeight / 2) * 2;
        // 裁剪起始行，同样取偶数
        int offsetScene = (int) (topOffset / ToastUtils2.getScreenWidth(getContext()) * videoWidth) / 2 * 2;

        currentFilterName = FileUtils.newVideoPath();
        videoRecorder = new VideoRecorder(mCurrentMask, mCurrentScene, new File(currentFilterName));

        mCameraController.setFlashOn(mFlashOn);

        mCameraController.startFrameCapture(new FrameCallback() {

            @Override
            public void onFrame(ByteBuffer buffer) {
                if (videoRecorder != null) {
                    videoRecorder.encodeFrame(Arrays.copyOfRange(buffer.array(), offsetScene * mCurrentMask * 4, (offsetScene + mCurrentScene) * mCurrentMask * 4));
                }
            }

        }, scale);
    }

    /**
     * Stops capture and saves in VideoSaveTask; isGalleryPending makes a second stop do nothing.
     */
    private void stopVideoRecording() {
        if (isGalleryPending) {
            isGalleryPending = false;
            mCameraController.setFlashOn(false);
            mCameraController.stopFrameCapture();
            new VideoSaveTask(this, autoSave, getFromSource()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts GIF recording; a second call while a recorder exists is ignored. The first frame only
     * sets a timestamp. The second measures the frame rate and sets frameDetain to round(fps / 5),
     * at least 1; a 33 ms gap gives 30.3 fps and 6.
     */
    private void startGifRecording() {
        if (gifRecorder != null) {
            Logger.e(TAG, "recording gif already started!");
            return;
        }
        int videoWidth = mCameraController.getPreviewWidth();
        int videoHeight = mCameraController.getPreviewHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        EventLogger.onEvent("gif", "step", "shot");
        isGalleryPending = true;
        gifRecorder = new GifRecorder(
                getActivity(), videoWidth, videoHeight,
                FileUtils.getGifWorkDir(getContext()), FileUtils.getGifOutputDir(getContext()));
        setGifRecordListener();

        mCameraController.setFlashOn(mFlashOn);

        // Rows to skip for the 1:1 crop, scaled from screen width to frame width like the video
        // crop.
        int heightOffset = (int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY()) / ToastUtils2.getScreenWidth(getContext()) * videoWidth);

        mCameraController.startFrameCapture(new FrameCallback() {

            long fpsComputation = -1;
            int frameDetain = -1;

            @Override
            public void onFrame(ByteBuffer buffer) {
                if (fpsComputation == -1) {
                    fpsComputation = System.currentTimeMillis();
                } else {
                    if (frameDetain == -1 && fpsComputation != -1) {
                        float fps = 1000f / (System.currentTimeMillis() - fpsComputation);
                        Logger.d(TAG, "startRecordingGif: frame rate per second is " + fps);
                        frameDetain = Math.round(fps / 5.0f);
                        if (frameDetain < 1) {
                            frameDetain = 1;
                        }
                        Logger.d(TAG, "startRecordingGif: frame sample internal is " + frameDetain);
                    }
                    if (gifRecorder != null) {
                        gifRecorder.addFrame(buffer, heightOffset, frameDetain);
                    }
                }
            }

        }, 1.0f);
    }

    /**
     * When the recorder finishes, capture stops and GifSaveTask saves the result.
     */
    private void setGifRecordListener() {
        gifRecorder.setRecordCallback(new GifRecorder.RecordCallback() {
            @Override
            public void onRecordFinished() {
                isGalleryPending = false;
                mCameraController.setFlashOn(false);
                mCameraController.stopFrameCapture();
                new GifSaveTask(NewUICameraFragment.this, getFromSource()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Only asks the recorder to stop; the save runs from the record callback.
     */
    private void stopGifRecording() {
        if (isGalleryPending && gifRecorder != null) {
            gifRecorder.stop();
        }
    }

    /**
     * 生成获取图片的参数
     */
    private MediaInfo buildMediaInfo() {

        MediaInfo info = new MediaInfo();
        try {
            info.mediaSource = 2;
            info.stickerName = TextUtils.isEmpty(effectManager.sticker.name)
                    ? "none"
                    : effectManager.sticker.name;
            info.stickerPos = currentClassifyIndex == 0
                    ? (TextUtils.isEmpty(effectManager.sticker.name) ? 0 : classifyPosition)
                    : (TextUtils.isEmpty(effectManager.sticker.name) ? 0 : classifyPosition - 1);
            info.stickerTag = classifyNames.get(currentClassifyIndex);

            info.filterName = TextUtils.isEmpty(effectManager.filter.name)
                    ? "none" : effectManager.filter.name;
            info.filterPos = TextUtils.isEmpty(effectManager.filter.name) ? 0 : mFilterPosition;
            info.filterTag = TextUtils.isEmpty(effectManager.filter.name)
                    ? "none" : FilterTagUtils.getTag(effectManager.filter.name);

            info.beautySmoothLevel = (int) (smoothLevel * 100.0f) / 10;
            info.beautyWhitenLevel = (int) (toneLevel * 100.0f) / 10;
            info.faceLevel = (int) (faceSlimLevel * 100.0f) / 10;
            info.eyeLevel = (int) (eyeBigLevel * 100.0f) / 10;
            info.eyeCornerLevel = (int) (contrastValue * 100.0f) / 10;
            info.noseNarrowLevel = (int) (highlightValue * 100.0f) / 10;
            info.noseLongLevel = (int) (mSaturationValue * 100.0f) / 10;

            info.orientation = cameraOrientation % 180 == 0
                    ? "vertical"
                    : "horizontal";
            info.cameraDirection = filterEnabled
                    ? "front"
                    : "rear";

            if (collageActive) {
                info.aspectRatio = AspectRatioUtils.collageRatio(collageType);
            } else {
                info.aspectRatio = AspectRatioUtils.previewRatio(cameraMode);
            }
            info.previewModeSize = cameraMode;
            info.cameraTimer = beautyLevelMode;
            info.scene = appliedScene.toString();

            if (appliedScene.isPerson() && cameraController != null && cameraController.age != 0.0f) {
                info.isPerson = true;
                info.gender = cameraController.gender == 0 ? "female" : "male";
                info.age = (int) cameraController.age;
                info.beautiful = (int) cameraController.beautyScore;
                info.expression = cameraController.expression;
                if (faceRects != null) {
                    info.faceCount = faceRects.length;
                } else {
                    info.faceCount = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 重置摄像头面具。
     */
    private void resetMaskRecycler() {
        mMaskRecyclerView.reset();
    }

    /**
     * Applies the centred sticker. On wifi, or without cloud files, it also downloads every
     * undownloaded sticker in the visible range. Landing on a category's end placeholder instead
     * selects the neighbouring category.
     */
    private void switchFace(final int position) {
        // getActivity() may return null here
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        isBeautyEnabled = NetworkUtils.isWifi(getActivity());
        int size = adapter.getItemCount();
        if (position < 0 || position > size - 1) {
            return;
        }

        Logger.i(TAG, "switchFaceId " + position);
        showTips(null);
        // 点击首尾项时切换到相邻分类
        if (position == size - 1 && currentClassifyIndex != classifyAdapter.getItemCount() - 1) {
            selectClassify(currentClassifyIndex + 1);
            return;
        }
        if (position == 0 && currentClassifyIndex != 0) {
            selectClassify(currentClassifyIndex - 1);
            return;
        }
        final Sticker sticker = adapter.getData().get(position);
        if (sticker == null) {
            return;
        }
        if (sticker.isDownloaded(true)) {
            applySticker(sticker);
        } else {
            // An undownloaded sticker first clears the current effect; downloadSticker applies it
            // later if it is still selected.
            applySticker(new Sticker());
            downloadSticker(sticker, sticker.getDownloadZipPath(true), currentClassifyIndex, position);
        }

        // 只有在wifi或者只有本地文件的情况下预下载可视区域的资源
        if (!isBeautyEnabled && hasCloudFiles()) {
            return;
        }

        Logger.d(TAG, "network is wifi or only has local sticker");
        int lastPos = classifyLayoutManager.findLastVisibleItemPosition();
        int firstPos = classifyLayoutManager.findFirstVisibleItemPosition();
        int count = adapter.getData().size();
        // Prefetch only runs when the chosen item is on screen, and stops at the first null item.
        if (position < firstPos || position > lastPos) {
            // 只处理可视区域
            return;
        }
        while (firstPos <= lastPos && firstPos < count) {
            final Sticker preSticker = adapter.getData().get(firstPos);
            if (preSticker == null) {
                break;
            }
            if (!preSticker.isDownloaded(true)) {
                try {
                    downloadSticker(preSticker, preSticker.getDownloadZipPath(true), currentClassifyIndex, firstPos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            firstPos++;
        }
    }

    /**
     * 滤镜点击。
     */
    private void selectFilter(final int position) {
        try {
            effectManager.filter = FileUtils.filterMap.get(beautyAdapter2.getData().get(position).name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (effectManager.filter == null) {
            effectManager.filter = EffectManager.defaultFilter();
        }
        effectManager.filter.intensity = filterValue;
        appliedFilterName = effectManager.filter.name;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter());
        mGlSurfaceView.postDelayed(() -> mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter()), 100L);
    }

    /**
     * 设置滤镜强度。
     */
    private void setFilterIntensity(float value) {
        filterValue = value;
        effectManager.filter.intensity = filterValue;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter());
    }

    boolean reportedBeautyFilter = false;
    boolean reportedBeautySmooth = false;

    /**
     * The level setters follow one pattern: store the field, write it into effectManager, and
     * queue the matching beauty or reshape update on the GL thread.
     */
    private void setSmoothLevel(float value) {
        smoothLevel = value;
        effectManager.beauty.smoothLevel = smoothLevel;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateBeauty());
    }

    private void setWhitenLevel(float value) {
        toneLevel = value;
        effectManager.beauty.whitenLevel = toneLevel;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateBeauty());
    }

    private void setFaceLevel(float value) {
        faceSlimLevel = value;
        effectManager.reshape.setFaceSlim(faceSlimLevel);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setEyeLevel(float value) {
        eyeBigLevel = value;
        effectManager.reshape.setEyeBig(eyeBigLevel);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setEyeCornerLevel(float value) {
        contrastValue = value;
        effectManager.reshape.setEyeCorner(contrastValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setNoseNarrowLevel(float value) {
        highlightValue = value;
        effectManager.reshape.setNoseNarrow(highlightValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setNoseLongLevel(float value) {
        mSaturationValue = value;
        effectManager.reshape.setNoseLong(mSaturationValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    boolean reportedBeautyNoseNarrow = false;
    boolean reportedBeautyNoseLong = false;

    // 每个美颜选项只上报一次切换事件
    private void reportBeautyTabChange() {
        // Positions 2 to 5 use isCapturing, isRecording, isSceneTransitioning and isFocusLocked as
        // their once-only flags, so those fields turn true after the first change on these tabs.
        int position = beautyClassifyAdapter.getSelectedPosition();
        if (position == 0) {
            if (!reportedBeautyFilter) {
                EventLogger.onEvent("camera_change_beauty_filter");
                reportedBeautyFilter = true;
            }
        } else if (position == 1) {
            if (!reportedBeautySmooth) {
                EventLogger.onEvent("camera_change_beauty_smooth");
                reportedBeautySmooth = true;
            }
        } else if (position == 2) {
            if (!isCapturing) {
                EventLogger.onEvent("camera_change_beauty_tone");
                isCapturing = true;
            }
        } else if (position == 3) {
            if (!isRecording) {
                EventLogger.onEvent("camera_change_beauty_face_slim");
                isRecording = true;
            }
        } else if (position == 4) {
            if (!isSceneTransitioning) {
                EventLogger.onEvent("camera_change_beauty_eye_big");
                isSceneTransitioning = true;
            }
        } else if (position == 5) {
            if (!isFocusLocked) {
                EventLogger.onEvent("camera_change_beauty_eye_corner");
                isFocusLocked = true;
            }
        } else if (position == 6) {
            if (!reportedBeautyNoseNarrow) {
                EventLogger.onEvent("camera_change_beauty_nose_narrow");
                reportedBeautyNoseNarrow = true;
            }
        } else if (position == 7) {
            if (!reportedBeautyNoseLong) {
                EventLogger.onEvent("camera_change_beauty_nose_long");
                reportedBeautyNoseLong = true;
            }
        }
    }
    private boolean isPreviewReady = false;

    long mLastClickTime = -1L;

    boolean isShooting = false;

    // Logs the preview event only when the sticker or the filter has changed since the last log.
    private void saveStickerEvent() {
        // Logs nothing when both the sticker and the filter names match the last logged ones.
        if (effectManager.currentSticker.name.equals(currentFilterName2) && effectManager.currentFilter.name.equals(lastFilterName)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("sticker_name", TextUtils.isEmpty(effectManager.currentSticker.name) ? "none" : effectManager.currentSticker.name);
            obj.put("sticker_tag", classifyNames.get(currentClassifyIndex));
            obj.put("sticker_position", classifyPosition);
            obj.put("filter_name", TextUtils.isEmpty(effectManager.currentFilter.name) ? "none" : effectManager.currentFilter.name);
            obj.put("filter_position", mFilterPosition);
            obj.put("filter_tag", TextUtils.isEmpty(effectManager.currentFilter.name) ? "none" : FilterUtils.toTag(effectManager.currentFilter.name));
            obj.put("source", "sticker");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IndexOutOfBoundsException e) {
            ThrowableExtension.printStackTrace(e);
        }
        EventLogger.logEvent("camera_preview", obj);
        currentFilterName2 = effectManager.currentSticker.name;
        lastFilterName = effectManager.currentFilter.name;
    }

    /**
     * Pushes the loaded levels into effectManager and sets the default filter; runs in
     * onViewCreated before the controller exists.
     */
    private void applyEffectParams() {
        effectManager.beautyParams.smoothLevel = smoothLevel;
        effectManager.beautyParams.toneLevel = toneLevel;

        effectManager.beautyEffect.setEyeLevel(eyeBigLevel);
        effectManager.beautyEffect.setFaceLevel(faceSlimLevel);
        effectManager.beautyEffect.setWhitenLevel(contrastValue);
        effectManager.beautyEffect.setHighlightLevel(highlightValue);
        effectManager.beautyEffect.setSaturationLevel(mSaturationValue);
        effectManager.currentFilter = EffectManager.createDefaultFilter();
    }

    /**
     * Sets the sticker and rebinds all effects to the controller.
     */
    private void applySticker(Sticker sticker) {
        effectManager.setSticker(sticker);

        bindEffectCallback();
    }

    /**
     * Hands effectManager to the controller; when the sticker needs an action, the action tip is
     * shown on the UI thread.
     */
    private void bindEffectCallback() {
        mCameraController.applyEffect(effectManager, new CameraController.ActionListener() {
            @Override
            public void onAction() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                showTips(effectManager.currentSticker.actionType);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * An empty or "null" action hides the tip. Otherwise the scene label and filter name are
     * hidden first, the text is chosen for known actions, and the tip hides after 2 s; an unknown
     * action keeps the previous text.
     */
    private void showTips(String actionType) {
        if (TextUtils.isEmpty(actionType) || actionType.equals("null")) {
            mTipsTextView.setVisibility(View.GONE);
        } else {
            mSceneLayout.removeCallbacks(beautyPanelHider);
            mSceneLayout.post(beautyPanelHider);

            mFilterText.removeCallbacks(hideFilterTextRunnable);
            mFilterText.post(hideFilterTextRunnable);

            mTipsTextView.setVisibility(View.VISIBLE);

            if (actionType.equals("try_rear_camera")) {
                mTipsTextView.setText(getString(R.string.try_rear_camera));
            } else if (actionType.equals("eye_blink")) {
                mTipsTextView.setText(getString(R.string.try_blinking_eye));
            } else if (actionType.equals("mouth_ah")) {
                mTipsTextView.setText(getString(R.string.try_open_mouth));
            } else if (actionType.equals("head_yaw")) {
                mTipsTextView.setText(getString(R.string.try_shaking_head));
            } else if (actionType.equals("head_pitch")) {
                mTipsTextView.setText(getString(R.string.try_nodding_head));
            } else if (actionType.equals("brow_jump")) {
                mTipsTextView.setText(getString(R.string.try_raising_eyebrows));
            } else if (actionType.equals("face_double")) {
                mTipsTextView.setText(getString(R.string.face_double));
            } else if (actionType.equals("face_cat")) {
                mTipsTextView.setText(getString(R.string.face_cat));
            }

            if (mTipsTextView.getVisibility() == View.VISIBLE) {
                mTipsTextView.removeCallbacks(hideTipsRunnable);
                mTipsTextView.postDelayed(hideTipsRunnable, 2000);
            }
        }
    }


    /**
     * Shows a focus ring where the user tapped, if the controller accepts the focus and no ring is
     * animating.
     */
    private void showFocusAt(float x, float y) {
        Logger.d(TAG, "setFocus [" + x + "," + y + "]");
        if (getActivity() == null) {
            return;
        }
        // The root's tag is 1 while a focus animation is running.
        int state = mRoot.getTag() == null ? 0 : (int) mRoot.getTag();
        if (state != 1) {
            if (mCameraController.focusAt(x, y)) {
                final ImageView focusImg = new ImageView(getActivity());
                focusImg.setImageResource(R.mipmap.photo_focus);
                focusImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mFocusWidth, mFocusWidth);
                lp.leftMargin = (int) x - mFocusSize / 2;
                lp.topMargin = (int) y - mFocusSize / 2;

                // Keeps the ring on screen: with a 1080 px screen and a 150 px ring, a tap at x
                // 1070 gives a margin of 995, clamped to 930.
                if (lp.leftMargin > ToastUtils2.getScreenWidth(getActivity()) - mFocusWidth) {
                    lp.leftMargin = ToastUtils2.getScreenWidth(getActivity()) - mFocusWidth;
                }
                if (lp.leftMargin < 0) {
                    lp.leftMargin = 0;
                }
                if (lp.topMargin > ToastUtils2.getScreenHeight(getActivity()) - mFocusWidth) {
                    lp.topMargin = ToastUtils2.getScreenHeight(getActivity()) - mFocusWidth;
                }
                if (lp.topMargin < 0) {
                    lp.topMargin = 0;
                }
                focusImg.setLayoutParams(lp);
                mRoot.addView(focusImg);
                mRoot.setTag(1);
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(focusImg, "scaleX", 1f, 1.1f, 0.95f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(focusImg, "scaleY", 1f, 1.1f, 0.95f);
                animatorX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        focusImg.setVisibility(View.GONE);
                        mRoot.removeView(focusImg);
                        mRoot.setTag(0);
                    }
                });

                animatorX.setInterpolator(new FocusInterpolator());
                animatorY.setInterpolator(new FocusInterpolator());
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorX, animatorY);
                set.setDuration(800).start();
            }
        }
    }

    /**
     * Reuses one popup and shows it centred on the root unless it is already showing.
     */
    private void showLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (beautyConfig == null) {
                beautyConfig = new LoadingPopup(getActivity());
            }

            if (!beautyConfig.isShowing()) {
                beautyConfig.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
            }
        }
    }

    private void hideLoading() {
        if (beautyConfig != null) {
            beautyConfig.dismiss();
        }
    }

    public void setStartTime(long startTime) {
        mCameraOpenTime = startTime;
    }

    /**
     * Loads sticker categories in the background. The map swap that loadStickers posts to mHandler
     * is queued on the main looper before this result, so the new lists are in place when
     * onPostExecute refreshes the adapters.
     */
    static class RefreshTask extends AsyncTask {
        private final WeakReference<NewUICameraFragment> fragmentRef;

        public RefreshTask(NewUICameraFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return null;
            }
            fragment.loadStickers();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                fragment.selectStickerAt(fragment.currentClassifyIndex);
                fragment.adapter.notifyDataSetChanged();
                fragment.classifyAdapter.setItems(fragment.mClassifyTitles);
                fragment.classifyAdapter.notifyDataSetChanged();
                if (fragment.isMaskPanelShown) {
                    fragment.mStickerClassifyRecycleView.scrollToCenter();
                    fragment.resetMaskRecycler();
                }
            }
        }
    }


    /**
     * Saves the recorded GIF in the background with a loading dialog, then logs the shot and opens
     * the GIF editor with the normal and fast GIF paths. The recorder is cleared so a new
     * recording can start.
     */
    static class GifSaveTask extends AsyncTask {

        WeakReference<NewUICameraFragment> fragmentRef;
        private Dialog dialog;
        private String fromSource;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadResult(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyResult((Boolean) o);
        }

        GifSaveTask(NewUICameraFragment fragment, String fromSource) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.fromSource = fromSource;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                dialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        protected Boolean loadResult(Object[] objects) {
            Boolean result = false;
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.gifRecorder != null) {
                result = fragment.gifRecorder.saveGif();
                fragment.gifRecorder = null;
            }

            return result;
        }

        protected void applyResult(Boolean result) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                DialogUtils.dismissDialog(dialog);
                if (result) {
                    fragment.cameraPresenter.recordShoot();
                    fragment.prependEmptySticker();
                    MediaInfo info = fragment.buildMediaInfo();
                    info.type = 3;
                    info.width = GifRecorder.GIF_SIZE;
                    info.height = GifRecorder.GIF_SIZE;

                    try {
                        JSONObject object = info.toAppLogParams();
                        object.put("from", fromSource);
                        Analytics.logEvent("camera_shoot", object);
                    } catch (Exception e) {
                        Analytics.logEvent("camera_shoot", info.toAppLogParams());
                    }
                    Tracker.track(fragment.getActivity(), "camera_shoot");
                    Intent intent = new Intent(fragment.getContext(), EditGifActivity.class);
                    intent.putExtra("NORMAL_GIF_PATH", FileUtils.getNormalGifPath(fragment.getContext()));
                    intent.putExtra("FAST_GIF_PATH", FileUtils.getFastGifPath(fragment.getContext()));
                    intent.putExtra("media_param", info);

                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Finishes a video in the background: stops the recorder, reads the file duration and computes
     * fps, e.g. 300 frames over 10000 ms gives 30. With autoSave the file is copied to a prefixed
     * path for the gallery.
     */
    private static class VideoSaveTask extends AsyncTask {

        private Dialog loadingDialog;
        private WeakReference<NewUICameraFragment> fragmentRef;
        private String videoPath;
        private long videoDuration;
        private float videoFps;
        private boolean hasWaterMark;
        private String fromSource;

        @Override
        protected Object doInBackground(Object[] objects) {
            return captureVideo(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyVideoResult((Boolean) o);
        }

        VideoSaveTask(NewUICameraFragment fragment, boolean hasWaterMark, String fromSource) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.hasWaterMark = hasWaterMark;
            this.fromSource = fromSource;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                loadingDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        protected Boolean captureVideo(Object[] objects) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            long startTime = SystemClock.elapsedRealtime();
            Boolean rst = false;
            int frameCount = 0;
            if (fragment.videoRecorder != null) {
                rst = fragment.videoRecorder.stop();
                frameCount = fragment.videoRecorder.getFrameCount();
                fragment.videoRecorder = null;
            }

            try {
                if (rst) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String duration;
                    try {
                        retriever.setDataSource(fragment.currentFilterName);

                        duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        retriever.release();
                    }
                    videoDuration = Long.parseLong(duration);
                    float vt = videoDuration / 1000f;
                    videoFps = frameCount / vt;

                    if (fragment.autoSave) {
                        videoPath = FileUtils.createSingleVideoPath("eyeu_single_", fragment.currentFilterName);
                        int elapsed = (int) (SystemClock.elapsedRealtime() - startTime);
                        Analytics.logEvent("camera_video_save", "duration", elapsed);
                    } else {
                        videoPath = fragment.currentFilterName;
                    }
                }
            } catch (Exception e) {
                rst = false;
            }
            return rst;
        }

        protected void applyVideoResult(Boolean result) {

            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                if (result) {
                    // A width exactly half the height sets cameraMode to 3 before metadata is
                    // built.
                    if (fragment.mCurrentScene != 0
                            && fragment.mCurrentMask != 0
                            && (((float) fragment.mCurrentMask) / ((float) fragment.mCurrentScene) == 0.5F)) {
                        fragment.cameraMode = 3;
                    }
                    fragment.prependEmptySticker();
                    MediaInfo info = fragment.buildMediaInfo();

                    info.path = videoPath;
                    info.type = 2;
                    info.width = fragment.mCurrentMask;
                    info.height = fragment.mCurrentScene;
                    info.videoDuration = videoDuration;
                    info.videoFps = (int) videoFps;
                    info.hasWaterMark = hasWaterMark;
                    try {
                        JSONObject object = info.toAppLogParams();
                        object.put("from", fromSource);
                        Analytics.logEvent("camera_shoot", object);
                    } catch (Exception e) {
                        Analytics.logEvent("camera_shoot", info.toAppLogParams());
                    }
                    Tracker.track(fragment.getActivity(), "camera_shoot");
                    // With autoSave the video goes to the gallery with the fly-in animation;
                    // otherwise the editor opens. If saving failed, the dialog closes and
                    // flashShutter runs.
                    if (fragment.autoSave) {
                        int count = fragment.cameraPresenter.getShootCount() + 1;
                        fragment.cameraPresenter.setShootCount(count);
                        fragment.cameraPresenter.saveShootInfo();
                        GalleryManager.getInstance().saveMedia(info, media -> {
                            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                return;
                            }
                            Logger.d(TAG, media.path + " saved!");

                            String path = GalleryManager.getInstance().getLastPath();
                            fragment.mHandler.post(() -> {
                                // Shows the saved video large, then shrinks it into the gallery button.
                                GlideLoader.with(fragment.getContext()).load(path).listener(new GlideImageListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                            return false;
                                        }

                                        DialogUtils.dismissDialog(loadingDialog);

                                        fragment.mBigGalleryButton.setVisibility(View.VISIBLE);
                                        fragment.mGalleryBtn.setVisibility(View.INVISIBLE);

                                        final float galleryScaleX = fragment.mGalleryImage.getWidth() / (float) fragment.mBigGalleryButton.getWidth();

                                        float y = fragment.mBigGalleryButton.getTranslationY();
                                        float dis = fragment.mGalleryBtn.getHeight() / 2 - fragment.mScreenHeight / 2;
                                        ViewCompat.animate(fragment.mBigGalleryButton).translationY(dis).scaleX(galleryScaleX).scaleY(galleryScaleX).setDuration(300)
                                                .setInterpolator(new DecelerateInterpolator())
                                                .withEndAction(() -> {
                                                    if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                                        return;
                                                    }
                                                    fragment.mBigGalleryButton.setVisibility(View.GONE);
                                                    fragment.mBigGalleryButton.setTranslationY(y);
                                                    fragment.mBigGalleryButton.setScaleX(1);
                                                    fragment.mBigGalleryButton.setScaleY(1);
                                                    fragment.refreshGalleryBadge();
                                                    fragment.mGalleryBtn.setVisibility(View.VISIBLE);

                                                    GlideLoader.with(fragment.getContext()).load(resource).centerCrop().into(fragment.mGalleryImage);
                                                }).start();
                                        return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                                    }
                                }).centerCrop().into(fragment.mBigGalleryButton);
                                if (fragment.mGalleryBorder.getVisibility() == View.GONE) {
                                    fragment.mGalleryBorder.setVisibility(View.VISIBLE);
                                }
                            });
                        });
                    } else {
                        DialogUtils.dismissDialog(loadingDialog);
                        EditDirectActivity.start(fragment.getContext(), info, fragment.getFromSource());
                    }
                } else {
                    DialogUtils.dismissDialog(loadingDialog);
                    fragment.flashShutter();
                }
            }
        }
    }
}
