/*
 * Base screen for editing an imported gallery picture or video. It wires a native effect engine,
 * the decorate panels (sticker, filter, beauty, adjust, cut, emoji, text, painting) and the
 * share/unlock preview, and leaves the content layout, percentage rendering, saving and cancelling
 * to subclasses. The constructor builds the engine chain before any view exists. initContent then
 * reads the edit data, builds the views, subscribes to the event bus, and after 300 ms replays the
 * filters held in filterItemsByType. Effect and filter choices arrive as bus events; they update
 * mEffectId, CaptureSettings and the engine, and together with page content and unsavedTag decide
 * whether back asks for confirmation. Subscriptions are made in onCreate, onCreateView,
 * initContent, initViews and onFragmentVisible, and removed in onDestroy, onDestroyView and
 * onFragmentInvisible.
 */
package com.lemon.faceu.decorate;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.common.CommonCallbacks.ResultCallback;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.events.EffectAppliedEvent;
import com.lemon.faceu.common.events.EffectChangeEvent;
import com.lemon.faceu.common.events.HideFilterPanelEvent;
import com.lemon.faceu.common.events.ShootParamsEvent;
import com.lemon.faceu.common.events.ShowTipsEvent;
import com.lemon.faceu.common.events.SubFilterChangeEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.decorate.listener.DecorateController;
import com.lemon.faceu.decorate.listener.DecorateListener;
import com.lemon.faceu.decorate.listener.DecorateTarget;
import com.lemon.faceu.decorate.listener2.PublishListener;
import com.lemon.faceu.decorate.report.DecoratePageReportUtils;
import com.lemon.faceu.decorate.report.PictureReport;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.decorate.report.VideoReport;
import com.lemon.faceu.editor.panel.EditingEvent;
import com.lemon.faceu.editor.panel.PanelActionListener;
import com.lemon.faceu.editor.panel.base.DecoratePageLayout;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.effect.EffectManagerWrapper;
import com.lemon.faceu.effect.EffectPanelStatusEvent;
import com.lemon.faceu.effect.EffectStateListener;
import com.lemon.faceu.effect.decoratebar.DecorateBarAnimator;
import com.lemon.faceu.effect.decoratebar.StickerTextEditor;
import com.lemon.faceu.effect.gameeffect.base.CurrentEffect;
import com.lemon.faceu.effect.gameeffect.base.EffectContainer;
import com.lemon.faceu.effect.gameeffect.engine.TipOverlayEffect;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.effect.FaceModelPanel.TextEditorListener;
import com.lemon.faceu.effect.ui.UnlockPopupCallback;
import com.lemon.faceu.filter.BeautifyController;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.FilterPanelPresenter;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.event.FilterChangeEvent;
import com.lemon.faceu.filter.event.FilterPanelStatusEvent;
import com.lemon.faceu.filter.event.FilterSwitchEvent;
import com.lemon.faceu.filter.facedecorate.DataMode;
import com.lemon.faceu.filter.facedecorate.DecorateHelper;
import com.lemon.faceu.filter.facedecorate.DecorateStorages;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.report.FilterTags;
import com.lemon.faceu.filter.view.FilterTextView;
import com.lemon.faceu.libdecorate.R;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MutexStatusManager;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.FilterIntensityAdapter;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Subclasses supply getContentRes, restoreState, cancel, saveResult, onStickerLayout and
 * setPercentage. The class itself acts as the PanelActionListener of the page layout and as the
 * state listener handed to its own EffectTranslator.
 */
public abstract class DecorateGalleryBaseFragment extends FullScreenFragment implements PanelActionListener, EffectTranslator.StateChangedListener {
    /**
     * Both sizes start as the device screen size and are replaced by the fitted preview size in
     * computeLayoutParams. mergeExtraBitmap uses them for the blank overlay it makes when the page
     * has no extra content.
     */
    public int screenWidth = ViewUtils.getScreenWidth();
    public int screenHeight = CameraModeUtils.getScreenHeight();
    protected EffectTranslator effectTranslator;
    /**
     * Within this class the flag is only ever cleared, by applyFilterEffect.
     */
    protected boolean hasPendingFilter;
    /**
     * Vertical travel of the two 700 ms slide animations: 6 dp in pixels, so at a density of 3 the
     * slide-in starts 18 px above its resting place.
     */
    int slideOffset = DimenUtils.dpToPx(6.0F);
    protected FuFrameGLSurfaceView glSurfaceView;
    RelativeLayout bottomBar;
    DecorateGalleryTitleBar titleBar;
    protected EffectManagerWrapper effectController;
    protected BeautifyController beautifyController;
    // -413 means that no effect is selected
    public long mEffectId = -413L;
    ViewGroup effectShareContainer;
    protected GestureBgLayout gestureLayout;
    TouchableEffectBgLayout touchEffectLayout;
    protected EffectEngineWrapper engineWrapper;
    /**
     * Native handles from MiddlewareJni. oldEnginePtr is the middleware engine built around
     * effectTranslator and registered with the wrapper as an external engine. enginePtr is the
     * ordered engine built on the wrapper's own pointer, and applyEffect also uses it to read an
     * effect's params file.
     */
    protected long oldEnginePtr;
    protected long enginePtr;
    protected FaceModelFilter faceModelFilter;
    private StickerTextEditor decorateBar;
    protected FilterTextView filterNameView;
    protected DistortionConfig distortionFilter = null;
    /**
     * Only read when handing the share preview its bitmap; this class never changes it from 1.
     */
    protected int styleLevel = 1;
    /**
     * Set by onSectionChanged, and reset to "" by applyEffect when the chosen effect id has no
     * stored record.
     */
    protected String filterName = "";
    protected int mMaxFaceCount;
    protected PublishListener pageEditor;
    protected String pageTag;
    protected String unsavedTag;
    protected String enterFrom;

    public void setPageEditor(PublishListener listener) {
        this.pageEditor = listener;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    /**
     * While true, applying effects or filters does not mark the page as changed.
     * applyPendingFilters clears it after replaying the stored filters, so the replay itself never
     * sets effectModified.
     */
    boolean firstLoad = true;
    boolean effectModified = false;
    /**
     * Both flags are set together by the unlock callback in showEffectPanel. applyPendingEffect
     * acts only when pendingEffectApply is true, and onFragmentVisible clears pendingEffectApply
     * every time it runs.
     */
    private boolean pendingEffectApply = false;
    private boolean pendingShareResume = false;
    /**
     * initFilterTitle reads this during initViews, so a value other than -1 must be in place
     * before initContent runs to change the title colour.
     */
    protected float ratioOverride = -1.0F;
    protected boolean isSmallScreen = CameraModeUtils.isSmallScreen();
    /**
     * Keyed by filter type, so a later filter of the same type replaces the earlier one. The whole
     * set is replayed by applyPendingFilters and cleared in onDestroyView.
     */
    protected LongSparseArray<EffectFilter> filterItemsByType = new LongSparseArray<>();
    protected DecoratePageLayout pageLayout = null;
    private int topPadding = ViewUtils.getRealScreenHeight(AppSettings.getInstance().getContext());
    protected DecorateController previewController;
    private DecorateListener decorateManager;
    protected boolean pendingRestore = false;
    /**
     * Taken from EffectChangeEvent (effectPath and resourceUrl). effectSource is never left null,
     * and both values are reported as the sticker and the sticker category. effectTag also becomes
     * the share link.
     */
    protected String effectSource;
    private String effectTag;

    protected String getEnterFrom() {
        return enterFrom;
    }

    public void setEnterFrom(String from) {
        this.enterFrom = from;
    }

    /**
     * The steps follow a fixed order. The translator must exist before createOldEngine receives
     * it, and the old engine is registered with the wrapper before initWrapper runs. createEngine
     * reads the wrapper's engine pointer, so it runs after the wrapper is set up, and the type
     * order is pushed onto the finished engine last. The constructor is package-private, so
     * subclasses must live in this package.
     */
    DecorateGalleryBaseFragment() {
        effectTranslator = new EffectTranslator(this);
        // set up the engine wrapper
        engineWrapper = EffectEngineHelper.getSingleWrapper();
        engineWrapper.setClientState("album");
        oldEnginePtr = MiddlewareJni.createOldEngine(this.effectTranslator);
        engineWrapper.registerExternalEngine(oldEnginePtr);
        EffectEngineHelper.initWrapper(AppSettings.getInstance().getPiresShareDir(), engineWrapper);
        enginePtr = MiddlewareJni.createEngine(engineWrapper.getEnginePtr(), MiddlewareJni.FACEU_ORDER_TYPE);
        MiddlewareJni.setTypeOrderToEngine(enginePtr);

        // One adapter instance is kept for the fragment's life; applyFaceModel points
        // faceModelFilter at it or at null.
        faceModelImpl = new FilterIntensityAdapter();
        // Both come from the DecorateManager singleton and may be null; every use below checks
        // them first.
        previewController = DecorateManager.getInstance().getListener();
        decorateManager = DecorateManager.getInstance().getCallback();
    }

    /**
     * Required input, read from the "edit_data" argument. initContent finishes the activity when
     * it is missing.
     */
    EditData editData;
    protected FilterIntensityAdapter faceModelImpl;

    @Override
    protected int getContentLayout() {
        return R.layout.frag_decorate_gallery_base;
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        // Reads the media description and whether the page was opened from the messaging flow
        // ("is_im_enter", default false).
        Bundle args = getArguments();
        if (null != args) {
            editData = (EditData) args.getParcelable("edit_data");
            imEnter = args.getBoolean("is_im_enter", false);
        }

        // Without edit data the activity is finished before any view or subscription is set up.
        // Teardown still runs afterwards with pageLayout and the controllers left null, which is
        // why the cleanup code checks each of them.
        if (null == editData) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // Drops any strength overrides held by the shared dictionary before this page applies its
        // own filters.
        FilterStrengthDictionary.getInstance().clearOverrides();

        // contentView must be assigned before initViews, which looks up every view through it.
        // restoreState runs after the views exist, so a subclass can use them while restoring.
        contentView = view;
        initViews();
        initAnimations();
        restoreState(savedInstanceState);
        EventBus.getInstance().subscribe("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().subscribe("RecycleEffectEvent", recycleEffectListener);
        EventBus.getInstance().subscribe("EffectChangeEvent", effectChangeListener);
        EventBus.getInstance().subscribe("FilterPanelStatusEvent", filterPanelListener);
        EventBus.getInstance().subscribe("EffectPanelStatusEvent", effectPanelListener);
        EventBus.getInstance().subscribe("EffectAppliedEvent", effectAppliedListener);
        // Hands the shared decorate callback the current context and activity; refresh() in
        // onDestroyView is the matching teardown.
        if (decorateManager != null) {
            decorateManager.attach(getContext(), getActivity());
        }

        // Three callbacks go to the sticker text editor. The first shows the effect panel on true
        // and hides it on false, without animation. The second forwards the edited text to the
        // engine. The third always answers false.
        decorateBar = new StickerTextEditor((ViewGroup) contentView, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean flag) {
                if (effectController != null) {
                    if (flag) {
                        effectController.showPanel(false);
                    } else {
                        effectController.hidePanel(false);
                    }
                }
                return null;
            }
        }, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String text) {
                engineWrapper.setTextEditorContent(text);
                return null;
            }
        }, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return false;
            }
        });

        // mediaType 1 is reported as "pic"; any other value is reported as "video".
        HashMap<String, String> args2 = new HashMap<>();
        args2.put("type", mediaType == 1 ? "pic" : "video");
        args2.put("enter_from", editData.getEnterFrom());
        ReportManager.getInstance().reportEvent("show_album_edit_page", (Map) args2, new StatsPltf[]{StatsPltf.TOUTIAO});

        // The stored filters are replayed 300 ms later on the UI handler. Until then firstLoad
        // stays true, so effects applied in that window do not count as edits.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyPendingFilters();
            }
        }, 300L);
    }

    /**
     * Each stored filter goes back through applyFilterEffect. That method puts it into the same
     * array under the key it already has, which replaces the value in place and leaves the size
     * unchanged during the loop. Clearing firstLoad afterwards makes every later choice mark the
     * page as modified.
     */
    protected void applyPendingFilters() {
        for (int i = 0; i < filterItemsByType.size(); i++) {
            applyFilterEffect(filterItemsByType.valueAt(i));
        }
        firstLoad = false;
    }

    /**
     * Undoes initContent. MutexStatusManager is static and is cleared for every user. The beautify
     * controller is released before its state is cleared, and the preview controller is re-enabled
     * when leaving.
     */
    @Override
    public void onDestroyView() {
        // Removes the six subscriptions made in initContent; EditingEvent, subscribed in
        // initViews, is removed in onDestroy instead.
        EventBus.getInstance().unsubscribe("FilterSwitchEvent", filterSwitchListener);
        EventBus.getInstance().unsubscribe("EffectChangeEvent", effectChangeListener);
        EventBus.getInstance().unsubscribe("RecycleEffectEvent", recycleEffectListener);
        EventBus.getInstance().unsubscribe("FilterPanelStatusEvent", filterPanelListener);
        EventBus.getInstance().unsubscribe("EffectPanelStatusEvent", effectPanelListener);
        EventBus.getInstance().unsubscribe("EffectAppliedEvent", effectAppliedListener);
        // Dropping the stored filters means a recreated view replays nothing stale.
        if (filterItemsByType != null) {
            filterItemsByType.clear();
        }
        MutexStatusManager.clear();
        if (beautifyController != null) {
            beautifyController.removeDataListener();
            beautifyController.resetContentState();
        }
        if (filterController != null) {
            filterController.unregisterListener();
        }
        if (pageLayout != null) {
            pageLayout.onDestroy();
        }
        if (decorateManager != null) {
            decorateManager.refresh();
        }
        if (previewController != null) {
            previewController.enable();
        }
        // The parent teardown runs last, after every listener and controller tied to the views has
        // been released.
        super.onDestroyView();
    }

    /**
     * Called once from initContent after the views are built; savedState is null on a fresh start.
     */
    protected abstract void restoreState(Bundle savedState);

    View contentView;

    TextView saveTipsView;

    protected boolean imEnter;

    private void initViews() {
        // The subclass layout from getContentRes is inflated into the content container first, so
        // the view ids below can come from either layout.
        RelativeLayout root = (RelativeLayout) contentView.findViewById(R.id.rl_decorate_gallery_content);
        LayoutInflater.from(getContext()).inflate(getContentRes(), root, true);
        glSurfaceView = (FuFrameGLSurfaceView) contentView.findViewById(R.id.gl_decorate);
        maskView = contentView.findViewById(R.id.view_decorate_mask);
        saveTipsView = (TextView) contentView.findViewById(R.id.tv_save_result_tips);
        bottomBar = (RelativeLayout) contentView.findViewById(R.id.rl_gallery_decorate_bottom);
        gestureLayout = (GestureBgLayout) contentView.findViewById(R.id.rl_gesture_empty);
        // Both gesture layouts share one callback for long press and taps. Only the touch-effect
        // layout also forwards raw multi-touch data to the engine.
        gestureLayout.setGestureLsn(gestureListener);
        touchEffectLayout = (TouchableEffectBgLayout) contentView.findViewById(R.id.rl_touch_effect_gesture_empty);
        touchEffectLayout.setGestureLsn(gestureListener);
        touchEffectLayout.setOnMultiTouchListener(multiTouchListener);
        touchEffectLayout.setViewHeights(0, 0);
        effectShareContainer = (ViewGroup) contentView.findViewById(R.id.effect_share_main_container);
        // Resets the globally shared effect id to "none" before any effect is applied.
        CaptureSettings.setEffectId(-413L);
        // Must run after filterNameView's parent is in place, and it depends on ratioOverride
        // already holding its final value.
        initFilterTitle();

        soundControl = (SoundControlLayout) contentView.findViewById(R.id.view_frag_decorate_sound_controler);
        soundControl.setVisibility(View.VISIBLE);
        pageLayout = (DecoratePageLayout) contentView.findViewById(R.id.decoratePageLayout);
        pageLayout.setControllerCallbacks(styleChangeListener, stickerEditCallback);
        // The second argument tells the page layout whether editing came from the camera, and the
        // third whether the media is a picture (mediaType 1).
        if (null != editData && editData.getEnterFrom().equals("camera")) {
            pageLayout.setupDecorateTypes(this, true, mediaType == 1);
        } else {
            pageLayout.setupDecorateTypes(this, false, mediaType == 1);
        }
        // The widgets must be created before the three controllers are read from the page layout
        // on the next lines.
        pageLayout.initEditWidgets(getChildFragmentManager());
        beautifyController = pageLayout.getBeautifyController();
        filterController = pageLayout.getFilterController();
        effectController = pageLayout.getEffectController();

        pageLayout.setDecoratePageActionLsn(this);
        // Types 0 to 7 map to panel names for click reports. Type 4 (cut) also calls the
        // onCutRequested and onPageReady hooks, and unknown types do nothing.
        pageLayout.setDecorateTypeListener(new DecoratePageLayout.DecorateTypeListener() {
            @Override
            public void onDecorateTypeChanged(int type) {
                switch (type) {
                    case 0:
                        DecoratePageReportUtils.reportClick("sticker", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 1:
                        DecoratePageReportUtils.reportClick("filter", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 2:
                        DecoratePageReportUtils.reportClick("beauty", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 3:
                        DecoratePageReportUtils.reportClick("adjust", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 4:
                        com.lemon.faceu.decorate.ReportHelper.reportAction("1206_album_import_import_video", "裁剪视频");
                        onCutRequested();
                        reportAction("cut");
                        onPageReady();
                        break;
                    case 5:
                        DecoratePageReportUtils.reportClick("emoji", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 6:
                        DecoratePageReportUtils.reportClick("text", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    case 7:
                        DecoratePageReportUtils.reportClick("painting", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
                        break;
                    default:
                        break;
                }
            }
        });

        titleBar = (DecorateGalleryTitleBar) contentView.findViewById(R.id.rl_decorate_gallery_title_bar);

        titleBar.setBackClkLsn(backClickListener);
        titleBar.setSaveClkLsn(saveClickListener);

        // The share button is wired only when the page was not opened from the messaging flow and
        // sharing is enabled in the version config.
        if (!imEnter && !VersionConfig.disableShare) {
            titleBar.setShareClkLsn(shareClickListener);
        }
        if (getActivity() != null) {
            // Unlike imEnter, which comes from the fragment arguments, this reads the flag from
            // the activity's intent; when set, the save button is relabelled as send.
            if (getActivity().getIntent().getBooleanExtra("is_im_enter", false)) {
                titleBar.setSaveButtonText(getActivity().getResources().getString(R.string.str_decorate_gallery_send));
            }
        }

        // Subscribed here and removed in onDestroy, so title-bar hiding keeps working for the
        // fragment's whole life.
        EventBus.getInstance().subscribe("EditingEvent", editingListener);
    }

    abstract int getContentRes();

    protected void initFilterTitleHolder() {
    }

    // hides the title bar while an edit is in progress
    EventListener editingListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            boolean isEditing = ((EditingEvent) event).isEditing();
            setTitleBarHidden(isEditing);
        }
    };

    void setTitleBarHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so the title bar gives up its layout space while editing.
        titleBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back on the title bar goes straight to the subclass cancel, without the
            // unsaved-changes check that the back key performs.
            cancel();
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passing false saves without the share step; the share button passes true.
            saveResult(false);
        }
    };

    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveResult(true);
            DecoratePageReportUtils.reportClick("share", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
        }
    };

    protected FilterPanelPresenter filterController;

    private void initAnimations() {
        // The fades come from resources. The slides run 700 ms and use fillAfter, so a view stays
        // at the end offset once the animation finishes.
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

        slideInAnim = new TranslateAnimation(0, 0, -slideOffset, 0);
        slideInAnim.setDuration(700L);
        slideInAnim.setFillAfter(true);

        slideOutAnim = new TranslateAnimation(0, 0, 0, -slideOffset);
        slideOutAnim.setDuration(700L);
        slideOutAnim.setFillAfter(true);
    }

    protected Animation fadeOutAnim, fadeInAnim;
    protected Animation slideOutAnim, slideInAnim;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentActivity activity = getActivity();
            if (activity != null && decorateBar != null && decorateBar.dismissEditor(activity)) {
                return true;
            }
        }

        if (pageLayout != null && pageLayout.handleKeyEvent(keyCode, event)) {
            return true;
        }

        if (KeyEvent.KEYCODE_BACK == keyCode && this.isVisibleState()) {
            if (handleBackInPanel()) {
                return true;
            }

            if (hasUnsavedChanges()) {
                showExitConfirm();
                return true;
            }
            exitPage();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            soundControl.onMuteClicked();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            soundControl.onVolumeChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    View maskView;
    SoundControlLayout soundControl;

    void showExitConfirm() {
        // The same map is shared by both buttons; each one writes its own "click" value before
        // reporting.
        final HashMap<String, String> args = new HashMap<>();
        args.put("type", mediaType == 1 ? "pic" : "video");

        ConfirmActionDialog dialog = new ConfirmActionDialog(getContext());
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving removes the tip overlay engine, if one is active, before the page
                // closes.
                setGameEngine(false);
                reportAction("return");
                args.put("click", "exit");
                ReportManager.getInstance().reportEvent("click_album_return_choice_option", (Map) args, new StatsPltf[]{StatsPltf.TOUTIAO});
                dialog.dismiss();
                exitPage();
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                args.put("click", "cancel");
                ReportManager.getInstance().reportEvent("click_album_return_choice_option", (Map) args, new StatsPltf[]{StatsPltf.TOUTIAO});
                dialog.dismiss();
            }
        });
        dialog.setContentText(getString(R.string.str_not_save_tip));
        dialog.setNegativeText(getString(R.string.str_cancel));
        dialog.setPositiveText(getString(R.string.str_exit));
        dialog.show();
    }

    boolean hasUnsavedChanges() {
        // Any of three sources counts as a change: content in the page layout, an effect or filter
        // applied after the first load, or a non-empty unsavedTag.
        return (pageLayout != null && pageLayout.hasEditingContent()) || effectModified || !TextUtils.isEmpty(unsavedTag);
    }

    @Override
    protected void onFragmentVisible() {
        engineWrapper.setAudioEnabled(true);
        engineWrapper.resume();

        BaseFuActivity.hideStatusBar((BaseFuActivity) getActivity());

        super.onFragmentVisible();

        if (pendingShareResume) {
            applyPendingEffect();
            pendingShareResume = false;
        }
        pendingEffectApply = false;

        FilterDataManager.getInstance().setFilterSetPrimary(false);
        CaptureSettings.setUseNewPipeline(false);

        // HideFilterPanelEvent is handled only while the page is visible; onFragmentInvisible
        // removes this subscription.
        EventBus.getInstance().subscribe(HideFilterPanelEvent.ID, beautifyToggleListener);
    }

    @Override
    protected void onFragmentInvisible(FuFragment toFragment, boolean destroyed) {
        super.onFragmentInvisible(toFragment, destroyed);

        engineWrapper.setAudioEnabled(false);
        engineWrapper.pause();

        if (this.filterNameView != null) {
            this.filterNameView.hideTitle();
        }
        hideEffectPanel();

        EventBus.getInstance().unsubscribe(HideFilterPanelEvent.ID, beautifyToggleListener);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void restoreHolder() {
    }

    /**
     * Returns null for a null input. Otherwise it draws the page's extra content (or a blank
     * screen-sized bitmap) over a mutable ARGB_8888 copy at the top-left corner, with
     * anti-aliasing and bitmap filtering. When the aspect ratios are exactly equal, the overlay is
     * cropped to the bitmap's size. When they differ, the crop keeps the bitmap width and the
     * overlay's ratio: a 1080-wide bitmap with a 720x1560 overlay asks for about 1080/(720/1560) =
     * 2340 rows.
     */
    protected Bitmap mergeExtraBitmap(@Nullable Bitmap bitmap) {
        Bitmap extraBitmap = (pageLayout != null) ? pageLayout.getExtraContentBitmap() : null;
        if (null == extraBitmap) {
            extraBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        }
        if (null == bitmap) {
            return null;
        }
        Bitmap targetBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas;
        float originRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float drawRatio = (float) extraBitmap.getWidth() / extraBitmap.getHeight();
        canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (originRatio == drawRatio) {
            Bitmap cropBitmap = BitmapUtils.cropBitmapSafe(extraBitmap, true, false, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(cropBitmap, 0, 0, null);
        } else {
            Logger2.i("FragmentDecorateGallery", "original bitmap is not fit screen");
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = (int) (bitmapWidth / drawRatio);
            Bitmap cropBitmap = BitmapUtils.cropBitmapSafe(extraBitmap, true, false, bitmapWidth, bitmapHeight);
            canvas.drawBitmap(cropBitmap, 0, 0, null);
        }
        return targetBitmap;
    }

    /**
     * Called from the delayed task in scheduleStickerLayout, after the engine's sticker rectangle
     * has been reset to the screen size.
     */
    public abstract void onStickerLayout();

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle cur) {
        // Only request 302 returning RESULT_OK closes the page, with a "return" report; every
        // result still reaches the parent.
        if (requestCode != 1003 && requestCode == 302 && resultCode == Activity.RESULT_OK) {
            reportAction("return");
            exitPage();
        }
        super.onFragmentResult(requestCode, resultCode, data, cur);
    }

    protected void initFilterTitle() {
        filterNameView = (FilterTextView) contentView.findViewById(R.id.tv_choose_filter_filter_name);
        // Switches the filter name to opaque black only for a 1:1 ratio on a small screen.
        if (ratioOverride == 1.0F && isSmallScreen) {
            filterNameView.applyTextColor(0xFF000000, false);
        }
    }

    /**
     * When the effect id has no stored record, subclasses are told through onEffectSelected(null)
     * and nothing else is applied. Otherwise a filter description is built from the record and
     * handed to the subclass and the translator. The face model named in the effect's
     * "<unzipPath>/params" file then decides whether the shared adapter is enabled; without a name
     * the face model is turned off.
     */
    public void applyEffect(long effectId) {
        Logger2.i("FragmentDecorateGallery", "use effect:" + effectId);
        mEffectId = effectId;
        CaptureSettings.setEffectId(mEffectId);
        EffectStorage storage = EffectStorage.getInstance();
        EffectInfo info = storage.getEffect(mEffectId);
        if (null == info) {
            onEffectSelected(null);
            filterName = "";
        } else {
            // A record without an unzip path gets a fixed unzip URL written and saved before the
            // filter description is built.
            if (TextUtils.isEmpty(info.getUnzipPath())) {
                info.setUnzipUrl("faceu");
                storage.saveEffect(info);
            }
            if (!firstLoad) {
                effectModified = true;
            }
            EffectFilter effectFilters = new EffectFilter();
            effectFilters.setType(info.getType());
            effectFilters.setPath(info.getUnzipPath());
            effectFilters.setVersion(info.getVersion());
            // The stored long id is narrowed to int for the filter description.
            effectFilters.setEffectID((int) info.getEffectId());
            onEffectSelected(effectFilters);
            effectTranslator.setCurrentEffectId(mEffectId, info);
            String faceModelName = (String) MiddlewareJni.getEffectParams(enginePtr, info.getUnzipPath() + "/params")
                    .get("faceModelName");
            if (!TextUtils.isEmpty(faceModelName)) {
                faceModelImpl.setModelName(faceModelName);
                applyFaceModel(true);
            } else {
                applyFaceModel(false);
            }
        }
    }

    /**
     * Null is ignored. After the first load, every filter marks the page as modified. The filter
     * replaces any stored filter of its type, is shown through onEffectSelected, and is passed to
     * the translator's level lookup.
     */
    public void applyFilterEffect(EffectFilter effectFilter) {
        if (effectFilter == null) {
            return;
        }
        if (!firstLoad) {
            effectModified = true;
        }
        filterItemsByType.put(effectFilter.getType(), effectFilter);
        this.hasPendingFilter = false;
        onEffectSelected(effectFilter);
        effectTranslator.getFilterLevelKey(effectFilter, false);
    }

    /**
     * Only refreshes the translator's sub-level key; the filter is not stored and the page is not
     * marked as changed.
     */
    public void updateSubLevel(EffectFilter effectFilter) {
        effectTranslator.updateSubLevelKey(effectFilter);
    }

    public abstract void cancel();

    public abstract void saveResult(boolean share);

    /**
     * Disabled statuses are skipped. The filter and face-decorate params are passed as suppliers,
     * so they are read only when the helper asks for them.
     */
    protected void applyStatusPercentages(EffectStatus status) {
        if (status.isDisable()) {
            return;
        }
        DecorateHelper.INSTANCE.applyEnginePercentages(engineWrapper, status.getType(), new Function0<FilterConfig>() {
            @Override
            public FilterConfig invoke() {
                return FilterDataManager.getInstance().getCurrentFilterParams();
            }
        }, new Function0<FaceDecorateInfo>() {
            @Override
            public FaceDecorateInfo invoke() {
                return FilterDataManager.getInstance().getFaceDecorateParams();
            }
        });
    }

    /**
     * The field always changes. Everything else needs effectController: the controller gets the
     * face model (or null), the model gets its reshape percent, and a posted task refreshes the
     * effect detail and music tips for the current mEffectId. The music tips are switched on when
     * the effect's volume control is 1. The field is copied into a final local so the code reads
     * one consistent value.
     */
    public void applyFaceModel(boolean enable) {
        if (enable) {
            faceModelFilter = faceModelImpl;
        } else {
            faceModelFilter = null;
        }
        final FaceModelFilter faceModelFilter = this.faceModelFilter;
        if (effectController != null) {
            effectController.setSupFaceModelFilter(faceModelFilter);
            if (null != faceModelFilter) {
                faceModelFilter.setLevel(effectController.getReshapePercent(faceModelFilter.getModelName(), false));
            }
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
                    if (null != effectInfo && effectController != null) {
                        effectController.showEffectDetail(effectInfo);
                        effectController.showMusicTips(effectInfo.getVolumeControl() == 1, effectInfo.getPanelTips());
                    }
                }
            });
        }
    }

    /**
     * Called with the engine's current face model and filter name. It updates the controller like
     * applyFaceModel, but the UI refresh is posted even when no controller exists, and the posted
     * task checks for one itself.
     */
    @Override
    public void onSectionChanged(int sectionType, String sectionKey, int sectionStart, int sectionEnd, String filterName,
            FaceModelFilter faceModelFilter) {
        this.faceModelFilter = faceModelFilter;
        this.filterName = filterName;
        if (effectController != null) {
            effectController.setSupFaceModelFilter(faceModelFilter);
            if (faceModelFilter != null) {
                faceModelFilter.setLevel(effectController.getReshapePercent(faceModelFilter.getModelName(), false));
            }
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
                if (effectInfo != null && effectController != null) {
                    effectController.showEffectDetail(effectInfo);
                    effectController.showMusicTips(effectInfo.getVolumeControl() == 1, effectInfo.getPanelTips());
                }
            }
        });
    }

    /**
     * Receives a fraction, since setStylePercent divides the 0–100 progress by 100 before calling
     * it.
     */
    protected abstract void setPercentage(String stylePercent, float v);

    /**
     * Empty hook; it receives null when applyEffect finds no stored record for the id.
     */
    protected void onEffectSelected(EffectFilter effectFilter) {
    }

    /**
     * Integer.MIN_VALUE means no percent, and it falls back to 100, which is full strength.
     * The levels are percents: 40 becomes 0.4 through setStylePercent. The key names are passed
     * through exactly as spelled.
     */
    protected void applyStylePercentages() {
        if (effectController == null) {
            return;
        }

        int percent = effectController.getFilterPercent(mEffectId, false);
        if (percent == Integer.MIN_VALUE) {
            percent = 100;
        }
        setStylePercent("Sytle_Filter", percent);

        percent = effectController.getMakeupPercent(mEffectId, false);
        if (percent == Integer.MIN_VALUE) {
            percent = 100;
        }
        setStylePercent("Sytle_Makeup", percent);
    }

    /**
     * While intercepting, the gesture layout takes touch events; the panel listeners below switch
     * this with panel visibility.
     */
    public void enableIntercept() {
        if (gestureLayout != null) {
            gestureLayout.setInterceptEvent(true);
        }
    }

    public void disableIntercept() {
        if (gestureLayout != null) {
            gestureLayout.setInterceptEvent(false);
        }
    }

    /**
     * The engine is paused and resumed both here and in the fragment visibility callbacks, so
     * either path leaves it in the matching state.
     */
    @Override
    public void onPause() {
        super.onPause();
        engineWrapper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        engineWrapper.resume();
    }

    @MainThread
    protected void updateEffectStatuses(List<EffectStatus> statusList) {
        MutexStatusManager.updateStatus(statusList);
        if (beautifyController.isPanelShown()) {
            beautifyController.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex());
        }
    }

    /**
     * For type 1 events whose effect is stored, the sticker text editor receives the effect's
     * default text for that id.
     */
    private EventListener effectAppliedListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            EffectAppliedEvent appliedEvent = (EffectAppliedEvent) event;
            if (appliedEvent.getType() == 1 && decorateBar != null) {
                EffectInfo info = EffectStorage.getInstance().getEffect(appliedEvent.getEffectId());
                if (info != null) {
                    decorateBar.notifyTextResult(appliedEvent.getEffectId(), info.getDefaultText());
                }
            }
        }
    };

    /**
     * While nothing is being captured, showing the filter panel makes the gesture layout intercept
     * touches and hiding it releases them.
     */
    private EventListener filterPanelListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!CaptureSettings.isCapturing()) {
                if (((FilterPanelStatusEvent) event).isShow) {
                    enableIntercept();
                } else {
                    disableIntercept();
                }
            }
        }
    };

    /**
     * Same rule as the filter panel listener, driven by the effect panel.
     */
    private EventListener effectPanelListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!CaptureSettings.isCapturing()) {
                if (((EffectPanelStatusEvent) event).isShow) {
                    enableIntercept();
                } else {
                    disableIntercept();
                }
            }
        }
    };

    EventListener filterSwitchListener = new EventListener() {
        @Override
        public void onEvent(final Event event) {
            final FilterSwitchEvent switchEvent = (FilterSwitchEvent) event;
            // The title change is posted, so the view is updated on the UI handler whatever thread
            // delivered the event.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (filterNameView != null) {
                        filterNameView.showTitle(switchEvent.filterName, switchEvent.direction, switchEvent.filterSubtitle);
                    }
                }
            });
        }
    };

    public void reportAction(String event) {
        // Empty event names are dropped so no blank click is reported.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        DecoratePageReportUtils.reportClick(event, DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
    }

    /**
     * This page does nothing on confirm, and ignores setCancelable.
     */
    @Override
    public void onConfirm() {
    }

    @Override
    public void setCancelable(boolean cancelable) {
    }

    @Override
    public void onBackKey() {
        reportAction("return");
    }

    /**
     * Hides each visible panel with animation. The beauty panel additionally closes its sub
     * selector when only part of it is showing.
     */
    private void closePanels() {
        if (effectController != null && effectController.isPanelVisible()) {
            effectController.hidePanel(true);
        }
        if (beautifyController != null && beautifyController.isPanelShown()) {
            if (beautifyController.isPanelPartShown()) {
                beautifyController.hide(true);
                beautifyController.hideSubSelector();
            } else {
                beautifyController.hide(true);
            }
        }
        if (filterController != null && filterController.isVisible()) {
            filterController.hidePanel(true);
        }
    }

    private EventListener beautifyToggleListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // A partly shown beauty panel only closes its sub filter on this event; otherwise
            // every open panel is closed.
            if (beautifyController != null && beautifyController.isPanelPartShown()) {
                beautifyController.hideSubFilter(true);
            } else {
                closePanels();
            }
        }
    };

    /**
     * A long press shows the unedited image: engine effects and image editing are switched off and
     * the edit widgets hidden until release, which restores them and reports the comparison. Taps,
     * swipes and scaling are ignored, and a single tap is not consumed.
     */
    private GestureBgLayout.GestureCallback gestureListener = new GestureBgLayout.GestureCallback() {

        @Override
        public void onLongPress() {
            setEffectsEnabled(false);
            setImageEditingEnabled(false);
            if (pageLayout != null && pageLayout.getRlEditWidget() != null) {
                pageLayout.getRlEditWidget().setVisibility(View.GONE);
            }
        }

        @Override
        public void onLongPressUp() {
            setEffectsEnabled(true);
            setImageEditingEnabled(true);
            if (pageLayout != null && pageLayout.getRlEditWidget() != null) {
                pageLayout.getRlEditWidget().setVisibility(View.VISIBLE);
            }
            ReportManager.getInstance().reportEvent("click_long_original_comparison", StatsPltf.TOUTIAO);
        }

        @Override
        public void onShowPress() {
        }

        @Override
        public void onSwipeLeft() {
        }

        @Override
        public void onSwipeRight() {
        }

        @Override
        public void onScale(float scale) {
        }

        @Override
        public boolean onSingleTap(MotionEvent event) {
            return false;
        }

        @Override
        public void onDoubleTap(MotionEvent event) {
        }
    };

    /**
     * Toggles every enabled effect path in the shared status list. Audio follows, but only while
     * the page is visible, and it is set again for each status.
     */
    protected void setEffectsEnabled(boolean enabled) {
        for (EffectStatus status : MutexStatusManager.getStatusList()) {
            if (status.isDisable() || engineWrapper == null) {
                continue;
            }
            engineWrapper.setEffectEnabled(status.getPath(), enabled);
            if (this.isVisibleState()) {
                engineWrapper.setAudioEnabled(enabled);
            }
        }
    }

    protected void setImageEditingEnabled(boolean enabled) {
        if (pageLayout != null && pageLayout.getImageEditing() != null) {
            pageLayout.getImageEditing().setEnable(enabled);
        }
    }

    private void setStylePercent(String stylePercent, int progress) {
        // Progress is divided as a float, so 75 becomes 0.75 and 1 becomes 0.01 rather than 0.
        setPercentage(stylePercent, progress / 100.0f);
    }

    public void setTouchLayoutVisible(TouchableEffectBgLayout layout, boolean show) {
        if (layout == null) {
            return;
        }
        // Hiding uses GONE, so a hidden touch layout also receives no touches.
        if (show) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    EventListener shareResultListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Shoot type 1 may finish a pending unlock; applyPendingEffect does nothing unless the
            // unlock callback asked for it.
            if (((ShootParamsEvent) event).shootType == 1) {
                applyPendingEffect();
            }
        }
    };

    EventListener showTipsListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            ShowTipsEvent showTipsEvent = (ShowTipsEvent) event;
            showTip(showTipsEvent.mText, showTipsEvent.gravity, showTipsEvent.mLength, showTipsEvent.yOffset);
        }
    };
    EventListener subFilterChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The event's id and version are narrowed to int. The result only updates the
            // sub-level key and is not applied as a filter.
            SubFilterChangeEvent subFilterChangeEvent = (SubFilterChangeEvent) event;
            EffectFilter effectFilters = new EffectFilter();
            effectFilters.setEffectID((int) subFilterChangeEvent.filterId);
            effectFilters.setPath(subFilterChangeEvent.path);
            effectFilters.setType(subFilterChangeEvent.type);
            effectFilters.setStamp(subFilterChangeEvent.stamp);
            effectFilters.setVersion((int) subFilterChangeEvent.version);
            updateSubLevel(effectFilters);
        }
    };

    ResultCallback filterChangeListener = new ResultCallback() {
        @Override
        public void onResult(boolean isSuccess, String style, int progress) {
            // Both callbacks act only when isSuccess is false. This one sets the named style to
            // the given 0–100 progress.
            if (!isSuccess) {
                setStylePercent(style, progress);
            }
        }

        @Override
        public void onResult(boolean isSuccess, List<String> paths, boolean need) {
            if (!isSuccess) {
                List<EffectStatus> list = MutexStatusManager.getStatusList();
                for (EffectStatus status : list) {
                    // Toggles engine effects for every enabled status except types 5 and 3, which
                    // are left as they are. Audio follows the same value while the page is
                    // visible.
                    if (!(status.isDisable() || status.getType() == 5 || status.getType() == 3 || engineWrapper == null)) {
                        engineWrapper.setEffectEnabled(status.getPath(), need);
                        if (isVisibleState()) {
                            engineWrapper.setAudioEnabled(need);
                        }
                    }
                }
            }
        }
    };

    EventListener recycleEffectListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Forwards the recycle request to the engine's touch-icon handler.
            engineWrapper.onTouchIcon();
        }
    };

    /**
     * Empty hook, called when the cut type (4) is picked in the decorate bar.
     */
    protected void onCutRequested() {
    }

    EventListener filterChangeListener2 = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The event is converted into a filter description, with the resource id and version
            // narrowed to int.
            FilterChangeEvent filterChangeEvent = (FilterChangeEvent) event;

            EffectFilter effectFilters = new EffectFilter();
            effectFilters.setEffectID((int) filterChangeEvent.resourceId);
            effectFilters.setPath(filterChangeEvent.path);
            effectFilters.setType(filterChangeEvent.type);
            effectFilters.setStamp(filterChangeEvent.stamp);
            effectFilters.setVersion((int) filterChangeEvent.version);

            // Id 10000 is applied with an empty path instead of the one in the event.
            if (effectFilters.getEffectID() == 10000) {
                effectFilters.setPath("");
            }
            applyFilterEffect(effectFilters);
            // For type 5, the effect controller is told which resource was chosen after the filter
            // has been applied.
            if (null != effectController && filterChangeEvent.type == 5) {
                effectController.notifyEffectChanged(filterChangeEvent.resourceId);
            }
        }
    };

    EventListener effectChangeListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Events arriving while the page is hidden or before the controller exists are
            // dropped, not queued.
            if (!isVisibleState() || effectController == null) {
                return;
            }
            EffectChangeEvent effectChangeEvent = (EffectChangeEvent) event;

            // The tip overlay engine follows the event's isDefault flag before the new effect is
            // applied.
            setGameEngine(effectChangeEvent.isDefault);

            mEffectId = effectChangeEvent.mEffectId;
            CaptureSettings.setEffectId(mEffectId);
            effectSource = effectChangeEvent.effectPath;
            if (effectSource == null) {
                effectSource = "";
            }
            effectTag = effectChangeEvent.resourceUrl;
            // applyEffect refreshes the music tips only for stored effects, so choosing "no
            // effect" clears them explicitly here.
            if (mEffectId == -413L) {
                effectController.showMusicTips(false, "");
            }
            effectController.pauseBizBar();
            applyEffect(mEffectId);
            if (mEffectId != -413L) {
                effectController.showEffectGuideTips();
            }

            // Touch layout and sticker rectangle are updated 500 ms later, and the shared decorate
            // callback is told about the new id right away.
            scheduleStickerLayout();

            notifyEffectChanged(mEffectId);
        }
    };

    /**
     * A default effect installs a TipOverlayEffect on the root view, but only when no container is
     * current. A non-default effect removes the current container only if it is that overlay type;
     * any other container is left attached.
     */
    private void setGameEngine(boolean isDefault) {
        EffectContainer preEngine = CurrentEffect.getCurrent();
        if (isDefault) {
            if (preEngine == null) {
                EffectContainer engine = new TipOverlayEffect();
                CurrentEffect.setCurrent(engine);
                engine.getDelegate().attachTo((ViewGroup) getRootView());
            }
        } else {
            if (preEngine instanceof TipOverlayEffect) {
                preEngine.getDelegate().detach();
                CurrentEffect.setCurrent(null);
            }
        }
    }

    private void notifyEffectChanged(long effectId) {
        if (decorateManager != null) {
            // Reports the new effect id with an empty target object.
            decorateManager.onFrame(effectId, new DecorateTarget() {
            });
        }
    }

    private void scheduleStickerLayout() {
        // After 500 ms, the engine's sticker area is reset to the device screen size, not to the
        // fitted screenWidth and screenHeight fields. The touch-effect layout is then shown only
        // when an effect is selected and its stored record is marked touchable (1).
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean tryShow = false;
                if (mEffectId != -413L) {
                    EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
                    if (effectInfo != null && effectInfo.getIsTouchable() == 1) {
                        tryShow = true;
                    }
                }
                engineWrapper.setStickerRect(0, 0, ViewUtils.getScreenWidth(), CameraModeUtils.getScreenHeight());
                onStickerLayout();
                setTouchLayoutVisible(touchEffectLayout, tryShow);
            }
        }, 500L);
    }

    private TouchableEffectBgLayout.MultiTouchListener multiTouchListener = new TouchableEffectBgLayout.MultiTouchListener() {

        @Override
        public void onMultiTouch(int count, int[] ids, int[] actions, float[] xs, float[] ys, float[] lastXs, float[] lastYs, long timeStamp) {
            // Every pointer array goes to the engine unchanged, as long as the engine exists.
            if (engineWrapper != null) {
                engineWrapper.onMultiTouch(count, ids, actions, xs, ys, lastXs, lastYs, timeStamp);
            }
        }
    };

    protected TextEditorListener stickerEditCallback = new TextEditorListener() {
        @Override
        public void onTextEditorClick(long effectId, String text, int index) {
            // Reports the click first. The editor opens only while the fragment is attached to an
            // activity, and the show and hide animators come from DecorateBarAnimator.
            StickerTextEditor.Companion.reportEvent("click_sticker_edit_button", effectId);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                decorateBar.showEditor(activity, effectId, text, index);
            }
        }

        @Override
        @Nullable
        public Animator createShowAnimator(View view, View anchor, Function1<Boolean, Unit> callback) {
            return DecorateBarAnimator.INSTANCE.showAnimator(view, anchor, callback);
        }

        @Override
        @Nullable
        public Animator createHideAnimator(View view, View anchor, Function1<Boolean, Unit> callback) {
            return DecorateBarAnimator.INSTANCE.hideAnimator(view, anchor, callback);
        }
    };

    /**
     * Needs an attached activity. The preview controller is attached to the share container and
     * hidden. The controller gets an unlock callback: exit closes the panel, and unlock records
     * whether to apply or share afterwards. A ShareInfo for the current effect, with effectTag as
     * link and logged-in set to true, is then rendered with the camera module's captured bitmap
     * and the container is shown.
     */
    protected void showEffectPanel() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (null != previewController && null != effectShareContainer) {
            previewController.attachTo(activity, effectShareContainer);
            previewController.hide();
            previewController.setEffect(new UnlockPopupCallback() {
                @Override
                public void exit() {
                    hideEffectPanel();
                }

                @Override
                public void unlock(boolean applyAfterUnlock, boolean shareAfterUnlock) {
                    pendingEffectApply = applyAfterUnlock;
                    pendingShareResume = shareAfterUnlock;
                }

                @Override
                public void onLoginClick() {
                }

                @Override
                public void onCancelClick() {
                }
            });
        }

        ShareInfo shareInfo = new ShareInfo(EffectStorage.getInstance().getEffect(mEffectId));
        shareInfo.setShareLink(effectTag);
        shareInfo.setLoggedIn(true);

        com.lemon.faceu.plugin.camera.decorate.DecorateManager.getInstance().loadContent();
        Bitmap bitmap = com.lemon.faceu.plugin.camera.decorate.DecorateManager.getInstance().getTakePictureBitmap();
        if (null != previewController && null != effectShareContainer) {
            previewController.applyBitmap(shareInfo, styleLevel, bitmap);
            effectShareContainer.setVisibility(View.VISIBLE);
        }
    }

    protected void hideEffectPanel() {
        // Posted, so it also works from callbacks on other threads. The controller is shown again
        // before it is destroyed, and the container is hidden.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && null != previewController && null != effectShareContainer) {
                    previewController.show();
                    previewController.performDestroy();
                    effectShareContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * With the share container open, back is always consumed. If the preview controller is
     * showing, nothing else happens; otherwise the container is closed.
     */
    private boolean handleBackInPanel() {
        if (effectShareContainer != null && effectShareContainer.getVisibility() == View.VISIBLE
                && previewController != null && previewController.isShowing()) {
            return true;
        }
        if (effectShareContainer != null && effectShareContainer.getVisibility() == View.VISIBLE) {
            hideEffectPanel();
            return true;
        }
        return false;
    }

    boolean tryShowEffectPanel() {
        // Opens the share panel only when the current effect's record says sharing should be
        // offered.
        if (ShareInfo.shouldShowShare(EffectStorage.getInstance().getEffect(mEffectId))) {
            showEffectPanel();
            return true;
        }
        return false;
    }

    /**
     * The pending flag is used once and cleared before any other work. If the effect still
     * qualifies for sharing, its tag type is reset and saved, the share panel is closed, and a
     * popup share is applied through the preview controller when available.
     */
    private void applyPendingEffect() {
        if (!pendingEffectApply) {
            return;
        }
        pendingEffectApply = false;
        EffectInfo info = EffectStorage.getInstance().getEffect(mEffectId);
        if (ShareInfo.shouldShowShare(info)) {
            ShareInfo.resetTagType(info);
            EffectStorage.getInstance().saveEffect(info);

            hideEffectPanel();

            ShareInfo shareInfo = new ShareInfo(info);
            shareInfo.setShareLink(effectTag);
            if (shareInfo.isPopup() && previewController != null) {
                previewController.applyTo(shareInfo, getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the globally shared capture settings before the parent creates the view, so
        // nothing from an earlier camera or editing session carries over.
        CaptureSettings.setEffectId(-413L);
        FilterDataManager.getInstance().setFilterSetPrimary(false);
        CaptureSettings.setUseNewPipeline(false);
        CaptureSettings.setEditing(false);
        CaptureSettings.setEditMode(0);

        // These subscriptions and the filter status listener are removed in onDestroy, so they
        // outlive view recreation.
        EventBus.getInstance().subscribe("ShareResultEvent", shareResultListener);
        EventBus.getInstance().subscribe("ShowTipsEvent", showTipsListener);
        EventBus.getInstance().subscribe("SubFilterChangeEvent", subFilterChangeListener);
        EventBus.getInstance().subscribe("SubFilterChangeEvent", subFilterChangeListener);

        FilterDataManager.getInstance().addStatusListener(filterChangeListener);
        FilterDataManager.getInstance().buildCategoryMap();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Download callbacks are reused as level inputs. Start sets the face model level when that
     * model is enabled, progress sets the filter style, and finish sets the makeup style; both
     * styles use the progress/100 conversion.
     */
    protected EffectStateListener styleChangeListener = new EffectStateListener() {

        @Override
        public void onDownloadStart(int type) {
            if (faceModelFilter != null && faceModelFilter.isEnabled()) {
                faceModelFilter.setLevel(type);
            }
        }

        @Override
        public void onDownloadProgress(int process) {
            setStylePercent("Sytle_Filter", process);
        }

        @Override
        public void onDownloadFinish(int type) {
            setStylePercent("Sytle_Makeup", type);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Subscribed before the parent's onCreate runs. The in-memory decorate storage is reset so
        // each page starts empty, and the default view is reported.
        EventBus.getInstance().subscribe("FilterChangeEvent", filterChangeListener2);
        super.onCreate(savedInstanceState);
        DecorateStorages.getStorage(DataMode.MEMORY).reset();
        DecoratePageReportUtils.reportClick("default", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
    }

    @Override
    public void onDestroy() {
        // Removes what onCreate, onCreateView and initViews added, clears the filter panel data,
        // and calls the parent last.
        FilterDataManager.getInstance().removeStatusListener(filterChangeListener);
        EventBus.getInstance().unsubscribe("ShareResultEvent", shareResultListener);
        EventBus.getInstance().unsubscribe("ShowTipsEvent", showTipsListener);
        EventBus.getInstance().unsubscribe("FilterChangeEvent", filterChangeListener2);
        EventBus.getInstance().unsubscribe("SubFilterChangeEvent", subFilterChangeListener);
        EventBus.getInstance().unsubscribe("EditingEvent", editingListener);

        FilterDataManager.getInstance().clearPanel();

        super.onDestroy();
    }

    protected RelativeLayout.LayoutParams computeLayoutParams() {
        // The helper fits the preview to the current width and height, and the result is written
        // back into the fields. A second call therefore starts from the fitted size. The page
        // layout receives the same parameters.
        RelativeLayout.LayoutParams layoutParams = GalleryLayoutHelper.INSTANCE.createLayoutParams(this.screenWidth, this.screenHeight);
        this.screenWidth = layoutParams.width;
        this.screenHeight = layoutParams.height;
        if (pageLayout != null) {
            pageLayout.updateLayoutParams(layoutParams);
        }
        return layoutParams;
    }

    /**
     * Empty hook, called after the cut type is handled in the decorate bar.
     */
    protected void onPageReady() {
    }

    /**
     * Hooks for the report data a page hands on before publishing and when the post page opens.
     */
    protected void prepareDecorateView() {
    }

    protected void releaseDecorateView() {
    }

    /**
     * Reports the exit with is_modify set to "1" or "0" from hasUnsavedChanges. The host activity
     * is then closed with its exit animation, so it must be an ActivityDecorateGalleryBase.
     */
    void exitPage() {
        final HashMap<String, String> args = new HashMap<>();
        args.put("type", mediaType == 1 ? "pic" : "video");
        args.put("is_modify", hasUnsavedChanges() ? "1" : "0");
        ReportManager.getInstance().reportEvent("click_album_return", (Map) args, new StatsPltf[]{StatsPltf.TOUTIAO});
        if (getActivity() != null) {
            ((ActivityDecorateGalleryBase) getActivity()).finishWithAnimation();
        }
    }

    public void reportPageDetails(int from, boolean reset) {
        // Nothing is reported without a page layout.
        if (pageLayout == null) {
            return;
        }

        ReportHelper.setPainting(pageLayout.isCanvasEditing() ? "1" : "0");
        ReportHelper.setEmoji(pageLayout.getEmojiList());
        ReportHelper.setText(pageLayout.isTextEditing() ? "1" : "0");
        ReportHelper.setWatermark(WaterMarkManager.getSelectedWatermark());
        ReportHelper.setStickerCategory(effectTag);
        ReportHelper.setSticker(effectSource);
        ReportHelper.setStickerId(mEffectId);

        if (WaterMarkManager.isEnabled()) {
            ReportHelper.setWatermark(WaterMarkManager.getSelectedWatermark());
        }
        // The existing report id is reused unless reset is true or it is empty; otherwise a new
        // random UUID starts a new id.
        String id = "";
        if (!reset) {
            id = com.lemon.faceu.decorate.report.ReportHelper.getReportId();
        }
        if (StringUtils2.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }

        com.lemon.faceu.decorate.report.ReportHelper.setId(id);

        // The stored custom-face id and its origin are reported only when the shared mutex state
        // has no type-4 mutex.
        boolean isMutexEffect = MutexStatusManager.getType4Mutex();
        if (!isMutexEffect) {
            String faceUUID = KVSysConfigStorage.getInstance().getString("sys_decorate_face_uuid", "");
            String fromCamera = KVSysConfigStorage.getInstance().getString("sys_decorate_face_uuid_from", "");
            ReportHelper.setReshapeCustomId(faceUUID);
            ReportHelper.setReshapeEnterFrom(fromCamera);
        }

        // Each of the four category keys, matched exactly as spelled, fills its own report field;
        // other keys are ignored.
        Map<String, String> tables = FilterTags.addFilterTags(null);

        for (String key : tables.keySet()) {
            if (TextUtils.equals(key, "滤镜")) {
                com.lemon.faceu.decorate.report.ReportHelper.setFilter(tables.get(key));
            } else if (TextUtils.equals(key, "美颜")) {
                com.lemon.faceu.decorate.report.ReportHelper.setSmooth(tables.get(key));
            } else if (TextUtils.equals(key, "美型")) {
                com.lemon.faceu.decorate.report.ReportHelper.setReshape(tables.get(key));
            } else if (TextUtils.equals(key, "美体")) {
                com.lemon.faceu.decorate.report.ReportHelper.setSmoothCategory(tables.get(key));
            }
        }

        // The scope combines the user id and the current time in milliseconds as
        // "<userId>_<millis>".
        com.lemon.faceu.decorate.report.ReportHelper.setReshapeScope(LoginUserUtils.INSTANCE.getUserId() + "_" + System.currentTimeMillis());

        // Ids and versions are looked up by FilterTags type number; the filter rate is the
        // dictionary strength stored under the filter id.
        String filterId = FilterTags.getFilterIdByType(5);
        int rate = FilterStrengthDictionary.getInstance().getStrengthByName(filterId);
        String version = FilterTags.getFilterVersionByType(5);

        String smoothId = FilterTags.getFilterIdByType(3);
        String smoothTag = FilterTags.getFilterVersionByType(3);

        String reshapeId = FilterTags.getFilterIdByType(4);
        String reshapeTag = FilterTags.getFilterVersionByType(4);

        String reshapeTagId = FilterTags.getFilterIdByType(21);
        String reshapeGroupId = FilterTags.getFilterVersionByType(21);

        // Any exception while reading the params reports both values as null instead of stopping
        // the report.
        try {
            com.lemon.faceu.decorate.report.ReportHelper.setReshapeParams(FilterDataManager.getInstance().getFilterParams(false),
                    FilterDataManager.getInstance().getFaceDecorateParamsFor(false));
        } catch (Exception e) {
            com.lemon.faceu.decorate.report.ReportHelper.setReshapeParams(null, null);
        }

        // makeup items are only reported when no effect is selected
        if (CaptureSettings.getTimeA() == -413L) {
            String lipstick = FilterTags.getFilterIdByType(6);
            String blusher = FilterTags.getFilterIdByType(7);
            String eyebrow = FilterTags.getFilterIdByType(8);
            String facial = FilterTags.getFilterIdByType(9);
            String eye_shadow = FilterTags.getFilterIdByType(10);
            String eye_line = FilterTags.getFilterIdByType(11);
            String hair_dye = FilterTags.getFilterIdByType(12);
            String pupil = FilterTags.getFilterIdByType(19);

            com.lemon.faceu.decorate.report.ReportHelper.setLipstick(lipstick);
            com.lemon.faceu.decorate.report.ReportHelper.setBlusher(blusher);
            com.lemon.faceu.decorate.report.ReportHelper.setEyebrow(eyebrow);
            com.lemon.faceu.decorate.report.ReportHelper.setFacial(facial);
            com.lemon.faceu.decorate.report.ReportHelper.setEyeShadow(eye_shadow);
            com.lemon.faceu.decorate.report.ReportHelper.setEyeLine(eye_line);
            com.lemon.faceu.decorate.report.ReportHelper.setHairDye(hair_dye);
            com.lemon.faceu.decorate.report.ReportHelper.setPupil(pupil);
        }
        com.lemon.faceu.decorate.report.ReportHelper.updateBodyRates();

        com.lemon.faceu.decorate.report.ReportHelper.setFilterId(filterId);
        com.lemon.faceu.decorate.report.ReportHelper.setFilterRate(rate);
        com.lemon.faceu.decorate.report.ReportHelper.setFilterVer(version);

        com.lemon.faceu.decorate.report.ReportHelper.setSmoothId(smoothId);
        com.lemon.faceu.decorate.report.ReportHelper.setSmoothVer(smoothTag);

        com.lemon.faceu.decorate.report.ReportHelper.setReshapeId(reshapeId);
        com.lemon.faceu.decorate.report.ReportHelper.setReshapeVer(reshapeTag);

        com.lemon.faceu.decorate.report.ReportHelper.setReshapeTag(reshapeTagId);
        com.lemon.faceu.decorate.report.ReportHelper.setReshapeGroup(reshapeGroupId);

        FilterInfo info = null;
        // The collection flag is reported only when the filter id resolves to stored info: 1 if it
        // has a collection time above 0, otherwise 0.
        if (!TextUtils.isEmpty(filterId)) {
            info = FilterTags.getFilterInfo(StringUtils2.toLong(filterId));
        }

        if (info != null) {
            com.lemon.faceu.decorate.report.ReportHelper.setFilterCollection(info.getCollectionTime() > 0 ? 1 : 0);
        }

        // Sticker percents are reported only for a selected effect. A missing percent
        // (Integer.MIN_VALUE) is reported as null.
        if (mEffectId != -413L && effectController != null) {
            if (faceModelFilter != null) {
                String reshapeName = faceModelFilter.getModelName();
                int percent = effectController.getReshapePercent(reshapeName, true);
                com.lemon.faceu.decorate.report.ReportHelper.setStickerReshape(toNullableInt(percent));
            }

            int percent = effectController.getFilterPercent(mEffectId, true);
            com.lemon.faceu.decorate.report.ReportHelper.setStickerFilter(toNullableInt(percent));

            percent = effectController.getMakeupPercent(mEffectId, true);
            com.lemon.faceu.decorate.report.ReportHelper.setStickerBeauty(toNullableInt(percent));
        } else {
            com.lemon.faceu.decorate.report.ReportHelper.setStickerReshape(null);
            com.lemon.faceu.decorate.report.ReportHelper.setStickerFilter(null);
            com.lemon.faceu.decorate.report.ReportHelper.setStickerBeauty(null);
        }

        // Label and value are filled last, and may be filled later, on an IO thread.
        reportFilterInfo();
    }

    protected JSONObject buildReport(int type) {
        // Refreshes all details first, keeping the current report id, and then builds the JSON for
        // the given type.
        reportPageDetails(type, false);
        return com.lemon.faceu.decorate.report.ReportHelper.buildReportJson(type);
    }

    protected void reportFilterInfo() {
        // Without a filter controller, the panel's selected filter is looked up on the IO
        // scheduler, and its label and makeup value (with 200 passed to the helper) are filled
        // there. With a controller, the current group and position are reported right away on the
        // calling thread.
        if (filterController == null) {
            io.reactivex.Observable.just(1)
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            loadLabelInfo((Integer) o);
                        }

                        public void loadLabelInfo(Integer integer) {
                            FilterInfo info = FilterStorageV2.getInstance().getFilterById(FilterDataManager.getInstance().getPanelSelectedId());
                            if (info != null) {
                                FilterLabelInfo labelInfo = FilterDataManager.getInstance().getLabelInfo(info.getLabelId());
                                Integer value = EffectUtils.getFilterMakeupValue(info, 200);
                                reportFilterLabel(labelInfo, value);
                            }
                        }
                    });
        } else {
            FilterLabelInfo currentGroupInfo = filterController.getCurrentGroupInfo();
            Integer position = filterController.getPosition(true);
            reportFilterLabel(currentGroupInfo, position);
        }
    }

    private void reportFilterLabel(FilterLabelInfo labelInfo, Integer filterValue) {
        // Label name and id are written only when label info exists; the value, which may be null,
        // is always written to both the video and the picture report.
        if (labelInfo != null) {
            String labelId = String.valueOf(labelInfo.getLabelId());
            String filterName = labelInfo.getRemarkName();
            VideoReport.getInstance().setFilterLabelName(filterName);
            PictureReport.getInstance().setFilterLabelName(filterName);
            VideoReport.getInstance().setFilterLabelId(labelId);
            PictureReport.getInstance().setFilterLabelId(labelId);
        }
        VideoReport.getInstance().setFilterValue(filterValue);
        PictureReport.getInstance().setFilterValue(filterValue);
    }

    private Integer toNullableInt(int value) {
        // Integer.MIN_VALUE means no percent and is reported as null; every other value is kept.
        if (value == Integer.MIN_VALUE) {
            return null;
        }
        return value;
    }

    /**
     * 1 means a picture and any other value a video; it is not set in this class.
     */
    protected int mediaType;

    public void setPendingRestore(boolean pendingRestore) {
        this.pendingRestore = pendingRestore;
    }
}
