/*
 * Abstract base fragment for the page shown after a photo or video is captured, where the user
 * decorates the media and then saves, shares or leaves. onCreate reads the capture parameters from
 * the arguments, or from saved state when there are none, and reads a stored config that chooses
 * between separate save and next buttons and a single save-and-send button. initContent then
 * builds the views in a fixed order: the tool bar and text layer, the watermark placement, the
 * brush canvas, the button styles and margins, and the click listeners. Taps go through rate
 * limits and a storage-permission check before reaching the subclass hooks such as startSave,
 * saveMedia and onEffectClick. The flags autoSaving, volumeSaving and fragmentFinishing link the
 * save and exit paths. The exit result carries whether the user saved or shared.
 */
package com.lemon.faceu.business.decorate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.audiochoose.AudioChooseManager;
import com.lemon.faceu.business.advertisement.recommend.RecommendActivity;
import com.lemon.faceu.business.advertisement.recommend.RecommendHelper;
import com.lemon.faceu.business.advertisement.recommend.RecommendItem;
import com.lemon.faceu.business.effect.shareguide.ConfigItemData;
import com.lemon.faceu.business.effect.shareguide.ShareGuideCallback;
import com.lemon.faceu.business.effect.shareguide.ShareGuideDialog;
import com.lemon.faceu.business.effect.shareguide.ShareGuideStore;
import com.lemon.faceu.business.effect.shareguide.ShareStickConfig;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.events.ReqResetCameraAllEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.shareconfigstg.ShareConfigCache;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lemon.faceu.core.camera.CameraFilterBase;
import com.lemon.faceu.core.camera.ViewRotationHelper;
import com.lemon.faceu.core.deeplink.DeeplinkHelper;
import com.lemon.faceu.core.deeplink.DeeplinkParser;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.decorate.ActivityDecorateGalleryBase;
import com.lemon.faceu.decorate.SoundControlLayout;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.listener2.PublishListener;
import com.lemon.faceu.decorate.report.DecoratePageReportUtils;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.decorate.tool.ToolState;
import com.lemon.faceu.editor.EditorCallback;
import com.lemon.faceu.editor.FaceuPublish;
import com.lemon.faceu.editor.panel.canvas.CanvasToolbarController;
import com.lemon.faceu.editor.panel.canvas.FuCanvasView;
import com.lemon.faceu.editor.panel.edit.MainDecoratePageToolLayout;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.editor.panel.text.EditTextLayout;
import com.lemon.faceu.effect.decoratebar.DecorateBarController;
import com.lemon.faceu.effect.gameeffect.base.CurrentEffect;
import com.lemon.faceu.effect.gameeffect.base.EffectContainer;
import com.lemon.faceu.effect.gameeffect.engine.BackgroundEffectEngine;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.filter.report.FilterTags;
import com.lemon.faceu.libpermission_tips.PermissionGuideActivity;
import com.lemon.faceu.openglfilter.gpuimage.base.EffectParser;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.EffectBtnMargins;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.uimodule.view.ImageTextBtn;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionGuideListener;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.NavigationBarUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.RateLimiter;
import com.lm.components.utils.StringUtils2;
import com.lm.share.ShareStrategyDowngrade;
import com.lm.share.ShareThumbCache;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美化页面基类  仅显示拍摄的图片/视频
 */
public abstract class FragmentDecorateBase extends FullScreenFragment implements ViewRotationHelper.RotationListener {
    private static final String TAG = "Movie.FragmentDecorate";

    /**
     * Built only in initShareGuide, and only for publish entry, so it is null on every other path;
     * each use checks for null first.
     */
    protected PublisherActionBar guideHelper;
    protected EditorCallback editor;
    protected ShareGuideDialog shareGuideDialog;
    protected PublishListener galleryCallback;
    /**
     * Read as 1 for pictures and 0 for videos when picking report types and permission scenes; the
     * values 0 and 2 make the save buttons play their enter animation in video form.
     */
    int mediaType;
    ImageTextBtn cancelBtn;
    ImageTextBtn nextBtn;
    ImageTextBtn editBtn;
    SaveCircleView saveBtn;
    RelativeLayout toolLayout;
    PopupWindow sendTipsPopup;
    PopupWindow shareTipsPopup;
    SaveCircleView saveAndSendBtn;
    /**
     * sendType and sendExit are copied from the arguments or saved state and written back in
     * onSaveInstanceState; the methods shown here do nothing else with them.
     */
    int sendType;
    int sendExit;
    TextView saveTipView;
    ArrayList<String> optionList;
    /**
     * Chooses the corner and rotation of the watermark in setupWaterMark; the values 0 to 3 each
     * have a case there, and any other value leaves the watermark at the top with no rotation.
     */
    protected int phoneDirection;
    int phoneOrigDegress;
    protected WaterMarkImageView waterMarkView;
    View maskView;
    protected boolean isLongVideo;
    protected boolean isFsMode;
    /**
     * Set once the watermark has been placed, so setupWaterMark's layout listener does its work at
     * most once even if it fires again.
     */
    private boolean waterMarkLaidOut;
    Animation buttonEnterAnim;
    /**
     * While true, taps on the save button are dropped with a log message, so a manual save cannot
     * start while an automatic one is running.
     */
    protected boolean autoSaving;
    private ViewRotationHelper cameraView;
    private View contentView2;
    protected boolean sendToDuoshan;
    protected boolean saveAndSend;
    /**
     * Read only in the arguments branch of onCreate; it stays null when state comes from
     * savedInstanceState. loadShareConfig passes it instead of the single current effect id when
     * the media is a long video.
     */
    protected long[] effectIdList;                                        // 长视频才会使用
    protected boolean shouldShowSendTips;
    protected EditTextLayout textLayout;
    protected MainDecoratePageToolLayout toolBarLayout;
    protected CanvasToolbarController penCanvasHelper;
    protected RelativeLayout widgetLayout;
    protected int gridId;
    protected DecorateBarController decorateBar;
    Animation slideDownAnim;
    Animation slideUpAnim;
    Animation fadeOutAnim;
    Animation fadeInAnim;
    String effectName;
    long filterId;
    String faceModeName;
    String faceModeLevel;
    protected AudioChooseManager effectHelper;
    protected ChooseShareLayout shareLayout;
    SoundControlLayout soundControlLayout;
    /**
     * True when a recommendation is waiting. It stretches the delay before the buttons are enabled
     * to 1200 ms and the delay before closing after a volume-key save to 1500 ms.
     */
    protected boolean recommendReady;
    RelativeLayout rootLayout;
    /**
     * contentHeight and contentTop are recomputed in updateButtonStyles from the screen width and
     * contentRatio.
     */
    int contentHeight;
    int contentTop;
    /**
     * Chosen in updateButtonStyles when the space left below the content is too small; it picks
     * the white icon set for the return and edit buttons and the text colour of the next button.
     */
    boolean useWhiteButtons;
    boolean contentAtTop;
    long mEffectId;
    FragmentManager mFragmentManager;
    /**
     * Read only from arguments; when true, initContent turns the whole root view by 180 degrees.
     */
    private boolean mIsFlipped;
    /**
     * One-shot guard on the edit button. A tap clears it so a second tap cannot open the gallery
     * twice, and onFragmentVisible sets it back to true when the page returns.
     */
    private boolean editClickable = true;
    /**
     * Vertical travel of the slide animations: 6 dp converted to pixels once, when the fragment is
     * constructed.
     */
    int slideDistance = DimenUtils.dp2px(6.0F);
    int recordIntroFrom = 0;
    int cameraRatio = 0;
    /**
     * Cleared by resetSaveButton whenever the edited content changes.
     */
    boolean saveResetFlag = false;
    boolean fromMultiCamera = false;
    boolean stateFlag = false;
    /**
     * Name of the chosen background music for reports; reportEditState turns null, empty and the
     * chooser's 无 ("none") into the word empty.
     */
    protected String textStatus = "empty";
    /**
     * Set by the first call to exitWithAnimation so that later calls do nothing; showRecommendPage
     * also checks it so it does not open a recommendation while the page is closing.
     */
    private boolean fragmentFinishing = false;
    private boolean controlVolume = false;
    /**
     * Set when a volume key starts or joins a save. While it is true, showSaveTip shows no tip and
     * its delayed hide step leaves the tip view alone, and finishAfterVolumeSave only schedules
     * the close when it is true.
     */
    boolean volumeSaving = false;
    /**
     * True when the stored guide flag is 1 and the page was not opened from publish;
     * getSaveEnterFrom reports "no" in that case and "yes" otherwise.
     */
    boolean showSaveGuide = false;
    boolean extraFlag = false;
    protected boolean hasSaveBehavior = false; // 是否有保存行为
    protected boolean hasShareBehavior = false; // 是否有分享行为
    /**
     * Read once, when the fragment is constructed. A later change in camera mode does not update
     * it, although initEffectBar asks CameraModeUtils again each time it runs.
     */
    private boolean isFullScreenMode = CameraModeUtils.isFullScreen();
    protected boolean isPublishEnter = false;
    /**
     * The "-1" default holds only until onCreate reads the key, which sets it to whatever the
     * Bundle returns.
     */
    protected String publishConversationId = "-1";
    protected boolean finishParent = false;
    protected boolean sceneFlag = false;
    protected int fromScene = 1;
    protected long stickerId = 0L;
    /**
     * Null until loadShareConfig runs. The next-button listener posts updateTipsRunnable only when
     * stickerId is non-zero and the share icon is showing, and only loadShareConfig's callback
     * sets both of those.
     */
    protected ShareConfigCache shareConfigHelper = null;
    protected String pendingTextValue = "";
    /**
     * Width divided by height of the content: updateButtonStyles computes contentHeight as the
     * screen width divided by this value, so 1.0 means a square.
     */
    float contentRatio = 1.0F;

    /**
     * Subscribed in initContent and removed in onDestroyView. On UpdateDeviceInfoEvent it restarts
     * orientation listening, but only when isVisibleState() is false.
     */
    private EventListener deviceInfoListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (!isVisibleState()) {
                cameraView.startOrientationListening(getContext());
            }
        }
    };

    /**
     * Subscribed in onCreate and removed in onDestroy rather than with the view, so a
     * FinishDecorateFragmentEvent still closes the page while its view is being rebuilt.
     */
    private EventListener finishListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            finish();
        }
    };

    /**
     * The canvas controller calls this when its toolbar opens or closes; translateForCanvas then
     * moves the page controls off screen or back.
     */
    private CanvasToolbarController.ToolbarCallback penCanvasListener = new CanvasToolbarController.ToolbarCallback() {
        @Override
        public void onVisibilityChanged(boolean isShowing) {
            translateForCanvas(isShowing);
        }
    };

    /**
     * Hides the controls and opens the music chooser, then reports a bgm click as picture or
     * video. Any other mediaType reports nothing. The decorate bar, if there is one, is reset.
     */
    View.OnClickListener musicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMusicClick();
            if (mediaType == 1) {
                DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.PIC);
            } else if (mediaType == 0) {
                DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.VIDEO);
            }
            if (decorateBar != null) {
                decorateBar.resetLayout();
            }
        }
    };

    /**
     * With finishParent set, the whole host activity closes at once and no exit dialog appears;
     * otherwise goBack decides between the dialog and a direct close.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (finishParent && getActivity() != null) {
                getActivity().finish();
            } else {
                goBack();
            }
        }
    };

    /**
     * 保存按钮时间监听器
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An automatic save is still running: the tap is dropped rather than queued, so no
            // second save starts alongside it.
            if (autoSaving) {
                Logger2.w(TAG, "auto-save is processing, ignore the click event");
                return;
            }
            // System.nanoTime() / 1000 gives a timestamp in microseconds for the timing log.
            Logger2.i(TAG, "static_saveBegin:" + System.nanoTime() / 1000);
            EmptyDebugListener.getInstance().onUploadStart("save_pic_time");
            EmptyDebugListener.getInstance().onUploadFailed("save_video_time");
            // The scene string keys the permission request. The same picture / long video / video
            // mapping appears in saveAndSendClickListener and onKeyDown, so all three must stay in
            // step for PermissionChecker.isRequesting to match.
            String scene = mediaType == 1 ? "save_picture" :
                    isLongVideo ? "save_long_video" : "save_video";
            // onSaveGranted runs at once when write permission is already held, or later from the
            // permission result; on denial it never runs and the tap just logs.
            requestStoragePermission(scene, new GrantedCallback() {
                @Override
                public void onGranted() {
                    FragmentDecorateBase.this.onSaveGranted();
                }
            });
        }
    };

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second tap within 500 ms of the last limited action is ignored.
            if (RateLimiter.isRateLimited(500L)) {
                return;
            }
            EffectInfo selectedEffect = EffectStorage.getInstance().getEffect(mEffectId);
            if (selectedEffect != null && selectedEffect.getIsGame() == 1) {
            }

            boolean currentSendLongVideo = isLongVideo;
            // The subclass carries out the actual share or send; the lines after this only report
            // what happened.
            onEffectClick();

            // Shares without an effect name are reported under separate photo and video events,
            // with the tags of filter type 4.
            if (TextUtils.isEmpty(effectName)) {
                HashMap<String, String> tagsData = FilterTags.getTagsByType(4);
                if (mediaType == 1) {
                    ReportManager.getInstance().reportEvent("photoWithoutEffectsShareDecorateParams", tagsData, 1);
                } else if (mediaType == 0) {
                    ReportManager.getInstance().reportEvent("videoWithoutEffectsShareDecorateParams", tagsData, 1);
                }
            }

            // The share icon is set only by loadShareConfig's callback, and only video pages call
            // loadShareConfig. The click record is written on a worker thread through
            // updateTipsRunnable, and only when a sticker id was set.
            if (nextBtn.getBtnIconResId() == R.drawable.editor_ic_douyin_n && mediaType == 0) {
                if (stickerId != 0) {
                    ThreadHelper.post(updateTipsRunnable, "updateTipsClickTime");
                }
                Map<String, String> data = new HashMap<>();
                data.put("sticker_id", "" + stickerId);
                ReportManager.getInstance().reportEvent("click_share_aweme_icon", data, StatsPltf.TOUTIAO);
            }
            reportAction("share");
        }
    };

    protected ChooseShareLayout.ShowStateListener shareLayoutListener = new ChooseShareLayout.ShowStateListener() {
        @Override
        public void onShowStateChanged(boolean isShowing) {
            // On hide, any share type whose type is 0 or above counts as a share, which doFinish
            // later reports as has_share_behavior. The thumbnail cache is cleared and the decorate
            // bar fades out.
            if (!isShowing) {
                ShareAppType shareType = shareLayout.getShareType();
                if (shareType != null && shareType.getType() >= 0) {
                    hasShareBehavior = true;
                }
                ShareThumbCache.clearCache();
                if (decorateBar != null) {
                    if (isShowing) {
                        decorateBar.resetLayout();
                    } else {
                        decorateBar.fadeOut();
                    }
                }
            } else {
                // When the share layout opens, one report event is sent with the JSON built from
                // the current edit state.
                ReportManager.getInstance().reportEvent("picture_enter_share_page",
                        buildReportJson(getReportType()), StatsPltf.TOUTIAO);
            }
        }
    };

    /**
     * Reacts to changes in the navigation-bar setting "navigationbar_is_min". It reads the System
     * table before API 21 and the Global table from API 21 on, the same tables
     * registerNavBarObserver watches. A value of 1 picks the large bottom margins; any other
     * value, including a missing key read as 0, picks the small ones.
     */
    private ContentObserver navBarObserverInstance = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            int navigationBarState;
            if (Build.VERSION.SDK_INT < 21) {
                navigationBarState = Settings.System.getInt(AppSettings.getInstance().getContext().getContentResolver(), "navigationbar_is_min", 0);
            } else {
                navigationBarState = Settings.Global.getInt(AppSettings.getInstance().getContext().getContentResolver(), "navigationbar_is_min", 0);
            }

            Logger2.i(TAG, "onHuaWeiNavigationBarChange: " + navigationBarState);

            if (navigationBarState == 1) {
                setBottomMarginsLarge();
            } else {
                setBottomMarginsSmall();
            }
        }
    };

    View.OnClickListener saveAndSendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shares the 500 ms limit with the other limited actions, so a quick tap on any of
            // them blocks this one.
            if (RateLimiter.isRateLimited(500L)) {
                return;
            }
            EffectInfo selectedEffect = EffectStorage.getInstance().getEffect(mEffectId);
            // Long videos and game effects skip saving here and go straight to the subclass's
            // effect action.
            if (isLongVideo || (selectedEffect != null && selectedEffect.getIsGame() == 1)) {
                onEffectClick();
                return;
            }

            // saveMedia runs before the permission check; onSaveAndSendGranted then runs only once
            // write permission is held.
            saveMedia();
            final String scene = mediaType == 1 ? "save_picture" :
                    isLongVideo ? "save_long_video" : "save_video";
            requestStoragePermission(scene, new GrantedCallback() {
                @Override
                public void onGranted() {
                    FragmentDecorateBase.this.onSaveAndSendGranted();
                }
            });
        }
    };

    /**
     * Runs on a ThreadHelper worker to record a click for the current stickerId. It relies on
     * shareConfigHelper being set, which loadShareConfig does before any sticker id can become
     * non-zero.
     */
    private final Runnable updateTipsRunnable = new Runnable() {
        @Override
        public void run() {
            shareConfigHelper.recordClick(stickerId);
        }
    };

    /**
     * The editor is used by closeEditorPanel and by the fallback gallery callback that openGallery
     * builds when no PublishListener was given.
     */
    public void setEditor(EditorCallback editor) {
        this.editor = editor;
    }

    /**
     * Stores a single listener, replacing any earlier one; openGallery hands it to the gallery
     * activity whenever it is non-null.
     */
    public void addVisibilityListener(PublishListener callback) {
        galleryCallback = callback;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    /**
     * Called from onCreate, so the animations exist before initContent starts them. The slide-up
     * animation moves from -slideDistance to 0 and the slide-down one moves the other way, and
     * fill-after keeps the final offset. buttonEnterAnim is a single 300 ms fade-in object shared
     * by the cancel and next buttons.
     */
    void initAnimations() {
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);

        buttonEnterAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        buttonEnterAnim.setDuration(300);
        buttonEnterAnim.setInterpolator(Interpolators.easeInOut());

        slideUpAnim = new TranslateAnimation(0.0F, 0.0F, -slideDistance, 0.0F);
        slideUpAnim.setDuration(700);
        slideUpAnim.setFillAfter(true);

        slideDownAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -slideDistance);
        slideDownAnim.setDuration(700);
        slideDownAnim.setFillAfter(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Child fragment manager kept for nested fragments of this page.
        mFragmentManager = getChildFragmentManager();

        optionList = new ArrayList<>();

        // Subscribed before the arguments are parsed, so a finish event can close the page even if
        // parsing fails below.
        EventBus.getInstance().subscribe("FinishDecorateFragmentEvent", finishListener);
        try {
            // Arguments take priority. Saved state is read only when there are no arguments, so
            // after a rebuild with arguments present the saved values are ignored. If both are
            // null, the first getInt throws, the catch below logs it, and every field keeps its
            // default.
            Bundle data = getArguments();

            if (data == null) {
                // This restore branch reads no is_flipped or effect_id_list, so in this path
                // mIsFlipped stays false and effectIdList stays null.
                data = savedInstanceState;
                sendType = data.getInt("send_type");
                sendExit = data.getInt("send_exit");
                phoneDirection = data.getInt("phoneDirection");
                phoneOrigDegress = data.getInt("phoneOrigDegress");
                effectName = data.getString("effect_name");
                mEffectId = data.getLong("effect_id");
                faceModeName = data.getString("face_mode_name");
                faceModeLevel = data.getString("face_mode_level");
                isLongVideo = data.getBoolean("is_long_video");
                isFsMode = data.getBoolean("is_fs_mode");
                fromMultiCamera = data.getBoolean("come_from_multi_camera");
                controlVolume = data.getBoolean("control_volume");
                cameraRatio = data.getInt("camera_ratio", 0);
                filterId = data.getLong("filter_id");
                // Grid id defaults to 1 when missing; initContent resets the tool-bar button style
                // only for grid 4 with cameraRatio 2.
                gridId = data.getInt("grid_id", 1);
                isPublishEnter = data.getBoolean("is_publish_enter_type", false);
                publishConversationId = data.getString("publish_receive_conversationid");
                finishParent = data.getBoolean("control_finish_parent");

            } else {
                sendType = data.getInt("send_type");
                sendExit = data.getInt("send_exit");
                phoneDirection = data.getInt("phoneDirection");
                phoneOrigDegress = data.getInt("phoneOrigDegress");
                effectName = data.getString("effect_name");
                mEffectId = data.getLong("effect_id");
                faceModeName = data.getString("face_mode_name");
                faceModeLevel = data.getString("face_mode_level");
                isLongVideo = data.getBoolean("is_long_video", false);
                isFsMode = data.getBoolean("is_fs_mode", false);
                fromMultiCamera = data.getBoolean("come_from_multi_camera", false);
                controlVolume = data.getBoolean("control_volume", false);
                cameraRatio = data.getInt("camera_ratio", 0);
                mIsFlipped = data.getBoolean("is_flipped", false);
                filterId = data.getLong("filter_id");
                gridId = data.getInt("grid_id", 1);
                isPublishEnter = data.getBoolean("is_publish_enter_type", false);
                publishConversationId = data.getString("publish_receive_conversationid");
                finishParent = data.getBoolean("control_finish_parent");
                effectIdList = data.getLongArray("effect_id_list");
            }
        } catch (Exception e) {
            // Any error while reading the bundles is only logged; onCreate carries on with
            // whatever fields were already set.
            Logger2.e("Movie.FragmentDecorate", "args exception, " + e.getMessage());
        }

        initAnimations();

        // Refreshes the share-downgrade strategy if its cached copy has expired, using the
        // application context so the fragment is not held.
        ShareStrategyDowngrade.pullIfExpired(getContext().getApplicationContext());

        // Long videos under forced share turn off both send modes, so the save and next buttons
        // stay visible and no send tip appears. Otherwise a stored value of 1 turns on
        // save-and-send and turns off the plain send; for example, a value of 0 gives saveAndSend
        // false and sendToDuoshan true, so save and next show and the send tip may appear.
        if (isLongVideo && VersionConfig.forceShare) {
            sendToDuoshan = false;
            saveAndSend = false;
        } else {
            saveAndSend = KVSysConfigStorage.getInstance().getInt("sys_info_save_and_send", 0) == 1;
            sendToDuoshan = !saveAndSend;
            Logger2.d("Movie.FragmentDecorate", "mSaveAndSendToDuoshan = " + saveAndSend + " mSendToDuoshan = " + sendToDuoshan);
        }
        super.onCreate(savedInstanceState);
    }

    public void closeEditorPanel() {
        if (editor != null) {
            editor.setPanelShown(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        // These keys match the ones onCreate's restore branch reads; record_intro_from is also
        // written, although that branch does not read it back.
        args.putInt("send_type", sendType);
        args.putInt("send_exit", sendExit);
        args.putInt("record_intro_from", recordIntroFrom);
        args.putInt("phoneDirection", phoneDirection);
        args.putInt("phoneOrigDegress", phoneOrigDegress);
        args.putString("effect_name", effectName);
        args.putLong("effect_id", mEffectId);
        args.putBoolean("is_long_video", isLongVideo);
        args.putBoolean("is_fs_mode", isFsMode);
        args.putBoolean("come_from_multi_camera", fromMultiCamera);
        args.putBoolean("control_volume", controlVolume);
        args.putInt("camera_ratio", cameraRatio);
        args.putLong("filter_id", filterId);
        args.putInt("grid_id", gridId);
        args.putBoolean("is_publish_enter_type", isPublishEnter);
        args.putString("publish_receive_conversationid", publishConversationId);
        args.putBoolean("control_finish_parent", finishParent);
        super.onSaveInstanceState(args);
    }

    @Override
    public void onDestroyView() {
        Logger2.d(TAG, "onDestoryView");

        // Unregisters under the same device and navigation-bar condition that initViews used to
        // register, so the register and unregister calls pair up.
        if (NavigationBarUtils.isHuaweiDevice() && NavigationBarUtils.hasNavigationBar(AppSettings.getInstance().getContext())) {
            AppSettings.getInstance().getContext().getContentResolver().unregisterContentObserver(navBarObserverInstance);
        }

        // Device-info updates and the orientation listener are tied to the view's life, and both
        // start in initContent.
        EventBus.getInstance().unsubscribe("UpdateDeviceInfoEvent", deviceInfoListener);
        if (cameraView != null) {
            cameraView.stopOrientationListening();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unsubscribe("FinishDecorateFragmentEvent", finishListener);
        // Releases the decorate manager only when the fragment itself is destroyed, not on every
        // view teardown.
        DecorateManager.getInstance().release();
        super.onDestroy();
    }

    /**
     * 页面可见时回调
     */
    @Override
    protected void onFragmentVisible() {
        // Without an activity nothing runs, not even super.onFragmentVisible.
        if (getActivity() == null) {
            return;
        }
        // Re-arms the edit button so it works again after returning from the gallery.
        editClickable = true;
        super.onFragmentVisible();

        if (guideHelper != null) {
            guideHelper.toggleFullScreen(true, this);
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // ADJUST_NOTHING keeps the page from resizing when the keyboard opens for text
            // editing; onFragmentInvisible sets ADJUST_RESIZE back.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    protected void onFragmentInvisible(FuFragment currentFragment, boolean noAnim) {
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Tip popups are anchored to the next button and would otherwise stay on screen over the
        // next page.
        dismissSendTips();
        dismissShareTips();
        super.onFragmentInvisible(currentFragment, noAnim);
        if (guideHelper != null) {
            guideHelper.toggleFullScreen(false, this);
        }
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        // waterMarkView, toolBarLayout, textLayout and widgetLayout must be found before
        // initViews, because initViews sets listeners on the tool bar and text layer and its
        // layout listener places the watermark.
        waterMarkView = rootView.findViewById(R.id.iv_watermark);

        // Overseas builds disable the watermark view but keep it in the layout.
        if (LocaleUtils.isOverseas()) {
            waterMarkView.setEnabled(false);
        }

        //美化页toolbar
        toolBarLayout = rootView.findViewById(R.id.rl_frag_decorate_tool_bar);
        textLayout = rootView.findViewById(R.id.edit_text_layout);

        widgetLayout = rootView.findViewById(R.id.rl_decorate_widget);
        initViews(rootView);
        initDecorateViews(rootView);
        initCanvas(rootView);
        // Needs buttonEnterAnim from onCreate and the buttons found in initViews, so it must run
        // after both.
        updateButtonAnimations();

        // The stored value under 20098 equal to 1 shows the subclass's guide overlay, except for
        // publish entry; showSaveGuide records the same result for save_enter_from reporting.
        int hasShowSaveGuid = KVSysConfigStorage.getInstance().getInt(20098, 0);
        showSaveGuide = hasShowSaveGuid == 1 && !isPublishEnter;
        if (hasShowSaveGuid == 1 && !isPublishEnter) {
            showGuideOverlay();
        }

        // guideHelper is built during initViews, so binding here can attach the guide callback to
        // it.
        bindClickListeners();
        updateButtonStyles();
        applyVideoPadding(rootView.findViewById(R.id.fl_decorate_video));

        Logger2.i(TAG, "shotPicEnd:" + (System.nanoTime() / 1000));
        EmptyDebugListener.getInstance().onNetworkChanged("shot_pic_time");

        // Created after the views exist, and stopped in onDestroyView; this fragment receives
        // rotation callbacks through onRotationChanged.
        cameraView = new ViewRotationHelper(rootView, false);
        cameraView.startOrientationListening(getContext());
        cameraView.setRotationListener(this);
        EventBus.getInstance().subscribe("UpdateDeviceInfoEvent", deviceInfoListener);
        if (mIsFlipped) {
            rootView.setRotation(180f);
        }

        applyMargins();

        // Publish entry, long video and fs mode show no tool-bar buttons and no text layer; long
        // video outside fs mode gets its music button back just below.
        if (isPublishEnter || isLongVideo || isFsMode) {
            toolBarLayout.hideAllButtons();
            textLayout.setVisibility(View.GONE);
        }
        // The send tip is considered only outside publish entry and the lite edition;
        // shouldShowSendTipsNow makes the final choice.
        if ((!isPublishEnter && !VersionConfig.isLiteEdition())) {
            showSendTips();
        }
        if (isLongVideo && !isFsMode) {
            toolBarLayout.showMusicBtn();
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolBarLayout.getLayoutParams();

        // The tool bar moves down by the status-bar height when cameraRatio is non-zero, and by
        // the notch height for ratio 0.
        if (cameraRatio != 0) {
            layoutParams.topMargin += ViewUtils.getScreenStatus();
        } else {
            layoutParams.topMargin += NotchUtil.getNotchHeight(getContext());
        }

        toolBarLayout.setLayoutParams(layoutParams);

        if (gridId == 4 && cameraRatio == 2) {
            toolBarLayout.resetButtonStyle();
        }

    }

    /**
     * The controller receives the pen stub and the canvas view; it reports toolbar visibility back
     * through penCanvasListener.
     */
    private void initCanvas(View v) {
        FuCanvasView fuCanvasView = v.findViewById(R.id.frag_decorate_canvas);
        ViewStub viewStub = v.findViewById(R.id.canvas_pen_layout);
        penCanvasHelper = new CanvasToolbarController(viewStub, fuCanvasView, penCanvasListener);
    }

    /*
     * 画布打开以后toolbar要滑动到视图之外
     */
    private void translateForCanvas(boolean isShowing) {
        // Moving every control right by the full screen width puts it off the right edge, and 0
        // brings it back. The text layer stops taking touches while the brush is active, and
        // setPanelMode receives the opposite of isShowing.
        float screenWidth = ViewUtils.getScreenWidth();

        toolBarLayout.setTranslationX(isShowing ? screenWidth : 0f);
        nextBtn.setTranslationX(isShowing ? screenWidth : 0f);
        cancelBtn.setTranslationX(isShowing ? screenWidth : 0f);
        saveBtn.setTranslationX(isShowing ? screenWidth : 0f);
        editBtn.setTranslationX(isShowing ? screenWidth : 0f);
        if (saveTipView != null) {
            saveTipView.setTranslationX(isShowing ? screenWidth : 0f);
        }

        saveAndSendBtn.setTranslationX(isShowing ? screenWidth : 0f);

        textLayout.setTouchAble(!isShowing);
        textLayout.setClickable(!isShowing);

        setPanelMode(!isShowing);
    }

    /**
     * Pads the top of the video view for the notch and the aspect ratio. For example, with
     * cameraRatio 2 in full screen on a 1080 px wide screen, (1080 × 4/3 − 1080) / 2 = 180, so the
     * padding is 180 plus the notch height. cameraRatio 1 outside full screen adds the top
     * tool-bar height to the notch. Without a notch, only ratio 2 in full screen gets padding, and
     * every other case leaves the padding as it was.
     */
    private void applyVideoPadding(View videoView) {
        int notchHeight = NotchUtil.getNotchHeight(getContext());
        if (notchHeight > 0) {
            if (cameraRatio == 2) {
                if (isFullScreenMode) {
                    double screenWidth = ViewUtils.getScreenWidth();
                    videoView.setPadding(0, notchHeight + (int) ((screenWidth * (4.0 / 3.0) - screenWidth) / 2.0), 0, 0);
                } else {
                    videoView.setPadding(0, notchHeight, 0, 0);
                }
            } else if (cameraRatio == 1) {
                if (isFullScreenMode) {
                    videoView.setPadding(0, notchHeight, 0, 0);
                } else {
                    videoView.setPadding(0, CameraFilterBase.topToolBarHeight + notchHeight, 0, 0);
                }
            }
        } else if (isFullScreenMode && cameraRatio == 2) {
            double screenWidth = ViewUtils.getScreenWidth();
            videoView.setPadding(0, (int) ((screenWidth * (4.0 / 3.0) - screenWidth) / 2.0), 0, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subclass hook runs on every start, after the framework's own onStart.
        onPageStart();
    }

    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    protected void initViews(View contentView) {
        // Kept so initShareGuide can bind the publish send view to the whole content view.
        this.contentView2 = contentView;
        rootLayout = contentView.findViewById(R.id.rl_root_view);
        toolLayout = contentView.findViewById(R.id.rl_frag_decorate_tool);

        cancelBtn = contentView.findViewById(R.id.btn_frag_decorate_cancel);

        saveBtn = contentView.findViewById(R.id.btn_frag_decorate_save);
        AccessibilityUtil.setDescription(saveBtn, "download");
        // Save and next are hidden in save-and-send mode, where the combined button takes their
        // place.
        saveBtn.setVisibility(canShowSave() ? View.VISIBLE : View.GONE);

        nextBtn = contentView.findViewById(R.id.btn_frag_decorate_next);
        nextBtn.setVisibility(canShowNext() ? View.VISIBLE : View.GONE);
        if (VersionConfig.forceShare) {
            nextBtn.setBtnText(R.string.str_share);
        }
        editBtn = contentView.findViewById(R.id.btn_frag_decorate_edit);

        dialogTips = (DialogTipsTextView) contentView.findViewById(R.id.invite_tips);
        saveTipView = (TextView) contentView.findViewById(R.id.tv_frag_decorate_save_tip);

        // The background mask is shown only for cameraRatio 0.
        maskView = findView(contentView, R.id.bg_decorate_mask);
        if (maskView != null && cameraRatio == 0) {
            maskView.setVisibility(View.VISIBLE);
        }

        // Needs rootLayout, which is assigned above, because the layout listener is attached to
        // its view tree.
        setupWaterMark();

        // On the devices NavigationBarUtils matches, the starting margins follow whether the
        // navigation bar is shown, and an observer keeps them updated; onDestroyView removes it
        // under the same check.
        if (NavigationBarUtils.isHuaweiDevice()) {
            if (NavigationBarUtils.hasNavigationBar(AppSettings.getInstance().getContext())) {
                if (NavigationBarUtils.isNavigationBarShown(getContext())) {
                    setBottomMarginsSmall();
                } else {
                    setBottomMarginsLarge();
                }
                registerNavBarObserver();
            }
        }

        soundControlLayout = contentView.findViewById(R.id.view_frag_decorate_sound_controler);
        soundControlLayout.setVisibility(View.VISIBLE);
        // The sound control moves down by the notch height so it clears the cut-out.
        RelativeLayout.LayoutParams soundLayoutParams = (RelativeLayout.LayoutParams) soundControlLayout.getLayoutParams();
        soundLayoutParams.topMargin += NotchUtil.getNotchHeight(getContext());
        soundControlLayout.setLayoutParams(soundLayoutParams);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish entry ignores the one-shot guard, so there the gallery can open on every
                // tap.
                if (editClickable || isPublishEnter) {
                    openGallery();
                    editClickable = false;
                }
            }
        });

        saveAndSendBtn = contentView.findViewById(R.id.btn_frag_save_and_send);
        // Only made visible here. It keeps the layout's default visibility when the check fails;
        // setControlsVisible sets it both ways.
        if (isSaveAndSendVisible()) {
            saveAndSendBtn.setVisibility(View.VISIBLE);
        }
        // Needs the edit, cancel, next and save buttons already found above, since publish entry
        // moves them into the publisher bar.
        initShareGuide();

        toolBarLayout.setTextClkLsn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLayout.toggleEditMode();
                reportAction("text");
            }
        });
        // The brush closes any open text edit first, so text and brush are never active together.
        // The canvas toolbar is enabled only when cameraRatio is non-zero and the status-bar
        // height is positive. Any finished save is reset because the picture is about to change.
        toolBarLayout.setPenClkLsn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTextEditor();
                if (penCanvasHelper != null) {
                    penCanvasHelper.show();
                    penCanvasHelper.setToolbarEnabled(cameraRatio != 0 &&
                            ViewUtils.getScreenStatus() > 0);
                }
                if (textLayout != null) {
                    textLayout.confirmEditText();
                }
                resetSaveButton();
                reportBrushEdit();
                reportAction("brush");
            }
        });
        // The text layer hosts its editing fragment in fl_frag_decorate_text through the child
        // fragment manager.
        textLayout.setup(rootLayout, getChildFragmentManager(), R.id.fl_frag_decorate_text, null);
        textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the layer opens editing only while no text is shown; once text exists,
                // the tap does nothing here.
                if (!textLayout.isTextVisible()) {
                    textLayout.toggleEditMode();
                    reportAction("screentext");
                }
            }
        });
        textLayout.setTextFragmentLsn(new EditTextLayout.TextFragmentListener() {
            @Override
            public void onTextFragmentToggle(boolean isEditing) {
                // The tool layouts are hidden while the text editor is open and shown again when
                // it closes.
                setToolsVisible(isEditing);
            }
        });
        textLayout.setEditContentLsn(new EditTextLayout.EditContentListener() {
            @Override
            public void onEditContentRequest() {
                // Any text edit invalidates an earlier save, so the save button goes back to its
                // unsaved state.
                resetSaveButton();
            }
        });
    }

    void closeTextEditor() {
        if (textLayout != null && textLayout.isEditMode()) {
            textLayout.confirmEditText();
        }
    }

    protected void setToolsVisible(boolean isInvisible) {
        // Passing true hides both tool layouts; false shows them.
        toolLayout.setVisibility(isInvisible ? View.GONE : View.VISIBLE);
        toolBarLayout.setVisibility(isInvisible ? View.GONE : View.VISIBLE);
    }

    private void initShareGuide() {
        if (!isAdded() || getContext() == null) {
            return;
        }
        // Only publish entry uses the publisher action bar; it moves the existing buttons and
        // binds the send view for the conversation id.
        if (isPublishEnter) {
            guideHelper = new PublisherActionBar(getContext(), editBtn, cancelBtn, nextBtn, saveBtn);
            guideHelper.resetButtonsLayout();
            if (getActivity() != null) {
                guideHelper.bindSendView(getActivity(), this, publishConversationId, contentView2, true);
            }
        }
    }

    private void setupWaterMark() {
        // A global layout listener is used because the watermark's measured height and the screen
        // metrics are needed, and they are only valid after layout. The listener removes itself
        // first, and waterMarkLaidOut guards against a second pass.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getContext() == null) {
                    return;
                }
                if (rootLayout.getViewTreeObserver().isAlive()) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (waterMarkLaidOut) {
                    return;
                }
                if (waterMarkView == null) {
                    return;
                }
                // With watermarks turned off, the view is hidden and no placement is done;
                // waterMarkLaidOut stays false in this case.
                if (!WaterMarkManager.isEnabled()) {
                    waterMarkView.setVisibility(View.GONE);
                    return;
                }

                // The selected entity draws either a bundled resource or an image loaded by URL
                // through loadWaterMark.
                WaterMarkEntity entity = (WaterMarkEntity) WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
                if (entity.isLocalRes()) {
                    waterMarkView.setImageResource(entity.getMarkRes());
                } else {
                    loadWaterMark(entity.getMarkUrl());
                }

                int screenTop = ViewUtils.getScreenStatus();
                int screenHeight;
                // Content height in pixels: ratio 2 is square (the screen width), ratio 1 is 4:3
                // (a 1080 px width gives 1440), and any other ratio uses the full screen height.
                if (cameraRatio == 2) {
                    screenHeight = ViewUtils.getScreenWidth();
                } else if (cameraRatio == 1) {
                    screenHeight = (ViewUtils.getScreenWidth() * 4 / 3);
                } else {
                    screenHeight = ViewUtils.getScreenHeight();
                }
                int defaultMargin = (int) (getResources().getDimension(R.dimen.decorate_fake_water_mark_bottom_margin));
                int height = waterMarkView.getMeasuredHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();
                layoutParams.topMargin = screenTop;
                float degrees = 0;
                // Places the watermark by phoneDirection. For example, with direction 1, a 1440 px
                // content height, a 60 px watermark and a 30 px margin, topMargin becomes status +
                // 1350 at the left with no rotation. Direction 0 is top-left turned −270°, 2 is
                // bottom-right turned −90°, and 3 is top-right turned −180°.
                switch (phoneDirection) {
                    case 0:
                        layoutParams.topMargin += 0;
                        layoutParams.leftMargin = defaultMargin;
                        degrees = -270;
                        break;
                    case 1:
                        layoutParams.topMargin += screenHeight - height - defaultMargin;
                        layoutParams.leftMargin = 0;
                        break;
                    case 2:
                        layoutParams.topMargin += screenHeight - height - defaultMargin;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = defaultMargin;
                        degrees = -90;
                        break;
                    case 3:
                        layoutParams.topMargin += defaultMargin;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.rightMargin = 0;
                        degrees = -180;
                        break;
                    default:
                        break;
                }

                waterMarkView.setLayoutParams(layoutParams);
                waterMarkView.setRotation(degrees);
                // Only the picture subclass, outside publish entry, shows the watermark and calls
                // onWaterMarkReady, after 10 ms; other pages keep the view's current visibility.
                if (FragmentDecorateBase.this instanceof FragmentDecoratePicture && !isPublishEnter) {
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waterMarkView.setVisibility(View.VISIBLE);
                            onWaterMarkReady();
                        }
                    }, 10);
                }
                waterMarkLaidOut = true;
            }
        });
    }

    protected void onMusicClick() {
        // The controls are hidden before the chooser opens.
        setControlsVisible(false);
        if (effectHelper != null) {
            effectHelper.showChooseFragment();
        }
    }

    public void bindClickListeners() {
        cancelBtn.setOnClickListener(backClickListener);

        saveBtn.setOnClickListener(saveClickListener);

        nextBtn.setOnClickListener(nextClickListener);

        // Attaches the guide callback to guideHelper, which exists only for publish entry.
        bindGuideCallback();

        saveAndSendBtn.setOnClickListener(saveAndSendClickListener);
    }

    void goBack() {
        // Uses the same 500 ms limit as the other limited actions.
        if (RateLimiter.isRateLimited(500L)) {
            return;
        }
        // The base hasUnsavedChanges returns false, so subclasses must override it to get the exit
        // dialog. Otherwise the page closes at once, and a background effect engine has its
        // recorder reset.
        if (hasUnsavedChanges()) {
            ReportManager.getInstance().reportEvent("decorate_close");
            showExitDialog();
        } else {
            close();
            reportAction("return");
            EffectContainer effectContainer = CurrentEffect.getCurrent();
            if (effectContainer instanceof BackgroundEffectEngine) {
                effectContainer.getRecorderHost().reset();
            }
        }
    }

    private void bindGuideCallback() {
        if (guideHelper != null) {
            guideHelper.setShareToDuoshanListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // When the share guide finishes, it records the publish status and then saves
                    // the media through onGuideFinished.
                    markShareGuideUsed();
                    onGuideFinished();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    protected void close() {
        // Sets result code 1001 and fades out; doFinish adds the save and share flags to the
        // result when the animation ends.
        setResultCode(false);
        exitWithAnimation();
    }

    @Override
    protected void doFinish() {
        // Adds the save and share flags to whatever result bundle is already set; setResultCode
        // always sets a new, empty bundle, so only these two flags remain in it.
        Bundle bundle = getResultData();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("has_save_behavior", hasSaveBehavior);
        bundle.putBoolean("has_share_behavior", hasShareBehavior);
        setResultWithData(getResultCode(), bundle);
        super.doFinish();
    }

    private void onSaveGranted() {
        doSave();
        // The first-save flag is stored only when CaptureSettings.getTimeA() differs from −413.
        if (CaptureSettings.getTimeA() != -413L) {
            KVSysConfigStorage.getInstance().setInt("sys_first_save_or_share_image", 1);
        }
    }

    private void doSave() {
        if (RateLimiter.isRateLimited(500L)) {
            return;
        }

        // A save button that has already finished turns the tap into finish-and-return; otherwise
        // the save is reported and the subclass starts it.
        if (saveBtn.isFinish()) {
            finishWithResult();
        } else {
            reportAction("save");
            ReportManager.getInstance().reportEvent("decorate_save");
            // The effect_use_status event is sent only when an effect name exists.
            boolean canReportStaticEffect = !StringUtils2.isEmpty(effectName);
            if (canReportStaticEffect) {
                Map<String, String> data = new HashMap<>();
                data.put("save", effectName);
                ReportManager.getInstance().reportEvent("effect_use_status", data, 1);
            }

            startSave();
        }
    }

    protected void finishWithResult() {
        reportAction("tick");
        // Result 8888 is set before finish so the caller receives it; a background effect engine
        // also has its recorder reset.
        setResult(8888);
        finish();

        EffectContainer effectContainer = CurrentEffect.getCurrent();
        if (effectContainer instanceof BackgroundEffectEngine) {
            effectContainer.getRecorderHost().reset();
        }
    }

    /**
     * Clears both clickable and enabled on the four main buttons; enableButtons sets them back,
     * and initRecommend schedules that call.
     */
    protected void disableButtons() {
        // The tools count as held until the save tip resets them.
        ToolState.setActive(true);
        cancelBtn.setClickable(false);
        nextBtn.setClickable(false);
        saveBtn.setClickable(false);
        saveAndSendBtn.setClickable(false);

        cancelBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        saveBtn.setEnabled(false);
        saveAndSendBtn.setEnabled(false);
    }

    protected void enableButtons() {
        cancelBtn.setClickable(true);
        nextBtn.setClickable(true);
        saveBtn.setClickable(true);
        saveAndSendBtn.setClickable(true);

        cancelBtn.setEnabled(true);
        nextBtn.setEnabled(true);
        saveBtn.setEnabled(true);
        saveAndSendBtn.setEnabled(true);
    }

    protected void initRecommend() {
        // A recommendation is shown after one second only when there are arguments and a
        // recommendation is due.
        Bundle arg = getArguments();
        RecommendItem recommendItem = RecommendHelper.getRecommendToShow(arg);

        if (arg != null && recommendItem != null) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecommendPage();
                }
            }, 1000);
        }

        KVSysConfigStorage kvSysConfigStorage = KVSysConfigStorage.getInstance();
        // When the stored switch is on (1 by default), every recommendation inside its show window
        // is downloaded if not yet present.
        if (kvSysConfigStorage.getInt("sys_info_sticker_recommend_should_show", 1) == 1) {
            for (RecommendItem item : RecommendHelper.loadRecommendList()) {
                if (RecommendHelper.isInShowTime(item)) {
                    RecommendHelper.downloadIfNotExist(item);
                }
            }
        }

        // Buttons are enabled 1200 ms later when a recommendation is due and on the next loop pass
        // when not; the delay keeps them off while the recommendation page opens.
        recommendReady = RecommendHelper.getRecommendToShow(getArguments()) != null;
        long delayDuration = recommendReady ? 1200L : 0L;
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableButtons();
            }
        }, delayDuration);
    }

    private void showRecommendPage() {

        // Every check is repeated when the delayed call fires, because the page may have started
        // closing, lost its activity or gone to the background during that second.
        RecommendItem data = RecommendHelper.getRecommendToShow(getArguments());
        if (data == null) {
            Logger2.i(TAG, "showRecommendPageIfReady: data == null, not ready to show");
            return;
        }

        if (isConflictWithDeeplink(data)) {
            Logger2.i(TAG, "showRecommendPageIfReady: can not show recommend to "
                    + "pull filter fragment when using sticker");
            return;
        }

        if (fragmentFinishing || isDetached()) {
            Logger2.w(TAG, "showRecommendPageIfReady: mIsFragmentFinishing=" + fragmentFinishing
                    + " isDetach()=" + isDetached());
            return;
        }
        Activity activity = getActivity();

        // A render that is not ready counts as not in the foreground, and nothing opens.
        boolean isFrontground = AppSettings.getInstance().isRenderReady();
        if (activity == null || !isFrontground) {
            Logger2.w(TAG, "showRecommendPageIfReady: activity = " + activity + "isFrontground="
                    + isFrontground);
            return;
        }

        String deeplinkPath = data.getPlayButton().getDeeplink();
        Map<String, String> map = new HashMap<>();
        map.put("deeplink_path", deeplinkPath);
        ReportManager.getInstance().reportEvent("show_edit_rec_page", map, StatsPltf.UM, StatsPltf.TOUTIAO);

        RecommendHelper.setCurrentBgUrl(data.getBackgroundUrl());
        Intent intent = new Intent(activity, RecommendActivity.class);
        intent.putExtra("recommend_data", data);
        activity.startActivity(intent);
        // Passing 0 for both animations makes the activity appear without a transition.
        activity.overridePendingTransition(0, 0);

        // 记录推荐次数
        int todayCount = RecommendHelper.getTodayCount();
        RecommendHelper.setTotalCount(RecommendHelper.getTotalCount() + 1);
        RecommendHelper.setTodayCount(todayCount + 1);
    }

    /**
     * A recommendation conflicts when its deeplink opens the filter page while an effect is in use
     * (getTimeA not −413). filterindex 2 always conflicts. A missing or 0 filterindex conflicts
     * unless the effect's type, parsed from its unzip path when it is stored as 0, equals 2. IO
     * and JSON errors are logged and count as no conflict.
     */
    private boolean isConflictWithDeeplink(RecommendItem recommendData) {
        Uri deepLinkUri = Uri.parse(recommendData.getPlayButton().getDeeplink());
        if (deepLinkUri == null) {
            return true;
        }

        String linkPage = new DeeplinkHelper(deepLinkUri).getTargetPage();
        if (DeeplinkParser.DeepLinkPage.FILTER.getPage().equals(linkPage)) {
            String filterType = deepLinkUri.getQueryParameter("filterindex");
            int type = TextUtils.isEmpty(filterType) ? 0 : StringUtils2.parseInt(filterType);

            long effectId = CaptureSettings.getTimeA();
            if (effectId != -413L && type == 2) {
                return true;
            }
            if (effectId != -413L && type == 0) {
                EffectInfo effectInfo = EffectStorage.getInstance().getEffect(effectId);
                try {
                    int effectType = effectInfo.getEffectType();
                    if (effectType == 0) {
                        effectType = EffectParser.getEffectType(effectInfo.getUnzipPath(), effectInfo.getEffectId());
                    }
                    if (effectType != 2) {
                        return true;
                    }
                } catch (IOException | JSONException e) {
                    Logger2.w(TAG, "isConflictByDeepLink: exception:", e);
                }

            }
        }
        return false;
    }

    /**
     * Confirming sets result 1001, reports return and fades out; cancelling only closes the
     * dialog.
     */
    void showExitDialog() {
        ConfirmActionDialog dialog = new ConfirmActionDialog(getActivity());
        dialog.setContentText(getString(R.string.str_not_save_tip));
        dialog.setNegativeText(getString(R.string.str_cancel));
        dialog.setPositiveText(getString(R.string.str_exit));

        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResultCode(false);
                reportAction("return");
                exitWithAnimation();
                dialog.dismiss();
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * true maps to RESULT_OK and false to 1001; each call sets a fresh, empty bundle.
     */
    void setResultCode(boolean mark) {
        Bundle bundle = new Bundle();
        if (mark) {
            setResultWithData(Activity.RESULT_OK, bundle);
        } else {
            setResultWithData(1001, bundle);
        }
    }

    void resetSaveButton() {
        if (saveBtn != null) {
            saveBtn.reset();
        }

        saveResetFlag = false;
    }

    void updateButtonStyles() {
        if (getContext() == null) {
            return;
        }
        // Content height is the screen width divided by the ratio. For example, a 1080 px width at
        // 0.75 gives 1440. A ratio of 1 puts the content below the top tool bar, a ratio below 1
        // starts it at 0, and a ratio above 1 centres it.
        contentHeight = (int) (ViewUtils.getScreenWidth() / contentRatio);
        if (contentRatio == 1.0F) {
            contentTop = CameraFilterBase.topToolBarHeight;
        } else if (contentRatio < 1.0F) {
            contentTop = 0;
        } else {
            contentTop = (ViewUtils.getScreenHeight() - contentHeight) / 2;
        }
        // && binds tighter than ||: the content is at the top when contentTop is 0, or when
        // cameraRatio is 1 in full-screen mode.
        contentAtTop = contentTop == 0 || cameraRatio == 1 && isFullScreenMode;
        int bottomMargin = (int) getContext().getResources().getDimension(R.dimen.decorate_btn_margin_bottom);
        // For tall content, white buttons are chosen when the space below the content is no larger
        // than the bottom button margin; for square publish entry, when it is no larger than the
        // top tool bar. For example, a 2340 px screen with 1440 px content leaves 900 px to
        // compare. A ratio of exactly 1 leaves useWhiteButtons unchanged.
        if (contentRatio < 1.0F) {
            boolean isPublishSquare = cameraRatio == 0 && isPublishEnter;
            int remainingHeight = ViewUtils.getScreenHeight() - contentHeight;
            if (isPublishSquare && remainingHeight > 0) {
                useWhiteButtons = remainingHeight <= CameraFilterBase.topToolBarHeight;
            } else if (ViewUtils.getScreenHeight() - contentHeight <= bottomMargin) {
                useWhiteButtons = true;
            } else {
                useWhiteButtons = false;
            }
        } else if (contentRatio > 1.0F && (ViewUtils.getScreenHeight() - contentHeight) / 2 <= bottomMargin) {
            useWhiteButtons = true;
        }
        cancelBtn.setBtnImageRes(useWhiteButtons ? R.drawable.editor_ic_return_w : R.drawable.editor_ic_return_b);
        cancelBtn.setBtnTextColor(useWhiteButtons);
        // Long videos show the share icon and label on the next button.
        if (isLongVideo) {
            setNextButton(R.drawable.editor_ic_send, R.string.str_share);
        }
        // Video pages look up the share config asynchronously; a positive answer later replaces
        // the next button's icon again.
        if (mediaType == 0) {
            loadShareConfig();
        }
        nextBtn.setBtnTextColor(useWhiteButtons);
        editBtn.setBtnImageRes(useWhiteButtons ? R.drawable.editor_ic_editor_w : R.drawable.editor_ic_editor_b);
        editBtn.setBtnTextColor(useWhiteButtons);
    }

    private void setNextButton(int iconRes, int textRes) {
        if (getContext() == null) {
            return;
        }
        nextBtn.setBtnImageRes(iconRes);
        nextBtn.setBtnText(textRes);
    }

    public void setControlsVisible(boolean isShow) {
        // Next and save need their mode checks as well as isShow; the save tip is hidden only when
        // the controls are hidden.
        nextBtn.setVisibility(isShow && canShowNext() ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        saveBtn.setVisibility(isShow && canShowSave() ? View.VISIBLE : View.GONE);
        editBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow && saveTipView != null) {
            saveTipView.setVisibility(View.INVISIBLE);
        }
        saveAndSendBtn.setVisibility(isShow && isSaveAndSendVisible() ? View.VISIBLE : View.GONE);
    }

    private boolean isPictureMode() {
        return this instanceof FragmentDecoratePicture;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys pressed while the page is not in its visible state go straight to the parent class.
        if (!isVisibleState()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            reportAction("volume");
        }
        dismissSendTips();
        dismissShareTips();

        // On picture pages a volume key acts as a save trigger. A finished save closes the page
        // after a delay, and a save in progress or a disabled button just marks volumeSaving. A
        // pending permission request for the same scene consumes the key. Otherwise startSave runs
        // directly, without requestStoragePermission.
        if (isPictureMode() && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (saveBtn.isFinish()) {
                volumeSaving = true;
                finishAfterVolumeSave();
            } else if (saveBtn.isRunning() || !saveBtn.isClickable()) {
                volumeSaving = true;
            } else {
                String scene = mediaType == 1 ? "save_picture"
                        : (isLongVideo ? "save_long_video" : "save_video");
                if (PermissionChecker.isRequesting(scene)) {
                    return true;
                }
                startSave();

                volumeSaving = true;
            }
            return true;
        }

        // Back is handled in order: the share layout first, then a background effect engine
        // (through goBack), then the music chooser, then the brush canvas. If none of these takes
        // it, the key falls through to super below.
        if (keyCode == KeyEvent.KEYCODE_BACK && isVisibleState()) {
            if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.hide();
                return true;
            }

            if (CurrentEffect.getCurrent() instanceof BackgroundEffectEngine) {
                goBack();
                return true;
            }

            if (effectHelper != null && effectHelper.handleBackPressed()) {
                return true;
            }

            if (penCanvasHelper != null && penCanvasHelper.handleBack()) {
                return true;
            }
        }

        // On other pages the volume keys are consumed: up toggles mute and down calls
        // onVolumeChanged, so the system volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            soundControlLayout.onMuteClicked();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            soundControlLayout.onVolumeChanged();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Default with no stickers; the report sends this list as the emoji value.
     */
    public ArrayList<String> getStickerList() {
        return new ArrayList<>();
    }

    boolean isTextEditing() {
        if (textLayout != null) {
            return textLayout.isTextVisible();
        }
        return false;
    }

    public void reportEditState() {
        if (penCanvasHelper != null) {
            // Brush is reported as 1 only when the canvas toolbar is active; painting uses
            // hasStickerEdit, which is false unless a subclass overrides it.
            ReportHelper.setBrush(penCanvasHelper.isToolbarActive() ? "1" : "0");
        }
        ReportHelper.setPainting(hasStickerEdit() ? "1" : "0");
        ReportHelper.setEmoji(getStickerList());
        ReportHelper.setText(isTextEditing() ? "1" : "0");
        ReportHelper.setWatermark(WaterMarkManager.getSelectedWatermark());
        if (effectHelper != null) {
            textStatus = effectHelper.getSelectedName();
        }

        if (!TextUtils.isEmpty(textStatus)) {
            // The chooser's 无 ("none") entry and an empty name are both reported as empty.
            if (TextUtils.equals(textStatus, "无")) {
                textStatus = "empty";
            }
        } else {
            textStatus = "empty";
        }
        ReportHelper.getVideoReport().bgm = textStatus;
    }

    protected JSONObject buildReportJson(final int stickerChangeCount) {
        // The edit state and body rates are written into ReportHelper before the JSON is built, so
        // the report always reflects the current edits.
        reportEditState();
        ReportHelper.updateBodyRates();
        return ReportHelper.buildReportJson(stickerChangeCount);
    }

    public void showSaveTip(final String str, final int color, final long duration,
                            boolean resetTools) {
        // A tip with no text or a duration of 0 or less does nothing, not even showing the
        // buttons.
        if (duration <= 0 || TextUtils.isEmpty(str)) {
            return;
        }

        showButtons();
        // With resetTools set, the tip appears only if the tools are still marked active
        // (disableButtons marks them); the reset clears that, so a second such call returns early.
        if (resetTools) {
            if (!ToolState.isActive()) {
                return;
            }
            ToolState.reset();
        }

        // The tip animates in only when no volume-key save is running and the save button is
        // visible, and it is hidden after duration milliseconds under the same volumeSaving check.
        if (!volumeSaving && saveTipView != null && saveBtn.getVisibility() == View.VISIBLE) {
            saveTipView.setTextColor(color);
            saveTipView.setText(str);
            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.anim_save_tips);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (saveTipView != null) {
                        saveTipView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            saveTipView.startAnimation(anim);
        }

        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!volumeSaving && saveTipView != null) {
                    saveTipView.setVisibility(View.INVISIBLE);
                }
            }
        }, duration);
    }

    public void showButtons() {
        if (cancelBtn == null || nextBtn == null) {
            return;
        }
        cancelBtn.setVisibility(View.VISIBLE);
        // Next obeys canShowNext; cancel and edit always show.
        nextBtn.setVisibility(canShowNext() ? View.VISIBLE : View.GONE);
        editBtn.setVisibility(View.VISIBLE);
    }

    public void exitWithAnimation() {
        int animResId = R.anim.fadeout;

        // The flag is set before the view and context checks, so a call that returns early still
        // blocks any later call.
        if (fragmentFinishing) {
            return;
        } else {
            fragmentFinishing = true;
        }
        View contentView = getRootView();
        if (contentView == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // A 100 ms fade-out with fill-after keeps the view hidden until doFinish runs.
        Animation anim = AnimationUtils.loadAnimation(getContext(), animResId);

        anim.setDuration(100);
        anim.setInterpolator(Interpolators.easeInOut());
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getActivity() == null) {
                    return;
                }

                // doFinish is skipped when the activity is gone or the fragment is already being
                // removed.
                if (!isRemoving()) {
                    doFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentView.startAnimation(anim);
    }

    public void hideButtons() {
        if (cancelBtn == null || nextBtn == null) {
            return;
        }
        cancelBtn.setVisibility(View.GONE);
        nextBtn.setVisibility(View.GONE);
        editBtn.setVisibility(View.GONE);
    }

    public void onReturnClick() {
        reportAction("return");
    }

    void reportAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        DecoratePageReportUtils.EventType eventType;

        // The report type comes from the subclass, not from mediaType, so the picture subclass
        // always reports PIC.
        if (this instanceof FragmentDecoratePicture) {
            eventType = DecoratePageReportUtils.EventType.PIC;
        } else {
            eventType = DecoratePageReportUtils.EventType.VIDEO;
        }
        DecoratePageReportUtils.reportClick(action, eventType);
    }

    public boolean finishAfterVolumeSave() {

        // Schedules a close only when the save came from a volume key and the page is visible. It
        // waits 1500 ms when a recommendation is due and 500 ms otherwise; long videos finish with
        // result 8888, other media go through close(). The return value tells whether the close
        // was scheduled.
        if (volumeSaving && isVisibleState()) {
            long delayMillisecond = recommendReady ? 1500 : 500;
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    if (isLongVideo) {
                        setResult(8888);
                        finish();
                    } else {
                        close();
                    }
                }
            }, delayMillisecond);
            return true;
        }
        return false;
    }

    private void updateButtonAnimations() {
        // Video (0) and mediaType 2 play the save button's video-style enter animation.
        saveBtn.playEnterAnimation(mediaType == 0 || mediaType == 2);
        cancelBtn.startAnimation(buttonEnterAnim);
        nextBtn.startAnimation(buttonEnterAnim);
        updateSaveButtons();
        if (isSaveAndSendVisible()) {
            saveAndSendBtn.playEnterAnimation(mediaType == 0 || mediaType == 2);
        }
    }

    public void applyMargins() {
        // Publish entry keeps the publisher bar's layout, so only the save-and-send margin may
        // change in that case.
        if (!isPublishEnter) {
            int cancelLeftPadding = EffectBtnMargins.getExpandMargin();

            RelativeLayout.LayoutParams cancelLp = (RelativeLayout.LayoutParams) cancelBtn.getLayoutParams();
            cancelLp.leftMargin = cancelLeftPadding;
            cancelBtn.setLayoutParams(cancelLp);

            setNextMargin();

            int editLeftPadding = EffectBtnMargins.getExpandedSlotEnd();

            RelativeLayout.LayoutParams editLp = (RelativeLayout.LayoutParams)
                    editBtn.getLayoutParams();
            editLp.leftMargin = editLeftPadding;
            editBtn.setLayoutParams(editLp);
        }

        if (isSaveAndSendVisible()) {
            RelativeLayout.LayoutParams saveAndSendParams = (RelativeLayout.LayoutParams) saveAndSendBtn.getLayoutParams();
            saveAndSendParams.rightMargin = EffectBtnMargins.getNormalMargin();
            saveAndSendBtn.setLayoutParams(saveAndSendParams);
        }

    }

    private void setNextMargin() {
        RelativeLayout.LayoutParams nextLp = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
        nextLp.rightMargin = EffectBtnMargins.getNormalMargin();
    }

    /**
     * Watches the same setting and table choice as navBarObserverInstance, including descendant
     * URIs; onDestroyView unregisters it.
     */
    private void registerNavBarObserver() {
        if (Build.VERSION.SDK_INT < 21) {
            AppSettings.getInstance().getContext().getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, navBarObserverInstance);
        } else {
            AppSettings.getInstance().getContext().getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, navBarObserverInstance);
        }
    }

    /**
     * Small layout: save 36 dp from the bottom, other buttons 40 dp, with the save button at 63 dp
     * square. The large layout uses 59 and 66 dp. Publish entry is left unchanged.
     */
    protected void setBottomMarginsSmall() {
        if (isPublishEnter) {
            return;
        }
        RelativeLayout.LayoutParams lpBtn = (RelativeLayout.LayoutParams) saveBtn.getLayoutParams();
        lpBtn.bottomMargin = ViewUtils.dpToPx(36f);
        lpBtn.width = ViewUtils.dpToPx(63f);
        lpBtn.height = ViewUtils.dpToPx(63f);
        saveBtn.setLayoutParams(lpBtn);

        lpBtn = ((RelativeLayout.LayoutParams) cancelBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(40f);
        lpBtn = ((RelativeLayout.LayoutParams) nextBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(40f);
        lpBtn = ((RelativeLayout.LayoutParams) editBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(40f);
    }

    protected void setBottomMarginsLarge() {
        if (isPublishEnter) {
            return;
        }
        RelativeLayout.LayoutParams lpBtn = (RelativeLayout.LayoutParams) saveBtn.getLayoutParams();
        lpBtn.bottomMargin = ViewUtils.dpToPx(59f);
        lpBtn.width = ViewUtils.dpToPx(63f);
        lpBtn.height = ViewUtils.dpToPx(63f);
        saveBtn.setLayoutParams(lpBtn);

        lpBtn = ((RelativeLayout.LayoutParams) cancelBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(66f);
        lpBtn = ((RelativeLayout.LayoutParams) nextBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(66f);
        lpBtn = ((RelativeLayout.LayoutParams) editBtn.getLayoutParams());
        lpBtn.bottomMargin = ViewUtils.dpToPx(66f);
    }

    protected void initEffectBar(EffectInfo currentEffect) {
        // Deeplinks from the bar open through DeeplinkRouter.
        decorateBar = new DecorateBarController(rootLayout, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String url) {
                DeeplinkRouter.open(getActivity(), url);
                return null;
            }
        }, new Function0<Integer>() {
            @Override
            public Integer invoke() {
                // Space below the 4:3 content. For example, 1080 px wide and 2340 px tall, outside
                // full screen, at density 3: 1080 / 3 × 4 = 1440, minus 24 px gives 1416, leaving
                // 924 px. The width is divided by 3 before multiplying, so integer division rounds
                // there.
                int topBarHeight = CameraModeUtils.isFullScreen() ? CameraFilterBase.topToolBarHeight : 0;
                int contentBottom = ViewUtils.getScreenWidth() / 3 * 4 + topBarHeight - ViewUtils.dpToPx(8.0F);
                return ViewUtils.getScreenHeight() - contentBottom;
            }
        }, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return true;
            }
        }, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer i) {
                // Tips from the bar are shown with the fixed colour value −34182.
                showTipRes(i, -34182);
                return null;
            }
        });

        decorateBar.bind(currentEffect, "save");
    }

    protected void onGuideFinished() {
        // After the share guide, the subclass saves the media.
        saveMedia();
    }

    public void openGallery() {
        // The camera reset event is posted even when the gallery then does not open because an
        // effect engine holds the single slot or there is no activity.
        ReqResetCameraAllEvent event = new ReqResetCameraAllEvent();
        EventBus.getInstance().post(event);
        if (EffectEngineHelper.isSingleOccupied() || getActivity() == null) {
            return;
        }
        // Publish entry with no listener registers the publish listener. With an editor and no
        // listener, undo, remove and confirm are routed to the editor. Otherwise the stored
        // galleryCallback is handed over.
        if (galleryCallback == null && isPublishEnter) {
            FaceuPublish.Companion.getInstance().registerListener();
        } else if (galleryCallback == null && editor != null) {
            ActivityDecorateGalleryBase.setCallback(new PublishListener() {
                @Override
                public void bindActivity(@NotNull FragmentActivity activity) {
                    editor.onUndo();
                }

                @Override
                public void onPublishData(@NotNull FaceuPublisherData data) {
                    editor.removeDecorate(data);
                }

                @Override
                public void onConfirm() {
                    editor.onEditFinished();
                }
            });
        } else {
            ActivityDecorateGalleryBase.setCallback(galleryCallback);
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActivityDecorateGalleryBase.class);
        intent.putExtra("edit_data", getEditData());
        intent.putExtra("is_im_enter", isPublishEnter);
        // Request code 19; the gallery slides up over the page while this page stays in place.
        startActivityForResult(intent, 19);
        getActivity().overridePendingTransition(R.anim.anim_up_in, R.anim.anim_stay);
    }

    private void loadWaterMark(String url) {
        ImageCache.INSTANCE.loadString(getContext(), url, new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(@NotNull String uri, @NotNull Bitmap bmp) {
                // Recycled bitmaps are skipped, and the view draws an immutable ARGB_8888 copy
                // rather than the bitmap from the cache. A failed load leaves the current image.
                if (!bmp.isRecycled()) {
                    waterMarkView.setImageBitmap(bmp.copy(Bitmap.Config.ARGB_8888, false));
                }

            }

            @Override
            public void onFailed() {

            }
        });
    }

    public String getSavePath(boolean isVideo) {
        // Publish entry saves to the volatile cache paths (A for video, B for picture), and other
        // entries use the storage save directory; getResultPath always returns the volatile paths.
        return isPublishEnter ? (isVideo ? VolatileCacheNames.INSTANCE.getVolatileCacheA() :
                VolatileCacheNames.INSTANCE.getVolatileCacheB()) : StorageUtil.getSaveDir(isVideo);
    }

    public String getAppDir() {
        return Constants.volatileCacheDir;
    }

    public String getResultPath(boolean isVideo) {
        return isVideo ? VolatileCacheNames.INSTANCE.getVolatileCacheA() :
                VolatileCacheNames.INSTANCE.getVolatileCacheB();
    }

    public void setSceneFlag(boolean sceneFlag) {
        this.sceneFlag = sceneFlag;
    }

    public void setFromScene(int scene) {
        this.fromScene = scene;
    }

    protected boolean canShowNext() {
        // Next and save are both hidden in save-and-send mode.
        return !saveAndSend;
    }

    protected boolean canShowSave() {
        return !saveAndSend;
    }

    private void showSendTips() {
        // The popup is built 300 ms later, and attachment is checked again then. It sits above the
        // next button: xOff = (200 dp − button width) / 2 + 70 dp, and yOff = button height + 58
        // dp. For example, at density 3 with a 180 px button, xOff = 210 + 210 = 420 px.
        if (shouldShowSendTipsNow()) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void run() {
                    if (getActivity() == null || getContext() == null || !isAdded()) {
                        return;
                    }
                    DialogTipsTextView view = new DialogTipsTextView(getContext());

                    int popWidth = DimenUtils.dp2px(200);
                    int arrowCenterOffsetX = DimenUtils.dp2px(70);
                    view.setText(getContext().getString(R.string.str_send_tip));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    view.setTextColor(Color.WHITE);
                    view.setArrowCenterOffsetX(arrowCenterOffsetX);

                    int padding = DimenUtils.dp2px(10);
                    view.setPadding(padding, padding, padding, padding);
                    view.setGravity(Gravity.CENTER);

                    sendTipsPopup = new PopupWindow(view, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                            true);
                    sendTipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    sendTipsPopup.setOutsideTouchable(true);
                    sendTipsPopup.setTouchable(false);
                    sendTipsPopup.setFocusable(false);
                    sendTipsPopup.setAnimationStyle(R.style.anim_pop_show);
                    int xOff = (popWidth - nextBtn.getMeasuredWidth()) / 2 + arrowCenterOffsetX;
                    int yOff = nextBtn.getHeight() + DimenUtils.dp2px(58);
                    sendTipsPopup.showAsDropDown(nextBtn, -xOff, -yOff);

                    // The stored flag is cleared once the tip has been shown, so later pages skip
                    // it.
                    KVSysConfigStorage.getInstance().setInt("sys_info_should_show_send_tips", 0);
                    Map<String, String> reportParams = new HashMap<>();
                    reportParams.put("tips", "post");
                    ReportManager.getInstance().reportEvent("show_tips", reportParams);
                    Logger2.d(TAG, "show send tips");
                }
            }, 300);
        }
    }

    public boolean shouldShowSendTipsNow() {
        // Also caches the result in shouldShowSendTips. Forced share hides the tip even when that
        // field is true.
        shouldShowSendTips = sendToDuoshan
                && KVSysConfigStorage.getInstance().getInt("sys_info_should_show_send_tips", 1) == 1;
        return shouldShowSendTips && !VersionConfig.forceShare;
    }

    private void dismissSendTips() {
        if (sendTipsPopup != null && sendTipsPopup.isShowing()) {
            sendTipsPopup.dismiss();
        }
    }

    protected void requestStoragePermission(String scene, final GrantedCallback callback) {
        // With permission already held, the callback runs at once on the caller's thread.
        if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onGranted();
        } else {
            PermissionChecker.request(PermissionRequest.ofSingle(scene, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withActivity(getActivity()).setCallback(new PermissionGuideListener() {
                        @Override
                        public void onPermissionGuide(ArrayList<String> permissions, PermissionRequest request) {
                            Logger2.d(TAG, "onShowNoPermissionGuide ");
                            // When the request needs a guide screen, PermissionGuideActivity opens
                            // with request code 14, but only while the fragment is still attached.
                            if (!FragmentDecorateBase.this.isAdded() || FragmentDecorateBase.this.getActivity() == null) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
                            intent.putStringArrayListExtra("permission_guide_permissions", permissions);
                            intent.putExtra("permission_enter_from", request.getScene());
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(intent, 14);
                            }
                        }
                    }), new PermissionCallback() {
                @Override
                public void onPermissionResult(PermissionLists permLists) {
                    Logger2.d(TAG, "onPermissionDone " + permLists);
                    // The callback runs only if write permission was granted; a denial is logged
                    // and nothing more happens.
                    if (permLists.allowedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        callback.onGranted();
                    } else {
                        Logger2.w(TAG, "fuck failure !!!");
                    }
                }
            });
        }
    }

    private boolean isSaveAndSendVisible() {
        // Save-and-send shows only in that mode and never for publish entry.
        return saveAndSend && !isPublishEnter;
    }

    String getDecorateText() {
        // A null or empty value from the text layer comes back as "".
        return TextUtils.isEmpty(textLayout.getDecorateEditTextValue()) ? "" : textLayout.getDecorateEditTextValue();
    }

    private void showShareTips(String tip) {
        // Returns without a popup when the fragment is detached or its activity is finishing.
        if (getActivity() == null || getContext() == null || !isAdded()
                || getActivity().isFinishing()) {
            return;
        }
        try {
            DialogTipsTextView view = new DialogTipsTextView(getContext());
            int screenWidth = CameraModeUtils.getScreenWidth();
            int maxPopupWidth = DimenUtils.dp2px(300);
            int minPopupWidth = nextBtn.getWidth();
            int padding = DimenUtils.dp2px(8);
            int offset = DimenUtils.dp2px(15);
            int[] locations = new int[2];
            nextBtn.getLocationInWindow(locations);
            int leftPadding = locations[0];
            int nextBtnCenter = leftPadding + nextBtn.getWidth() / 2;

            view.setText(tip);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.setTextColor(Color.WHITE);
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER);
            // Each row holds up to 20 characters. rowCount rounds up, so a 45-character tip gives
            // 3 rows, and the width is measured from at most the first 20 characters.
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            int lineHeight = view.getLineHeight();
            int rowCount = (tip.length() + 20 - 1) / 20;
            int popupHeight = rowCount * lineHeight;

            float textWidth = view.getPaint().measureText(tip, 0, tip.length() <= 20 ? tip.length() : 20);
            textWidth += 0.5f;
            int popupWidth = (int) textWidth + padding * 2;

            // The width is clamped between the next button's width and 300 dp.
            if (popupWidth > maxPopupWidth) {
                popupWidth = maxPopupWidth;
            } else if (popupWidth < minPopupWidth) {
                popupWidth = minPopupWidth;
            }
            shareTipsPopup = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            shareTipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            shareTipsPopup.setOutsideTouchable(true);
            shareTipsPopup.setTouchable(false);
            shareTipsPopup.setFocusable(false);
            shareTipsPopup.setAnimationStyle(R.style.anim_pop_show);

            // xOff is how far the popup plus a 15 dp gap runs past the space to the right of the
            // button's left edge. For example, on a 1080 px screen with the button at 880, a 400
            // px popup and a 45 px gap give 445 − 200 = 245, and the arrow moves by 970 − (635 +
            // 200) = 135 px to point at the button's centre.
            int xOff = popupWidth + offset - (screenWidth - leftPadding);

            if (xOff < 0) {
                view.setArrowCenterOffsetX(0);
                xOff = 0;
            } else {
                int rightPadding = screenWidth - popupWidth - offset;
                view.setArrowCenterOffsetX(nextBtnCenter - (rightPadding + popupWidth / 2));
            }

            // Lifts the popup above the button by its rows, padding, arrow, 4.5 dp and the button
            // height.
            int yOff = popupHeight + padding * 2 + DialogTipsTextView.ARROW_HEIGHT + DimenUtils.dp2px(4.5F) + nextBtn.getHeight();
            shareTipsPopup.showAsDropDown(nextBtn, -xOff, -yOff);

            Logger2.d(TAG, "show share tips");
            Map<String, String> reportParams = new HashMap<>();
            reportParams.put("sticker_id", "" + stickerId);
            reportParams.put("tips", "douyin_share");
            ReportManager.getInstance().reportEvent("show_tips", reportParams, StatsPltf.TOUTIAO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissShareTips() {
        if (shareTipsPopup != null && shareTipsPopup.isShowing()) {
            shareTipsPopup.dismiss();
        }
    }

    private void loadShareConfig() {
        // Nothing happens when the share entry switch is off.
        if (!ShareEntrySwitch.isEnabled(getContext())) {
            return;
        }
        // Long videos send every effect id they used; other media send only the current one.
        long[] effectIds = isLongVideo ? effectIdList : new long[]{CaptureSettings.getTimeA()};
        shareConfigHelper = ShareConfigCache.Companion.getInstance(getContext());
        shareConfigHelper.checkShareableAsync(new Consumer<Triple<Boolean, String, Long>>() {
            @Override
            public void accept(Triple<Boolean, String, Long> triple) throws Exception {
                Boolean showShareIcon = triple.getFirst();
                String tip = triple.getSecond();
                Long configStickerId = triple.getThird();
                // A shareable result swaps the next button to the share icon and stores the
                // sticker id. A non-empty tip is shown and then hidden after 5 seconds.
                if (showShareIcon) {
                    setNextButton(R.drawable.editor_ic_douyin_n, R.string.str_share);
                    Map<String, String> data = new HashMap<>();
                    data.put("sticker_id", "" + configStickerId);
                    setStickerId(configStickerId);
                    ReportManager.getInstance().reportEvent("show_share_aweme_icon", data, StatsPltf.TOUTIAO);
                    if (!TextUtils.isEmpty(tip)) {
                        setStickerId(configStickerId);
                        showShareTips(tip);
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissShareTips();
                            }
                        }, 5000L);
                    }
                }
            }
        }, effectIds, System.currentTimeMillis());
    }

    private void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * Runs inline on the main thread and posts to the main looper from any other thread.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void showShareGuide(final ShareGuideCallback callback) {
        // The config is read on the "query_db" worker, and nothing is shown if the item has
        // already been used.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                final ConfigItemData configItem = ShareStickConfig.Companion.getInstance()
                        .getConfigItem(CaptureSettings.getTimeA());
                if (!ShareStickConfig.Companion.getInstance().isNotUsed(configItem)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isPublisher = ShareGuideStore.Companion
                                .getInstance(AppSettings.getInstance().getContext()).isPublished();
                        String subtitle = configItem.getSubtitle();
                        String btntitle = configItem.getBtntitle();
                        String picurl = configItem.getPicurl();
                        // Users already marked as published get the publisher version of the
                        // subtitle, button text and picture.
                        if (isPublisher) {
                            subtitle = configItem.getPublisherSubtitle();
                            btntitle = configItem.getPublisherBtntitle();
                            picurl = configItem.getPublisherPicurl();
                        }
                        shareGuideDialog = new ShareGuideDialog(getContext(),
                                configItem.getEffectId(), subtitle, btntitle, picurl);
                        shareGuideDialog.setCallback(callback);
                        shareGuideDialog.showDialog();
                        // The item is marked used on the UI thread and saved on the "update_db"
                        // worker, so a later isNotUsed check returns early.
                        configItem.setAlreadUse(true);
                        ThreadHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareStickConfig.Companion.getInstance().saveConfigItem(configItem);
                            }
                        }, "update_db");
                    }
                });
            }
        }, "query_db");
    }

    protected void markShareGuideUsed() {
        // The publish status is stored only while the network is available.
        if (ConnectionUtils.isNetworkAvailable(AppSettings.getInstance().getContext())) {
            ShareGuideStore.Companion.getInstance(AppSettings.getInstance().getContext()).setPublishStatus(1);
        }
    }

    private String getSaveEnterFrom() {
        return showSaveGuide ? "no" : "yes";
    }

    protected void putSaveEnterFrom(JSONObject json) {
        try {
            json.put("save_enter_from", getSaveEnterFrom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportBrushEdit() {
        // Fixed report values mark every brush edit as a new publisher post.
        Map<String, String> data = new HashMap<>();
        data.put("enter_from", "publisher");
        data.put("post_type", "new");
        ReportManager.getInstance().reportEvent("edit_brush", data, StatsPltf.TOUTIAO);
    }

    /**
     * Called from onStart on every start.
     */
    public abstract void onPageStart();

    boolean hasStickerEdit() {
        // Default with no sticker edits, so painting is reported as 0.
        return false;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    protected abstract int getReportType();

    protected abstract void saveMedia();

    public abstract EditData getEditData();

    @Override
    protected boolean shouldRegisterNotify() {
        return false;
    }

    protected abstract void showGuideOverlay();

    protected abstract void updateSaveButtons();

    protected abstract void onWaterMarkReady();

    protected abstract void startSave();

    protected abstract void onEffectClick();

    /**
     * Default with nothing unsaved, so goBack closes without asking.
     */
    boolean hasUnsavedChanges() {
        return false;
    }

    protected void onPreSave() {
    }

    protected void onSaveAndSendGranted() {
    }

    @Override
    public void onRotationChanged(float degree) {
    }

    protected abstract void setPanelMode(boolean isPanelMode);

    public abstract void initDecorateViews(View rootView);

    protected void onShareResult(int errCode, String shareChannelString, String exceptionMsg) {
    }

    String getTextContent() {
        return "";
    }

    public void onPageHidden() {

    }

    /**
     * Runs only after write permission is confirmed; requestStoragePermission never calls it on
     * denial.
     */
    interface GrantedCallback {
        void onGranted();
    }
}
