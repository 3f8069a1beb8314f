/*
 * Runs the filter, effect and sticker layer of the camera screen on top of the camera fragment. It
 * finds the preview, background and button views, wires the beauty, filter, sub-filter and effect
 * panels, and subscribes to event-bus events that switch effects, filters and panels. Building the
 * panels needs two signals: the root view's first draw and beforeCameraInit. Whichever arrives
 * second triggers it, and a 2-second timer is the fallback. Ratio changes go through
 * updateCameraRatio, which picks an animated square/wide transition or a camera restart, then lays
 * out the preview, buttons and sticker rect again. Effect changes arrive as EffectChangeEvent and
 * are handled on the UI handler; they update mEffectId and pass through setCurrentEffect to the
 * renderer, the camera facing check and the touchable layout.
 */
package com.lemon.faceu.core.camera;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lemon.faceu.business.web.data.H5DataManager;
import com.lemon.faceu.business.web.data.H5Entrance;
import com.lemon.faceu.business.web.webjs.bridge.BridgeBizHelper;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.BodyChangeEvent;
import com.lemon.faceu.common.events.EffectAppliedEvent;
import com.lemon.faceu.common.events.EffectChangeEvent;
import com.lemon.faceu.common.events.EffectResetEvent;
import com.lemon.faceu.common.events.HandleIntentEvent;
import com.lemon.faceu.common.events.SubFilterChangeEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.core.camera.view.CameraBgView;
import com.lemon.faceu.core.camera.view.CameraFocusView;
import com.lemon.faceu.core.camera.view.GalleryBtnView;
import com.lemon.faceu.core.deeplink.DeeplinkHelper;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.core.deeplink.LocationStickerHelper;
import com.lemon.faceu.core.report.StatsReporter;
import com.lemon.faceu.decorate.SoundControlLayout;
import com.lemon.faceu.decorate.report.PictureReport;
import com.lemon.faceu.decorate.report.VideoReport;
import com.lemon.faceu.effect.EffectBtnView;
import com.lemon.faceu.effect.EffectStateListener;
import com.lemon.faceu.effect.EffectManagerWrapper;
import com.lemon.faceu.effect.FaceModelPanel;
import com.lemon.faceu.effect.PlayGuideHelper;
import com.lemon.faceu.effect.decoratebar.DecorateBarAnimator;
import com.lemon.faceu.effect.decoratebar.DecorateBarController;
import com.lemon.faceu.effect.decoratebar.StickerTextEditor;
import com.lemon.faceu.effect.gameeffect.base.CurrentEffect;
import com.lemon.faceu.effect.gameeffect.base.EffectContainer;
import com.lemon.faceu.effect.gameeffect.engine.BackgroundEffectEngine;
import com.lemon.faceu.effect.music.MusicEffectPresenter;
import com.lemon.faceu.effect.panel.data.EffectStorageWriter;
import com.lemon.faceu.effect.panel.recommend.EffectsLayout;
import com.lemon.faceu.effect.panel.ui.PanelConstants;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.filter.BeautifyController;
import com.lemon.faceu.filter.FilterCollectionGuideHelper;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.FilterPanelPresenter;
import com.lemon.faceu.filter.body.BodyEffectConfig;
import com.lemon.faceu.filter.data.FilterStruct;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.event.FilterChangeEvent;
import com.lemon.faceu.filter.event.FilterSwitchEvent;
import com.lemon.faceu.filter.event.SubPanelStatusEvent;
import com.lemon.faceu.filter.facedecorate.DecorateHelper;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.facedecorate.FaceDecorateStorage;
import com.lemon.faceu.filter.view.BeautyBtnView;
import com.lemon.faceu.filter.view.FilterBtnView;
import com.lemon.faceu.filter.view.FilterTextView;
import com.lemon.faceu.openglfilter.gpuimage.face.EffectTypeParser;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.openglfilter.movie.AudioDataListener;
import com.lemon.faceu.openglfilter.movie.AudioDispatcher;
import com.lemon.faceu.openglfilter.movie.AudioManager2;
import com.lemon.faceu.openglfilter.movie.VoiceChanger;
import com.lemon.faceu.plugin.camera.basic.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.fps.FrameRateReporter;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.middleware.MutexStatusManager;
import com.lemon.faceu.plugin.camera.misc.CameraConfig;
import com.lemon.faceu.plugin.camera.helper.CameraViewHelper;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.EffectBtnMargins;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.AudioUtils;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DeviceUtils;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.RateLimiter;
import com.lm.fucamera.transition.RatioTransition;
import com.lm.fucamera.transition.TransitionListener;
import com.lm.fucv.FuCvDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public abstract class CameraFilterBase extends CuteCameraFragment {

    /**
     * Toolbar height comes from a dimension resource through the application context when the
     * class loads. On notch screens it is added to statusBarHeight to give the top margin of the
     * 4:3 preview.
     */
    public static final int topToolBarHeight = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.multi_camera_frag_top_tool_bar_height);
    /**
     * The sizes below are converted from dp to pixels once, when the class loads, so they do not
     * follow later density changes.
     */
    public static final int bottomPanelHeight = DimenUtils.dp2px(143.0F);
    public static final int sideMargin = ViewUtils.dpToPx(70.0F);
    public static final int bottomMarginNormal = DimenUtils.dp2px(66.0F);
    public static final int bottomMarginShort = DimenUtils.dp2px(40.0F);
    /**
     * Inset on every side of the cropped square, used both by switchWideToSquare and by the touch
     * check in isTouchInRestrictedArea; the two must agree or taps near the square's edge would
     * focus outside the visible area.
     */
    public static final int squareInset = DimenUtils.dp2px(55.0F);

    /**
     * Besides handling clicks, this button is the target of the tap scale animation, and that
     * animation's end switches the camera.
     */
    public EffectsButton switchCameraButton;
    protected CameraFocusView focusView;

    /**
     * Text editor for text stickers; effectAppliedListener pushes a sticker's default text into
     * it, and its callbacks send edited text to the effect engine.
     */
    protected StickerTextEditor decorateBarController;

    @Override
    protected String getName() {
        return "CameraFilterBase";
    }

    /**
     * Background view that draws the bars around the preview for each ratio; its animation end and
     * bottom-height callbacks drive the second half of a ratio change.
     */
    CameraBgView cameraBgView;
    /**
     * Holds the filter handed over by onSectionChanged, defaultFaceModelFilter, or null;
     * effectPanelListener only sets its level when it is non-null and enabled.
     */
    protected FaceModelFilter faceModelFilter;
    /**
     * Notch height read in initContent; added to topToolBarHeight for top margins and for the
     * viewTop passed to ViewUtils.setScreenStatus.
     */
    private int statusBarHeight;
    /**
     * When set, ratio 2 uses the inset square, and isTouchInRestrictedArea rejects touches outside
     * that square.
     */
    protected boolean isSquareCropped;
    protected boolean needsSquareCrop;
    protected EffectsLayout h5EntranceLayout;
    protected FuImageView h5EntranceIcon;

    /**
     * Created in initContent; reportDeepLink starts a location request through it after each
     * visible effect change.
     */
    private LocationStickerHelper deeplinkHandler;

    /**
     * Created lazily on the first play guide and kept for the fragment's life.
     */
    private PlayGuideHelper effectHelper;
    private SoundControlLayout soundControlLayout;

    protected EffectBtnView effectButton;
    protected BeautyBtnView beautyButton;
    protected FilterBtnView filterButton;
    protected GalleryBtnView galleryButton;

    protected BeautifyController filterPanel;
    protected FilterPanelPresenter subFilterPanel;
    protected EffectManagerWrapper effectPanel;
    protected MusicEffectPresenter musicPresenter;
    /**
     * Current registration with AudioDispatcher, or null when none; registerAudioListener and
     * unregisterAudioListener keep at most one in place.
     */
    private AudioDataListener audioDataCallback;

    protected boolean isNotchScreen;

    protected View rootView;
    /**
     * These five values are copied from the last EffectChangeEvent handled while visible: path,
     * resource url, trigger type, operation and effect name. A null path is stored as "".
     */
    protected String effectExtra = "";
    protected String effectExtraString = "";
    protected int effectArgA = 0;
    protected int effectArgB = 0;
    protected String effectArgC = "";

    protected DecorateBarController stickerDecorateBar;
    protected FragmentManager mFragmentManager;

    /**
     * Frame count of the camera core when the preview last started; set in onPreviewReady.
     */
    protected int cachedFrameCount = 0;

    /**
     * Camera ratio: 0 is full screen, 1 is the 4:3 frame and 2 is a square inside that frame.
     * previousCameraRatio starts equal to it, and the pair tells the transition code which way a
     * change goes.
     */
    protected int cameraRatio = 0;
    protected int previousCameraRatio = cameraRatio;

    protected boolean hasNavigationBar = false;

    /**
     * Whether the four bottom buttons currently carry the 20 dp upward shift applied by
     * cameraBgNegativeListener; a zero bottom height only shifts them back while this is set.
     */
    private boolean isTopOffsetApplied = false;

    /**
     * Set by hideControlsForPanel and cleared by restoreControls; while set, refreshH5Layout
     * neither loads the entrance icon nor shows the entrance.
     */
    private boolean isControlsHidden = false;

    /**
     * isInitReady is set on the root view's first draw, isStarting in beforeCameraInit, and
     * isEffectInited once initPanels has run, which stops a second build.
     */
    private boolean isInitReady = false;
    private boolean isStarting = false;
    private boolean isEffectInited = false;

    /**
     * Previous effect id; checkCameraFacing reads it to decide whether leaving a rear-camera
     * effect should move back to the front camera.
     */
    protected long lastEffectId = CaptureSettings.getEffectId();

    /**
     * True while a business sticker's banner is bound to the decorate bar; showH5EntranceIfNeeded
     * refuses to show the entrance then.
     */
    private boolean isBusinessStickerShown = false;

    protected int pendingCount = 0;

    /**
     * Starts true and is cleared just before a location request in reportDeepLink; nothing in this
     * class sets it back.
     */
    protected boolean isDeepLinkAllowed = true;
    protected boolean isResumed = false;

    /**
     * Web url last reported as shown, so the "show_h5_option" report fires once per distinct
     * entrance url rather than on every visibility change.
     */
    private String lastH5Url = "";

    /**
     * On a type 1 applied event for a text sticker, the sticker's default text is sent to the
     * editor. The null check skips events that arrive before the editor is created at the end of
     * initContent, since the subscription is made earlier.
     */
    private EventListener effectAppliedListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            final EffectAppliedEvent e = (EffectAppliedEvent) event;
            if (e.getType() == 1 && decorateBarController != null) {
                EffectInfo oldInfo = EffectStorage.getInstance().getEffect(e.getEffectId());
                if (oldInfo != null && oldInfo.getTextSticker()) {
                    decorateBarController.notifyTextResult(e.getEffectId(), oldInfo.getDefaultText());
                }
            }
        }
    };

    /**
     * Forwards the body resource id to effectRecorder.
     */
    private EventListener bodyChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            BodyChangeEvent e = (BodyChangeEvent) event;
            effectRecorder.onBodyResourceChanged(e.resourceId);
        }
    };

    /**
     * Copies the sub panel's visibility into a static flag shared through CuteCameraFragment;
     * applyDisabledBeautyFilters reads it later on the camera thread.
     */
    private EventListener subFilterPanelListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            CuteCameraFragment.filterLevelEnabled = ((SubPanelStatusEvent) event).isShow;
        }
    };

    /**
     * Sets up the view side in order: notch and navigation data first, because the layout code
     * below and later reads them; then filter data listeners, views, event subscriptions and the
     * draw callback; finally the two decorate bar controllers.
     */
    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        super.initContent(view, savedInstanceState);
        statusBarHeight = NotchUtil.getNotchHeight(getContext());
        isNotchScreen = CameraModeUtils.isNotchScreen();
        // Set when the activity's notch height is positive, the same measure used for
        // statusBarHeight; hasBottomSpace reads it for ratio 1.
        hasNavigationBar = NotchUtil.getNotchHeight(getActivity()) > 0;
        Logger2.i("CameraFilterBase", "initView");
        FilterDataManager.getInstance().addDataListener(filterDataListener);
        FilterDataManager.getInstance().addStatusListener(resourceListener);
        setBackPressable(false);
        mFragmentManager = getChildFragmentManager();

        rootView = view;
        cameraBgView = (CameraBgView) rootView.findViewById(R.id.view_camera_bg);
        // Without the background view, no animation end or bottom-height callback arrives, so the
        // second half of a ratio change never runs.
        if (cameraBgView != null) {
            cameraBgView.setCameraBgAnimLsn(cameraBgAnimListener);
            cameraBgView.updateLayout(cameraRatio, isSquareCropped);
            cameraBgView.setOnNegativeBarListener(cameraBgNegativeListener);
        }
        switchCameraButton = (EffectsButton) rootView.findViewById(R.id.btn_switch_camera);
        AccessibilityUtil.setContentDescription(switchCameraButton, "rotate_camera");
        if (switchCameraButton != null) {
            switchCameraButton.setOnClickEffectButtonListener(clickEffectListener);
            // The selected state mirrors the current facing: selected means the front camera.
            switchCameraButton.setSelected(isUseFrontCamera());
        }
        focusView = (CameraFocusView) rootView.findViewById(R.id.iv_focus_anim_view);
        filterNameView = (FilterTextView) rootView.findViewById(R.id.tv_choose_filter_filter_name);
        soundControlLayout = (SoundControlLayout) rootView.findViewById(R.id.view_sound_controler);
        // Forced visible here; onKeyDown routes volume keys to it while the fragment is visible.
        soundControlLayout.setVisibility(View.VISIBLE);
        EventBus.getInstance().subscribe("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().subscribe("EffectChangeEvent", effectChangeListener);
        EventBus.getInstance().subscribe("RecycleEffectEvent", recycleEffectListener);
        EventBus.getInstance().subscribe("EffectResetEvent", effectResetListener);
        EventBus.getInstance().subscribe("EffectUpdateSuccessEvent", effectUpdateListener);
        EventBus.getInstance().subscribe(HandleIntentEvent.ID, intentListener);
        EventBus.getInstance().subscribe("ShowFilterBarEvent", showFilterBarListener);
        EventBus.getInstance().subscribe("EffectAppliedEvent", effectAppliedListener);
        EventBus.getInstance().subscribe("BodyChangeEvent", bodyChangeListener);
        EventBus.getInstance().subscribe("SubPanelStatusEvent", subFilterPanelListener);

        deeplinkHandler = new LocationStickerHelper(getContext(), getActivity());
        // Registers a callback for the root view's first draw, which leads to onViewReadyInternal.
        initGestureDetector(rootView);

        // Shows or hides the touchable layout 300 ms later for the current effect.
        updateTouchableDelayed();

        // The four callbacks open a scheme through DeeplinkRouter, supply the bar margin from
        // getDecorateBarMargin, decide whether the bar may show, and turn a selected message into
        // a tip.
        stickerDecorateBar = new DecorateBarController((RelativeLayout)rootView,
                                new Function1() {
                                    @Override
                                    public Object invoke(Object o) {
                                        return openDeeplink((String) (o));
                                    }

                                    public Unit openDeeplink(String scheme) {
                                        DeeplinkRouter.open(getActivity(), scheme);

                                        return null;
                                    }
                                },
                                new Function0() {
                                    @Override
                                    public Object invoke() {
                                        return getDefaultValue();
                                    }

                                    public Integer getDefaultValue() {
                                        return getDecorateBarMargin();
                                    }
                                },
                                new Function0() {
                                    @Override
                                    public Object invoke() {
                                        return checkBarVisible();
                                    }

                                    public Boolean checkBarVisible() {
                                        // With the effect panel open, the bar is allowed only in
                                        // the square ratio 2; for example ratio 1 with the panel
                                        // visible returns false, and a hidden or missing panel
                                        // returns true.
                                        if (effectPanel == null || !effectPanel.isPanelVisible())
                                            return true;
                                        if (cameraRatio != 2)
                                            return false;
                                        return true;
                                    }
                                },
                                new Function1() {
                                    @Override
                                    public Object invoke(Object o) {
                                        return onDecorateSelected((Integer)(o));
                                    }

                                    public Unit onDecorateSelected(Integer deocrateType){
                                        // The string resource passed by the bar is shown as a tip
                                        // in this fixed colour through handleDecorateAction.
                                        handleDecorateAction(deocrateType,-34182);
                                        return null;
                                    }
                                });

        // The editor's callbacks report toggles to the onEditorToggle hook, send edited text to
        // the effect engine, and ask hasBottomSpace whether there is room below the preview.
        decorateBarController = new StickerTextEditor((ViewGroup) rootView,
                new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        return onToggle((Boolean)(o));
                    }

                    public Unit onToggle(Boolean state) {
                        onEditorToggle(state);
                        return null;
                    }
                }, new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        return setEditorContent((String)(o));
                    }

                    public Unit setEditorContent(String text) {
                        effectEngine.setTextEditorContent(text);
                        return null;
                    }
                }, new Function0() {
                    @Override
                    public Object invoke() {
                        return isWideRatio();
                    }

                    public Boolean isWideRatio() {
                        return hasBottomSpace();
                    }
                });
    }

    /**
     * For ratios 1 and 2 the preview is screen-width wide and 4/3 as tall, for example 1080 by
     * 1440. The top margin is set only on notch screens; ratio 0 keeps what super set.
     */
    @Override
    protected void updateCameraSize() {
        super.updateCameraSize();
        RelativeLayout.LayoutParams previewLayoutParams = (RelativeLayout.LayoutParams) fullScreenContainer.getLayoutParams();
        switch (cameraRatio) {
            case 1:
            case 2:
                if (isNotchScreen) {
                    previewLayoutParams.topMargin = topToolBarHeight + statusBarHeight;
                }
                previewLayoutParams.width = ViewUtils.getScreenWidth();
                // The float product is truncated by the int cast; a width of 1080 gives exactly
                // 1440.
                previewLayoutParams.height = (int) (previewLayoutParams.width * (4.0f / 3));
                break;
            default:
                break;
        }
        fullScreenContainer.setLayoutParams(previewLayoutParams);
    }

    /**
     * Builds a ratio transition from the full 4:3 rect to a square one screen-width wide, pushed
     * down by topOffset. Cropping shrinks the square by squareInset on every side. Example with
     * width 1080, no notch and toolbar height T: source 0,0,1080,1440; uncropped target
     * 0,T,1080,1080+T; cropped with inset 165, target 165,165+T,915,915+T.
     */
    protected void switchWideToSquare(boolean crop) {
        if (fuCameraView == null) {
            Logger2.w("CameraFilterBase", "switchWideRatioToSquareWithNoInitCamera: mFuCameraView == null, return");
            return;
        }

        int screenHeight = (int) (ViewUtils.getScreenWidth() * (4.0 / 3));
        // the 4-3 ratio is displayed in the center of the whole rect,
        // so we need to add the top bar height
        float topOffset = topToolBarHeight;
        if (isNotchScreen) {
            // On notch screens the square is centred in the 4:3 frame; the subtraction is done in
            // int before the result is stored as float, for example (1440 - 1080) / 2 = 180.
            topOffset = (screenHeight - ViewUtils.getScreenWidth()) / 2;
        }

        RectF srcRatio = new RectF(0, 0, ViewUtils.getScreenWidth(), screenHeight);
        RectF destRatio = new RectF();
        if (crop) {
            destRatio.set(squareInset, squareInset + topOffset,
                    ViewUtils.getScreenWidth() - squareInset,  topOffset + ViewUtils.getScreenWidth() - squareInset);
        } else {
            destRatio.set(0, topOffset, ViewUtils.getScreenWidth(), ViewUtils.getScreenWidth() + topOffset);
        }

        RatioTransition transition = new RatioTransition.Builder()
            .setBackgroundColor(1, 1, 1, 0)
            .setRect(srcRatio, destRatio)
            .setCropSquare(crop)
            .setListener(fuCameraListener)
            .build();
        // The hook runs before the engine starts the transition, and fuCameraListener reports its
        // end through onTransitionFinished.
        onTransitionStart();
        fuCameraView.getFuCameraCore().startRatioTransition(transition);
    }

    /**
     * Unlike switchWideToSquare, source and target are both the full 4:3 rect and no crop flag is
     * set. This is the path taken when ratio 2 changes to 1.
     */
    private void switchSquareToWide() {
        if (fuCameraView == null) {
            Logger2.w("CameraFilterBase", "switchSquareRatioToWideWithNoInitCamera: mFuCameraView == null, return");
            return;
        }

        int screenHeight = (int) (ViewUtils.getScreenWidth() * (4.0 / 3));
        RectF srcRatio = new RectF(0, 0, ViewUtils.getScreenWidth(), screenHeight);
        RectF destRatio = new RectF(srcRatio);

        RatioTransition transition = new RatioTransition.Builder()
                .setBackgroundColor(1, 1, 1, 0)
                .setRect(srcRatio, destRatio)
                .setListener(fuCameraListener)
                .build();
        onTransitionStart();
        fuCameraView.getFuCameraCore().startRatioTransition(transition);
    }

    /**
     * Hides the four bottom buttons and the web entrance. The decorate bar keeps its layout only
     * when the effect panel is visible and the bar is not hidden; otherwise it fades out.
     */
    public void hideControls() {
        effectButton.hide();
        beautyButton.hide();
        filterButton.hide();
        galleryButton.hide();
        if (h5EntranceLayout != null) {
            h5EntranceLayout.clearAnimation();
            h5EntranceLayout.setVisibility(View.GONE);
        }

        // clearAnimation runs before GONE so a running entrance animation cannot leave the view
        // showing.
        if (effectPanel != null && effectPanel.isPanelVisible() && !isDecorateBarHidden()) {
            stickerDecorateBar.resetLayout();
        } else {
            stickerDecorateBar.fadeOut();
        }
    }

    /**
     * The web entrance returns only if every condition in showH5EntranceIfNeeded holds; the bar is
     * reset or faded by the same isDecorateBarHidden rule as in hideControls.
     */
    public void showControls() {
        effectButton.show();
        beautyButton.show();
        filterButton.show();
        galleryButton.show();
        showH5EntranceIfNeeded();

        if (!isDecorateBarHidden())
            stickerDecorateBar.resetLayout();
        else
            stickerDecorateBar.fadeOut();
    }

    /**
     * The new facing is stored before switching: the key 20001 gets 1 for front and 0 for rear,
     * the same encoding checkCameraFacing writes.
     */
    protected void toggleCameraFacing() {
        boolean front = !isUseFrontCamera();
        KVSysConfigStorage.getInstance().setInt(20001, (!front ? 0 : 1));
        switchCamera(front);
    }

    /**
     * The pipeline and filter-set flags are set before super.onStart, so the start path reads them
     * already updated. The web entrance is refreshed only when no panel covers it, and a filter
     * panel in restore mode asks for stale filter data to be reloaded.
     */
    @Override
    public void onStart() {
        CaptureSettings.setUseNewPipeline(true);
        FilterDataManager.getInstance().setFilterSetPrimary(true);
        if (!isPanelOpen())
            refreshH5Layout();
        if (filterPanel != null && filterPanel.isRestoreMode()) {
            FilterDataManager.getInstance().refreshFilterStructIfStale(FilterStruct.class);
        }

        super.onStart();
    }

    /**
     * A panel that has not been created yet counts as closed.
     */
    protected boolean isPanelOpen() {
        return (filterPanel != null && filterPanel.isPanelShown()) ||
                (effectPanel != null && effectPanel.isPanelVisible()) ||
                (subFilterPanel != null && subFilterPanel.isVisible());
    }

    /**
     * Used when a panel opens. The switch-camera button is hidden as well, the effect button's
     * shake stops, and isControlsHidden blocks refreshH5Layout from showing the entrance until
     * restoreControls.
     */
    protected void hideControlsForPanel() {
        isControlsHidden = true;

        beautyButton.hide();
        effectButton.hide();
        filterButton.hide();
        galleryButton.hide();
        switchCameraButton.setVisibility(View.GONE);

        effectButton.cancelShakeAnim();

        if (h5EntranceLayout != null) {
            h5EntranceLayout.setVisibility(View.GONE);
        }

        // hide bar
        stickerDecorateBar.fadeOut();
    }

    /**
     * The web entrance is included only when initH5Entrance has already found it.
     */
    protected void setControlsAlpha(float alpha){
        effectButton.setAlpha(alpha);
        beautyButton.setAlpha(alpha);
        filterButton.setAlpha(alpha);
        galleryButton.setAlpha(alpha);
        switchCameraButton.setAlpha(alpha);
        if (h5EntranceLayout != null){
            h5EntranceLayout.setAlpha(alpha);
        }
    }

    /**
     * The three panels are dereferenced without null checks here, so they must exist before this
     * runs. The bottom buttons come back only when all three panels are closed.
     */
    protected void restoreControls() {
        isControlsHidden = false;

        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }

        boolean filterOpen = filterPanel.isPanelShown();
        boolean effectOpen = effectPanel.isPanelVisible();
        boolean subFilterOpen = subFilterPanel.isVisible();

        showH5EntranceIfNeeded();
        if (!filterOpen && !effectOpen && !subFilterOpen) {
            effectButton.show();
            beautyButton.show();
            filterButton.show();
            galleryButton.show();
        } else {
            effectButton.hide();
            beautyButton.hide();
            filterButton.hide();
            galleryButton.hide();
        }

        // Unlike showControls, a hidden bar is not faded out here; it is simply left as it is.
        if (!isDecorateBarHidden())
            stickerDecorateBar.resetLayout();
    }

    /**
     * The entrance shows only when it is enabled (false in this base class), found, visible, not
     * covered by a panel, the bar is not hidden and no business sticker is bound. Returns whether
     * it was made visible; it never hides the entrance itself.
     */
    protected boolean showH5EntranceIfNeeded() {
        if (isH5EntranceEnabled() && h5EntranceLayout != null && isVisibleState()
                && !isPanelOpen() && !isDecorateBarHidden()
                && !isBusinessStickerShown) {

            h5EntranceLayout.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }


    /**
     * The method to update camera UI layouts and preview sizes according to the change of
     * camera ratio.
     *
     * @param ratio the new camera ratio, 0 for full screen
     * @param saveSQLite whether the new ratio is persisted
     */
    protected void updateCameraRatio(int ratio, boolean saveSQLite) {
        Logger2.i("CameraFilterBase", "update camera ratio %d", ratio);
        // Repeating the current ratio returns before anything is stored, so no transition or
        // restart happens.
        if (cameraRatio == ratio) {
            return;
        }

        previousCameraRatio = cameraRatio;
        cameraRatio = ratio;

        // CaptureSettings is updated on every change, while the key 25 is written only when
        // saveSQLite is true.
        CaptureSettings.setCameraRatio(cameraRatio);
        if (saveSQLite) {
            KVSysConfigStorage.getInstance().setInt(25, cameraRatio);
        }

        // Example cases: 2 to 1 animates back to the full frame; 1 to 2 animates only when
        // cropped, and the uncropped case starts from cameraBgAnimListener once the background
        // animation ends. Any change involving ratio 0 closes and reopens the camera.
        if (previousCameraRatio == 2 && cameraRatio == 1) {
            switchSquareToWide();
        } else if (previousCameraRatio == 1 && cameraRatio == 2) {
            if (isSquareCropped) {
                switchWideToSquare(true);
            }
        } else {
            closeCamera(true);
            initCamera();
        }

        // Starts the background's animation, whose end listener finishes the change; then layout
        // and the sticker rect follow the new ratio.
        cameraBgView.switchMode(cameraRatio, isSquareCropped, needsSquareCrop);
        updateUiByCameraRatioChange();
        updateStickerRect();
    }

    /**
     * Builds preview and gesture layout params for the current ratio and computes viewTop for
     * ViewUtils.setScreenStatus. Ratio 0 uses match_parent and viewTop 0. Otherwise the views are
     * 4:3, and viewTop counts the toolbar and status height when the ratio is 2, a status height
     * exists or the screen has a notch.
     */
    public void updateUiByCameraRatioChange() {
        RelativeLayout.LayoutParams previewLayoutParams;
        RelativeLayout.LayoutParams layoutParams;
        int viewTop = 0;

        if (cameraRatio == 0) {
            previewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fullScreenContainer.setIsFullScreenMode(true);
        } else {
            int viewWidth = ViewUtils.getScreenWidth();
            int viewHeight = (int) (viewWidth * (4.0 / 3));

            previewLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
            layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

            if (2 == cameraRatio || statusBarHeight > 0 || isNotchScreen) {
                if (isNotchScreen) {
                    previewLayoutParams.topMargin = topToolBarHeight + statusBarHeight;
                    layoutParams.topMargin = topToolBarHeight + statusBarHeight;
                }

                viewTop += topToolBarHeight + statusBarHeight;
                // On a notch screen in ratio 2, the square's offset inside the 4:3 frame is added;
                // for width 1080 that is 180, giving viewTop = toolbar + status + 180.
                if (isNotchScreen && 2 == cameraRatio) {
                    viewTop += (int) ((ViewUtils.getScreenWidth() * (4.0 / 3) - ViewUtils.getScreenWidth()) / 2.0);
                }
            }

            fullScreenContainer.setIsFullScreenMode(false);
        }
        ViewUtils.setScreenStatus(viewTop);

        // Square Wide Switcher not use default Animation
        if ((previousCameraRatio == 1 && cameraRatio == 2) ||
                (previousCameraRatio == 2 && cameraRatio == 1)) {
            Logger2.i("CameraFilterBase", "updateUiByCameraRatioChange: no need to set layout param");
        } else {
            fullScreenContainer.setLayoutParams(previewLayoutParams);
            gestureBgLayout.setLayoutParams(layoutParams);
        }

        if (!isPanelOpen()) {
            refreshH5Layout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When not visible, keys go straight to the base handling, so volume keys act normally.
        if (!isVisibleState()) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Both volume keys are consumed: up toggles mute and down changes the volume on the
            // sound layout, so the system does not handle them.
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                soundControlLayout.onMuteClicked();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                soundControlLayout.onVolumeChanged();
                return true;
            }
        }

        // Back is consumed only when handleBackPressed closed something; otherwise it falls
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisibleState() && handleBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The five buttons must exist; none are null-checked here or in enableClickables.
     */
    protected void disableClickables() {
        switchCameraButton.setClickable(false);
        beautyButton.setClickable(false);
        filterButton.setClickable(false);
        effectButton.setClickable(false);
        galleryButton.setClickable(false);
    }

    protected void enableClickables() {
        switchCameraButton.setClickable(true);
        beautyButton.setClickable(true);
        effectButton.setClickable(true);
        filterButton.setClickable(true);
        galleryButton.setClickable(true);
    }

    @Override
    protected CameraConfig getBaseCameraConfig() {
        // Any ratio other than 1 or 2 yields null; those two get the HD wide-screen config on HD
        // devices and the plain one elsewhere.
        if (1 != cameraRatio && 2 != cameraRatio) {
            return null;
        }

        if (isHdDevice()) {
            return CameraConfig.HD_WideScreen;
        }
        return CameraConfig.WideScreen;
    }

    @Override
    public void onPause() {
        Logger2.d("event", "parent onPause");
        super.onPause();
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
    }

    @Override
    protected void beforeCameraInit() {
        super.beforeCameraInit();
        // mEffectId is the effect restored for this start; it is checked against the scene before
        // anything is applied.
        EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);

        // effects that can't be used in the current scene are dropped
        boolean zeroEffectForceForShare = fromScene != 1 && ShareInfo.shouldShowShare(effectInfo);
        // The share rule does not apply to scene 1; a scene listed in the effect's forbid list
        // also drops it. Example: fromScene 3 and a forbid list holding 3 make mEffectId -413, the
        // value hasEffect treats as no effect.
        boolean zeroEffectForceForForbidScene = effectInfo != null && effectInfo.getForbidSceneList().contains(Integer.valueOf(fromScene));
        if (zeroEffectForceForShare || zeroEffectForceForForbidScene) {
            mEffectId = -413L;
        }

        // Marks the camera side as started; isFullyInitialized needs this together with the first
        // draw.
        isStarting = true;

        // A square ratio restored from settings needs its transition started before the preview,
        // with the current crop choice.
        if (cameraRatio == 2) {
            switchWideToSquare(isSquareCropped);
        }
        // Held filters are re-applied before the current effect is set, so the effect lands on top
        // of them.
        refreshEffectAppliedList();
        setCurrentEffect(mEffectId);
        applyEffect(null);

        // If the first draw has already happened, the panels are built now. Otherwise a 2-second
        // fallback is posted, which onViewReadyInternal cancels when the draw arrives first.
        if (isFullyInitialized()) {
            initPanels();
        } else {
            mUiHandler.postDelayed(delayedInitTask, 2000L);
        }
    }

    /**
     * The order matters. The entrance is found first, the effect panel is sized from cameraBgView
     * (which must not be null here), the filter panels are initialised and their listeners added,
     * and only then does filter data start loading and the layout refresh.
     */
    private void initPanels() {
        // This guard lets the delayed task, the draw callback and beforeCameraInit all call in
        // without building the panels twice.
        if (isEffectInited) {
            return;
        }

        initH5Entrance();

        isEffectInited = true;
        effectPanel.setTargetBarHeight(cameraBgView.getTargetRectBottomHeight());
        effectPanel.setCameraRatio(cameraRatio);

        // A subclass can ask for an empty footer through shouldResetEffectPanel; by default the
        // footer is disabled.
        if (shouldResetEffectPanel()) {
            effectPanel.enableEmptyFooter();
        } else {
            effectPanel.disableEmptyFooter();
        }

        filterPanel.init(VersionConfig.isNewVersion);
        subFilterPanel.show(this, VersionConfig.isNewVersion);

        filterPanel.addDataListener();
        subFilterPanel.registerListener();

        // Loading starts only after the panel listeners above are registered, so they receive its
        // results.
        FilterDataManager.getInstance().startInit();
        updateUiByCameraRatioChange();
    }

    /**
     * Despite its name, this registers a first-draw callback on the root view.
     */
    private void initGestureDetector(View root) {
        new ViewDrawCallbackManager().startListening(root, new ViewDrawCallbackManager.DrawCallback() {
            @Override
            public void onViewReady() {
                // Posting at the front of the queue runs the setup before other pending UI
                // messages, such as the delayed touchable check.
                mUiHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        onViewReadyInternal();
                    }
                });
            }
        });
    }

    protected void onEffectPanelInited() {

    }

    /**
     * Runs once. It cancels the fallback timer and builds the panels only if beforeCameraInit has
     * already run; otherwise beforeCameraInit builds them. The subclass hook runs in both cases.
     */
    private void onViewReadyInternal() {
        if (isInitReady) {
            return;
        }

        isInitReady = true;
        if (delayedInitTask != null) {
            mUiHandler.removeCallbacks(delayedInitTask);
        }

        if (isFullyInitialized()) {
            initPanels();
        }

        onViewInitFinished();
    }

    protected void onViewInitFinished() {

    }

    /**
     * What the sticker's decorate bar asks for (a message, such as no network on a tap) is shown
     * as a tip in the given colour.
     */
    protected void handleDecorateAction(int strRes, int color) {
        showTipRes(strRes, color);
    }

    @Override
    protected void onCameraPreviewStarted() {
        super.onCameraPreviewStarted();
        // Each preview start refreshes effects, the cached frame count and the engine's screen
        // size through onPreviewReady.
        onPreviewReady();
    }

    /**
     * Stores the section's face model filter and sets its level from the effect panel's saved
     * reshape percent for that model name. The effect detail and music tips for the current effect
     * are then refreshed on the UI handler.
     */
    @Override
    public void onSectionChanged(
            int groupid, String panelTips, int sectionId, int level, String raw, FaceModelFilter faceModelFilter) {
        super.onSectionChanged(groupid, panelTips, sectionId, level, raw, faceModelFilter);
        effectPanel.setSupFaceModelFilter(faceModelFilter);
        if (faceModelFilter != null) {
            faceModelFilter.setLevel(effectPanel.getReshapePercent(faceModelFilter.getModelName(),false));
        }
        this.faceModelFilter = faceModelFilter;

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                EffectInfo effectInfo =  EffectStorage.getInstance().getEffect(mEffectId);
                if (effectInfo != null) {
                    effectPanel.showEffectDetail(effectInfo);
                    // Music tips are shown only for effects whose volume-control value is 1, with
                    // the effect's own panel tips text.
                    effectPanel.showMusicTips(effectInfo.getVolumeControl() == 1, effectInfo.getPanelTips());
                }
            }
        });
    }

    /**
     * Switches between the default face model filter and none, then follows the same level and
     * detail refresh path as onSectionChanged.
     */
    public void setFaceModelFilterEnabled(boolean enabled) {
        if (enabled) {
            faceModelFilter = defaultFaceModelFilter;
        } else {
            faceModelFilter = null;
        }
        effectPanel.setSupFaceModelFilter(faceModelFilter);
        if (faceModelFilter != null) {
            faceModelFilter.setLevel(effectPanel.getReshapePercent(faceModelFilter.getModelName(),false));
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                EffectInfo effectInfo =  EffectStorage.getInstance().getEffect(mEffectId);
                if (effectInfo != null) {
                    effectPanel.showEffectDetail(effectInfo);
                    effectPanel.showMusicTips(effectInfo.getVolumeControl() == 1, effectInfo.getPanelTips());
                }
            }
        });
    }

    protected void restoreFilterLevels() {
        // Integer.MIN_VALUE from the panel means no percent was found, so the level falls back to
        // 100.
        int filterPercent = effectPanel.getFilterPercent(mEffectId, false);
        // Example: a stored 60 sets 60; Integer.MIN_VALUE sets 100. The keys must keep their exact
        // spelling, since the engine matches them as given.
        filterPercent = filterPercent == Integer.MIN_VALUE ? 100 : filterPercent;
        setEffectPercentage("Sytle_Filter", filterPercent);
        int makeupPercent = effectPanel.getMakeupPercent(mEffectId, false);
        makeupPercent = makeupPercent == Integer.MIN_VALUE ? 100 : makeupPercent;
        setEffectPercentage("Sytle_Makeup", makeupPercent);
    }

    protected void refreshFaceTip() {
        // The face tip is wanted when the key 20032 holds 1, which is also the default when it is
        // unset; the shake restarts only when no panel covers the button.
        effectButton.setNeedShowFaceTip(KVSysConfigStorage.getInstance().getInt(20032, 1) == 1);
        if (effectButton.getNeedShowFaceTip() && !isPanelOpen()) {
            effectButton.restartShakeAnim();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These two subscriptions start here rather than in initContent. onDestroyView removes them
        // with the rest, so the three lists must stay in step.
        EventBus.getInstance().subscribe("FilterChangeEvent", filterChangeListener);
        EventBus.getInstance().subscribe("SubFilterChangeEvent", subFilterChangeListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Ratio 2 always has room below; ratio 1 has it only with a navigation bar or a notch; ratio 0
     * never does. Example: ratio 1 on a screen with neither returns false.
     */
    protected boolean hasBottomSpace() {
        boolean squareRatio = cameraRatio == 2;
        boolean wideRatio = cameraRatio == 1;

        return squareRatio
                || (wideRatio && hasNavigationBar)
                || (wideRatio && isNotchScreen);
    }

    @Override
    public void onDestroyView() {
        // Every subscription made in onCreateView and initContent is removed here, before
        // super.onDestroyView.
        FilterDataManager.getInstance().removeDataListener(filterDataListener);
        FilterDataManager.getInstance().removeStatusListener(resourceListener);
        // Both panels must exist here, since their listeners are removed without null checks.
        filterPanel.removeDataListener();
        subFilterPanel.unregisterListener();

        EventBus.getInstance().unsubscribe("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().unsubscribe("EffectChangeEvent", effectChangeListener);
        EventBus.getInstance().unsubscribe("RecycleEffectEvent", recycleEffectListener);
        EventBus.getInstance().unsubscribe("EffectResetEvent", effectResetListener);
        EventBus.getInstance().unsubscribe("EffectUpdateSuccessEvent", effectUpdateListener);
        EventBus.getInstance().unsubscribe(HandleIntentEvent.ID, intentListener);
        EventBus.getInstance().unsubscribe("FilterChangeEvent", filterChangeListener);
        EventBus.getInstance().unsubscribe("ShowFilterBarEvent", showFilterBarListener);
        EventBus.getInstance().unsubscribe("EffectAppliedEvent", effectAppliedListener);
        EventBus.getInstance().unsubscribe("SubFilterChangeEvent", subFilterChangeListener);
        EventBus.getInstance().unsubscribe("BodyChangeEvent", bodyChangeListener);
        EventBus.getInstance().unsubscribe("SubPanelStatusEvent", subFilterPanelListener);

        super.onDestroyView();
    }

    @Override
    protected boolean onEffectSingleTap(MotionEvent e) {
        // A tap that closes a panel is consumed, and onPanelClosed runs 300 ms later.
        if (closeOpenPanels(true)) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPanelClosed();
                }
            }, 300L);
            return true;
        }

        return super.onEffectSingleTap(e);
    }

    /**
     * The touch goes to super first, then to closing panels, then to the subclass's
     * handleSpecialTouch, and only then to tap focus.
     */
    @Override
    protected boolean onEffectTouchDown(MotionEvent e) {
        if (super.onEffectTouchDown(e)) {
            return true;
        }

        if (closeOpenPanels(true)) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPanelClosed();
                }
            }, 300L);
            return true;
        }

        if (handleSpecialTouch(e)) {
            return true;
        }

        // Tap focus runs only on the rear camera, with focus allowed, touch focus enabled and a
        // camera view present.
        if (!isFocusDisabled() && isTouchFocusEnabled() && fuCameraView != null && !isUseFrontCamera()) {
            // Touches outside the cropped square are consumed without focusing, so the focus ring
            // never appears over the inset bars.
            if (isTouchInRestrictedArea(e)) {
                return true;
            }

            // The ring is placed at the touch point in view coordinates, while the area check uses
            // raw screen coordinates.
            if (focusView != null && fullScreenContainer != null) {
                focusView.showAt(e.getX(), e.getY());
            }

            handleTouchFocus(e);
        }

        return false;
    }

    private boolean isTouchInRestrictedArea(MotionEvent e) {
        // Only the cropped square restricts touches; uncropped layouts and other ratios return
        // false.
        if (isSquareCropped) {
            if (e.getRawX() <= squareInset || e.getRawX() >= ViewUtils.getScreenWidth() - squareInset) {
                return true;
            }

            // As in switchWideToSquare, the square is centred in the 4:3 frame only on notch
            // screens; elsewhere it sits right below the toolbar.
            int topOffset = isNotchScreen ? (int) ((ViewUtils.getScreenWidth() * (4.0 / 3) - ViewUtils.getScreenWidth()) / 2.0) : 0;
            int startHeight = squareInset + topToolBarHeight + topOffset;
            // Example on a notch screen with width 1080, topOffset 180, squareInset 165 and toolbar
            // height T: valid y lies strictly between 345 + T and 1095 + T, and valid x between 165
            // and 915.
            int endHeight = squareInset + topToolBarHeight + topOffset + (ViewUtils.getScreenWidth() - squareInset * 2);
            if (e.getRawY() <= startHeight || e.getRawY() >= endHeight) {
                return true;
            }
        }

        return false;
    }


    /**
     * Hook for subclasses to claim a touch before tap focus; returning true consumes it.
     */
    protected boolean handleSpecialTouch(MotionEvent e) {
        return false;
    }

    @Override
    protected void onEffectTouchUp(MotionEvent e) {
        super.onEffectTouchUp(e);
        // Touch-ups outside the cropped square are ignored. Every other one plays the tap
        // animation, whose end switches the camera.
        if (isTouchInRestrictedArea(e)) {
            return;
        }

        startTapAnimation();
    }

    protected void startTapAnimation() {
        ScaleAnimation animation = createTapAnimation();
        animation.setAnimationListener(scaleAnimListener);
        switchCameraButton.startAnimation(animation);
    }

    ScaleAnimation createTapAnimation() {
        // Scales from 1 to 1.2 around the button's centre over 50 ms.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(50L);
        return animation;
    }

    @Override
    protected void onGestureScale(float factor) {
        // The pinch factor goes to the renderer as the deformation degree.
        frameRenderer.setDeformationDegree(factor);
    }

    /**
     * Finds the entrance views and wires them: a visibility listener that reports each new
     * entrance url once, an initial load of the first item, and a tap handler. The layout is used
     * before the later null check, so it must exist in the layout.
     */
    protected void initH5Entrance() {
        h5EntranceLayout = (EffectsLayout) rootView.findViewById(R.id.h5_entrance_btn);
        h5EntranceIcon = (FuImageView) rootView.findViewById(R.id.h5_entrance_icon);

        h5EntranceLayout.setOnVisibilityChanged(new EffectsButton.VisibilityListener() {
            @Override
            public void onVisibilityUpdated(int visibility) {
                if (visibility == View.VISIBLE) {
                    H5Entrance entrance = H5DataManager.INSTANCE.getCurrentItem();
                    if (entrance != null && !lastH5Url.equals(entrance.getWebUrl())) {
                        H5DataManager.INSTANCE.reportEntranceClick("show_h5_option");
                        lastH5Url = entrance.getWebUrl();
                    }
                }
            }
        });

        onH5EntranceChanged();

        onH5InfoLoaded(H5DataManager.INSTANCE.getFirstItem());

        if (h5EntranceLayout != null) {
            h5EntranceLayout.setGestureLsn(new EffectsLayout.GestureCallback() {
                @Override
                public boolean onSingleTap() {
                    // Returning false leaves the tap unconsumed when rate limited or when no
                    // entrance item is current.
                    if (RateLimiter.isRateLimitedNow() || H5DataManager.INSTANCE.getCurrentItem() == null) {
                        return false;
                    }

                    H5DataManager.INSTANCE.reportEntranceClick("click_h5_option");
                    String contentUrl = H5DataManager.INSTANCE.getCurrentItem().getAppUrl();
                    if (H5DataManager.INSTANCE.isSurveyUrl(contentUrl)) {
                        AppSettings.getInstance().setSurveyPageClicked(true);
                    }
                    // With no activity or an empty url, the tap is consumed but only logged.
                    if (getActivity() == null || TextUtils.isEmpty(contentUrl)) {
                        Logger2.i("CameraFilterBase", "onClickEffectButton: contentUrl=" + contentUrl);
                        return true;
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    Uri uri = Uri.parse(contentUrl);
                    if (uri == null) {
                        return true;
                    }
                    // Links with the app's own scheme go through DeeplinkRouter; every other url
                    // opens in the web view bridge.
                    if (DeeplinkHelper.isOwnScheme(uri.getScheme()) && getActivity() != null) {
                        DeeplinkRouter.open(getActivity(), contentUrl);
                    } else {
                        BridgeBizHelper.INSTANCE.openWebview(getActivity(), contentUrl);
                    }

                    return true;
                }

                @Override
                public void onLongPressed() {
                }
            });
        }
    }

    public void refreshEffectAppliedList() {
        // Every filter held in effectsByType is re-applied, in index order.
        for (int index = 0; index < effectsByType.size(); index++) {
            applyEffect(effectsByType.valueAt(index));
        }
    }

    protected void refreshH5Layout() {
        // When the entrance is enabled and found, the current item's icon is loaded and the
        // entrance shown while controls are not hidden. Otherwise the buttons' horizontal shift is
        // cleared and the entrance hidden. In both cases the hook runs and the buttons are laid
        // out again.
        if (h5EntranceLayout != null && isH5EntranceEnabled()) {
            if (!isControlsHidden) {
                H5Entrance entrance = H5DataManager.INSTANCE.getCurrentItem();
                if (entrance != null) {
                    String iconUrl = entrance.getImageUrl();
                    // The icon is loaded only while the fragment manager exists and is not
                    // destroyed, so Fresco is not started for a dead fragment.
                    if (!TextUtils.isEmpty(iconUrl)
                            && getFragmentManager() != null
                            && !getFragmentManager().isDestroyed()) {
                        loadH5Icon(iconUrl);
                    }
                }
                showH5EntranceIfNeeded();
            }
        } else {
            effectButton.setTranslationX(0);
            beautyButton.setTranslationX(0);
            filterButton.setTranslationX(0);
            galleryButton.setTranslationX(0);

            if (h5EntranceLayout != null)
                h5EntranceLayout.setVisibility(View.GONE);
        }

        onH5EntranceChanged();

        // True only on full-screen devices with the navigation bar showing, which selects the 40
        // dp bottom margin instead of 66 dp.
        updateButtonLayout(DeviceUtils.isFullScreenDevice() && DeviceUtils.isNavigationBarShowing(getContext()));
    }

    protected boolean handleBackPressed() {
        // Back uses the non-animated path, which first lets the filter panel handle back itself.
        return closeOpenPanels(false);
    }

    protected void onPanelClosed() {
        filterPanel.hideIfGone();
    }

    /**
     * Closes every open panel and returns whether any was open. A sub-filter panel showing content
     * is only locked, and the call returns true without touching the others. With animate false,
     * the filter panel first gets the back press and is hidden only if it does not use it.
     */
    protected boolean closeOpenPanels(boolean animate) {
        if (subFilterPanel != null && subFilterPanel.isContentShowing()) {
            subFilterPanel.setLocked(true);
            return true;
        }

        boolean hadopen = false;
        if (filterPanel.isPanelShown()) {
            if (!animate) {
                if (!filterPanel.handleBackPressed()) {
                    filterPanel.hide(true);
                }
            } else {
                filterPanel.hide(true, false);
            }
            hadopen = true;
        }

        if (subFilterPanel != null && subFilterPanel.isVisible()) {
            subFilterPanel.hidePanel(true);
            hadopen = true;
        }

        if (effectPanel.isPanelVisible()) {
            effectPanel.hidePanel(true);
            hadopen = true;
        }

        // New users get the web entrance index reset when a panel closes; the collection tip is
        // dismissed only while attached.
        if (hadopen) {
            if (AppSettings.getInstance().isNewUser() ) {
                H5DataManager.INSTANCE.resetIndex();
            }
            if (getActivity() != null && isAdded())
                FilterCollectionGuideHelper.dismissCollectionTip();
            return true;
        }
        return false;
    }

    public boolean isTouchAvailable() {
        // Touches are refused while the filter panel is partly shown or the sub panel shows
        // content; both panels must exist.
        if(filterPanel.isPanelShown() && filterPanel.isPanelPartShown()) {
            return false;
        }

        if(subFilterPanel.isContentShowing()) {
            return false;
        }
        return true;
    }

    public boolean shouldInterceptTouch(boolean clickOnBottomPanel) {
        return clickOnBottomPanel || isTouchAvailable();
    }

    /**
     * Closes only the first open panel, in the order effect, filter, sub-filter, without
     * animation, and reports whether one was closed.
     */
    protected boolean closeAnyPanel() {
        if (effectPanel.isPanelVisible()) {
            effectPanel.hidePanel(false);
            return true;
        }

        if (filterPanel.isPanelShown()) {
            filterPanel.hide(false);
            return true;
        }

        if (subFilterPanel.isVisible()) {
            subFilterPanel.hidePanel(false);
            return true;
        }
        return false;
    }

    protected boolean isEffectShowing() {
        return effectPanel.isPanelVisible();
    }

    @Override
    protected void onFragmentVisible() {
        // The flags are set before super.onFragmentVisible so its path sees them, and a filter
        // title left over from before is hidden.
        isResumed = true;
        FilterDataManager.getInstance().setFilterSetPrimary(true);
        CaptureSettings.setUseNewPipeline(true);

        super.onFragmentVisible();

        if (filterNameView != null) {
            filterNameView.hideTitle();
        }
    }

    @Override
    protected void onFragmentInvisible(FuFragment fragment, boolean needShow) {
        // Clearing isResumed stops effect changes from updating the sticker bar until onFragmentVisible
        // sets it again.
        isResumed = false;
        super.onFragmentInvisible(fragment, needShow);
    }

    /**
     * Runs on the UI handler. Nothing happens without an activity or the entrance view, or while a
     * panel is open; a null item hides the entrance, and otherwise its icon load decides
     * visibility through h5ImageControllerListener.
     */
    public void onH5InfoLoaded(final H5Entrance item) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null
                        || h5EntranceLayout == null
                        || isPanelOpen()) {
                    return;
                }

                if (item == null) {
                    h5EntranceLayout.setVisibility(View.GONE);
                    return;
                }

                String iconUrl = item.getImageUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    loadH5Icon(iconUrl);
                }
            }
        });
    }

    private void loadH5Icon(String url) {
        // A second request for the url already loading is skipped; a different url or a finished
        // load starts a new controller. Example: two calls with the same url before it loads make
        // one request.
        if (!isH5ImageLoading || !lastH5ImageUrl.equals(url)) {
            lastH5ImageUrl = url;
            isH5ImageLoading = true;

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setControllerListener(h5ImageControllerListener)
                    .setAutoPlayAnimations(true)
                    .build();

            h5EntranceIcon.setController(controller);
        }
    }

    /**
     * Load state shared by loadH5Icon and h5ImageControllerListener; both callbacks clear the
     * loading flag.
     */
    boolean isH5ImageLoading = false;
    String lastH5ImageUrl = "";
    /**
     * A failed icon hides the entrance; a loaded one shows it only if showH5EntranceIfNeeded
     * allows it.
     */
    private ControllerListener<ImageInfo> h5ImageControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (h5EntranceLayout != null) {
                h5EntranceLayout.setVisibility(View.GONE);
            }

            isH5ImageLoading = false;
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);

            showH5EntranceIfNeeded();
            isH5ImageLoading = false;
        }
    };

    /**
     * Closes the filter panels, hides the filter button, and opens the effect panel on the given
     * effect inside the given tab.
     */
    protected void applyStyleValue(long tabId, long effectId) {
        if (filterPanel.isPanelShown()) {
            filterPanel.hide(false);
        }

        if (subFilterPanel.isVisible()) {
            subFilterPanel.hidePanel(false);
        }

        filterButton.hide();

        if(effectPanel != null) {
            // With the debug flag set, the panel is shown with false instead of true; every other
            // path here passes true.
            if(PanelConstants.debugEnabled) {
                effectPanel.showPanel(false);
            } else {
                effectPanel.showPanel(true);
            }
            effectPanel.selectEffectInGroup(effectId, tabId);
        }
    }

    /**
     * Hides every panel first, then opens the sub-filter panel for filter categories and the
     * filter panel for the rest, each with the current mutex flags.
     */
    protected void showFilterGroup(final String category, final String categoryId) {
        onShowFilterGroup();

        if (effectPanel.isPanelVisible()) {
            effectPanel.hidePanel(false);
        }

        filterPanel.hide(false);
        subFilterPanel.hidePanel(false);

        Logger2.i("CameraFilterBase", "showFilterGroup: check hide already");

        if(EffectUtils.isFilterType(category)) {
            subFilterPanel.showPanel(true);
            subFilterPanel.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex());
        } else {
            filterPanel.show(true);
            filterPanel.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex());
        }

        // The category is selected 100 ms after the show calls above, and only for non-filter
        // categories. Example: "body_reshape" on a "low" phone becomes "beautify" with no item,
        // while "skin" with id "7" selects that category and item.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String actualCategory = category;
                String actualCategoryId = categoryId;
                if(!EffectUtils.isFilterType(actualCategory)) {
                    // 低端机上，直接跳转美颜面板
                    if("low".equals(AppSettings.getInstance().getPhoneLevel()) && "body_reshape".equals(category)) {
                        actualCategory = "beautify";
                        actualCategoryId = null;
                    }

                    filterPanel.selectCategory(actualCategory, false);
                    if (!TextUtils.isEmpty(actualCategoryId)) {
                        filterPanel.selectCategoryItem(actualCategoryId);
                    }
                }
            }
        }, 100L);
    }

    /**
     * Same as applyStyleValue, except the filter button stays and a tab is selected by effect id.
     */
    protected void applyEffectLevel(long effectId) {
        if (filterPanel.isPanelShown()) {
            filterPanel.hide(false);
        }

        if (subFilterPanel.isVisible()) {
            subFilterPanel.hidePanel(false);
        }

        if(PanelConstants.debugEnabled) {
            effectPanel.showPanel(false);
        } else {
            effectPanel.showPanel(true);
        }
        effectPanel.selectTab(effectId);
    }

    /**
     * Unlike applyEffectLevel, this always passes true to showPanel and selects the effect itself.
     */
    protected void applyEffectSticker(long effectId) {
        if (filterPanel.isPanelShown()) {
            filterPanel.hide(false);
        }

        if (subFilterPanel.isVisible()) {
            subFilterPanel.hidePanel(false);
        }

        effectPanel.showPanel(true);
        effectPanel.selectEffect(effectId);
    }

    protected long getSelectedGroupId() {
        return effectPanel.getSelectedGroupId();
    }

    protected void refreshSubFilterPanel() {
        subFilterPanel.refreshPanel();
    }

    protected void resetSubFilterPanel() {
        subFilterPanel.resetPanel();
    }

    protected boolean hasEffect() {
        // -413 is the no-effect id used across this class.
        return mEffectId != -413L;
    }

    /**
     * Acts only on events with playSound set. An event's filter is applied only once its params
     * file exists, and type 5 events also tell the effect panel which resource changed.
     */
    private EventListener filterChangeListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            FilterChangeEvent event = (FilterChangeEvent) e;

            if (!event.playSound) {
                return;
            }

            EffectFilter effectFilter = new EffectFilter();
            // The resource id becomes the effect id. It and the version are narrowed from long to
            // int, which drops the high bits.
            effectFilter.setEffectID((int) event.resourceId);
            effectFilter.setPath(event.path);
            effectFilter.setType(event.type);
            effectFilter.setLabel(event.label);
            effectFilter.setVersion((int) event.version);
            if (!isEffectFilesReady(effectFilter)) {
                // 选择未下载特效不会立刻应用
            } else {
                applyEffect(effectFilter);
            }

            if(event.type == 5) {
                effectPanel.notifyEffectChanged(event.resourceId);
            }
        }
    };

    protected abstract void onShowFilterGroup();

    /** The effect in use changed: the subclass refreshes what depends on it. */
    protected abstract void onEffectSwitched();

    /** The shutter follows the current effect; force redoes it even when nothing changed. */
    protected abstract void refreshCaptureState(boolean force, String source);

    /**
     * Called from effectChangeListener with the event's id, status and flags; returning false
     * drops the event before any state changes. The base accepts every event.
     */
    protected boolean canHandleEffect(long eventId, int eventType, boolean useInApp, boolean posChanged, boolean forceShow) {
        return true;
    }

    /**
     * The base class never enables the web entrance; a subclass must override this for
     * refreshH5Layout to show it.
     */
    public boolean isH5EntranceEnabled() {
        return false;
    }

    protected int getDecorateBarMargin() {
        return 0;
    }

    /**
     * A filter counts as ready when its path holds "params" or "params.txt". With neither file,
     * its stored download status is set to 0 and false is returned, so the filter is not applied.
     */
    private boolean isEffectFilesReady(EffectFilter effectFilter) {
        File paramsBinFile = new File(effectFilter.getPath(), "params");
        File paramsFile = new File(effectFilter.getPath(), "params.txt");
        if (!paramsBinFile.exists() && !paramsFile.exists()) {
            FilterInfo filterInfo = new FilterInfo();
            filterInfo.setResourceId(effectFilter.getEffectID());
            filterInfo.setDownloadStatus(0);
            FilterStorageV2.getInstance().saveFilter(filterInfo);
            return false;
        }
        return true;
    }

    /**
     * Storage exceptions are treated like a missing effect. A business sticker hides the entrance,
     * binds its banner to the bar and fades the bar when it is hidden; any other effect removes
     * the banner and re-allows the entrance.
     */
    private void updateStickerBar(long effectId) {
        EffectInfo info;
        try {
            info = EffectStorage.getInstance().getEffect(effectId);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        if (info != null && info.isBusinessSticker()) {
            if (h5EntranceLayout != null && h5EntranceLayout.getVisibility() == View.VISIBLE) {
                h5EntranceLayout.setVisibility(View.GONE);
            }
            isBusinessStickerShown = true;
            stickerDecorateBar.bind(info, "sticker");
            if (isDecorateBarHidden()) {
                stickerDecorateBar.fadeOut();
            }
            return;
        }
        stickerDecorateBar.removeBanner();
        isBusinessStickerShown = false;
    }

    protected FilterTextView filterNameView;

    // Effect and tips state kept for the subclasses.
    protected String currentEffectName = "";
    protected boolean showFaceTips;
    protected boolean needSyncEffect;
    protected boolean sceneTipsShown;
    protected boolean faceTipsShown;
    protected boolean touchTipsShown;
    /**
     * A single instance whose model name setCurrentEffect replaces;
     * setFaceModelFilterEnabled(true) makes it the active filter.
     */
    protected final FaceModelFilter defaultFaceModelFilter = new FaceModelFilter();
    protected final EffectRecorder effectRecorder = new EffectRecorder();

    /**
     * Finishes a ratio change after the background animation. For 1 to 2 uncropped, the square
     * transition starts here, since updateCameraRatio started only the cropped one. Every pair
     * except 2 to 1 shows the preview; the hook runs last.
     */
    private CameraBgView.AnimEndListener cameraBgAnimListener = new CameraBgView.AnimEndListener() {
        @Override
        public void onAnimationFinished() {
            if (previousCameraRatio == 1 && cameraRatio == 2) {
                if (!isSquareCropped) {
                    switchWideToSquare(isSquareCropped);
                }
            } else if (previousCameraRatio != 2 || cameraRatio != 1) {
                showPreview();
            }

            onRatioAnimationEnd();
        }
    };

    /**
     * Relays the engine's transition end to onTransitionFinished.
     */
    private TransitionListener fuCameraListener = new TransitionListener() {
        @Override
        public void onTransitionEnd() {
            onTransitionFinished();
        }
    };

    protected void onRatioAnimationEnd() {

    }

    protected void onTransitionFinished() {

    }

    protected void onTransitionStart() {
    }

    /**
     * Reacts to the background's bottom bar height. After 50 ms, in ratio 2 with no panel open, a
     * positive height moves the four buttons up 20 dp, and a zero height moves them back if they
     * were moved. Then panels and buttons get the ratio, and the engine's screen size and layout
     * are refreshed.
     */
    private CameraBgView.NegativeBarListener cameraBgNegativeListener = new CameraBgView.NegativeBarListener() {
        @Override
        public void onBottomHeightChanged(final int bottomBarHeight) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraBgView != null && cameraRatio == 2 && !isPanelOpen()) {
                        RelativeLayout.LayoutParams effectBtnParams = (RelativeLayout.LayoutParams) effectButton.getLayoutParams();
                        RelativeLayout.LayoutParams beautyBtnParams = (RelativeLayout.LayoutParams) beautyButton.getLayoutParams();
                        RelativeLayout.LayoutParams filterBtnParams = (RelativeLayout.LayoutParams) filterButton.getLayoutParams();
                        RelativeLayout.LayoutParams galleryBtnParams = (RelativeLayout.LayoutParams) galleryButton.getLayoutParams();

                        // The two 40 dp terms cancel, so the check compares the space below the
                        // effect button's top margin with the bottom rect height, or passes when
                        // the shift is already applied.
                        if (ViewUtils.getScreenHeight() - effectBtnParams.topMargin - DimenUtils.dp2px(40.0F) + DimenUtils.dp2px(40.0F)
                                > cameraBgView.getBottomRectHeight() || isTopOffsetApplied) {
                            if (bottomBarHeight > 0) {
                                effectBtnParams.topMargin -= DimenUtils.dp2px(20.0F);
                                beautyBtnParams.topMargin -= DimenUtils.dp2px(20.0F);
                                filterBtnParams.topMargin -= DimenUtils.dp2px(20.0F);
                                galleryBtnParams.topMargin -= DimenUtils.dp2px(20.0F);

                                isTopOffsetApplied = true;
                            } else if (isTopOffsetApplied) {
                                effectBtnParams.topMargin += DimenUtils.dp2px(20.0F);
                                beautyBtnParams.topMargin += DimenUtils.dp2px(20.0F);
                                filterBtnParams.topMargin += DimenUtils.dp2px(20.0F);
                                galleryBtnParams.topMargin += DimenUtils.dp2px(20.0F);

                                isTopOffsetApplied = false;
                            }

                            effectButton.setLayoutParams(effectBtnParams);
                            beautyButton.setLayoutParams(beautyBtnParams);
                            filterButton.setLayoutParams(filterBtnParams);
                            galleryButton.setLayoutParams(galleryBtnParams);
                        }
                    }
                }
            }, 50L);

            // Panels get the target bar height and ratio; light button styles and full-screen
            // gallery mode apply only in ratio 0.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraBgView != null) {
                        effectPanel.setTargetBarHeight(cameraBgView.getTargetRectBottomHeight());
                    }
                    effectPanel.setCameraRatio(cameraRatio);
                    filterPanel.setCameraRatio(cameraRatio);
                    subFilterPanel.setCameraRatio(cameraRatio);

                    beautyButton.setLightStyle(cameraRatio == 0);
                    effectButton.setLightTheme(cameraRatio == 0);
                    filterButton.setLightStyle(cameraRatio == 0);

                    galleryButton.setFullScreen(cameraRatio == 0);
                }
            });
            // These run synchronously, before both posted runnables above.
            updateScreenSize();
            updateUiByCameraRatioChange();
        }
    };

    private Animation.AnimationListener scaleAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The end of the tap animation switches the camera and reports the new facing with the
            // double-click source.
            toggleCameraFacing();
            String currentCamera = isUseFrontCamera() ? "front" : "rear";
            StatsReporter.reportFrontRearTransfer(currentCamera, "double_click_screen");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    EventListener filterSwitchListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Filter switches while hidden show no title; the title is shown on the UI handler.
            if (!isVisibleState()) {
                return;
            }

            final FilterSwitchEvent e = (FilterSwitchEvent) event;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (filterNameView != null)
                        filterNameView.showTitle(e.filterName, e.direction, e.filterSubtitle);
                }
            });
        }
    };

    EffectsButton.ClickEffectListener clickEffectListener = new EffectsButton.ClickEffectListener() {
        @Override
        public void onEffectClick() {
            // The switch button follows the same path as the tap animation but reports the icon
            // source.
            toggleCameraFacing();
            String postion = isUseFrontCamera() ? "front" : "rear";
            StatsReporter.reportFrontRearTransfer(postion, "click_icon");
        }
    };

    protected void registerAudioListener() {
        unregisterAudioListener();
        // Any previous callback is unregistered first, so repeated calls never leave two callbacks
        // on AudioDispatcher.
        audioDataCallback = new AudioDataListener() {
            @Override
            public void writeData(byte[] data, int size, long timestamp, int channels) {
                // Raw bytes are converted to 16-bit samples before the engine gets them.
                short[] samples = AudioUtils.bytesToShorts(data);
                effectEngine.renderSoundData(samples, 2);
            }
        };
        AudioDispatcher.INSTANCE.addListener(audioDataCallback);
    }

    protected void unregisterAudioListener() {
        if (audioDataCallback != null) {
            AudioDispatcher.INSTANCE.removeListener(audioDataCallback);
            audioDataCallback = null;
        }
    }

    /**
     * Fallback for a first draw that is late; the guard in initPanels stops a second build if the
     * draw arrives afterwards.
     */
    private Runnable delayedInitTask = new Runnable() {
        @Override
        public void run() {
            initPanels();
        }
    };


    /**
     * Default parameters for frame rate reports; effectChangeListener restarts the reporter with
     * status 3.
     */
    protected JSONObject buildFrameReportParams(int statusType, boolean videoCapture) {
        return new JSONObject();
    }

    private void onPreviewReady() {
        // A detached fragment skips the refresh, since the panels and views may be gone.
        if (!isAdded()) {
            return;
        }

        if (fuCameraView != null)
            cachedFrameCount = (int) fuCameraView.getFuCameraCore().getStats().getFrameCount();

        refreshEffects();
        updateScreenSize();
    }

    /**
     * The entrance refreshes only when no panel is open; held filters are re-applied before the
     * current effect is set again.
     */
    private void refreshEffects() {
        if (!isPanelOpen()) {
            refreshH5Layout();
        }
        refreshEffectAppliedList();
        setCurrentEffect(mEffectId);
    }

    protected void onEffectChanged(EffectChangeEvent e) {
        // A null event is ignored; otherwise the subclass reacts first, then the play guide for
        // the new id.
        if (e == null) {
            return;
        }

        onEffectSwitched();
        showTouchableEffect(e.mEffectId);
    }

    /**
     * Once the filter data is in, the filters held for this camera are applied again.
     */
    private FilterDownloadListener<FilterStruct> filterDataListener = new FilterDownloadListener<FilterStruct>() {
        @Override
        public void onProgress(int count) {
        }

        @Override
        public void onDownloaded(FilterStruct filter) {
            // Re-applying runs on the UI handler, whatever thread delivered the download.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshEffectAppliedList();
                }
            });
        }
    };

    private EventListener recycleEffectListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Every recycle event is passed to the engine as a touch on the icon.
            effectEngine.onTouchIcon();
        }
    };

    protected void onEffectReset(long resetEffectId) {
        effectPanel.closeDetail();
    }

    private EventListener effectResetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The id is cleared and stored before the hook runs; the base hook closes the effect
            // detail.
            mEffectId = -413L;
            CaptureSettings.setEffectId(mEffectId);
            onEffectReset(((EffectResetEvent) event).mEffectId);
        }
    };

    protected void onControlsReset() {

    }


    protected void onEditorToggle(boolean hide) {

    }

    /**
     * Unlike filterChangeListener, the filter goes to updateEffectSubLevel without checking
     * whether its files exist.
     */
    EventListener subFilterChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            SubFilterChangeEvent e = (SubFilterChangeEvent) event;

            EffectFilter effectFilter = new EffectFilter();
            // filterId becomes the effect id. It and the version are narrowed from long to int.
            effectFilter.setEffectID((int)e.filterId);
            effectFilter.setPath(e.path);
            effectFilter.setType(e.type);
            effectFilter.setLabel(e.label);
            effectFilter.setVersion((int)e.version);
            updateEffectSubLevel(effectFilter);
        }
    };

    private EventListener effectUpdateListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // When an effect update succeeds while the effect panel is hidden, the key 20051 is
            // set to 1 and the tip shown.
            if (!isEffectShowing() && effectButton != null) {
                KVSysConfigStorage.getInstance().setInt(20051, 1);
                effectButton.showEffectTip(true, isEffectShowing());
            }
        }
    };

    /**
     * The touchable area and the engine's sticker rect both start at the target rect's top,
     * spanning the view width and the content height.
     */
    public void updateStickerRect() {
        setTouchableEffectSize(cameraBgView.getTargetRectTopHeight(), cameraBgView.getTargetRectBottomHeight());
        effectEngine.setStickerRect(0, cameraBgView.getTargetRectTopHeight(),
                cameraBgView.getViewWidth(), cameraBgView.getContentViewHeight());
        Logger2.i("CameraFilterBase", "PI_Touch  x:0 y:" + cameraBgView.getTargetRectTopHeight() + "width:" + cameraBgView.getViewWidth() + " height:" + cameraBgView.getContentViewHeight());
    }

    private void updateScreenSize() {
        // Without the background view, neither the screen size nor the sticker rect is updated.
        if (cameraBgView != null) {

            effectEngine.setScreenSize(cameraBgView.getViewWidth(), cameraBgView.getViewHeight());
            Logger2.i("CameraFilterBase", "PI_Touch SetScreenSize width:" + cameraBgView.getViewWidth() + " height:" + cameraBgView.getViewHeight());
            updateStickerRect();
        }
    }

    /**
     * Adds one vertical and one horizontal rule and sets the bottom margin, replacing any margin
     * already there.
     */
    protected void addRuleToParams(RelativeLayout.LayoutParams params, int vRule, int hRule, int bottomMargin) {
        params.addRule(vRule);
        params.addRule(hRule);
        params.bottomMargin = bottomMargin;
    }

    protected boolean shouldResetEffectPanel() {
        return false;
    }

    protected boolean isDecorateBarHidden() {
        return false;
    }

    /**
     * The panel is locked, not hidden, matching what closeOpenPanels does with showing content.
     */
    protected void hideSubPanelIfFilterListShowing() {
        if (subFilterPanel.isPanelOpen()) {
            subFilterPanel.setLocked(true);
        }
    }

    protected void hideSubPanelIfShowing() {
        if (subFilterPanel.isVisible()) {
            subFilterPanel.setLocked(true);
        }
    }

    protected boolean isSubPanelShowing() {
        // True only when the panel is visible and showing content.
        return subFilterPanel.isVisible() && subFilterPanel.isContentShowing();
    }

    private void reportDeepLink(long effectId) {
        // A location request is started for every effect id given, including -413; the flag clears
        // just before the request.
        deeplinkHandler.startLocation(effectId, new LocationStickerHelper.PreRequestCallback() {
            @Override
            public void onBeforeRequest() {
                isDeepLinkAllowed = false;
            }
        });
    }

    protected boolean canShowPlayGuide() {
        return true;
    }

    private void showTouchableEffect(long effectId) {
        // No play guide for no effect or when a subclass refuses it; without an activity nothing
        // is shown.
        if (effectId == -413L) {
            return;
        }

        if (!canShowPlayGuide()) {
            return;
        }

        if (getActivity() != null) {
            if (effectHelper == null) {
                effectHelper = new PlayGuideHelper(getActivity());
            }
            effectHelper.showPlayGuide(effectId);
        }
    }

    /**
     * Stores and saves the id, resets the tips, and schedules the touchable check (300 ms) and
     * facing check (500 ms). It then passes the effect to the translator and either clears it or
     * applies it. For -413 storage is not read, so the clear path runs.
     */
    protected void setCurrentEffect(long effectId) {
        mEffectId = effectId;

        mTipsType = 0;
        mTipsContent = "";
        CaptureSettings.setEffectId(mEffectId);

        updateTouchableDelayed();
        checkCameraFacingDelayed();

        EffectInfo effectInfo = null;
        if (-413L != mEffectId) {
            effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
        }

        effectTranslator.setCurrentEffectId(mEffectId, effectInfo);

        if (effectInfo == null) {
            effectRecorder.onEffectCleared(mEffectId);
            currentEffectName = "";
            // the renderer takes the applied sticker out of the engine for no effect (-413)
            frameRenderer.removeEffect(mEffectId);
        } else {
            // An effect without an unzip path gets one built from a fixed prefix and its id, saved
            // before the path is read below.
            if (TextUtils.isEmpty(effectInfo.getUnzipPath())) {
                effectInfo.setUnzipUrl("faceu" + effectInfo.getEffectId());
                EffectStorage.getInstance().saveEffect(effectInfo);
            }

            EffectFilter effectFilter = new EffectFilter();
            effectFilter.setType(effectInfo.getType());
            effectFilter.setPath(effectInfo.getUnzipPath());
            effectFilter.setVersion(effectInfo.getVersion());
            // The id is narrowed to int for the filter.
            effectFilter.setEffectID((int) effectInfo.getEffectId());
            // Beauty filters marked disabled are re-applied before the effect itself.
            applyDisabledBeautyFilters();
            applyEffect(effectFilter);
            // Engine params are read only with a non-zero middleware handle and the new engine's
            // face detect type. Face tips turn on when "facetips" is "1". A non-empty
            // faceModelName enables the default face model filter with that name. Parse failures
            // are logged and ignored.
            if ( 0L != engineHandle ) {
                try {
                    if (EffectTypeParser.getFaceDetectType(effectFilter.getPath(), effectFilter.getEffectID()) == EffectTypeParser.TYPE_NEW_ENGINE) {
                        Map params = MiddlewareJni.getEffectParams(engineHandle, effectInfo.getUnzipPath() + "/params");
                        String model = (String) params.get("faceModelName");
                        showFaceTips = "1".equals(params.get("facetips"));
                        if (!TextUtils.isEmpty(model)) {
                            defaultFaceModelFilter.setModelName(model);
                            setFaceModelFilterEnabled(true);
                        } else {
                            setFaceModelFilterEnabled(false);
                        }
                        Logger2.i("CameraFilterBase", "this is new engine effect");
                    }
                } catch (Exception e) {
                    Logger2.i("CameraFilterBase", "parse fail "+e.getMessage());
                }
            }
        }
    }

    /**
     * If the saved statuses hold a disabled type-5 entry with id 0, the first type-5 entry with a
     * non-zero id is applied again and the list is cleared. Example: [type 5 id 0 disabled, type 5
     * id 12] applies 12. Without that marker the list is kept as it is.
     */
    private void applyDisabledBeautyFilters() {
        boolean disableBeauty = false;
        if(savedEffectStatusList != null) {
            for (EffectStatus status : savedEffectStatusList) {
                if (status != null && status.getType() == 5 && status.getEffectID() == 0 && status.isDisable()) {
                    disableBeauty = true;
                    break;
                }
            }
        }

        if(savedEffectStatusList != null && disableBeauty) {
            for(EffectStatus status : savedEffectStatusList) {
                if(status != null && status.getType() == 5) {
                    if(status.getEffectID() == 0) {
                        continue;
                    }

                    final EffectFilter effectFilter = new EffectFilter();
                    effectFilter.setType(status.getType());
                    effectFilter.setPath(status.getPath());
                    effectFilter.setVersion(status.getVersion());
                    effectFilter.setEffectID(status.getEffectID());
                    applyEffect(effectFilter);
                    // The level key is read on the camera thread, using the shared flag set by
                    // subFilterPanelListener.
                    CameraViewHelper.Companion.runOnCameraThread(fuCameraView, new Runnable() {
                        @Override
                        public void run() {
                            effectTranslator.getFilterLevelKey(effectFilter, CuteCameraFragment.filterLevelEnabled);
                        }
                    });
                    break;
                }
            }
            savedEffectStatusList.clear();
        }
    }

    private void checkCameraFacingDelayed() {
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCameraFacing();
            }
        }, 500L);
    }

    /**
     * Picks the camera facing from the effects' facing values: 1 means front, 2 means rear.
     * Leaving an effect marked 2 switches to the front unless the new one is also 2. Examples:
     * previous 2, new 0 gives front; previous 0, new 0 leaves the camera as it is. Each switch
     * also stores the key 20001.
     */
    private void checkCameraFacing() {
        if(mEffectId != -413L) {
            EffectInfo newEffectInfo = EffectStorage.getInstance().getEffect(mEffectId);
            if (newEffectInfo != null) {
                EffectInfo prevEffectInfo = EffectStorage.getInstance().getEffect(lastEffectId);
                if (prevEffectInfo != null && prevEffectInfo.getUserFrontFacingCamera() == 2) {

                    if (newEffectInfo.getUserFrontFacingCamera() != 2) {
                        KVSysConfigStorage.getInstance().setInt(20001, 1);
                        switchCamera(true);
                    } else {
                        KVSysConfigStorage.getInstance().setInt(20001, 0);
                        switchCamera(false);
                    }
                } else if(newEffectInfo.getUserFrontFacingCamera() == 1){
                    KVSysConfigStorage.getInstance().setInt(20001,1);
                    switchCamera(true);
                } else if(newEffectInfo.getUserFrontFacingCamera() == 2){
                    KVSysConfigStorage.getInstance().setInt(20001,0);
                    switchCamera(false);
                }
            }
        }
    }

    private void updateTouchableDelayed() {
        mUiHandler.postDelayed(new  Runnable() {
            @Override
            public void run() {
                // No effect, a missing effect or a touchable value other than 1 hides the layout.
                boolean isSetTouchable = false;
                if (mEffectId != -413L) {
                    EffectInfo info = EffectStorage.getInstance().getEffect(mEffectId);
                    if (info != null && info.getIsTouchable() == 1) {
                        isSetTouchable = true;
                    } else {
                        isSetTouchable = false;
                    }
                }
                setTouchableLayoutVisible(touchableEffectBgLayout, isSetTouchable);
            }
        }, 300L);
    }

    @Override
    protected void onEffectsApplied() {
        super.onEffectsApplied();

        // Display flags are refreshed only while the filter panel is shown, so it matches the new
        // mutex state.
        if (filterPanel.isPanelShown())
            filterPanel.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex());
    }

    @Override
    protected void applyEffectStatus(EffectStatus effectStatus) {
        // Disabled statuses are skipped entirely.
        if (effectStatus.isDisable()) {
            return;
        }

        // The engine percentages for the status type are computed from FilterConfig and the
        // decorate info for its current decorate id, both supplied through the callbacks; body
        // effects are applied too when a body config exists.
        DecorateHelper.INSTANCE.applyEnginePercentages(effectEngine, effectStatus.getType(),
                new Function0() {
                    @Override
                    public Object invoke() {
                        return getConfig();
                    }

                    public FilterConfig getConfig() {
                        return FilterConfig.getInstance();
                    }
                },
                new Function0() {
                    @Override
                    public Object invoke() {
                        return getDecorateInfo();
                    }

                    public FaceDecorateInfo getDecorateInfo() {
                        FilterConfig config = FilterConfig.getInstance();
                        return FaceDecorateStorage.getInstance().getInfoById(config.currentDecorateId);
                    }
                });

        if (BodyEffectConfig.currentInstance != null) {
            BodyEffectConfig.currentInstance.applyEffect(effectEngine, effectStatus.getType());
        }
    }

    protected void onH5EntranceChanged() {
    }

    protected void onCameraViewCreated() {
    }

    private EventListener showFilterBarListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Opens the sub-filter panel with true on every event.
            subFilterPanel.showPanel(true);
        }
    };

    /**
     * Whether all the necessary initialization has finished.
     */
    private boolean isFullyInitialized() {
        // Both flags must be set. isInitReady comes from the first draw of the root view and
        // isStarting from beforeCameraInit, so the panels are built by whichever of the two arrives
        // second.
        return isInitReady && isStarting;
    }

    protected void loadEffects() {
        // Filter data is preloaded every time. The effect panel is built on the next UI message
        // unless it is already open.
        filterPanel.preloadData();

        if (effectPanel.isOpened()) {
            return;
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                initEffectPanel();
            }
        });
    }

    private void initEffectPanel() {
        // The business bar is active only when the decorate bar is not hidden and neither filter
        // panel is showing; its animators come from stickerDecorateBar. A text edit click reports
        // the event and opens the editor only when an activity is present.
        effectPanel.show(VersionConfig.isNewVersion, new FaceModelPanel.BizBarCallback() {
            @Override
            public boolean isBizActive() {
                return !isDecorateBarHidden() && (subFilterPanel == null || !subFilterPanel.isVisible())
                        && (filterPanel == null || !filterPanel.isPanelShown());
            }

            @Nullable
            @Override
            public Animator createBizShowAnimator() {
                return stickerDecorateBar == null ? null : stickerDecorateBar.getShowAnimator();
            }

            @Nullable
            @Override
            public Animator createBizHideAnimator() {
                return stickerDecorateBar == null ? null : stickerDecorateBar.getHideAnimator();
            }

            @Override
            public void resetBizBar() {
                if (stickerDecorateBar != null) {
                    stickerDecorateBar.refreshBackground();
                }
            }
        }, new FaceModelPanel.TextEditorListener() {
            @Override
            public void onTextEditorClick(long effectId, String text, int maxWords) {
                StickerTextEditor.Companion.reportEvent("click_sticker_edit_button", effectId);

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    decorateBarController.showEditor(activity, effectId, text, maxWords);
                }
            }

            @Nullable
            @Override
            public Animator createShowAnimator(View decorateBar, View decorateEdit, Function1<Boolean, Unit> statusCallback) {
                return DecorateBarAnimator.INSTANCE.showAnimator(decorateBar, decorateEdit, statusCallback);
            }

            @Nullable
            @Override
            public Animator createHideAnimator(View decorateBar, View decorateEdit, Function1<Boolean, Unit> statusCallback) {
                return DecorateBarAnimator.INSTANCE.hideAnimator(decorateBar, decorateEdit, statusCallback);
            }
        });
        // The level listener and the hook follow the show call, so the panel exists before they
        // use it.
        effectPanel.setLevelListener(effectPanelListener);

        onEffectPanelInited();
    }

    /**
     * Maps the panel's callbacks onto levels: start sets the active face model filter's level,
     * progress sets the filter percentage and finish the makeup percentage.
     */
    private EffectStateListener effectPanelListener = new EffectStateListener() {
        @Override
        public void onDownloadStart(int level) {
            if (faceModelFilter != null && faceModelFilter.isEnabled()) {
                faceModelFilter.setLevel(level);
            }
        }

        @Override
        public void onDownloadProgress(int level) {
            setEffectPercentage("Sytle_Filter", level);
        }

        @Override
        public void onDownloadFinish(int level) {
            setEffectPercentage("Sytle_Makeup", level);
        }
    };

    /**
     * Builds fresh 50 dp wide params for the four buttons. Effect and filter align left, beauty
     * and gallery right, all at the bottom with the short or normal margin; ratios 0, 1 and 2 get
     * the same rules, and any other ratio gets none.
     */
    protected void updateButtonLayout(boolean animate) {
        int effectMargin = EffectBtnMargins.getExpandMargin();
        RelativeLayout.LayoutParams effectBtnParams = new RelativeLayout.LayoutParams(
                DimenUtils.dp2px(50.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        effectBtnParams.leftMargin = effectMargin;

        int beautyMargin = EffectBtnMargins.getExpandedSlotEndOffset();
        RelativeLayout.LayoutParams beautyBtnParams = new RelativeLayout.LayoutParams(
                DimenUtils.dp2px(50.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        beautyBtnParams.rightMargin = beautyMargin;

        int filterMargin = EffectBtnMargins.getExpandedSlotEndAlt();
        RelativeLayout.LayoutParams filterBtnParams = new RelativeLayout.LayoutParams(
                DimenUtils.dp2px(50.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        filterBtnParams.leftMargin = filterMargin;

        int galleryMargin = EffectBtnMargins.getExpandMargin();
        RelativeLayout.LayoutParams galleryBtnParams = new RelativeLayout.LayoutParams(
                DimenUtils.dp2px(50.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        galleryBtnParams.rightMargin = galleryMargin;

        int bottomMargin = bottomMarginNormal;
        if (animate) {
            bottomMargin = bottomMarginShort;
        }
        switch (cameraRatio) {
            case 0:
                addRuleToParams(effectBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(beautyBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                addRuleToParams(filterBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(galleryBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                break;

            case 1:
                addRuleToParams(effectBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(beautyBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                addRuleToParams(filterBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(galleryBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                break;

            case 2:
                addRuleToParams(effectBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(beautyBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                addRuleToParams(filterBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_LEFT, bottomMargin);
                addRuleToParams(galleryBtnParams, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT, bottomMargin);
                break;
            default:
                break;
        }

        if (beautyButton != null)
            beautyButton.setLayoutParams(beautyBtnParams);

        if (effectButton != null)
            effectButton.setLayoutParams(effectBtnParams);

        if (filterButton != null)
            filterButton.setLayoutParams(filterBtnParams);

        if (galleryButton != null) {
            // The gallery button is added to the root view when its parent is anything else,
            // before its params are set.
            if (galleryButton.getParent() != rootView) {
                ((ViewGroup) rootView).addView(galleryButton);
            }

            galleryButton.setLayoutParams(galleryBtnParams);
        }
    }

    protected void setSelectedId(long effectId) {
        if (subFilterPanel != null) {
            subFilterPanel.setSelectedId(effectId);
        }
    }

    /**
     * effectChangeListener installs this container as the current effect for default effects in
     * MultiCameraFragment.
     */
    protected EffectContainer getGameEffectContainer() {
        return null;
    }

    protected void reportFilterInfo() {
        // The sub panel's group and position are used first. Without them, the filter selected in
        // FilterDataManager supplies the label and a makeup value. If neither is available the
        // progress is 0; for example no sub panel and no stored filter report progress 0 with no
        // label.
        FilterLabelInfo labelInfo = null;
        Integer progress = null;
        if (subFilterPanel != null) {
            labelInfo = subFilterPanel.getCurrentGroupInfo();
            progress = subFilterPanel.getPosition(true);
        }

        if (labelInfo == null || progress == null) {
            FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(FilterDataManager.getInstance().getPanelSelectedId());
            if (filterInfo != null) {
                labelInfo = FilterDataManager.getInstance().getLabelInfo(filterInfo.getLabelId());
                progress = EffectUtils.getFilterMakeupValue(filterInfo, 200);
            }
        }

        if (progress == null) {
            progress = 0;
        }

        reportFilterLabel(labelInfo, progress);
    }

    private void reportFilterLabel(FilterLabelInfo labelInfo, Integer progress) {
        // The label fields are set only when a label was found; the value is sent to both video
        // and picture reports every time.
        if (labelInfo != null) {
            String labelId = String.valueOf(labelInfo.getLabelId());
            String remarkName = labelInfo.getRemarkName();
            VideoReport.getInstance().setFilterLabelName(remarkName);
            PictureReport.getInstance().setFilterLabelName(remarkName);
            VideoReport.getInstance().setFilterLabelId(labelId);
            PictureReport.getInstance().setFilterLabelId(labelId);
        }
        VideoReport.getInstance().setFilterValue(progress);
        PictureReport.getInstance().setFilterValue(progress);
    }

    private EventListener effectChangeListener = new EventListener() {
        @Override
        public void onEvent(final Event event) {

            // The whole change runs on the UI handler.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectChangeEvent e = (EffectChangeEvent) event;

                    // The subclass can refuse the selection here; nothing below then changes.
                    if (!canHandleEffect(e.mEffectId, e.status, e.isDefault, e.isNew, e.isCollected)) {
                        // 具体业务进行判断选中是否合理
                        return;
                    }

                    // The music switch is enabled only for events whose source is 3.
                    musicPresenter.setSwitchEnabled(e.source == 3);
                    musicPresenter.updateStickerInfo(e);

                    // Skeleton detection is forced on for any effect; with no effect it follows
                    // whether body effects are enabled.
                    if (e.mEffectId == -413L) {
                        boolean bodyEnabled = FilterDataManager.getInstance().isBodyEnabled();
                        FuCvDetector.getInstance().setSkeletonForceDetect(bodyEnabled);
                    } else {
                        FuCvDetector.getInstance().setSkeletonForceDetect(true);
                    }

                    EffectInfo info = new EffectInfo();
                    info.setEffectId(e.mEffectId);
                    // The stored effect is marked not new, its group list cleared and its use time
                    // set to now.
                    EffectStorageWriter.saveEffectInfo(info, EffectStorage.getInstance(), new Function1() {
                        @Override
                        public Object invoke(Object o) {
                            return updateEffectInfo((EffectInfo)(o));
                        }

                        public Unit updateEffectInfo(EffectInfo effectInfo) {
                            effectInfo.setIsNew(0);
                            effectInfo.setGroupList(new ArrayList<>());
                            effectInfo.setUseTime(System.currentTimeMillis());

                            return null;
                        }
                    });

                    // The sticker bar is updated only while isResumed is set. onFragmentInvisible
                    // clears that flag.
                    if (isResumed) {
                        updateStickerBar(e.mEffectId);
                    }

                    // The shutter is refreshed for every change that passes canHandleEffect,
                    // visible or not.
                    refreshCaptureState(false, "auto");

                    // No effect hides the touchable layout, and a change coming from a filter also
                    // deselects the effect in the panel.
                    if (e.mEffectId == -413L) {
                        setTouchableLayoutVisible(touchableEffectBgLayout, false);
                        if (e.isFromFilter) {
                            effectPanel.selectEffect(-413L);
                        }
                    }

                    // With needSyncEffect set, the id and path follow the event even while hidden.
                    if (needSyncEffect) {
                        lastEffectId = mEffectId;
                        mEffectId = e.mEffectId;

                        effectExtra = e.effectPath;
                        if (effectExtra == null)
                            effectExtra = "";
                    }
                    // Only a visible fragment applies the change. A default effect keeps its id in
                    // MultiCameraFragment, which sets the game container unless a background
                    // engine is current; any other fragment treats it as no effect.
                    if (isVisibleState()) {
                        lastEffectId = mEffectId;
                        if (e.isDefault) {
                            if (CameraFilterBase.this instanceof MultiCameraFragment) {
                                if (!(CurrentEffect.getCurrent() instanceof BackgroundEffectEngine)) {
                                    CurrentEffect.setCurrent(getGameEffectContainer());
                                }
                                mEffectId = e.mEffectId;
                            } else {
                                mEffectId = -413L;
                            }
                        } else {
                            mEffectId = e.mEffectId;
                        }

                        effectExtra = e.effectPath;
                        if (effectExtra == null)
                            effectExtra = "";
                        effectExtraString = e.resourceUrl;
                        effectArgA = e.triggerType;
                        effectArgB = e.operation;
                        effectArgC = e.effectName;

                        if (mEffectId == -413L) {
                            // reset scene tips shown status when effect changes
                            sceneTipsShown = false;
                            faceTipsShown = false;
                            touchTipsShown = false;
                            AudioManager2.getInstance().setVoiceChanger((VoiceChanger) null);
                            unregisterAudioListener();
                            effectPanel.showMusicTips(false, "");
                            effectPanel.closeDetail();
                        }

                        // The effect is applied before the event id is stored and before the
                        // subclass hook runs in onEffectChanged.
                        setCurrentEffect(mEffectId);
                        CaptureSettings.setEventId(e.lastEffectId);

                        if (mEffectId != -413L) {
                            effectPanel.showEffectGuideTips();
                        }

                        onEffectChanged(e);

                        // Fragments other than MultiCameraFragment show the unsupported tip for a
                        // default effect, after the effect was cleared above.
                        if (e.isDefault && !(CameraFilterBase.this instanceof MultiCameraFragment)) {
                            tipsContainer.clearAnimation();
                            onShowTips(getString(R.string.str_unsupport_game), -1.0F);
                        }

                        // The frame rate reporter restarts on a background thread with status 3.
                        ThreadHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                FrameRateReporter.getInstance().restart(buildFrameReportParams(3, false));
                            }
                        }, "framereport_restart");

                        reportDeepLink(mEffectId);
                    }
                }
            });
        }
    };

    public void setFromScene(int mFromScene) {
        // Overrides the scene used by the share and forbid checks in beforeCameraInit.
        this.fromScene = mFromScene;
    }

    /**
     * Defaults to 1, the scene exempt from the share rule in beforeCameraInit.
     */
    protected int fromScene = 1;

    boolean isFocusDisabled() {
        // Hook; returning true stops tap focus in onEffectTouchDown.
        return false;
    }

    private EventListener intentListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The event's intent is passed to handleIntent unchanged.
            HandleIntentEvent e = (HandleIntentEvent) event;
            handleIntent(e.intent);
        }
    };
}
