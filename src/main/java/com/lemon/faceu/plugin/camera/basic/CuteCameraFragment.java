/*
 * Hosts a full-screen camera preview: it builds a FuCameraView, connects it to a shared effect
 * engine and frame renderer, and opens, starts, pauses and closes the camera as the fragment's
 * lifecycle and visibility change. The constructor wires every listener and posts a background
 * task that creates the native engine handle, which is then handed to the frame listener and the
 * renderer. initCamera runs initCameraRunnable, which configures the view's camera core and opens
 * the camera; on success it starts the preview and posts onCameraOpened and then onPrepareCamera,
 * and on failure it may ask for camera permission. Effect status lists arrive from the renderer
 * and become detect flags, FPS records and subclass hooks, while tip text from engine callbacks,
 * tips commands and section changes all ends in showTips, whose timer fades the tip out. The many
 * empty protected hooks are where subclasses react to these events.
 */
package com.lemon.faceu.plugin.camera.basic;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.common.CommonCallbacks;
import com.lemon.faceu.common.coverage.CodeCoverageUploader;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.events.FirstDrawFrameEvent;
import com.lemon.faceu.common.events.DetectFrameEvent;
import com.lemon.faceu.common.events.ShowAdjustBarEvent;
import com.lemon.faceu.common.events.ShowTipsEvent;
import com.lemon.faceu.common.settings.ActivityLifeCycleManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.compatibility.CompatibilityChecker;
import com.lemon.faceu.compatibility.CompatibilityManager;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.libcamera.R;
import com.lemon.faceu.libpermission_tips.PermissionGuideActivity;
import com.lemon.faceu.libpermission_tips.PermissionTipsHelper;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.performance.LaunchTimeMonitor;
import com.lemon.faceu.performance.PerformanceMonitor;
import com.lemon.faceu.performance.monitor.CameraPerfReport;
import com.lemon.faceu.plugin.camera.fps.CameraEventHandler;
import com.lemon.faceu.plugin.camera.fps.FpsReporter;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.plugin.camera.switcher.CameraSwitcher;
import com.lemon.faceu.plugin.camera.hqcapture.HqTakePictureHelper;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.FilterIntensityAdapter;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.middleware.MutexStatusManager;
import com.lemon.faceu.plugin.camera.misc.CameraConfig;
import com.lemon.faceu.plugin.camera.misc.FaceView;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.params.CameraConfig2;
import com.lemon.faceu.plugin.camera.params.CameraGLRenderer;
import com.lemon.faceu.plugin.camera.params.FaceuFrameRender;
import com.lemon.faceu.plugin.camera.params.FuCameraParams;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.AbsFullScreenLayout;
import com.lemon.ltcommon.util.AppLifecycle;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.event.EventCenter;
import com.lm.camerabase.detect.DirectionDetector;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionGuideListener;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.TimerHandler;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.JsonUtils;
import com.lm.fucamera.camera.CameraApi;
import com.lm.fucamera.camera.CameraBase;
import com.lm.fucamera.camera.CameraParams;
import com.lm.fucamera.beautify.BeautifyController;
import com.lm.fucamera.controller.CameraResult;
import com.lm.fucamera.display.FrameProvider;
import com.lm.fucamera.display.FuCameraView;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.sensor.DirectionDetectorFactory;
import com.lm.fucamera.permission.PermissionUtils;
import com.lm.fucv.BeautyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Acts as the listener for the effect translator's state changes, the engine's white-balance and
 * tips callbacks, and the permission guide. The engine listeners are registered statically in
 * onFragmentVisible, so the most recently visible instance receives them.
 */
public class CuteCameraFragment extends FullScreenFragment implements EffectTranslator.StateChangedListener, EffectEngineWrapper.OnFixWhiteBalanceListener, EffectEngineWrapper.OnShowTipsListener, PermissionGuideListener {
    private static final String TAG = "CuteCameraFragment";

    /**
     * Parent layout that holds the FuCameraView at child index 0. Its width and height are used
     * for tap-to-focus mapping and are watched by globalLayoutListener.
     */
    protected AbsFullScreenLayout fullScreenContainer;
    protected LinearLayout tipsContainer;
    public FaceView faceView;
    //control ui
    public TextView noFaceTextView;
    protected TextView tipsText;
    protected TextView openMouthText;
    protected ImageView openMouthImage;

    /**
     * Text that showTips displays. When it is empty, showTips hides every tip view instead.
     */
    protected String mTipsContent;
    /**
     * Chooses how showTips renders the tip: 10, 11, 13, 15, 18, 19, 20 and 21 each pick an icon,
     * and any other value shows plain text in openMouthText.
     */
    protected int mTipsType;

    protected TouchableEffectBgLayout touchableEffectBgLayout;
    protected GestureBgLayout gestureBgLayout;
    /**
     * Created in the constructor with this fragment as its state listener, then shared with the
     * frame renderer and cameraEventListener.
     */
    protected EffectTranslator effectTranslator;

    //camera view
    protected volatile FuCameraView fuCameraView;
    /**
     * Copy of effectStatusList taken when closeCamera(true) throws away the camera view.
     */
    protected List<EffectStatus> savedEffectStatusList;

    /**
     * Forwards filter intensity changes to frameRenderer, which the constructor sets as its
     * listener.
     */
    public FilterIntensityAdapter effectManager;
    /**
     * Holds the single engine wrapper from EffectEngineHelper. It is volatile because the
     * constructor's posted init task and the camera callbacks read it.
     */
    protected volatile EffectEngineWrapper effectEngine;
    protected FaceuFrameRender frameRenderer;
    /**
     * Handler on the main looper. Callbacks that touch views or subclass hooks post their work
     * through it.
     */
    protected Handler mUiHandler;
    /**
     * Recomputed on the UI thread after each effect status list; see the branch at the end of
     * effectStatusListener.
     */
    boolean effectPreviewing;

    /**
     * Stays zero until the background task posted by the constructor finishes. That task then
     * passes the handle to cameraEventListener and frameRenderer.
     */
    protected long engineHandle;

    /**
     * Created lazily by initCameraRunnable and reused afterwards. It is started in onResume and
     * initCameraRunnable, and stopped in onPause and closeCamera.
     */
    protected DirectionDetector cameraDevice;

    /**
     * Set to true by onPermissionGuide when the guided permissions include RECORD_AUDIO.
     */
    protected boolean recordAudioGranted;
    /**
     * While true, onFragmentVisible skips turning audio on once and then clears the flag.
     * resourceListener also stops re-enabling audio while it is set.
     */
    protected boolean audioSuspended;
    protected boolean tipsDismissed;
    /**
     * Set when the permission guide lists the camera permission, and cleared in the result
     * callback of requestCameraPermission.
     */
    protected boolean cameraPermissionRequested;
    protected boolean permissionPending;
    /**
     * Either this flag or permissionBlocked stops ensureCameraPermission from sending a request.
     */
    protected boolean permissionRequestBlocked;
    /**
     * Saved and restored through the instance state. Once it is true, a failed open no longer
     * triggers a permission request.
     */
    protected boolean permissionGuideShown;

    protected int mPictureType;
    protected DistortionConfig distortionConfig;
    protected float internalExposure;
    public boolean touchFocusEnabled;
    protected boolean permissionBlocked;
    /**
     * Time of the last switchCamera request; until the first switch it holds the construction
     * time.
     */
    protected volatile long cameraSwitchStartTime;

    /**
     * Set when the first detect frame or the first draw frame arrives, and cleared by
     * resetFirstFrameFlag on every closeCamera.
     */
    private boolean mIsFirstFrameReceived;
    /**
     * When this equals -413, face detection is disabled after each status update, effectPreviewing
     * is forced false, and engine tips and tips commands are ignored.
     */
    protected long mEffectId;
    int cameraDirection;
    /**
     * Created on the first timed showTips and reused after that. onPause cancels it and drops it.
     */
    TimerHandler tipsTimer;
    /**
     * Copied from UiChangeInfo.audioEnabled. Together with effectPaused it decides
     * effectPreviewing.
     */
    protected boolean effectInteractive;
    long lastTipTime;
    /**
     * True while the fragment is invisible; showTips then clears the tip views instead of showing
     * text.
     */
    boolean tipsBlocked;
    /**
     * Must be true for showTips to display anything. It starts true and enableTouchRunnable sets
     * it back to true.
     */
    boolean tipsAllowed;
    /**
     * Copied from UiChangeInfo.filterNeedDraw. While it is true, effectPreviewing is false.
     */
    private boolean effectPaused;
    /**
     * Frame listener installed on the camera core. It receives the engine, the translator, the
     * engine handle and a one-off pending task from onFragmentVisible.
     */
    protected final CameraGLRenderer cameraEventListener;
    /**
     * Registered with EventCenter in onCreate and unregistered in onDestroy.
     */
    private final CameraEventHandler cameraLifecycleListener;
    boolean overlayHidden;
    boolean faceDetectDisabled;
    protected boolean sdkReady;
    /**
     * Starts true and becomes false after a failed open. While it is false, ensureCameraPermission
     * requests the camera permission.
     */
    protected boolean cameraReady;
    /**
     * The failure path asks for permission only while this is true; allowCameraRetry sets it back
     * to true when the camera is not ready.
     */
    private boolean cameraRetryAllowed;
    protected boolean cameraStartRequested;
    protected boolean previewStarted;
    protected CommonCallbacks.ResultCallback resourceListener;
    /**
     * Its first value comes from config key 20001, where 1 (the default) means the front camera.
     * After each successful open it holds the camera that actually opened.
     */
    protected boolean useFrontCamera;

    /**
     * Each of these subscribers is created in onCreate with this fragment and removed in
     * onDestroy.
     */
    private RequestResetCameraAllListener previewSizeSubscriber;
    /**
     * If set before the view exists, initCameraRunnable creates the view with this size and turns
     * off aspect keeping.
     */
    private Point customPreviewSize;
    private RequestResetCameraListener resetCameraSubscriber;
    private RequestResumeCameraListener resumeCameraSubscriber;

    /**
     * Static, so every instance shares it. applyEffect keeps the latest effect for each type key
     * here.
     */
    protected static LongSparseArray<EffectFilter> effectsByType;
    /**
     * Static switch passed to getFilterLevelKey each time applyEffect runs.
     */
    public static volatile boolean filterLevelEnabled;
    /**
     * Set after switchCamera issues its open request, and cleared by either open callback.
     */
    protected boolean cameraSwitching;
    boolean cameraPaused;
    /**
     * Last container size seen by globalLayoutListener. Both start at 0, so the first laid-out
     * size always triggers updateCameraSize.
     */
    private int gpuLayoutWidth;
    private int gpuLayoutHeight;
    ViewGroup mRootView;
    public IImageProvider.FaceDetectListener faceDetectListener;
    /**
     * Latest list from the renderer's status listener. It is stored by reference and copied only
     * when the camera is closed with releaseEffect.
     */
    private List<EffectStatus> effectStatusList;
    /**
     * Counts failed opens on API levels below 23. The fail guide is shown only for counts 1 to 3.
     */
    private int cameraOpenFailCount;
    /**
     * Detect flags from the last onSectionChanged. They are appended after the flags derived from
     * the effect status list.
     */
    protected String mDetectFlags;
    private TouchableEffectBgLayout.MultiTouchListener multiTouchListener;
    /**
     * Starts true and is cleared only when a camera permission request is actually sent.
     */
    protected boolean permissionRequestPending;
    private EventListener adjustBarListener;
    protected boolean isRecording;
    private EffectStatusListener effectStatusListener;
    private RequestRenderListener refreshSurfaceSubscriber;
    /**
     * Subscription to the app's foreground state, created in initCamera and disposed in onDestroy.
     */
    private Disposable listenDisposable;
    /**
     * Runs synchronously inside initCamera, on the caller's thread.
     */
    Runnable initCameraRunnable;
    GestureBgLayout.GestureCallback touchableGestureListener;
    GestureBgLayout.GestureCallback gpuGestureListener;
    TimerHandler.TickListener tipsTimerListener;
    Runnable enableTouchRunnable;
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    ActivityLifeCycleManager.LifecycleListener stateListener;
    EventListener firstFrameListener;
    EventListener firstDrawListener;
    private EventListener compatibilityListener;
    private EffectTranslator.StatusListener mStatusListener;
    EventListener showTipsListener;

    static {
        effectsByType = new LongSparseArray<>();
        filterLevelEnabled = false;
    }

    /**
     * Sets the defaults first, then builds every listener, then wires the engine, renderer and
     * translator together. The native engine handle is filled in later by the task posted at the
     * end of the constructor.
     */
    public CuteCameraFragment() {
        this.cameraPermissionRequested = false;
        this.permissionPending = false;
        this.permissionRequestBlocked = false;
        this.refreshSurfaceSubscriber = null;
        this.permissionGuideShown = false;
        this.cameraOpenFailCount = 0;
        this.internalExposure = 0.0f;
        this.cameraEventListener = new CameraGLRenderer();
        this.cameraLifecycleListener = new CameraEventHandler();
        this.effectStatusList = new ArrayList<>();
        this.savedEffectStatusList = new ArrayList<>();
        this.cameraRetryAllowed = true;
        this.cameraDirection = 0;
        this.tipsBlocked = false;
        this.effectInteractive = true;
        this.lastTipTime = 0;
        this.effectPreviewing = false;
        this.overlayHidden = false;
        this.faceDetectDisabled = false;
        this.mEffectId = CaptureSettings.getTimeA();
        this.isRecording = false;
        this.sdkReady = false;
        this.cameraStartRequested = false;
        this.tipsAllowed = true;
        this.effectPaused = false;
        this.mPictureType = 0;
        this.distortionConfig = null;
        this.touchFocusEnabled = true;
        this.permissionBlocked = false;
        this.cameraReady = true;
        this.previewStarted = false;
        this.permissionRequestPending = true;
        this.mIsFirstFrameReceived = false;
        this.mDetectFlags = "";
        this.resetCameraSubscriber = null;
        this.previewSizeSubscriber = null;
        this.resumeCameraSubscriber = null;
        // Stamped so that cameraSwitchStartTime has a value before any switch happens.
        this.cameraSwitchStartTime = System.currentTimeMillis();
        this.multiTouchListener = new TouchableEffectBgLayout.MultiTouchListener() {
            @Override
            public void onMultiTouch(int pointerCount, int[] pointerIds, int[] actions, float[] rawX, float[] rawY, float[] x, float[] y, long eventTime) {
                // Forwards the raw pointer arrays to the engine unchanged.
                CuteCameraFragment.this.effectEngine.onMultiTouch(pointerCount, pointerIds, actions, rawX, rawY, x, y, eventTime);
            }
        };
        this.adjustBarListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                // The three views exist only after initContent, so events that arrive earlier are
                // ignored.
                if (CuteCameraFragment.this.noFaceTextView != null && CuteCameraFragment.this.openMouthText != null && CuteCameraFragment.this.tipsContainer != null) {
                    ShowAdjustBarEvent event1 = (ShowAdjustBarEvent) event;
                    boolean isShow = event1.isShow();
                    // For example, a screen height of 2000 and a bar type of 400 give initOffset
                    // 800 and offset 200: the no-face text moves down 800 and both tip views move
                    // up 200. Hide events change nothing, so earlier offsets stay in place.
                    int initOffset = (ViewUtils.getScreenHeight() - event1.getBarType()) / 2;
                    int offset = event1.getBarType() / 2;
                    if (isShow) {
                        CuteCameraFragment.this.noFaceTextView.setTranslationY(initOffset);
                        CuteCameraFragment.this.openMouthText.setTranslationY(-offset);
                        CuteCameraFragment.this.tipsContainer.setTranslationY(-offset);
                    }
                }
            }
        };
        this.effectStatusListener = new EffectStatusListener() {
            @Override
            public void onStatusChanged(final List<EffectStatus> statusList) {
                // Collects a "|"-separated detect flag string. For example, enabled statuses with
                // flags "face" and "hand" give "face|hand|"; disabled statuses and statuses with
                // empty flags add nothing.
                final StringBuilder detectFlags = new StringBuilder();
                CuteCameraFragment.this.effectStatusList = statusList;
                // FPS records are cleared and rebuilt from the new list, so they reflect only the
                // effects that are currently enabled.
                FpsReporter.getInstance().reset();
                for (EffectStatus effectStatus : statusList) {
                    if (!TextUtils.isEmpty(effectStatus.getDetectFlags()) && !effectStatus.isDisable()) {
                        detectFlags.append(effectStatus.getDetectFlags());
                        detectFlags.append("|");
                    }

                    // Statuses that are disabled or have an effect ID of 0 are not applied and not
                    // recorded.
                    if (!effectStatus.isDisable() && effectStatus.getEffectID() != 0) {
                        CuteCameraFragment.this.applyEffectStatus(effectStatus);
                        CuteCameraFragment.this.effectTranslator.setFilterPercentage(CuteCameraFragment.this.effectEngine, effectStatus);
                        FpsReporter.getInstance().recordEvent(effectStatus.getType(), effectStatus.getEffectID());
                    }
                }

                // Runs on the thread that delivered the list, before any of the UI work below.
                CuteCameraFragment.this.onEffectStatusProcessed();
                // Everything from here runs on the main thread, because it touches views, subclass
                // hooks and the camera core.
                CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CuteCameraFragment.this.onEffectStatusListChanged(statusList);
                        MutexStatusManager.updateStatus(statusList);
                        CuteCameraFragment.this.onEffectsApplied();
                        if (CuteCameraFragment.this.mEffectId == -413L) {
                            CuteCameraFragment.this.setFaceDetectDisabled(true);
                        } else {
                            CuteCameraFragment.this.setFaceDetectDisabled(false);
                        }

                        if (CuteCameraFragment.this.fuCameraView != null && CuteCameraFragment.this.fuCameraView.getFuCameraCore() != null) {
                            // The age and gender abilities are always requested. With the example
                            // above the core receives "face|hand|ability_age|ability_gender|"
                            // followed by mDetectFlags.
                            detectFlags.append("ability_age");
                            detectFlags.append("|");
                            detectFlags.append("ability_gender");
                            detectFlags.append("|");
                            CuteCameraFragment.this.fuCameraView.getFuCameraCore().setDetectFlags(detectFlags.toString() + CuteCameraFragment.this.mDetectFlags);
                            CuteCameraFragment.this.fuCameraView.getFuCameraCore().setPictureType(CuteCameraFragment.this.mPictureType);
                        }

                        // The order of the branches matters. Effect ID -413 while not paused gives
                        // false; otherwise an interactive, unpaused effect gives true and stamps
                        // lastTipTime; every other case gives false.
                        if (CuteCameraFragment.this.mEffectId == -413L && !CuteCameraFragment.this.effectPaused) {
                            CuteCameraFragment.this.effectPreviewing = false;
                        } else if (CuteCameraFragment.this.effectInteractive && !CuteCameraFragment.this.effectPaused) {
                            CuteCameraFragment.this.effectPreviewing = true;
                            CuteCameraFragment.this.lastTipTime = System.currentTimeMillis();
                        } else {
                            CuteCameraFragment.this.effectPreviewing = false;
                        }
                    }
                });
            }
        };
        this.initCameraRunnable = new Runnable() {
            @Override
            public void run() {
                // If the helper reports the view already opened, nothing happens at all, not even
                // beforeCameraInit.
                if (!CameraViewHelper.Companion.isViewOpened(CuteCameraFragment.this.fuCameraView)) {
                    CuteCameraFragment.this.beforeCameraInit();
                    // The direction is read only when the detector is first created. A detector
                    // that already exists is only restarted.
                    if (CuteCameraFragment.this.cameraDevice == null) {
                        CuteCameraFragment.this.cameraDevice = DirectionDetectorFactory.create(CuteCameraFragment.this.getContext());
                        if (CuteCameraFragment.this.cameraDevice != null) {
                            CuteCameraFragment.this.cameraDevice.start();
                            CuteCameraFragment.this.cameraDirection = CuteCameraFragment.this.cameraDevice.getDirection();
                        }
                    } else {
                        CuteCameraFragment.this.cameraDevice.start();
                    }

                    Logger2.i("CuteCameraFragment", "init camera");
                    // Without an activity the camera is not opened, but beforeCameraInit and the
                    // detector start have already run.
                    if (CuteCameraFragment.this.getActivity() == null) {
                        Logger2.e("CuteCameraFragment", "init runnable fragment getactivity null");
                    } else {
                        CameraConfig baseConfig = CuteCameraFragment.this.getCameraConfig();
                        Point realConfig = new Point(baseConfig.getWidth(), baseConfig.getHeight());
                        // Clears the helper's binding while the view may be replaced; it is bound
                        // again once a view exists.
                        CameraViewHelper.Companion.bindView(null);
                        if (CuteCameraFragment.this.fuCameraView == null) {
                            // With a custom size, the view and its core are first sized to that
                            // size and aspect keeping is turned off. The preview size is then set
                            // to realConfig right after.
                            if (CuteCameraFragment.this.customPreviewSize != null) {
                                CuteCameraFragment.this.createFuCameraView(CuteCameraFragment.this.customPreviewSize);
                                CuteCameraFragment.this.fuCameraView.getFuCameraCore().setKeepAspect(false);
                            } else {
                                CuteCameraFragment.this.createFuCameraView(realConfig);
                            }

                            CuteCameraFragment.this.fuCameraView.getFuCameraCore().setPreviewSize(realConfig.x, realConfig.y);
                        }

                        // These calls run on every init, even when the view already existed, so a
                        // reused view picks up the current frame listener, picture type, face
                        // listener and renderer.
                        CameraViewHelper.Companion.bindView(CuteCameraFragment.this.fuCameraView);
                        CuteCameraFragment.this.fuCameraView.getFuCameraCore().setPreviewSize(realConfig.x, realConfig.y);
                        CuteCameraFragment.this.fuCameraView.getFuCameraCore().setFeatures(new CameraConfig2());
                        CuteCameraFragment.this.fuCameraView.getFuCameraCore().setFrameListener(CuteCameraFragment.this.cameraEventListener);
                        // The face count starts at 0 and is raised later by onUiChanged using the
                        // effect's maximum face count.
                        CuteCameraFragment.this.fuCameraView.getFuCameraCore().setFaceCount(0);
                        CuteCameraFragment.this.fuCameraView.getFuCameraCore().setPictureType(CuteCameraFragment.this.mPictureType);
                        CuteCameraFragment.this.updateCameraSize();
                        CuteCameraFragment.this.fuCameraView.setFaceDetectListener(CuteCameraFragment.this.faceDetectListener);
                        CuteCameraFragment.this.fuCameraView.setFrameRender(CuteCameraFragment.this.frameRenderer);
                        int frameRate = baseConfig.getFrameRate();
                        // The parameters may upgrade a FullScreen size to the HD size; see
                        // createPreviewParams.
                        CameraParams params = CuteCameraFragment.this.createPreviewParams(CuteCameraFragment.this.useFrontCamera, realConfig, frameRate);
                        CameraViewHelper.Companion.openCamera(CuteCameraFragment.this.fuCameraView, params, new BeautifyController.OpenCallback() {
                            @Override
                            public void onSuccess(CameraResult cameraSize) {
                                // Open results can arrive after the fragment is torn down, so both
                                // callbacks do nothing in that case.
                                if (!CuteCameraFragment.this.isContentDestroyed() && CuteCameraFragment.this.getActivity() != null) {
                                    CuteCameraFragment.this.frameRenderer.setExposure(AppSettings.getInstance().getExposureDir());
                                    CuteCameraFragment.this.frameRenderer.setPercentage("Internal_Exposure", CuteCameraFragment.this.internalExposure);
                                    // The camera that actually opened wins over the one requested.
                                    CuteCameraFragment.this.useFrontCamera = cameraSize.frontCamera;
                                    CuteCameraFragment.this.cameraReady = true;
                                    Logger2.i("CuteCameraFragment", "initCamera succeed");
                                    CameraViewHelper.Companion.startCamera(CuteCameraFragment.this.fuCameraView);
                                    FpsReporter.getInstance().setFrontCamera(cameraSize.frontCamera);
                                    CuteCameraFragment.this.reportCameraLaunch("success");
                                    CameraPerfReport.create().reportCameraOpenStatus(true);
                                    // The start time is set here only if nothing set it earlier.
                                    // The reported API time is that start time minus the
                                    // cameraTriggerBegin that initCamera stamps.
                                    if (LaunchTimeMonitor.cameraOpenStart == 0L) {
                                        LaunchTimeMonitor.cameraOpenStart = System.currentTimeMillis();
                                    }

                                    CameraPerfReport.create().put("key_camera_open_api_time", LaunchTimeMonitor.cameraOpenStart - LaunchTimeMonitor.cameraTriggerBegin).reportCameraOpenTime();
                                    if (CuteCameraFragment.this.gestureBgLayout != null) {
                                        CuteCameraFragment.this.gestureBgLayout.setGestureLsn(CuteCameraFragment.this.gpuGestureListener);
                                    }

                                    if (CuteCameraFragment.this.touchableEffectBgLayout != null) {
                                        CuteCameraFragment.this.touchableEffectBgLayout.setGestureLsn(CuteCameraFragment.this.touchableGestureListener);
                                    }

                                    // Posted so that both hooks run on the main thread, in this
                                    // order. They are skipped if the view was released in the
                                    // meantime.
                                    CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (CuteCameraFragment.this.fuCameraView != null) {
                                                CuteCameraFragment.this.onCameraOpened();
                                                CuteCameraFragment.this.onPrepareCamera();
                                            }
                                        }
                                    });
                                    // One-shot callback: the first preview frame posts
                                    // onCameraPreviewStarted and then removes the callback, so the
                                    // hook runs once per open.
                                    CameraViewHelper.Companion.setPreviewCallback(CuteCameraFragment.this.fuCameraView, new FrameProvider.PreviewFrameCallback() {
                                        @Override
                                        public void onPreviewFrame(byte[] data, int width, int height) {
                                            CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CuteCameraFragment.this.onCameraPreviewStarted();
                                                }
                                            });
                                            CameraViewHelper.Companion.setPreviewCallback(CuteCameraFragment.this.fuCameraView, (FrameProvider.PreviewFrameCallback) null);
                                        }
                                    });
                                    CuteCameraFragment.this.effectEngine.setFrontCamera(cameraSize.frontCamera);
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (!CuteCameraFragment.this.isContentDestroyed() && CuteCameraFragment.this.getActivity() != null) {
                                    CuteCameraFragment.this.reportCameraLaunch("failed");
                                    CameraPerfReport.create().reportCameraOpenStatus(false);
                                    CuteCameraFragment.this.cameraReady = false;
                                    CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A failed open asks for camera permission only while
                                            // retries are allowed and the fail guide has not been
                                            // shown.
                                            if (CuteCameraFragment.this.cameraRetryAllowed && !CuteCameraFragment.this.permissionGuideShown) {
                                                CuteCameraFragment.this.ensureCameraPermission();
                                            }

                                            // On API levels below 23, failures are counted and the
                                            // fail guide appears for the first three only. A
                                            // fourth failure logs the count 4 and shows no guide.
                                            if (Build.VERSION.SDK_INT < 23) {
                                                ++CuteCameraFragment.this.cameraOpenFailCount;
                                                if (CuteCameraFragment.this.cameraOpenFailCount <= 3) {
                                                    CuteCameraFragment.this.showCameraOpenFailGuide();
                                                }
                                            }

                                            Logger2.e("CuteCameraFragment", "initCamera failed " + CuteCameraFragment.this.cameraOpenFailCount);
                                            // The subclass hook always runs last, after the
                                            // permission and guide handling above.
                                            CuteCameraFragment.this.onCameraInitFailed();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        };
        // Only single taps do anything on the touchable-effect layout; the result of
        // onEffectSingleTap tells the layout whether the tap was consumed.
        this.touchableGestureListener = new GestureBgLayout.GestureCallback() {
            @Override
            public boolean onSingleTap(MotionEvent event) {
                Logger2.e("CuteCameraFragment", "onTouchableEffectSingleTap()");
                return CuteCameraFragment.this.onEffectSingleTap(event);
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
            }

            @Override
            public void onScale(float scale) {
            }

            @Override
            public void onShowPress() {
            }

            @Override
            public void onLongPress() {
            }

            @Override
            public void onLongPressUp() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }
        };
        // Gesture callbacks reach hooks with different names: onDoubleTap goes to
        // onEffectTouchUp, onLongPress to onDoubleTapStart, onLongPressUp to
        // onGestureScrollStart, and the swipes go to zoom start and end. Subclasses override the
        // hooks, not these callbacks.
        this.gpuGestureListener = new GestureBgLayout.GestureCallback() {
            @Override
            public boolean onSingleTap(MotionEvent event) {
                // The result of onEffectTouchDown is returned to the gesture layout.
                return CuteCameraFragment.this.onEffectTouchDown(event);
            }

            @Override
            public void onDoubleTap(MotionEvent event) {
                CuteCameraFragment.this.onEffectTouchUp(event);
            }

            @Override
            public void onScale(float scale) {
                CuteCameraFragment.this.onGestureScale(scale);
            }

            @Override
            public void onShowPress() {
                CuteCameraFragment.this.onGestureDown();
            }

            @Override
            public void onLongPress() {
                CuteCameraFragment.this.onDoubleTapStart();
            }

            @Override
            public void onLongPressUp() {
                CuteCameraFragment.this.onGestureScrollStart();
            }

            @Override
            public void onSwipeLeft() {
                CuteCameraFragment.this.onGestureZoomStart();
            }

            @Override
            public void onSwipeRight() {
                CuteCameraFragment.this.onGestureZoomEnd();
            }
        };
        this.faceDetectListener = new IImageProvider.FaceDetectListener() {
        };
        // When the tips timer fires, the visible tip fades out.
        this.tipsTimerListener = new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                CuteCameraFragment.this.hideTipsAnimated();
            }
        };
        // Lets showTips display tips again.
        this.enableTouchRunnable = new Runnable() {
            @Override
            public void run() {
                CuteCameraFragment.this.tipsAllowed = true;
            }
        };
        // Calls updateCameraSize only when the container size actually changes. For example, going
        // from 0x0 to 1080x1920 stores the new size and resizes; later layouts at 1080x1920 do
        // nothing.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = CuteCameraFragment.this.fullScreenContainer.getWidth();
                int height = CuteCameraFragment.this.fullScreenContainer.getHeight();
                Log.e(CuteCameraFragment.TAG, "width: " + width + " height: " + height + "  mGPULayoutWidth: " + CuteCameraFragment.this.gpuLayoutWidth + "   mGPULayoutHeight: " + CuteCameraFragment.this.gpuLayoutHeight);
                if (width != CuteCameraFragment.this.gpuLayoutWidth || height != CuteCameraFragment.this.gpuLayoutHeight) {
                    CuteCameraFragment.this.gpuLayoutWidth = width;
                    CuteCameraFragment.this.gpuLayoutHeight = height;
                    CuteCameraFragment.this.updateCameraSize();
                }
            }
        };
        // Returning to the foreground calls the onDeviceReady hook; going to the background lets a
        // failed camera retry the permission request.
        this.stateListener = new ActivityLifeCycleManager.LifecycleListener() {
            @Override
            public void onForeground() {
                CuteCameraFragment.this.onDeviceReady();
            }

            @Override
            public void onBackground() {
                CuteCameraFragment.this.allowCameraRetry();
            }
        };
        // The first detect frame clears the CaptureSettings flag that closeCamera sets, then runs
        // the subclass hook on the main thread.
        this.firstFrameListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CaptureSettings.setFlagN(false);
                        CuteCameraFragment.this.mIsFirstFrameReceived = true;
                        Logger2.i("lol", "TimeMonitor receive first frame");
                        CuteCameraFragment.this.onFirstFrameReceived();
                    }
                });
            }
        };
        // Posted at the front of the queue, so first-draw handling runs ahead of UI work already
        // queued.
        this.firstDrawListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                CuteCameraFragment.this.mUiHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.i("lol", "TimeMonitor receive first draw frame");
                        CuteCameraFragment.this.mIsFirstFrameReceived = true;
                        CuteCameraFragment.this.onFirstDrawFrame();
                    }
                });
            }
        };
        // Device information is refreshed whenever the device ID changes.
        this.compatibilityListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                CompatibilityManager.getInstance().updateDeviceInfo();
            }
        };
        this.mStatusListener = new EffectTranslator.StatusListener() {
            @Override
            public void onUiChanged(EffectTranslator.UiChangeInfo info) {
                CuteCameraFragment.this.effectInteractive = info.audioEnabled;
                CuteCameraFragment.this.effectPaused = info.filterNeedDraw;
                CuteCameraFragment.this.mTipsType = info.filterValue;
                CuteCameraFragment.this.mTipsContent = info.filterLevel;
                CuteCameraFragment.this.distortionConfig = info.distortionFilter;
                if (CuteCameraFragment.this.fuCameraView != null && CuteCameraFragment.this.fuCameraView.getFuCameraCore() != null) {
                    CuteCameraFragment.this.fuCameraView.getFuCameraCore().setFaceCount(info.maxFaceCount);
                    CuteCameraFragment.this.fuCameraView.getFuCameraCore().setPictureType(CuteCameraFragment.this.mPictureType);
                }

                CuteCameraFragment.this.showTips(1500);
            }

            @Override
            public void onFilterLevelChanged(int filterLevel, String filterName) {
                if (CuteCameraFragment.this.frameRenderer != null) {
                    // Levels are percentages; a level of 80 is sent as 0.8.
                    CuteCameraFragment.this.frameRenderer.setPercentage(filterName, filterLevel / 100.0F);
                }
            }

            @Override
            public void onEffectUnavailable(long effectId) {
            }
        };
        this.resourceListener = new CommonCallbacks.ResultCallback() {
            @Override
            public void onResult(boolean result, String path, int sensitivity) {
                if (result) {
                    // Only successful results are applied; the sensitivity is scaled like
                    // setEffectPercentage, so 50 becomes 0.5.
                    CuteCameraFragment.this.setEffectPercentage(path, sensitivity);
                }
            }

            @Override
            public void onResult(boolean result, List<String> list, boolean enabled) {
                if (result) {
                    // Walks the shared status list and skips disabled statuses and statuses of
                    // type 5 or 3.
                    for (EffectStatus effectStatus : MutexStatusManager.getStatusList()) {
                        if (!effectStatus.isDisable() && effectStatus.getType() != 5 && effectStatus.getType() != 3) {
                            CuteCameraFragment.this.effectEngine.setEffectEnabled(effectStatus.getPath(), enabled);
                            if (CuteCameraFragment.this.isVisibleState()) {
                                // Enabling while audio is suspended returns from the whole
                                // callback, so statuses later in the list are not enabled either.
                                if (enabled && CuteCameraFragment.this.audioSuspended) {
                                    return;
                                }

                                CuteCameraFragment.this.effectEngine.setAudioEnabled(enabled);
                            }
                        }
                    }
                }
            }
        };
        this.showTipsListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                ShowTipsEvent tipsEvent = (ShowTipsEvent) event;
                CuteCameraFragment.this.showTipOnView(tipsEvent.mText, tipsEvent.gravity, tipsEvent.mLength, tipsEvent.yOffset, false);
            }
        };
        // Config key 20001 is read with a default of 1, and only a stored value of 1 selects the
        // front camera.
        this.useFrontCamera = KVSysConfigStorage.getInstance().getInt(20001, 1) == 1;
        this.mUiHandler = new Handler(Looper.getMainLooper());
        this.effectTranslator = new EffectTranslator(this);
        this.effectTranslator.setEffectTranslatorStatusListener(this.mStatusListener);
        // The renderer and cameraEventListener receive this same wrapper, so engine state is
        // shared by all three.
        this.effectEngine = EffectEngineHelper.getSingleWrapper();
        this.cameraEventListener.setEngine(this.effectEngine, this.effectTranslator);
        this.frameRenderer = new FaceuFrameRender(this.effectEngine);
        this.frameRenderer.setEffectTranslator(this.effectTranslator);
        this.frameRenderer.setStatusListener(this.effectStatusListener);
        this.effectManager = new FilterIntensityAdapter();
        this.effectManager.setEffectListener(this.frameRenderer);
        // The work below runs on a ThreadHelper thread, so engineHandle stays zero until it
        // completes.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // Male makeup is enabled only when the gender-beauty config is not 1; the default
                // of 1 leaves it disabled.
                EffectEngineWrapper.setMaleMakeupEnabled(!(KVSysConfigStorage.getInstance().getInt("sys_is_gender_beauty_enable", 1) == 1));
                // A second, older engine is created and registered only when the helper is not in
                // single-instance mode.
                if (!EffectEngineHelper.isSingleInstance()) {
                    long oldEngineHandle = MiddlewareJni.createOldEngine(CuteCameraFragment.this.effectTranslator);
                    CuteCameraFragment.this.effectEngine.registerExternalEngine(oldEngineHandle);
                }

                EffectEngineHelper.initWrapper(AppSettings.getInstance().getPiresShareDir(), CuteCameraFragment.this.effectEngine);
                // The middleware engine is built over the wrapper's native pointer, and its type
                // order is applied before the handle is shared.
                CuteCameraFragment.this.engineHandle = MiddlewareJni.createEngine(CuteCameraFragment.this.effectEngine.getEnginePtr(), MiddlewareJni.FACEU_ORDER_TYPE);
                MiddlewareJni.setTypeOrderToEngine(CuteCameraFragment.this.engineHandle);
                CuteCameraFragment.this.cameraEventListener.setEngineHandle(CuteCameraFragment.this.engineHandle);
                CuteCameraFragment.this.frameRenderer.setEngineHandle(CuteCameraFragment.this.engineHandle);
                Logger2.i("CuteCameraFragment", "init engine complete");
            }
        }, "unzip engine data");
    }

    @Override
    public void onShowTips(final String tips, final float duration) {
        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CuteCameraFragment.this.mEffectId == -413L) {
                    return;
                }
                CuteCameraFragment.this.mTipsContent = tips;
                CuteCameraFragment.this.tipsDismissed = false;
                CuteCameraFragment.this.showTips((int) (duration * 1000.0F));
            }
        });
    }

    @Override
    public void OnFixWhiteBalance(final boolean autoFocus, final String content) {
        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String focusStatus = (String) JsonUtils.parseJson(content).get("android_setting");
                    CuteCameraFragment.this.setWhiteBalance(autoFocus, focusStatus);
                } catch (Exception e) {
                    Logger2.e("CuteCameraFragment", "OnFixWhiteBalance failed " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onTipsCommand(final String commandName, final String commandArguments) {
        if (this.mEffectId == -413L) {
            return;
        }

        Logger2.d("CuteCameraFragment", "commandName = %s , commandArguments = %s", new Object[]{commandName, commandArguments});
        if (!TextUtils.isEmpty(commandName) && TextUtils.equals(commandName.trim(), "hide_image")) {
            this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CuteCameraFragment.this.hideTipsAnimated();
                }
            });
        } else {
            String[] split = commandArguments.split("&");
            String tipText = "";
            int tipTextType = 0;
            int duration = 0;
            int showType = 0;

            int duration2;
            for (String param : split) {
                String[] kv;
                String value;
                // Keys are matched with contains, in this order, so a parameter is handled by the
                // first key its text contains.
                if (param.contains("tips")) {
                    kv = param.split("=");
                    if (kv.length >= 2) {
                        tipText = kv[1];
                        // A value made of two quote characters counts as an empty tip.
                        if (TextUtils.equals("\"\"", tipText)) {
                            tipText = "";
                        }
                    }
                } else if (param.contains("taps")) {
                    kv = param.split("=");
                    if (kv.length >= 2) {
                        value = kv[1];
                        // isDigitsOnly rejects signs and decimals, so a value such as "-1" or
                        // "1.5" leaves the default 0.
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            tipTextType = Integer.valueOf(value);
                        }
                    }
                } else if (param.contains("duration")) {
                    kv = param.split("=");
                    if (kv.length >= 2) {
                        value = kv[1];
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            duration = Integer.valueOf(value);
                        }
                    }
                } else if (param.contains("showType")) {
                    kv = param.split("=");
                    if (kv.length >= 2) {
                        value = kv[1];
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            showType = Integer.valueOf(value);
                        }
                    }
                }
            }

            // showType 1 gives a duration of -1, so showTips gets a negative time and starts no
            // timer: the tip stays until something hides it. For other types, a duration of 0 or
            // less first posts a hide, and the showTips(0) posted below then shows the tip again,
            // also without a timer.
            if (showType == 1) {
                duration2 = -1;
                this.tipsDismissed = true;
            } else {
                duration2 = duration;
                if (duration <= 0) {
                    this.mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CuteCameraFragment.this.hideTipsAnimated();
                        }
                    });
                }
            }

            final String finalTip = tipText;
            final int finalTipTextType = tipTextType;
            final int finalDuration = duration2;
            this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    CuteCameraFragment.this.mTipsContent = finalTip;
                    CuteCameraFragment.this.mTipsType = finalTipTextType;
                    // The duration is in seconds; for example, 3 becomes 3000 ms.
                    CuteCameraFragment.this.showTips(finalDuration * 1000);
                }
            });
        }
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_cute_camera_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.getInstance().register(this.cameraLifecycleListener);
        CameraSwitcher.INSTANCE.bind(this);
        this.resetCameraSubscriber = new RequestResetCameraListener(this);
        EventBus.getInstance().subscribe("ReqResetCameraAllEvent", this.resetCameraSubscriber);
        this.previewSizeSubscriber = new RequestResetCameraAllListener(this);
        EventBus.getInstance().subscribe("CameraPreviewSizeEvent", this.previewSizeSubscriber);
        this.resumeCameraSubscriber = new RequestResumeCameraListener(this);
        EventBus.getInstance().subscribe("ReqResumeCameraEvent", this.resumeCameraSubscriber);
        this.refreshSurfaceSubscriber = new RequestRenderListener(this);
        EventBus.getInstance().subscribe("ReFreshSurfaceEvent", this.refreshSurfaceSubscriber);
        EventBus.getInstance().subscribe("ShowTipsEvent", this.showTipsListener);
    }

    @Override
    public void onDestroy() {
        if (this.fuCameraView != null) {
            CameraViewHelper.Companion.bindView(null);
        }
        if (this.listenDisposable != null) {
            this.listenDisposable.dispose();
        }
        super.onDestroy();
        EventBus.getInstance().unsubscribe("ReqResetCameraAllEvent", this.resetCameraSubscriber);
        EventBus.getInstance().unsubscribe("ReqResumeCameraEvent", this.resumeCameraSubscriber);
        EventBus.getInstance().unsubscribe("ReFreshSurfaceEvent", this.refreshSurfaceSubscriber);
        EventBus.getInstance().unsubscribe("ShowTipsEvent", this.showTipsListener);
        EventBus.getInstance().unsubscribe("CameraPreviewSizeEvent", this.previewSizeSubscriber);
        EventCenter.getInstance().unregister(this.cameraLifecycleListener);
        BeautyHelper.release();
    }

    @Override
    @CallSuper
    protected void initContent(View view, Bundle savedInstanceState) {
        ThreadHelper.postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                // The condition comes down to: the user is logged in, or the server device ID is
                // not empty. The refresh runs 1500 ms later as a network task.
                if (LoginUserUtils.INSTANCE.isLoggedIn() || !LoginUserUtils.INSTANCE.isLoggedIn() && !TextUtils.isEmpty(AppLogInfoService.getInstance().getServerDeviceId())) {
                    CompatibilityManager.getInstance().updateDeviceInfo();
                }
            }
        }, "Compatibility-tryUpdate", TaskType.NETWORK, 1500L);
        CompatibilityChecker.check();
        this.mRootView = (ViewGroup) view;
        this.openMouthText = (TextView) this.mRootView.findViewById(R.id.tv_open_mouth);
        this.openMouthText.setShadowLayer(DimenUtils.dpToPx(5.0F), 0.0F, 0.0F, ContextCompat.getColor(AppSettings.getInstance().getContext(), R.color.black_twenty_percent));
        this.openMouthImage = (ImageView) this.mRootView.findViewById(R.id.iv_open_mouth);
        this.tipsContainer = (LinearLayout) this.mRootView.findViewById(R.id.tips_container);
        this.fullScreenContainer = (AbsFullScreenLayout) this.mRootView.findViewById(R.id.rl_activity_gpuimage_container);
        this.tipsText = (TextView) this.mRootView.findViewById(R.id.tv_tips);
        this.fullScreenContainer.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
        this.faceView = (FaceView) this.mRootView.findViewById(R.id.fv_face_detect);
        this.noFaceTextView = (TextView) this.mRootView.findViewById(R.id.tv_no_face_found);
        this.gestureBgLayout = (GestureBgLayout) this.mRootView.findViewById(R.id.rl_empty_background);
        if (this.gestureBgLayout != null) {
            this.gestureBgLayout.setGestureLsn(this.gpuGestureListener);
        }
        this.touchableEffectBgLayout = (TouchableEffectBgLayout) this.mRootView.findViewById(R.id.rl_toucheffect_background);
        if (this.touchableEffectBgLayout != null) {
            this.touchableEffectBgLayout.setGestureLsn(this.touchableGestureListener);
            this.touchableEffectBgLayout.setOnMultiTouchListener(this.multiTouchListener);
        }

        ActivityLifeCycleManager.getInstance().addListener(this.stateListener);
        // Centres the no-face text above a 144 dp band. For example, a 1920 px screen at 3x
        // density gives (1920 - 432) / 2 = 744 px.
        int noFaceTextViewTopPaddingInteger = (ViewUtils.getScreenHeight() - DimenUtils.dpToPx(144.0F)) / 2;
        this.noFaceTextView.setTranslationY(noFaceTextViewTopPaddingInteger);
        // Removed again in onDestroyView, so these events are handled only while the view exists.
        EventBus.getInstance().subscribe(DetectFrameEvent.ID, this.firstFrameListener);
        EventBus.getInstance().subscribe(FirstDrawFrameEvent.ID, this.firstDrawListener);
        EventBus.getInstance().subscribe("DeviceIdChangedEvent", this.compatibilityListener);
    }

    @Override
    public void onDestroyView() {
        if (this.fuCameraView != null) {
            EffectEngineWrapper.setOnTouchCommondListener(null);
            this.fuCameraView.release();
            this.fuCameraView.onPause();
            this.fullScreenContainer.removeView((View) this.fuCameraView);
            this.fuCameraView = null;
        }

        this.effectTranslator.removeGroupStateChanged();
        this.fullScreenContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this.globalLayoutListener);
        EventBus.getInstance().unsubscribe(DetectFrameEvent.ID, this.firstFrameListener);
        EventBus.getInstance().unsubscribe(FirstDrawFrameEvent.ID, this.firstDrawListener);
        EventBus.getInstance().unsubscribe("DeviceIdChangedEvent", this.compatibilityListener);
        super.onDestroyView();
        ActivityLifeCycleManager.getInstance().removeListener(this.stateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        CameraViewHelper.Companion.pauseCamera(this.fuCameraView);
        this.stopCameraDevice();
        if (this.tipsTimer != null) {
            this.tipsTimer.cancel();
            this.tipsTimer = null;
        }

        EventBus.getInstance().unsubscribe("ShowAdjustBarEvent", this.adjustBarListener);
    }

    @Override
    public void onStop() {
        this.releaseCameraOnStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.cameraDevice != null) {
            this.cameraDevice.start();
        }
        this.showPreview();
        if (this.openMouthText != null) {
            this.openMouthText.setVisibility(View.GONE);
        }

        if (this.tipsContainer != null) {
            this.tipsContainer.setVisibility(View.GONE);
        }

        if (this.noFaceTextView != null) {
            this.noFaceTextView.setVisibility(View.GONE);
            this.noFaceTextView.clearAnimation();
        }

        EventBus.getInstance().subscribe("ShowAdjustBarEvent", this.adjustBarListener);
    }

    /**
     * Ignored when there is no view or when the requested camera is already in use. The flag is
     * flipped before opening, and a successful open overwrites it with the camera that actually
     * opened.
     */
    public void switchCamera(boolean isFrontCamera) {
        if (this.fuCameraView == null) {
            Logger2.e("CuteCameraFragment", "switch camera on mGpuImageView is null");
            return;
        }

        if (isFrontCamera == this.useFrontCamera) {
            Logger2.i("CuteCameraFragment", "is same camera, ignore it");
            return;
        }

        CameraConfig baseConfig = this.getCameraConfig();
        Point realConfig = new Point(baseConfig.getWidth(), baseConfig.getHeight());
        int frameRate = baseConfig.getFrameRate();
        // Toggles the flag; since the same-camera case returned earlier, this makes it equal
        // isFrontCamera.
        this.useFrontCamera ^= true;
        this.cameraSwitchStartTime = System.currentTimeMillis();
        CameraParams params = this.createPreviewParams(this.useFrontCamera, realConfig, frameRate);
        CameraViewHelper.Companion.openCamera(this.fuCameraView, params, new BeautifyController.OpenCallback() {
            @Override
            public void onSuccess(CameraResult cameraSize) {
                CuteCameraFragment.this.useFrontCamera = cameraSize.frontCamera;
                CuteCameraFragment.this.effectEngine.setFrontCamera(cameraSize.frontCamera);
                FpsReporter.getInstance().setFrontCamera(cameraSize.frontCamera);
                CameraViewHelper.Companion.startCamera(CuteCameraFragment.this.fuCameraView);
                // The subclass hook runs on the main thread after the new camera has started.
                CuteCameraFragment.this.mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CuteCameraFragment.this.onCameraSwitched();
                    }
                });
                CuteCameraFragment.this.cameraSwitching = false;
            }

            @Override
            public void onFailed() {
                CuteCameraFragment.this.cameraSwitching = false;
            }
        });
        this.cameraSwitching = true;
    }

    /**
     * A null effect is ignored. The renderer is updated on the caller's thread, the effect is
     * stored per type, and the level key is computed on the camera thread.
     */
    protected void applyEffect(final EffectFilter effect) {
        if (effect != null) {
            this.updateRendererEffect(effect);
            effectsByType.put(effect.getType(), effect);
            CameraViewHelper.Companion.runOnCameraThread(this.fuCameraView, new Runnable() {
                @Override
                public void run() {
                    CuteCameraFragment.this.effectTranslator.getFilterLevelKey(effect, CuteCameraFragment.filterLevelEnabled);
                }
            });
        }
    }

    public void updateEffectSubLevel(final EffectFilter effect) {
        CameraViewHelper.Companion.runOnCameraThread(this.fuCameraView, new Runnable() {
            @Override
            public void run() {
                CuteCameraFragment.this.effectTranslator.updateSubLevelKey(effect);
            }
        });
    }

    protected void updateRendererEffect(EffectFilter effectFilter) {
        // Does nothing before initContent has found the tip views. A null effect switches the
        // renderer to the picture effect at the blur-zoom directory.
        if (this.openMouthText != null && this.tipsContainer != null && this.frameRenderer != null) {
            this.frameRenderer.setPictureType(this.mPictureType);
            if (effectFilter == null) {
                this.frameRenderer.setPictureEffect(AppSettings.getInstance().getBlurZoomDir());
            } else {
                Logger2.i("CuteCameraFragment", "use effect " + effectFilter.getEffectID());
                this.frameRenderer.setEffect(effectFilter);
            }
        }
    }

    @CallSuper
    protected void detachGestureListeners() {
        // The preview gesture listener is kept when config key 20092 is 1; the touchable layout's
        // listener is always removed.
        if (this.fuCameraView != null && this.gestureBgLayout != null && KVSysConfigStorage.getInstance().getInt(20092, 0) != 1) {
            this.gestureBgLayout.setGestureLsn(null);
        }

        if (this.touchableEffectBgLayout != null) {
            this.touchableEffectBgLayout.setGestureLsn(null);
        }
    }

    @CallSuper
    protected void attachGestureListeners() {
        // Restores both gesture listeners; the preview one needs the camera view to exist.
        if (this.fuCameraView != null && this.gestureBgLayout != null) {
            this.gestureBgLayout.setGestureLsn(this.gpuGestureListener);
        }

        if (this.touchableEffectBgLayout != null) {
            this.touchableEffectBgLayout.setGestureLsn(this.touchableGestureListener);
        }
    }

    protected CameraConfig getBaseCameraConfig() {
        // Returns the HD full-screen config when the device supports HD pictures.
        return isHdDevice() ? CameraConfig.HD_FullScreen : CameraConfig.FullScreen;
    }

    protected void setCustomPreviewSize(Point size) {
        this.customPreviewSize = size;
    }

    /**
     * Marks the guide as shown, which stops later failed opens from requesting permission. It then
     * notifies the hook and opens the guide with the "show_camera_open_fail" extra.
     */
    private void showCameraOpenFailGuide() {
        this.permissionGuideShown = true;
        this.onCameraPermissionRequested();
        Intent intent = new Intent();
        intent.putExtra("show_camera_open_fail", true);
        PermissionTipsHelper.showGuide(14, this, intent);
    }

    @NonNull
    private CameraParams createPreviewParams(boolean useFrontCamera, Point realConfig, int frameRate) {
        // A FullScreen-sized request is replaced by the HD_FullScreen size; any other size passes
        // through unchanged.
        if (realConfig.x == CameraConfig.FullScreen.getWidth() && realConfig.y == CameraConfig.FullScreen.getHeight()) {
            realConfig = new Point(CameraConfig.HD_FullScreen.getWidth(), CameraConfig.HD_FullScreen.getHeight());
        }

        // Also writes the static CameraConfig2.enabled, so the camera features set on the core
        // follow the last computed HD decision.
        boolean hdPreview = CameraConfig2.enabled = shouldUseHdPreview(SvrDeviceInfo.cameraConfig.deviceLevel);
        return new FuCameraParams(useFrontCamera, realConfig.x, realConfig.y, frameRate, hdPreview);
    }

    @NonNull
    protected CameraConfig getCameraConfig() {
        CameraConfig baseConfig = this.getBaseCameraConfig();
        if (baseConfig == null) {
            if (isHdDevice()) {
                baseConfig = CameraConfig.HD_FullScreen;
            } else {
                baseConfig = CameraConfig.FullScreen;
            }
        }

        return baseConfig;
    }

    private void requestCameraPermission() {
        // Sends no request when the permission is already granted. Otherwise it clears
        // permissionRequestPending and sends the request, and the callback clears
        // cameraPermissionRequested whatever the result.
        if (PermissionChecker.hasPermission(AppSettings.getInstance().getContext(), "android.permission.CAMERA")) {
            Logger2.i("CuteCameraFragment", "requestCameraPermission: already got camera permission");
        } else {
            this.permissionRequestPending = false;
            PermissionChecker.request(PermissionRequest.ofSingle("take", "android.permission.CAMERA").withActivity(this.getActivity()).addExtraPermission("android.permission.CAMERA").setCallback(this), new PermissionCallback() {
                @Override
                public void onPermissionResult(PermissionLists result) {
                    CuteCameraFragment.this.cameraPermissionRequested = false;
                }
            });
        }
    }

    protected void setOverlayHidden(boolean overlayHidden) {
        this.overlayHidden = overlayHidden;
    }

    void releaseCameraOnStop() {
        this.closeCamera(false);
    }

    void startOrInitCamera() {
        // Starts the existing view and builds a new one only if starting fails; with no view it
        // goes straight to initCamera.
        if (this.fuCameraView != null) {
            if (!CameraViewHelper.Companion.startCamera(this.fuCameraView)) {
                Logger2.i("CuteCameraFragment", "initCamera by start failed~~");
                CameraViewHelper.Companion.bindView(null);
                this.initCamera();
            }
        } else {
            Logger2.i("CuteCameraFragment", "initCamera by no fucamera view~~");
            this.initCamera();
        }
    }

    /**
     * Both paths stop the direction detector and set the CaptureSettings flag once the camera
     * reports a state change. With releaseEffect the status list is saved, the view is removed and
     * nulled, and the next init builds a new view; without it the view stays for reuse.
     */
    protected void closeCamera(boolean releaseEffect) {
        this.onBeforeCameraClose();
        this.stopCameraDevice();
        if (releaseEffect) {
            if (this.effectStatusList != null) {
                this.savedEffectStatusList = new ArrayList<>(this.effectStatusList);
            }

            EffectEngineWrapper.setOnTouchCommondListener(null);
            CameraViewHelper.Companion.closeCamera(this.fuCameraView, false, new CameraBase.StateListener() {
                @Override
                public void onStateChanged(CameraApi state) {
                    CaptureSettings.setFlagN(true);
                    // The state listener removes itself so it fires once per close.
                    state.setStateListener((CameraBase.StateListener) null);
                }
            });
            this.fullScreenContainer.removeView((View) this.fuCameraView);
            this.fuCameraView = null;
        } else {
            CameraViewHelper.Companion.closeCamera(this.fuCameraView, true, new CameraBase.StateListener() {
                @Override
                public void onStateChanged(CameraApi state) {
                    state.setStateListener((CameraBase.StateListener) null);
                    CaptureSettings.setFlagN(true);
                }
            });
        }

        // Clearing the flag means isFirstFrameReceived reports false until the next first-frame or
        // first-draw event.
        this.resetFirstFrameFlag();
    }

    private void stopCameraDevice() {
        if (this.cameraDevice != null) {
            this.cameraDevice.stop();
        }
    }

    protected void pauseCamera() {
        // Stops the controller as well as pausing it. cameraPaused changes only when the helper
        // returns a controller.
        BeautifyController cameraController = CameraViewHelper.Companion.getBeautifyController(this.fuCameraView);
        if (cameraController != null) {
            cameraController.pause();
            cameraController.stop();
            this.cameraPaused = true;
        }
    }

    protected void resumeCamera() {
        // Only resumes the controller. cameraPaused is cleared only when a controller exists.
        BeautifyController cameraController = CameraViewHelper.Companion.getBeautifyController(this.fuCameraView);
        if (cameraController != null) {
            cameraController.resume();
            this.cameraPaused = false;
        }
    }

    @CallSuper
    protected void resetFirstFrameFlag() {
        this.mIsFirstFrameReceived = false;
    }

    @Override
    public void onSectionChanged(final int section, final String command, final int type, final int duration, String detectFlags, FaceModelFilter filter) {
        if (this.fuCameraView != null && this.fuCameraView.getFuCameraCore() != null) {
            this.mDetectFlags = detectFlags;
            this.fuCameraView.getFuCameraCore().setDetectFlags(detectFlags);
        }

        this.mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                CuteCameraFragment.this.mTipsContent = command;
                CuteCameraFragment.this.mTipsType = type;
                CuteCameraFragment.this.tipsDismissed = false;
                CuteCameraFragment.this.showTips(duration * 1000);
            }
        });
    }

    protected void showTips(int showTime) {
        // Must run on the main thread after initContent, since it changes the tip views directly.
        // Every call first clears the text tip, cancels any pending timer and hides the icon text.
        this.openMouthText.setText("");
        this.openMouthText.setVisibility(View.INVISIBLE);
        if (this.tipsTimer != null) {
            this.tipsTimer.cancel();
        }

        this.openMouthText.clearAnimation();
        this.tipsText.setVisibility(View.GONE);
        // A tip is shown only when there is text, tips are allowed and the fragment has not
        // blocked them; otherwise both tip views become invisible.
        if (!TextUtils.isEmpty(this.mTipsContent) && this.tipsAllowed && !this.tipsBlocked) {
            if (this.noFaceTextView != null) {
                this.noFaceTextView.setVisibility(View.GONE);
                this.noFaceTextView.clearAnimation();
            }

            this.tipsContainer.setVisibility(View.VISIBLE);
            // Known types show an icon with the text inside tipsContainer. For example, type 18
            // shows ic_cat, while type 5 falls through to the plain text view.
            if (this.mTipsType == 10) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_openhand);
            } else if (this.mTipsType == 13) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_pickup);
            } else if (this.mTipsType == 15) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_finger_heart);
            } else if (this.mTipsType == 11) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_thumb);
            } else if (this.mTipsType == 18) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_cat);
            } else if (this.mTipsType == 21) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_cup);
            } else if (this.mTipsType == 19) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_sky);
            } else if (this.mTipsType == 20) {
                this.showTipsIcon(this.mTipsContent, R.drawable.ic_click);
            } else {
                // Plain text uses openMouthText, and the icon container is made invisible.
                this.openMouthText.setText(this.mTipsContent);
                this.openMouthText.setVisibility(View.VISIBLE);
                this.tipsContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            this.openMouthText.setText("");
            this.openMouthText.setVisibility(View.INVISIBLE);
            this.tipsContainer.setVisibility(View.INVISIBLE);
        }

        // A time of 0 or less starts no timer, so the tip stays until the next showTips or
        // hideTipsAnimated. A time of 1500 fades it out after 1.5 s.
        if (showTime > 0) {
            if (this.tipsTimer == null) {
                this.tipsTimer = new TimerHandler(Looper.getMainLooper(), this.tipsTimerListener);
            }

            this.tipsTimer.schedule(showTime);
        }
    }

    /**
     * The icon and the text are both made visible in tipsContainer, which showTips has already
     * made visible.
     */
    private void showTipsIcon(String mTipsContent, int tipsImageResource) {
        this.openMouthImage.setVisibility(View.VISIBLE);
        this.tipsText.setText(mTipsContent);
        this.tipsText.setVisibility(View.VISIBLE);
        this.openMouthImage.setImageResource(tipsImageResource);
    }

    /**
     * Stamps the trigger time used by the open-time report, then runs the init synchronously. The
     * foreground subscription is created only if none is active.
     */
    public void initCamera() {
        if (this.fuCameraView != null) {
            ((View) this.fuCameraView).setVisibility(View.VISIBLE);
        }
        LaunchTimeMonitor.cameraTriggerBegin = System.currentTimeMillis();
        this.initCameraRunnable.run();
        if (this.listenDisposable == null || this.listenDisposable.isDisposed()) {
            this.listenDisposable = AppLifecycle.instance.getForegroundSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean isFrontRunning) throws Exception {
                    Logger2.d("CuteCameraFragment", "Listen isFrontRunning: " + isFrontRunning);
                    // Going to the background closes the camera but keeps the view.
                    if (!isFrontRunning) {
                        CuteCameraFragment.this.closeCamera(false);
                    }
                }
            });
        }
        Logger2.i("CuteCameraFragment", "initCamera leave");
    }

    public void setExposure(float percent) {
        CameraViewHelper.Companion.setExposure(this.fuCameraView, percent);
    }

    public void handleTouchFocus(MotionEvent event) {
        // Passes the tap's raw screen pixels together with the container size, and reports the
        // focus tap. Nothing happens when touch focus is disabled.
        if (this.isTouchFocusEnabled()) {
            Point normalizedTapPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            CameraViewHelper.Companion.autoFocus(this.fuCameraView, normalizedTapPoint, this.fullScreenContainer.getWidth(), this.fullScreenContainer.getHeight());
            ReportManager.getInstance().reportEvent("touch_auto_focus");
        }
    }

    public void setFlashEnabled(boolean isSwitchOn) {
        CameraViewHelper.Companion.setFlash(this.fuCameraView, isSwitchOn);
    }

    public void setCameraOption(boolean isFocus) {
        CameraViewHelper.Companion.setOption(this.fuCameraView, isFocus);
    }

    public void setWhiteBalance(boolean isAutoFocus, String focusStatus) {
        // Ignored when the lock config is 1.
        if (KVSysConfigStorage.getInstance().getInt("sys_lock_auto_white_balance", 0) != 1) {
            CameraViewHelper.Companion.setWhiteBalance(this.fuCameraView, isAutoFocus, focusStatus);
        }
    }

    public void setFaceDetectDisabled(boolean disable) {
        // Disabling detection hides the no-face text; enabling it leaves the text as it is.
        this.faceDetectDisabled = disable;
        if (disable && this.noFaceTextView != null) {
            this.noFaceTextView.setVisibility(View.GONE);
            this.noFaceTextView.clearAnimation();
        }
    }

    public void setTipsBlocked(boolean tipsBlocked) {
        this.tipsBlocked = tipsBlocked;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        this.effectEngine.resume();
        if (!this.audioSuspended) {
            this.effectEngine.setClientState("preview");
            this.effectEngine.setAudioEnabled(true);
        }

        // Remembers whether audio was suspended before clearing the flag. If it was, neither the
        // immediate enable above nor the pending task turns audio on for this showing.
        final boolean audioResumed = this.audioSuspended;
        if (audioResumed) {
            this.audioSuspended = false;
        }

        // The task runs later through cameraEventListener and re-enables audio only if the
        // fragment is still visible.
        this.cameraEventListener.setPendingTask(new Runnable() {
            @Override
            public void run() {
                if (CuteCameraFragment.this.isVisibleState() && !audioResumed) {
                    CuteCameraFragment.this.effectEngine.setAudioEnabled(true);
                }
            }
        });
        this.setFaceDetectDisabled(false);
        this.setTipsBlocked(false);
        EffectEngineWrapper.setOnShowTipsListener(this);
        EffectEngineWrapper.setOnFixWhiteBalanceListener(this);
        if (!AppSettings.getInstance().isRenderReady()) {
            return;
        }
        // This config is read on every showing, so a changed value takes effect the next time the
        // fragment becomes visible.
        AppContextProvider.getInstance().newPreviewSizeCalcEnabled = KVSysConfigStorage.getInstance().getInt("sys_enable_new_preview_size_calc", 0) == 1;
        this.log("mFuCameraView: " + this.fuCameraView);
        if (this.fuCameraView != null) {
            if (!CameraViewHelper.Companion.startCamera(this.fuCameraView)) {
                Logger2.i("CuteCameraFragment", "initCamera by start failed~~");
                CameraViewHelper.Companion.bindView(null);
                this.initCamera();
            }
        } else {
            Logger2.i("CuteCameraFragment", "initCamera by no fucamera view~~");
            this.initCamera();
        }
    }

    @Override
    protected String getName() {
        return "CuteCameraFragment";
    }

    protected void log(String msg) {
        Logger2.e("camera_dev", msg);
    }

    @Override
    protected void onFragmentInvisible(FuFragment fuFragment, boolean src) {
        super.onFragmentInvisible(fuFragment, src);
        this.effectEngine.setAudioEnabled(false);
        this.effectEngine.pause();
        this.setFaceDetectDisabled(true);
        this.setTipsBlocked(true);
        PerformanceMonitor.startMonitor("launch_app_time");
        EffectEngineWrapper.setOnFixWhiteBalanceListener(null);
    }

    protected boolean isUseFrontCamera() {
        return this.useFrontCamera;
    }

    /**
     * Empty hook, called after a view is created, on every init and whenever the container size
     * changes.
     */
    protected void updateCameraSize() {
    }

    protected void hideTipsAnimated() {
        // Only visible tip views fade out. Without an activity nothing happens, because the
        // animation needs a context.
        if (this.getActivity() == null) {
            return;
        }
        if (this.openMouthText != null && this.openMouthText.getVisibility() == View.VISIBLE) {
            this.openMouthText.setText("");
            this.openMouthText.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fadeout));
            this.openMouthText.setVisibility(View.GONE);
        }

        if (this.tipsContainer != null && this.tipsContainer.getVisibility() == View.VISIBLE) {
            this.tipsContainer.setAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.fadeout));
            this.tipsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when a view already exists. The container is emptied before the new view is
     * added at index 0 filling it, and the view is bound to the helper right away.
     */
    protected void createFuCameraView(Point previewSize) {
        if (this.fuCameraView == null) {
            this.fuCameraView = new FuCameraView(this.getContext());
            CameraViewHelper.Companion.bindView(this.fuCameraView);
            this.fuCameraView.getFuCameraCore().setPreviewSize(previewSize.x, previewSize.y);
            this.fuCameraView.getFuCameraCore().setFeatures(new CameraConfig2());
            this.fuCameraView.getFuCameraCore().setFrameListener(this.cameraEventListener);
            this.updateCameraSize();
            this.fuCameraView.setFaceDetectListener(this.faceDetectListener);
            this.fullScreenContainer.removeAllViews();
            this.fullScreenContainer.addView((View) this.fuCameraView, 0, new RelativeLayout.LayoutParams(-1, -1));
        }
    }

    protected boolean isTouchFocusEnabled() {
        return this.touchFocusEnabled;
    }

    protected void onEffectStatusProcessed() {
    }

    /**
     * The value is a percentage; for example, 50 is sent as 0.5.
     */
    public void setEffectPercentage(String path, int value) {
        this.effectEngine.setPercentage(path, value / 100.0F);
    }

    /**
     * Reports "launch_camera" with the status string to the single stats platform named in the
     * call.
     */
    private void reportCameraLaunch(String status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        ReportManager.getInstance().reportEvent("launch_camera", (Map) params, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    /**
     * Returns true whenever the camera failed to become ready, whether or not a request was
     * actually sent; returns false while the camera is ready.
     */
    protected boolean ensureCameraPermission() {
        if (!this.cameraReady) {
            if (!this.permissionBlocked && !this.permissionRequestBlocked) {
                this.requestCameraPermission();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Re-allows the permission request after a failure; the coverage upload runs on every call.
     */
    protected void allowCameraRetry() {
        if (!this.cameraReady) {
            this.cameraRetryAllowed = true;
        }

        CodeCoverageUploader.uploadCoverage(this.getContext());
    }

    public static boolean isHdDevice() {
        return SvrDeviceInfo.cameraConfig.supportHdPicture;
    }

    /**
     * Without HQ capture support the answer is false. When config key 20171 is unset and the
     * device level is below 1, it is also false. Otherwise only a stored value of 1 gives true;
     * for example, a stored 1 on a level-0 device returns true.
     */
    public static boolean shouldUseHdPreview(int deviceLevel) {
        if (!isHqCaptureSupported()) {
            return false;
        } else if (KVSysConfigStorage.getInstance().getInt(20171, Integer.MAX_VALUE) == Integer.MAX_VALUE && deviceLevel < 1) {
            return false;
        } else {
            return KVSysConfigStorage.getInstance().getInt(20171, 0) == 1;
        }
    }

    /**
     * A null layout is ignored; hidden layouts use GONE, so they take no space.
     */
    public void setTouchableLayoutVisible(TouchableEffectBgLayout layout, boolean isVisible) {
        if (layout != null) {
            if (isVisible) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null touchable layout is ignored.
     */
    public void setTouchableEffectSize(int widthOffset, int heightOffset) {
        if (this.touchableEffectBgLayout != null) {
            this.touchableEffectBgLayout.setViewHeights(widthOffset, heightOffset);
        }
    }

    protected boolean isFirstFrameReceived() {
        return this.mIsFirstFrameReceived;
    }

    private static boolean isHqCaptureSupported() {
        return HqTakePictureHelper.isHqCaptureConfigEnabled();
    }

    @Override
    public void onPermissionGuide(ArrayList<String> strings, PermissionRequest request) {
        if (this.getActivity() != null) {
            Intent intent = new Intent(this.getActivity(), PermissionGuideActivity.class);
            intent.putStringArrayListExtra("permission_guide_permissions", strings);
            intent.putExtra("permission_enter_from", request.getScene());
            intent.addFlags(8388608);
            this.getActivity().startActivityForResult(intent, 14);
            this.onCameraPermissionRequested();
            if (strings != null && !strings.isEmpty()) {
                if (strings.contains("android.permission.CAMERA")) {
                    this.cameraPermissionRequested = true;
                }

                if (strings.contains("android.permission.RECORD_AUDIO")) {
                    this.recordAudioGranted = true;
                }
            }
        }
    }

    protected void onCameraPermissionRequested() {
    }

    protected void onBeforeCameraClose() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("KEY_PERMISSION_GUID_SHOWED", this.permissionGuideShown);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored after the view state, keeping the current value when the key is missing.
        if (savedInstanceState != null) {
            this.permissionGuideShown = savedInstanceState.getBoolean("KEY_PERMISSION_GUID_SHOWED", this.permissionGuideShown);
        }
    }

    /**
     * Hook called for each enabled status with a nonzero effect ID, on the thread that delivers
     * the status list and before its UI work is posted.
     */
    protected void applyEffectStatus(EffectStatus effectStatus) {
    }

    public void showPreview() {
        // Does nothing when there is no camera view.
        if (this.fuCameraView != null) {
            ((View) this.fuCameraView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the app returns to the foreground.
     */
    protected void onDeviceReady() {
    }

    /**
     * Called on the main thread once per successful open, when the first preview frame arrives.
     */
    @CallSuper
    protected void onCameraPreviewStarted() {
    }

    /**
     * Called from initCameraRunnable before the direction detector starts, and only when the view
     * is not already opened.
     */
    @CallSuper
    protected void beforeCameraInit() {
    }

    /**
     * Posted to the main thread after a successful open, immediately before onPrepareCamera.
     */
    @CallSuper
    protected void onCameraOpened() {
    }

    /**
     * Called on the main thread after every failed open, following the permission and guide
     * handling.
     */
    protected void onCameraInitFailed() {
    }

    /**
     * Reached from the preview layout's show-press gesture.
     */
    protected void onGestureDown() {
    }

    /**
     * Reached from the preview layout's long press.
     */
    protected void onDoubleTapStart() {
    }

    /**
     * Reached when the long press on the preview layout ends.
     */
    protected void onGestureScrollStart() {
    }

    /**
     * Called on the main thread once the first detect frame event arrives.
     */
    protected void onFirstFrameReceived() {
    }

    @MainThread
    protected void onEffectsApplied() {
    }

    /**
     * Posted to the main thread after a successful camera switch.
     */
    protected void onCameraSwitched() {
    }

    /**
     * Reached from a left swipe on the preview layout.
     */
    protected void onGestureZoomStart() {
    }

    /**
     * Reached from a right swipe on the preview layout.
     */
    protected void onGestureZoomEnd() {
    }

    /**
     * Called from the front of the main queue on the first draw frame event.
     */
    protected void onFirstDrawFrame() {
    }

    /**
     * Called on the main thread with each new status list, before the mutex state is updated.
     */
    protected void onEffectStatusListChanged(List<EffectStatus> statusList) {
    }

    /**
     * Receives the scale factor reported by the preview layout.
     */
    protected void onGestureScale(float scale) {
    }

    protected void onStateToggled(boolean enabled) {
    }

    protected void onTipsDurationChanged(int duration) {
    }

    @CallSuper
    protected boolean onEffectSingleTap(MotionEvent event) {
        return false;
    }

    @CallSuper
    protected boolean onEffectTouchDown(MotionEvent event) {
        return false;
    }

    /**
     * Reached from a double tap on the preview layout.
     */
    protected void onEffectTouchUp(MotionEvent event) {
    }

    // Members the pure camera screen (core/camera/PureCameraFragment) calls.
    protected boolean cameraEnabled = true;

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /**
     * Reports the same state as isVisibleState.
     */
    protected boolean isFragmentActive() {
        return isVisibleState();
    }

    /** Runs on the UI thread after each opening of the camera, once onCameraOpened has run. */
    protected void onPrepareCamera() {
    }
}
