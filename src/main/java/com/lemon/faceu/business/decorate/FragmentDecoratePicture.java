/*
 * Runs the editing screen for a captured still picture. It loads the source bitmap on an io
 * thread, sizes the preview for the current camera ratio, and lets the user choose a watermark:
 * plain text, today's date, or a location text that needs location permission. Manual saves and
 * shares build their output with captureEditedBitmap, which paints the text and drawing layer onto
 * a mutable copy of the source. applyWatermarkAndSave or saveBitmapToFile then write a JPEG, and
 * the path comes back to the main thread through PictureSaveCallback, with an empty string meaning
 * failure. An operation banner picked from stored JSON under per-day show limits, the share panel
 * and an optional facial-data upload all hang off the same save path. Event-bus subscriptions made
 * in initContent are released in onDestroyView.
 */
package com.lemon.faceu.business.decorate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lemon.faceu.business.effect.shareguide.ShareGuideCallback;
import com.lemon.faceu.business.effect.shareguide.ShareGuideReporter;
import com.lemon.faceu.business.notification.ScoreGuideManager;
import com.lemon.faceu.business.operation.item.OperationItem;
import com.lemon.faceu.business.operation.view.OperationBannerView;
import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;
import com.lemon.faceu.business.upload.UploadInfoManager;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.events.ExtraTextEvent;
import com.lemon.faceu.common.events.FragmentVisibleEvent;
import com.lemon.faceu.common.events.ReqResumeCameraEvent;
import com.lemon.faceu.common.events.ShootActionEvent;
import com.lemon.faceu.common.events.TextResEvent;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.core.bootstrap.net.ShareModule;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.debug.EmptyDebugListener;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.datareport.CameraDataReport;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.ltcommon.util.NetworkUtils;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.RateLimiter;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;
import com.lm.cvlib.CvlibManager;
import com.lm.share.ShareConfig;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareHelper;
import com.lm.share.ShareHolder;
import com.lm.share.ShareThumbCache;
import com.lm.share.ToutiaoShareHelper;
import com.lm.share.ShareParams.ShareParamsBuilder;
import com.lm.share.ShareParams.ShareStatInfo;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;

import io.reactivex.annotations.Nullable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDecoratePicture extends FragmentDecorateBase {

    /**
     * Also returned by getName, so the log tag and the reported fragment name stay the same.
     */
    private static final String TAG = "FragmentDecorate.Picture";
    private static final String KEY_INTRO_FROM = "record_intro_from";
    private static final String KEY_TAKE_PICTURE_UUID = "take_picture_uuid";
    /**
     * Save type codes handed back through PictureSaveCallback: startSave passes NOT_SAVE,
     * saveEditedPicture always reports SAVE_BG_COLOR, and the banner save passes
     * PIC_SAVE_COMPLETE. None of the callbacks in this class read the code.
     */
    private static final int NOT_SAVE = 0;
    private static final int SAVE_BG_COLOR = 2;
    static final int PIC_SAVE_COMPLETE = 3;
    /**
     * Argument key whose float, defaulting to 1, is copied into contentRatio in onCreate.
     */
    private static final String KEY_CONTENT_HEIGHT = "content_ratio";
    /**
     * Cleared by the first call to uploadFacialZip, so the zip upload is attempted at most once
     * per instance, even though every successful save and every send click calls it.
     */
    private boolean needFacialCollect = false;
    private String takePictureUuid;
    /**
     * Set only when uploadFacialZip found the zip and started its upload. onDestroyView deletes
     * the zip when collection was wanted but this flag is still false.
     */
    private boolean facialZipUploaded = false;
    /**
     * Counts saves made from the multi-camera flow, and may show the rating guide after a
     * successful save in handleSaveResult.
     */
    ScoreGuideManager pictureEditHelper;
    /**
     * When true, a successful save closes this screen after 700 ms with result code 8888, and
     * showing the picture posts ReqResumeCameraEvent.
     */
    boolean fromMainShotPage = false;

    CvlibManager cvlibManager;
    /**
     * Wall-clock time from onCreate in milliseconds. This absolute timestamp, not an elapsed time,
     * is what every ShootActionEvent carries in durationMs.
     */
    long startTime = -1L;

    /**
     * Source picture file from the "decorate_pic_path" argument. When it is empty, getBitmap and
     * decodePictureFile fall back to DecorateManager's in-memory capture.
     */
    protected String picturePath;
    /**
     * Remembers the result path from onSaveAndSendGranted, so a later press republishes that file
     * instead of saving again. A failed save resets it to null.
     */
    private String savedPicturePath;
    /**
     * Popup for the one-time watermark hint. It is built in onWaterMarkReady and closed by
     * dismissWatermarkTips on any key press or when the fragment becomes invisible.
     */
    private PopupWindow tipsPopup;
    /**
     * Pixels by which waterMarkView is currently shifted up by slideWatermarkPanelUp. Zero means
     * not shifted, and both restoreWatermarkPanel and onWaterMarkHidden use zero to skip work.
     */
    private int panelOffset;

    /**
     * Refreshed in onStart, in initContent and after a permission result, so it reflects
     * permissions granted from the system settings page when the user returns.
     */
    private boolean hasLocationPermission;

    // 位置水印图标
    private Bitmap watermarkIcon;
    // 水印选择View
    private WaterMarkSelectLayout watermarkSelector;

    /**
     * Static, so it carries over to later instances of this screen. It is set when a denial still
     * allowed the system prompt, or when there was no activity. The next denial that no longer
     * allows the prompt then skips the settings dialog once and clears it.
     */
    private static boolean locationPermissionDenied;
    /**
     * Coarse and fine location by default. onStart replaces it with the fine permission alone when
     * VersionConfig.useFineLocationOnly is set, and both the check and requestLocationPermission
     * use whichever array is current.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Created lazily in initContent, bound to the looper of the thread that runs it, and used only
     * to defer the first picture layout by 500 ms.
     */
    private Handler delayHandler = null;

    /**
     * Subscribed under "WaterMarkTipsEvent". The cast means any event posted under that name must
     * be a TextResEvent, or onEvent throws ClassCastException.
     */
    private EventListener waterMarkTipsListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TextResEvent textResEvent = (TextResEvent) event;
            showTipRes(textResEvent.getTextResId(), textResEvent.getColor());
        }
    };

    private EventListener noopEventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
        }
    };

    @Override
    public View getContentView() {
        return getRootLayout();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reassigned on every start while the flag is set, before the permission check below reads
        // the array.
        if (VersionConfig.useFineLocationOnly) {
            locationPermissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }

        hasLocationPermission = PermissionChecker.hasPermissions(AppSettings.getInstance()
                .getContext(), locationPermissions);

        //如果检测到在位置水印类型 并且用户已经开启位置权限 则刷新位置水印
        if (WaterMarkManager.getSelectedWatermark().getType() == 3 && hasLocationPermission) {
            watermarkSelector.onShow();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        // showGuideOverlay later checks it for the values 1 and 3.
        mediaType = 1;
        super.onCreate(savedInstanceState);

        // A non-null saved state means the system recreated the fragment. It closes at once
        // instead of rebuilding, so none of the arguments below are read in that case.
        if (savedInstanceState != null) {
            Logger2.i(TAG, "finish when auto create");
            finishOnUiThread(false);
            return;
        }

        // Each argument has a default, so missing keys give an empty path and uuid, a ratio of 1,
        // and both flags false.
        if (getArguments() != null) {
            recordIntroFrom = getArguments().getInt(KEY_INTRO_FROM, 0);
            contentRatio = getArguments().getFloat(KEY_CONTENT_HEIGHT, 1f);
            takePictureUuid = getArguments().getString(KEY_TAKE_PICTURE_UUID, "");
            needFacialCollect = getArguments().getBoolean("is_need_collect_facial_data", false);
            fromMainShotPage = getArguments().getBoolean("is_from_main_shot_page", false);
            picturePath = getArguments().getString("decorate_pic_path", "");
        }

        startTime = System.currentTimeMillis();

        pictureEditHelper = new ScoreGuideManager(getActivity());

        // The enter-edit report is built and sent on the "reportData" handler thread, keeping JSON
        // building and reporting off the main thread.
        ThreadHelper.getNamedHandler("reportData").post(new Runnable() {
            @Override
            public void run() {
                JSONObject reportParams = buildReportJson(1);
                CameraDataReport.INSTANCE.getInstance().reportEnterEdit(reportParams, "pic");
                ReportManager.getInstance().reportEvent("enter_edit_page", reportParams, StatsPltf.TOUTIAO);
            }
        });
    }

    @Override
    protected void setBottomMarginsSmall() {
        super.setBottomMarginsSmall();

        // The banner bottom margin depends on the same layout state, so it is recomputed whenever
        // the base class changes the bottom margins.
        if (bannerView != null) {
            updateBannerMargin();
        }
    }

    @Override
    protected void setBottomMarginsLarge() {
        super.setBottomMarginsLarge();

        if (bannerView != null) {
            updateBannerMargin();
        }
    }

    @Override
    protected void showGuideOverlay() {
        // Does nothing while the "save_picture" storage permission request is still open, so an
        // automatic save never races that request.
        if (PermissionChecker.isRequesting("save_picture")) {
            return;
        }

        // Automatic save path. autoSavePicture only queues work on an io thread, so the shoot
        // event and save reports below fire before the file is written, whether or not the save
        // succeeds.
        if (mediaType == 1 || mediaType == 3) {
            Logger2.i(TAG, "automatic save picture");
            disableButtons();
            autoSavePicture();

            ShootActionEvent shootEvent = new ShootActionEvent();
            shootEvent.mode = -1;
            shootEvent.enabled = fromMultiCamera;
            shootEvent.durationMs = startTime;
            EventBus.getInstance().post(shootEvent);

            hasSaveBehavior = true;

            JSONObject reportParams = buildReportJson(1);
            // The remove-acne field goes in before the first report, and the enter-from field is
            // added after it, right before the second report.
            putRemoveAcneParam(reportParams);
            CameraDataReport.INSTANCE.getInstance().reportPictureSave(reportParams);
            putSaveEnterFrom(reportParams);
            ReportManager.getInstance().reportEvent("picture_save_picture", reportParams, StatsPltf.TOUTIAO);
        }
    }

    @Override
    public void initContent(final View rootView, Bundle savedInstanceState) {
        // Assigned before super.initContent, so the field is already set while the base call runs.
        pictureView = (ImageView) rootView.findViewById(R.id.iv_decorate_picture);

        super.initContent(rootView, savedInstanceState);
        hasLocationPermission = PermissionChecker.hasPermissions(AppSettings.getInstance()
                .getContext(), locationPermissions);

        // Created with the application context and not attached yet. The waterMarkView click
        // handler adds it to rootLayout, detaching it first if needed.
        watermarkSelector = new WaterMarkSelectLayout(AppSettings.getInstance().getContext());
        watermarkSelector.setFragmentDecoratePicture(this);
        watermarkSelector.setOnWaterMarkSelectLsn(watermarkSelectListener);

        // Decoded once and reused as the pin icon whenever a location text arrives through
        // locationSelectedListener.
        watermarkIcon = BitmapFactory.decodeResource(AppSettings.getInstance().getContext().getResources(), com
                .lemon.faceu.common.R.drawable.watermark_ic_map_w);

        // 设置水印选择图标点击事件
        waterMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A View may have only one parent, and addView throws IllegalStateException for a
                // child that already has one, so any earlier attachment is removed before
                // re-adding.
                ViewGroup parent = (ViewGroup) watermarkSelector.getParent();
                if (null != parent) {
                    parent.removeView(watermarkSelector);
                }

                rootLayout.addView(watermarkSelector, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                Animation selectorUpAnimation = AnimationUtils.loadAnimation(AppSettings.getInstance()
                        .getContext(), R.anim.anim_watermark_selector_up);

                // Lifts the watermark button clear of the selector panel before the selector
                // slides in. restoreWatermarkPanel undoes this when the selector is hidden.
                slideWatermarkPanelUp();

                watermarkSelector.startAnimation(selectorUpAnimation);

                ReportManager.getInstance().reportEvent("open_watermark_option", StatsPltf.TOUTIAO);
            }
        });

        if (delayHandler == null) {
            delayHandler = new Handler();
        }
        // In sceneFlag mode the picture is laid out at once. Otherwise the layout waits 500 ms
        // through a weak-reference runnable, so a fragment destroyed in that interval is simply
        // skipped.
        if (sceneFlag) {
            adjustPictureLayout(pictureView);
        } else {
            delayHandler.postDelayed(new DelayedImageSetter(this), 500);
        }

        //显示选择的水印
        final WaterMarkEntity selectedWaterMarkEntity = WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
        // Type 3 first shows the plain "CAMERA" text, and refreshLocationWatermark replaces it
        // only when permission is held. Type 2 shows today's date. Other types keep whatever the
        // view already shows.
        if (selectedWaterMarkEntity.getType() == 3) {
            showDefaultWatermark();
            refreshLocationWatermark();
        } else if (selectedWaterMarkEntity.getType() == 2) {
            showDateWatermark();
        }

        // Both subscriptions are removed in onDestroyView with the same listener instances.
        EventBus.getInstance().subscribe("WaterMarkTipsEvent", waterMarkTipsListener);
        EventBus.getInstance().subscribe("LocationSelectedEvent", locationSelectedListener);

        EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);
        // The business effect bar replaces the operation banner only when the effect is a business
        // sticker and stateFlag is off. In every other case the banner path runs, and it has its
        // own checks.
        boolean showBusinessEffectBar = effectInfo != null && effectInfo.isBusinessSticker();
        // 展示业务特效，并且业务特效开关打开才会展示
        if (showBusinessEffectBar && !stateFlag) {
            initEffectBar(effectInfo);
        } else {
            setupOperationBanner();
        }

        updateButtonStyles();
    }

    @Override
    protected void setPanelMode(boolean isWatermark) {
        waterMarkView.setVisibility(isWatermark ? View.VISIBLE : View.GONE);
    }

    /**
     * Animates waterMarkView from -panelOffset back to 0 and keeps the end position. Full-screen
     * ratio 0 takes 300 ms and other ratios take 10 ms. panelOffset is zeroed before the animation
     * starts, so a second call returns at once.
     */
    private void restoreWatermarkPanel() {
        if (panelOffset == 0) {
            return;
        }

        TranslateAnimation animation = new TranslateAnimation(0, 0, -panelOffset, 0);
        animation.setFillAfter(true);
        if (cameraRatio == 0) {
            animation.setDuration(300);
        } else {
            animation.setDuration(10);
        }
        panelOffset = 0;

        waterMarkView.startAnimation(animation);
    }

    /**
     * Orientations 0 and 3 never lift. Ratio 0 lifts only when the button sits below mid-screen,
     * by the panel height plus the part of the real screen height that getScreenHeight excludes: a
     * 200 px panel with 2340 real and 2200 usable height gives 340. Ratio 1 lifts by the overlap
     * with the panel: screen 2000, panel 400, top 1500 and height 120 give 1620 - 1600 = 20. Ratio
     * 2 never lifts.
     */
    private void slideWatermarkPanelUp() {
        if (phoneDirection == 0 || phoneDirection == 3) {
            return;
        }

        if (cameraRatio == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();
            if (params.topMargin > ViewUtils.getScreenHeight() / 2) {
                if (CameraModeUtils.getRealScreenHeight() > ViewUtils.getScreenHeight()) {
                    panelOffset = (int) AppSettings.getInstance().getContext().getResources().getDimension(R
                            .dimen.watermark_selector_panel_height) + (CameraModeUtils.getRealScreenHeight() - ViewUtils
                            .getScreenHeight());
                } else {
                    panelOffset = (int) AppSettings.getInstance().getContext().getResources().getDimension(R
                            .dimen.watermark_selector_panel_height);
                }

                TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 0, -panelOffset);
                mTranslateAnimation.setFillAfter(true);
                mTranslateAnimation.setDuration(300);
                waterMarkView.startAnimation(mTranslateAnimation);
            }
        } else if (cameraRatio == 1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();
            int screenHeightWithoutPanel = (int) AppSettings.getInstance().getContext().getResources()
                    .getDimension(R.dimen.watermark_selector_panel_height);

            if (params.topMargin + params.height > ViewUtils.getScreenHeight() - screenHeightWithoutPanel) {
                panelOffset = params.topMargin + params.height - (ViewUtils.getScreenHeight() - screenHeightWithoutPanel);

                TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0, 0, -panelOffset);
                mTranslateAnimation.setFillAfter(true);
                mTranslateAnimation.setDuration(100);
                waterMarkView.startAnimation(mTranslateAnimation);
            }
        }
    }

    private void showDefaultWatermark() {
        // Clears the shared location text in WaterMarkManager as well as the on-screen text, so
        // later readers of selectedWatermarkPath see no location.
        WaterMarkManager.selectedWatermarkPath = "";
        waterMarkView.setIcon(null);
        waterMarkView.setDrawText("CAMERA");
    }

    //type为3  位置权限通过后显示位置水印
    private void refreshLocationWatermark() {
        if (hasLocationPermission) {
            watermarkSelector.onShow();
        } else {
            showDefaultWatermark();
        }
    }

    /**
     * Built once on first use and reused. show is skipped while it is already visible, so repeated
     * denials never stack dialogs.
     */
    private ConfirmActionDialog permissionDialog;

    private void showLocationPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new ConfirmActionDialog(getContext());
            permissionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionChecker.openSettings(AppSettings.getInstance().getContext());
                    dialog.dismiss();
                }
            });

            permissionDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            permissionDialog.setTitle(getString(R.string.str_need_location_permission));
            permissionDialog.setContentText(getString(R.string.str_go_to_setting_enable_location_permission));
            permissionDialog.setPositiveText(getString(R.string.str_go_to_setting_page));
            permissionDialog.setNegativeText(getString(R.string.str_cancel));

        }

        if (permissionDialog.isShowing()) {
            return;
        }

        permissionDialog.show();
    }

    //刷新日期水印
    private void showDateWatermark() {
        waterMarkView.setIcon(null);
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        final Date curDate = new Date(System.currentTimeMillis());
        waterMarkView.setDrawText(sdf.format(curDate));
    }

    /**
     * Receives choices from the selector panel. A local entry sets its resource image at once,
     * while a remote entry loads asynchronously through loadWaterMark. The text part then follows
     * the type: date for 2, location for 3, and empty for anything else.
     */
    private WaterMarkSelectLayout.OnWaterMarkSelectListener watermarkSelectListener = new WaterMarkSelectLayout.OnWaterMarkSelectListener() {
        @Override
        public void onWaterMarkSelected(int watermarkId) {
            WaterMarkEntity selectedEntity = WaterMarkManager.getWatermarkMap().get(watermarkId);
            if (selectedEntity.isLocalRes()) {
                waterMarkView.setImageResource(selectedEntity.getMarkRes());
            } else {
                //fetch bitmap from network
                loadWaterMark(selectedEntity.getMarkUrl());
            }

            if (selectedEntity.getType() == 2) {
                showDateWatermark();
            } else if (selectedEntity.getType() == 3) {
                // A missing network only produces a red hint. The location flow still continues
                // below.
                if (!NetworkUtils.instance.isConnected()) {
                    showTipRes(R.string.str_network_tip_invalid, 0xffff7a7a);
                }
                // Without permission the request is asynchronous, so refreshLocationWatermark
                // below falls back to the plain text, and onRequestPermissionsResult calls onShow
                // later if the user grants it.
                if (hasLocationPermission) {
                    watermarkSelector.onShow();
                } else {
                    requestLocationPermission();
                }
                refreshLocationWatermark();
            } else {
                waterMarkView.setDrawText("");
            }

            Map<String, String> periodData = new HashMap<>();
            periodData.put("watermark", selectedEntity.getName());
            periodData.put("watermark_id", String.valueOf(selectedEntity.getId()));
            periodData.put("watermark_category_id", String.valueOf(selectedEntity.getCategoryId()));
            ReportManager.getInstance().reportEvent("click_watermark_option_detail", periodData, StatsPltf.TOUTIAO);
        }

        @Override
        public void onWaterMarkHidden() {
            // Ratio 2 never lifts the button, and an offset of zero means it was not lifted, so
            // there is nothing to restore.
            if (cameraRatio == 2 || panelOffset == 0) {
                return;
            }

            restoreWatermarkPanel();
        }
    };

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public boolean isLocationPermissionGranted() {
        return hasLocationPermission;
    }

    /**
     * The request code 0x9394 must match the check in onRequestPermissionsResult. Calls are
     * dropped while RateLimiter.isRateLimited(1000) reports true.
     */
    public void requestLocationPermission() {
        if (!RateLimiter.isRateLimited(1000)) {
            requestPermissions(locationPermissions, 0x9394);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (0x9394 == requestCode) {
            // An empty result array is how the platform reports an interrupted request, so the
            // current permission state is left as it is.
            if (grantResults.length == 0) {
                return;
            }

            // 是否已经有了所有的权限
            boolean has_need_permission = true;
            // A logical AND over every result: GRANTED and DENIED together give false, and all
            // GRANTED gives true.
            for (int res : grantResults) {
                has_need_permission = has_need_permission & (res == PackageManager.PERMISSION_GRANTED);
            }

            hasLocationPermission = has_need_permission;

            if (hasLocationPermission) {
                watermarkSelector.onShow();
            } else {
                showDefaultWatermark();
                FragmentActivity activity = getActivity();

                // shouldShowRequestPermissionRationale returns false once the system will no
                // longer prompt. In fine-only mode just that permission counts; otherwise either
                // permission returning false is enough to offer the settings dialog.
                boolean checkAll = VersionConfig.useFineLocationOnly ? !shouldShowRequestPermissionRationale(Manifest
                        .permission.ACCESS_FINE_LOCATION) : !shouldShowRequestPermissionRationale(Manifest.permission
                        .ACCESS_COARSE_LOCATION) || !shouldShowRequestPermissionRationale(Manifest.permission
                        .ACCESS_FINE_LOCATION);

                if (activity != null && checkAll) {
                    if (!locationPermissionDenied) {
                        showLocationPermissionDialog();
                    }
                    locationPermissionDenied = false;
                } else {
                    locationPermissionDenied = true;
                }
            }
        }
    }

    /**
     * Static, holding the fragment only weakly, so the 500 ms delayed post does not keep a
     * destroyed fragment alive. If the fragment was collected, run does nothing.
     */
    private static class DelayedImageSetter implements Runnable {

        private WeakReference<FragmentDecoratePicture> pictureRef;

        DelayedImageSetter(FragmentDecoratePicture picture) {
            pictureRef = new WeakReference<FragmentDecoratePicture>(picture);
        }

        @Override
        public void run() {
            FragmentDecoratePicture picture = pictureRef.get();
            if (picture != null) {
                picture.adjustPictureLayout(picture.pictureView);
            }
        }
    }

    /**
     * The location text is stored in WaterMarkManager before the view is updated. An empty text
     * switches back to the plain watermark and clears that stored value again.
     */
    private EventListener locationSelectedListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            final ExtraTextEvent extraTextEvent = (ExtraTextEvent) event;
            WaterMarkManager.selectedWatermarkPath = extraTextEvent.getText();
            if (TextUtils.isEmpty(extraTextEvent.getText())) {
                showDefaultWatermark();
            } else {
                waterMarkView.setIcon(watermarkIcon);
                waterMarkView.setDrawText(extraTextEvent.getText());
            }
        }
    };

    /**
     * True only when watermarks are enabled, the orientation value is 1, and the hint has never
     * been counted. selectBannerIndex uses this to keep the banner from appearing along with the
     * hint.
     */
    private boolean shouldShowWatermarkTips() {
        if (!WaterMarkManager.isEnabled()) {
            return false;
        }
        if (phoneDirection != 1) {
            return false;
        }
        return KVSysConfigStorage.getInstance().getInt("sys_edit_watermark_tips_show_count", 0) < 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press closes the hint first. Back and both volume keys are then consumed only if
        // the selector was attached and got dismissed; otherwise they fall through to the base
        // handler.
        dismissWatermarkTips();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (watermarkSelector.dismissIfAttached()) {
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the one-time watermark hint above the button. The persisted counter limits it to a
     * single display, and the counter is bumped only when the code reaches the show call.
     */
    @Override
    protected void onWaterMarkReady() {
        if (extraFlag) {
            return;
        }

        int showCount = KVSysConfigStorage.getInstance().getInt("sys_edit_watermark_tips_show_count", 0);

        if (showCount >= 1 || shouldShowSendTipsNow()) {
            return;
        }

        Context context = AppSettings.getInstance().getContext();
        DialogTipsTextView tipsView = new DialogTipsTextView(context);
        tipsView.setText(context.getString(R.string.str_click_to_select_more_watermark));
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipsView.setTextColor(0xffffffff);
        tipsView.setArrowCenterOffsetX(-DimenUtils.dpToPx(30.0f));

        // On overseas locales the text view is hidden, but the popup is still shown, counted and
        // reported, so the hint is used up without being seen.
        if (LocaleUtils.isOverseasLocale()) {
            tipsView.setVisibility(View.GONE);
        }

        int padding = DimenUtils.dpToPx(11.0f);
        tipsView.setPadding(padding, padding, padding, padding);
        tipsPopup = new PopupWindow(tipsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipsPopup.setOutsideTouchable(true);
        tipsPopup.setTouchable(false);
        tipsPopup.setFocusable(false);
        tipsPopup.setAnimationStyle(R.style.anim_pop_show);

        // The popup is already built at this point, but in other orientations it is dropped
        // without counting, so the hint can still appear on a later call.
        if (phoneDirection != 1) {
            return;
        }

        // Negative offsets move the popup up over the button instead of below it. The x offset
        // centres a 72 dp wide hint on the button: at 3x density 216 px against a 150 px button
        // gives 33, and the popup shifts 33 px left.
        int yOffset = waterMarkView.getMeasuredHeight() + DimenUtils.dpToPx(18f);
        int xOffset = (DimenUtils.dpToPx(72.0f) - waterMarkView.getWidth()) / 2;

        if (isContentDestroyed() || isDetached()) {
            return;
        }

        // Any exception from showAsDropDown is swallowed, and the counter below still increments.
        try {
            tipsPopup.showAsDropDown(waterMarkView, -xOffset, -yOffset);
        } catch (Exception e) {
        }

        KVSysConfigStorage.getInstance().setInt("sys_edit_watermark_tips_show_count", showCount + 1);

        Map<String, String> data = new HashMap<>();
        data.put("tips", "watermark");
        ReportManager.getInstance().reportEvent("show_tips", data, StatsPltf.TOUTIAO);
    }

    /**
     * Sizes the picture, decorate layer and text layout for the current cameraRatio, then loads
     * the bitmap and chooses how it is scaled.
     */
    private void adjustPictureLayout(final ImageView pictureView) {
        // The one params object is applied to the picture, the widget layer and the text layout,
        // so overlays line up with the image. The cast below requires a RelativeLayout parent.
        // Ratio 2 gives width by width (1080x1080), ratio 1 gives width by 4/3 width (1080x1440),
        // and ratio 0 gives width by the real screen height. Any other value keeps the inflated
        // size and turns off the aspect check.
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();

        final boolean shouldAdjust;
        if (cameraRatio == 2) {
            params.height = ViewUtils.getScreenWidth();
            params.width = ViewUtils.getScreenWidth();
            shouldAdjust = true;
        } else if (cameraRatio == 1) { //4:3
            params.width = ViewUtils.getScreenWidth();
            params.height = ViewUtils.getScreenWidth() * 4 / 3;
            shouldAdjust = true;
        } else if (cameraRatio == 0) {
            params.width = ViewUtils.getScreenWidth();
            params.height = CameraModeUtils.getRealScreenHeight();
            shouldAdjust = true;
        } else {
            shouldAdjust = false;
        }

        // sceneFlag overrides the ratio sizing with MATCH_PARENT and no top margin. Otherwise the
        // picture starts below the status bar.
        if (sceneFlag) {
            params.topMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // accommodate screen status height
            params.topMargin = ViewUtils.getScreenStatus();
        }


        pictureView.setLayoutParams(params);
        widgetLayout.setLayoutParams(params);
        textLayout.applyLayoutParams((RelativeLayout.LayoutParams) params, true);

        // Decoding runs on an io thread. In sceneFlag mode the EXIF rotation is read and applied
        // to the file first. A null bitmap emits nothing, so the view keeps its previous image and
        // no ReqResumeCameraEvent is posted.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap pictureBitmap;
                if (sceneFlag) {
                    int pictureDegree = BitmapUtils.readPictureDegree(picturePath);
                    if (pictureDegree > 0) {
                        pictureBitmap = BitmapUtils.rotateFile(pictureDegree, picturePath);
                    } else {
                        pictureBitmap = decodePictureFile(picturePath);
                    }
                } else {
                    pictureBitmap = getBitmap(picturePath);
                }

                if (pictureBitmap != null) {
                    emitter.onNext(pictureBitmap);
                } else {
                    Logger2.i(TAG, "get empty pic bitmap");
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        applyScaleAndImage(bitmap);
                    }

                    public void applyScaleAndImage(Bitmap bitmap) {
                        // FIT_XY is chosen when no ratio sizing applied, the view ratio is
                        // negative, or the two ratios differ by less than 0.1. A 1080x1440 bitmap
                        // (0.75) in a 1080x1440 view (0.75) stretches; a 1080x1920 bitmap (0.5625)
                        // differs by 0.1875 and keeps the layout's scale type.
                        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        float viewRatio = (float) params.width / params.height;
                        Logger2.i(TAG, "adjust ImageView scaleType, bitmapRatio = "
                                + bitmapRatio + ", viewRatio = " + viewRatio
                                + ", hasAdjust: " + shouldAdjust);
                        if (!shouldAdjust || viewRatio < 0 || Math.abs(bitmapRatio - viewRatio) < 0.1f) {
                            // bitmapRatio处于一个临近的范围内，直接采用FIT_XY的拉伸方式填充
                            pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        // sceneFlag always ends with FIT_CENTER on white, whatever was chosen
                        // above.
                        if (sceneFlag) {
                            pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            pictureView.setBackgroundColor(0xffffffff);
                        } else {
                            pictureView.setBackgroundColor(0xff000000);
                        }
                        pictureView.setImageBitmap(bitmap);
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        notifyImageShown(bitmap);
                    }

                    public void notifyImageShown(Bitmap bitmap) throws Exception {
                        if (fromMainShotPage) {
                            // Sent only after the image is set, and only when this screen was
                            // opened from the main shot page.
                            EventBus.getInstance().post(new ReqResumeCameraEvent(true));
                        }
                    }
                });
    }

    @Override
    protected void setToolsVisible(boolean visible) {
        super.setToolsVisible(visible);

        // The banner is shown when the tools are hidden and hidden when they are shown, the
        // inverse of setControlsVisible below.
        if (bannerView != null) {
            bannerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void initDecorateViews(View rootView) {
        //初始化水印
        if (WaterMarkManager.selectedId == 99) {
            waterMarkView.setImageResource(R.drawable.editor_ic_add_n);
        } else {
            WaterMarkEntity entry = WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
            if (entry.isLocalRes()) {
                waterMarkView.setImageResource(entry.getMarkRes());
            } else {
                Bitmap bitmap = ImageCache.INSTANCE.getBitmapSync(getContext(), entry.getMarkUrl());
                if (bitmap != null) {
                    waterMarkView.setImageBitmap(bitmap);
                }
            }
        }

        DecorateManager.getInstance().loadContent();

    }

    @Override
    protected void doFinish() {
        super.doFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases native and selector resources first, then the bus subscriptions made in
        // initContent.
        if (cvlibManager != null) {
            cvlibManager.destroy();
        }

        if (watermarkSelector != null) {
            watermarkSelector.onDestroy();
        }

        EventBus.getInstance().unsubscribe("WaterMarkTipsEvent", waterMarkTipsListener);
        EventBus.getInstance().unsubscribe("LocationSelectedEvent", locationSelectedListener);

        // facial data collection stuff
        if (needFacialCollect && !facialZipUploaded) {
            if (TextUtils.isEmpty(takePictureUuid)) {
                Logger2.w(TAG, "uploadFacialZip: mTakePictureUUID=" + takePictureUuid);
                return;
            }

            String path = UploadInfoManager.getZipPath(takePictureUuid);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }


    /**
     * Mutates the given JSON and returns the same object. When the stored clicked flag equals 1,
     * it writes the stored beauty option (default 1) as a string; otherwise it writes "default". A
     * JSONException is only printed.
     */
    private JSONObject putRemoveAcneParam(JSONObject json) {
        try {

            if (1 == KVSysConfigStorage.getInstance().getInt("sys_beauty_be_clicked", 0)) {
                json.put("remove_acne", String.valueOf(KVSysConfigStorage.getInstance().getInt
                        ("sys_enable_beauty_opt", 1)));
            } else {
                json.put("remove_acne", "default");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reports first, then saves asynchronously through savePictureWithType. The callback runs on
     * the main thread, and after a successful handleSaveResult it captures the edited bitmap again
     * there to show the share guide.
     */
    @Override
    protected void startSave() {
        Logger2.i(TAG, "start save picture");
        disableButtons();

        JSONObject getreportJson = buildReportJson(1);
        putRemoveAcneParam(getreportJson);
        CameraDataReport.INSTANCE.getInstance().reportPictureSave(getreportJson);
        putSaveEnterFrom(getreportJson);
        ReportManager.getInstance().reportEvent("picture_save_picture", getreportJson, StatsPltf.TOUTIAO);

        savePictureWithType(new PictureSaveCallback() {
            @Override
            public void onPictureSaved(String localPath, int saveType) {
                if (handleSaveResult(localPath)) {
                    Bitmap bitmap = captureEditedBitmap();
                    showShareGuide(bitmap);
                }
            }
        }, getSavePath(false), NOT_SAVE);
        // Set right after queuing the save, before the file exists, so it records that a save was
        // attempted, not that it succeeded.
        hasSaveBehavior = true;

        ShootActionEvent shootEvent = new ShootActionEvent();
        shootEvent.mode = -1;
        shootEvent.enabled = fromMultiCamera;
        shootEvent.durationMs = startTime;
        EventBus.getInstance().post(shootEvent);
        Logger2.i(TAG, "static_savePicEnd:" + (System.nanoTime() / 1000));
        Logger2.i(TAG, "save picture params is " + getreportJson.toString());
        EmptyDebugListener.getInstance().onUploadSuccess("save_pic_time");
    }

    @Override
    protected void onEffectClick() {
        JSONObject getreportJson = buildReportJson(1);
        ReportManager.getInstance().reportEvent("decorate_send");
        ShootActionEvent shootEvent = new ShootActionEvent();
        shootEvent.mode = 0;
        shootEvent.enabled = fromMultiCamera;
        shootEvent.durationMs = startTime;
        EventBus.getInstance().post(shootEvent);
        // Starts the facial zip upload before the share flow. uploadFacialZip clears
        // needFacialCollect, so later saves do not upload again.
        if (needFacialCollect) {
            uploadFacialZip();
        }
        disableButtons();
        captureAndShowSharePanel(getreportJson);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.frag_decorate_picture;
    }

    /**
     * Assigned at the start of initContent and read by adjustPictureLayout, both directly and
     * through DelayedImageSetter.
     */
    ImageView pictureView;

    /**
     * The face-level report, bitmap capture, watermarking and JPEG write all run on an io thread.
     * Any exception is turned into an empty path, so the callback on the main thread always fires
     * once, with the path or "", along with the given saveType.
     */
    @SuppressLint("CheckResult")
    public void savePictureWithType(final PictureSaveCallback callback, final String savePath, final @PictureSaveType int saveType) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //face level report
                if (!TextUtils.isEmpty(faceModeName)) {
                    Map<String, String> eventData = new HashMap<>();
                    eventData.put(faceModeName, faceModeLevel);
                    ReportManager.getInstance().reportEvent("facelevelify_level_chosed_onsave", eventData);
                }

                try {
                    Bitmap bitmap = captureEditedBitmap();
                    String savedPath = applyWatermarkAndSave(bitmap, savePath, false);
                    emitter.onNext(savedPath);
                } catch (Exception e) {
                    Logger2.e(TAG, "save picture fail:%s", e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String bitmap) throws Exception {
                        onSaved(bitmap);
                    }

                    public void onSaved(String localFile) throws Exception {
                        if (callback != null) {
                            callback.onPictureSaved(localFile, saveType);
                        }
                    }
                });
    }

    /**
     * When isInitPic is true, a watermarked copy is first written to savePath, and its path is
     * discarded. The emitted path is always the unwatermarked composite written to
     * getResultPath(false), and the callback always reports SAVE_BG_COLOR.
     */
    @SuppressLint("CheckResult")
    public void saveEditedPicture(final PictureSaveCallback callback, final String savePath, final boolean isInitPic) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //face level report
                if (!TextUtils.isEmpty(faceModeName)) {
                    Map<String, String> eventData = new HashMap<>();
                    eventData.put(faceModeName, faceModeLevel);
                    ReportManager.getInstance().reportEvent("facelevelify_level_chosed_onsave", eventData);
                }

                try {
                    Bitmap bitmap = captureEditedBitmap();
                    if (isInitPic) {
                        applyWatermarkAndSave(bitmap, savePath, false);
                    }
                    String savedPath = saveBitmapToFile(bitmap, getResultPath(false), false);
                    emitter.onNext(savedPath);
                } catch (Exception e) {
                    Logger2.e(TAG, "savec picture fail:%s", e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String bitmap) throws Exception {
                        onSaved(bitmap);
                    }

                    public void onSaved(String localFile) throws Exception {
                        if (callback != null) {
                            callback.onPictureSaved(localFile, SAVE_BG_COLOR);
                        }
                    }
                });
    }

    /**
     * With false, saveEditedPicture writes only to the result path, so savePath is accepted but
     * not written to.
     */
    @SuppressLint("CheckResult")
    public void savePictureDefault(final PictureSaveCallback callback, final String savePath) {
        saveEditedPicture(callback, savePath, false);
    }

    /**
     * 后台储存照片
     */
    @SuppressLint("CheckResult")
    public void autoSavePicture() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    Bitmap bitmap = getBitmap(picturePath);
                    String savedPath = applyWatermarkAndSave(bitmap, getSavePath(false), false);
                    emitter.onNext(savedPath);
                } catch (Exception e) {
                    Logger2.i(TAG, "auto save error:%s", e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String bitmap) throws Exception {
                        onSaved(bitmap);
                    }

                    public void onSaved(String localFile) throws Exception {
                        handleSaveResult(localFile);
                    }
                });
    }

    /**
     * A watermark is drawn only when it is turned on, isInitPic is false and sceneFlag is off. The
     * mark bitmap comes from the selected entry's resource id, and phoneDirection picks where
     * addWatermark places it. isInitPic is also forwarded, so it skips the media scan.
     */
    protected String applyWatermarkAndSave(Bitmap mediaBitmap, String savePath, boolean isInitPic) {
        if (WaterMarkManager.isWatermarkOn() && !isInitPic && !sceneFlag) {
            WaterMarkEntity selectedEntity = WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
            Bitmap watermark = BitmapFactory.decodeResource(AppSettings.getInstance().getContext().getResources(),
                    selectedEntity.getMarkRes());

            mediaBitmap = BitmapUtils.addWatermark(mediaBitmap, watermark, phoneDirection);
        }
        return saveBitmapToFile(mediaBitmap, savePath, isInitPic);
    }

    /**
     * Unlike applyWatermarkAndSave, this returns "" for a null bitmap up front and always saves
     * with isInitPic true, so the file is never media-scanned.
     */
    protected String saveWatermarkedBitmap(Bitmap mediaBitmap, String savePath) {
        if (mediaBitmap == null) {
            return "";
        }

        if (WaterMarkManager.isWatermarkOn() && !sceneFlag) {
            WaterMarkEntity selectedEntity = WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);
            Bitmap watermark = BitmapFactory.decodeResource(AppSettings.getInstance().getContext().getResources(),
                    selectedEntity.getMarkRes());

            mediaBitmap = BitmapUtils.addWatermark(mediaBitmap, watermark, phoneDirection);
        }
        return saveBitmapToFile(mediaBitmap, savePath, true);
    }

    /**
     * The file name comes from the effect id plus time, so "/a/b" becomes "/a/b/<name>.jpg", and
     * the directory is created first. On success the EXIF orientation is set to phoneOrigDegress,
     * the file is media-scanned unless isInitPic, and the facial upload may run. On failure, or
     * for a null bitmap, the result is "".
     */
    protected String saveBitmapToFile(Bitmap mediaBitmap, String savePath, boolean isInitPic) {
        if (mediaBitmap == null) {
            return "";
        }

        String localPath = savePath + "/" + StorageUtil.generateFileNameWithTime(mEffectId) + ".jpg";
        StringUtils2.createDirectory(savePath);
        Logger2.i(TAG, "save picture begin:%s", localPath);
        boolean success = BitmapUtils.saveToFile(mediaBitmap, new File(localPath), Bitmap.CompressFormat.JPEG);
        if (success) {
            StringUtils2.setImageOrientation(localPath, phoneOrigDegress);
            if (!isInitPic) {
                StorageUtil.scanFile(localPath);
            }
            if (needFacialCollect) {
                uploadFacialZip();
            }
        } else {
            Logger2.e(TAG, "save picture fail:%s", localPath);
        }

        if (!success) {
            localPath = "";
        }

        return localPath;
    }

    /**
     * The flag is cleared before any check, so a missing uuid or zip still ends collection for
     * good, and onDestroyView then skips deleting the zip.
     */
    private void uploadFacialZip() {
        needFacialCollect = false;

        if (TextUtils.isEmpty(takePictureUuid)) {
            Logger2.w(TAG, "uploadFacialZip: mTakePictureUUID=" + takePictureUuid);
            return;
        }

        String path = UploadInfoManager.getZipPath(takePictureUuid);

        File file = new File(path);
        if (file.exists()) {
            String absolutePath = file.getAbsolutePath();
            // Marked before the upload call, so onDestroyView will not delete a zip that is being
            // uploaded.
            facialZipUploaded = true;
            UploadInfoManager.uploadFileToTos(absolutePath);
        } else {
            Logger2.w(TAG, "savePicBitmap: zip file not exist!");
        }
    }

    /**
     * 保存完成后的提示
     */
    protected boolean handleSaveResult(String localFile) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        boolean success = false;
        String text = "保存失败";
        if (!TextUtils.isEmpty(localFile)) {
            success = true;
            text = " ";
        }

        if (success) {
            initRecommend();
            // A main-shot-page save closes the screen 700 ms later with result 8888, unless
            // finishAfterVolumeSave returns true. The activity is checked again when the delay
            // ends.
            if (!finishAfterVolumeSave() && fromMainShotPage) {
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        setResult(8888);
                        finish();
                    }
                }, 700);
            }

            showSaveTip(text, getResources().getColor(R.color.black), 2000, true);

            if (fromMultiCamera) {
                pictureEditHelper.increasePictureSaveTimes();
                // The rating guide is considered only for multi-camera saves, and only when the
                // recommendation is not ready yet.
                if (!recommendReady) {
                    pictureEditHelper.showScoreGuideIfNeeded();
                }
            }

        } else {
            enableButtons();
            showSaveTip(text, getResources().getColor(R.color.red), 1500, true);
        }

        if (saveBtn != null) {
            saveBtn.finishSave(success, true);
        }

        return success;
    }

    /**
     * Captures off the main thread. A null bitmap goes to the error consumer, which re-enables the
     * buttons. If the activity is gone when the bitmap arrives, the panel is not shown and the
     * buttons stay disabled.
     */
    @SuppressLint("CheckResult")
    void captureAndShowSharePanel(final JSONObject reportJson) {
        if (getActivity() == null) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                if (captureEditedBitmap() != null) {
                    emitter.onNext(captureEditedBitmap());
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        onBitmapReady(bitmap);
                    }

                    public void onBitmapReady(Bitmap bitmap) {
                        if (getActivity() == null) {
                            return;
                        }
                        showSharePanel(bitmap, reportJson.toString());
                        enableButtons();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onBitmapError(throwable);
                    }

                    public void onBitmapError(Throwable throwable) {
                        enableButtons();
                        Logger2.e(TAG, "bitmap is null");
                    }
                });
    }

    /**
     * The bitmap is handed to DecorateManager before the panel opens. A ViewStub can be inflated
     * only once, so the inflated layout is kept in shareLayout and reused.
     */
    void showSharePanel(Bitmap bitmap, String reportData) {
        if (getActivity() == null) {
            Logger2.e(TAG, "go to choose new_friend_header_layout, activity is null");
            return;
        }

        DecorateManager.getInstance().setBitmap(bitmap);

        if (null == shareLayout) {
            shareLayout = (ChooseShareLayout) ((ViewStub) rootLayout.findViewById(R.id.rl_choose_share)).inflate();
            shareLayout.setShowStateChangeLsn(shareLayoutListener);
        }
        //根据云控开关 和云控指定的贴纸id是否在云控的贴纸集合内 判断是否需要显示新闻发布给定义分享按钮
        boolean showNewsArticleBtn = false;
        // With no remote settings, sharing stays enabled and the extra news-article button stays
        // hidden. With settings, isShow gates everything, and the button appears when enableAll is
        // 1 or any sticker entry's effect id equals CaptureSettings.getTimeA().
        boolean enabled = true;

        ShareSettingsFacade.ShareSettingsEntity settingsEntity = ShareSettingsFacade.getInstance().getShareSettings();
        if (settingsEntity != null) {
            enabled = settingsEntity.isShow();
            if (enabled) {
                showNewsArticleBtn = settingsEntity.getEnableAll() == 1;

                if (!showNewsArticleBtn) {
                    List<ShareSettingsFacade.ShareSettingsEntity.StickerBean> stickerBeanList = settingsEntity.getSticker();
                    if (stickerBeanList != null) {
                        for (ShareSettingsFacade.ShareSettingsEntity.StickerBean stickerBean : stickerBeanList) {
                            if (stickerBean != null && stickerBean.getEffectId() == CaptureSettings.getTimeA()) {
                                showNewsArticleBtn = true;
                                break;
                            }
                        }
                    }
                }

            }
        }

        shareLayout.setShareAppTypes(ShareConfig.buildShareTypes(
                false,
                true,
                showNewsArticleBtn ? ShareAppType.NEWS_ARTICLE : null,
                enabled,
                false));
        shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
            @Override
            public void onShareTypeClick(ShareAppType id) {
                // The news-article target first checks that the receiving app supports the API. If
                // it does not, a dialog is shown and the panel is reopened without sharing.
                if (id == ShareAppType.NEWS_ARTICLE) {
                    ShareModule.updateStickerTopic();
                    ShareHolder.getShareHandler().getPlatform().reportShareStart();
                    boolean appSupportApi = ToutiaoShareHelper.isAppSupportApi(getActivity());
                    if (!appSupportApi) {
                        ToutiaoShareHelper.showNotSupportedDialog(getActivity());
                        shareLayout.onResume();
                        return;

                    }
                }
                // When checkShareAvailable returns true, the click ends here after the panel is
                // resumed.
                if (ShareHelper.checkShareAvailable(id, getActivity())) {
                    shareLayout.onResume();
                    return;
                }

                // The share bitmap is captured once on the main thread at click time.
                // TOKEN-strategy targets also write a watermarked copy to getSavePath(true) before
                // the share starts.
                final Bitmap shareBitmap = captureEditedBitmap();
                ShareDialogHelper.share(getActivity(), id, new ShareDialogHelper.ShareActionCallback() {
                    @Override
                    public void onShare(ShareAppType id) {

                        if (id.getShareStrategy() == ShareStrategy.TOKEN) {
                            applyWatermarkAndSave(captureEditedBitmap(), getSavePath(true), false);
                        }
                        shareToPlatform(id, shareBitmap);
                    }

                    @Override
                    public void onDismiss() {

                    }
                });

            }
        });
        shareLayout.show();
    }

    /**
     * The thumbnail file keeps the longer side of the bitmap at full size. For the news-article
     * type the title starts as a fixed hashtag and is replaced by the topic of the first matching
     * sticker entry that has a non-empty topic.
     */
    private void shareToPlatform(ShareAppType shareId, Bitmap shareBitmap) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        ShareStatInfo shareStatInfo = ShareHelper.buildEffectShareInfo(mEffectId);
        ShareParamsBuilder builder = new ShareParamsBuilder();
        builder.activity(getActivity())
                .appType(shareId)
                .saveLocal(false)
                .filePath(ShareThumbCache.createShareThumbnail(getContext(), shareBitmap, phoneDirection,
                        Math.max(shareBitmap.getWidth(), shareBitmap.getHeight()), false))
                .listener(shareStatInfo)
                .position(R.id.fl_fragment_content_container)
                .thumbnail(ShareHelper.makeWeChatThumbnail(shareId, shareBitmap));
        if (shareId == ShareAppType.NEWS_ARTICLE) {
            String title = "#Faceu激萌#";
            ShareSettingsFacade.ShareSettingsEntity settingsEntity = ShareSettingsFacade.getInstance().getShareSettings();
            if (settingsEntity != null) {
                List<ShareSettingsFacade.ShareSettingsEntity.StickerBean> stickerBeanList = settingsEntity.getSticker();
                if (stickerBeanList != null) {
                    for (ShareSettingsFacade.ShareSettingsEntity.StickerBean stickerBean : stickerBeanList) {
                        if (stickerBean != null && stickerBean.getEffectId() == CaptureSettings.getTimeA() && !isEmpty(stickerBean.getTopic())) {
                            title = stickerBean.getTopic();
                            break;
                        }
                    }
                }
            }
            builder.title(title);
        }
        ShareHelper.shareWithDispatcher(builder.build());
        shareLayout.onResume();
    }


    /**
     * Null counts as empty, matching TextUtils.isEmpty for the topic check above.
     */
    private boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    @Override
    protected void onFragmentVisible() {
        Logger2.i(TAG, "onFragmentVisible");

        super.onFragmentVisible();
        // FragmentVisibleEvent is posted 500 ms after the base visibility handling, not right
        // away.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new FragmentVisibleEvent());
            }
        }, 500);
    }

    @Override
    protected void onFragmentInvisible(FuFragment toFragment, boolean isShowPendingTransition) {
        Logger2.i(TAG, "onFragmentInVisible");
        dismissWatermarkTips();
        super.onFragmentInvisible(toFragment, isShowPendingTransition);
    }

    /**
     * Only a popup that is showing is dismissed. Any exception from dismiss is swallowed, since
     * this runs on key presses and on hide.
     */
    private void dismissWatermarkTips() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            try {
                tipsPopup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the image that gets saved. A layer the size of screen width by contentHeight holds
     * widgetLayout when text is visible or the pen has drawn; otherwise it stays blank. The layer
     * is drawn over a mutable ARGB_8888 copy of the source, and a missing source returns null.
     * Equal aspect ratios crop the layer to the source size. Otherwise the size passed is source
     * width by width / layer ratio: a 1080x1440 layer (0.75) on a 3000x5333 source is requested at
     * 3000x4000 and drawn from the top.
     */
    Bitmap captureEditedBitmap() {
        Bitmap layerBitmap = null;
        // widgetLayout is drawn only when it exists and has content, so a picture with no edits
        // gets a fully transparent layer.
        if (widgetLayout != null && (textLayout.isTextVisible() || penCanvasHelper.canvasHasDrawing())) {
            layerBitmap = Bitmap.createBitmap(ViewUtils.getScreenWidth(), contentHeight, Bitmap
                    .Config
                    .ARGB_8888);
            Canvas canvas = new Canvas(layerBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            widgetLayout.draw(canvas);
        }

        if (layerBitmap == null) {
            layerBitmap = Bitmap.createBitmap(ViewUtils.getScreenWidth(), contentHeight, Bitmap
                    .Config
                    .ARGB_8888);
        }

        Bitmap originalBitmap = getBitmap(picturePath);
        Bitmap mutableBitmap = null;
        if (originalBitmap != null) {
            mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        if (mutableBitmap == null) {
            return null;
        }

        float oRatio = (float) mutableBitmap.getWidth() / mutableBitmap.getHeight();
        float lRatio = (float) layerBitmap.getWidth() / layerBitmap.getHeight();
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint
                .FILTER_BITMAP_FLAG));
        // Exact float equality, so even tiny rounding differences take the other branch.
        if (oRatio == lRatio) {
            canvas.drawBitmap(BitmapUtils.cropBitmapSafe(layerBitmap, true, false, mutableBitmap
                    .getWidth(), mutableBitmap.getHeight()), 0, 0, null);
        } else {
            Logger2.i(TAG, "original bitmap is not fit screen");

            int bitmapWidth = mutableBitmap.getWidth();
            float lRatioHeight = bitmapWidth / lRatio;

            canvas.drawBitmap(BitmapUtils.cropBitmapSafe(layerBitmap, true, false, bitmapWidth,
                    (int) (lRatioHeight)), 0, 0, null);
        }
        return mutableBitmap;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Always called on the main thread, with the saved path or "" on failure, plus one of the save
     * type codes.
     */
    interface PictureSaveCallback {
        void onPictureSaved(String localPath, @PictureSaveType int type);
    }

    /**
     * Has no elements and no retention; it only labels the int save type parameters.
     */
    @interface PictureSaveType {
    }

    /**
     * Static and in memory only, so a banner the user cancels stays hidden for every instance of
     * this screen until the process ends.
     */
    private static final List<String> hiddenBannerKeys = new LinkedList<>();

    @Nullable
    private OperationBannerView bannerView;

    /**
     * Returns when there is no banner data or sceneFlag is set. The chosen item's trimmed project
     * name becomes bannerKey, which keys the daily counters that bannerCallback updates.
     */
    private void setupOperationBanner() {
        OperationItem[] operations = parseOperationBanners();
        if (operations == null || sceneFlag) {
            return;
        }

        int bannerIndex = selectBannerIndex(operations);
        if (bannerIndex == -1) {
            return;
        }

        this.bannerKey = operations[bannerIndex].getLocalPath().trim();

        if (bannerView == null) {
            bannerView = (OperationBannerView) ((ViewStub) rootLayout.findViewById(R.id
                    .vs_op_banner_view)).inflate();
        }

        bannerView.setBannerCallback(bannerCallback);
        bannerView.loadBanner(getActivity(), operations[bannerIndex]);
    }

    /**
     * Returns -1 when extraFlag is set or the watermark hint would show. Scanning from the end
     * with later assignments overwriting means the lowest qualifying index wins. With [A fallback,
     * B effect match, C fallback], the scan sees C, then B, then A, and returns B's index 1; with
     * no effect or filter match it would return A's 0.
     */
    private int selectBannerIndex(OperationItem[] operations) {
        if (extraFlag || shouldShowWatermarkTips()) {
            return -1;
        }

        int effectBannerIndex = -1;
        int filterBannerIndex = -1;
        int guaranteedIndex = -1;

        for (int i = operations.length - 1; i >= 0; i--) {
            // A stored date that is not today resets that banner's daily counter before any skip
            // check, so hidden and invalid banners get reset too.
            long lastShowTime = KVSysConfigStorage.getInstance().getLong("sys_op_banner_show_date" + operations[i].getLocalPath().trim(), 0);
            if (!StringUtils2.isToday(lastShowTime)) {
                KVSysConfigStorage.getInstance().setLong("sys_op_banner_show_date" + operations[i].getLocalPath().trim(), System.currentTimeMillis());
                KVSysConfigStorage.getInstance().setInt("sys_op_banner_daily_show_time" + operations[i].getLocalPath().trim(), 0);
            }
            if (hiddenBannerKeys.contains(operations[i].getLocalPath().trim())) {
                continue;
            }
            if (!Patterns.WEB_URL.matcher(operations[i].getImageUrl()).matches()) {
                continue;
            }
            // priority holds the parsed daily limit. Since optInt defaults to 0, a banner without
            // "daily_count" starts at 0 >= 0 and is always skipped.
            if (KVSysConfigStorage.getInstance().getInt("sys_op_banner_daily_show_time" + operations[i].getLocalPath().trim(), 0) >= operations[i].priority) {
                continue;
            }

            // displayType 0 marks a fallback that needs no id match. Other items match sortOrder 0
            // against the current effect id and sortOrder 1 against the filter id.
            if (operations[i].displayType == 0) {
                guaranteedIndex = i;
                continue;
            }

            for (int idIndex = 0; idIndex < operations[i].ids.length; idIndex++) {
                if (operations[i].sortOrder == 0 && operations[i].ids[idIndex] == mEffectId) {
                    effectBannerIndex = i;
                    break;
                } else if (operations[i].sortOrder == 1 && operations[i].ids[idIndex] == filterId) {
                    filterBannerIndex = i;
                    break;
                }
            }
        }

        if (effectBannerIndex != -1) {
            return effectBannerIndex;
        } else if (filterBannerIndex != -1) {
            return filterBannerIndex;
        } else {
            return guaranteedIndex;
        }
    }

    /**
     * Phones with a notch subtract 35 dp from the dimension. Ratio 0 or grid 4 uses the
     * full-screen margin, ratio 2 the square one and ratio 1 the wide one. Any other ratio keeps
     * the current bottom margin.
     */
    private void updateBannerMargin() {
        if (bannerView == null) {
            return;
        }

        //有刘海的手机需要向上偏移
        int ofpx = 0;
        if (NotchUtil.Companion.hasNotch(getContext())) {
            ofpx = ViewUtils.dpToPx(35);
        }

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerView.getLayoutParams();

        if (cameraRatio == 0 || 4 == gridId) {
            params.bottomMargin = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen
                    .dec_banner_bottom_margin_full) - ofpx;
        } else if (cameraRatio == 2) {
            params.bottomMargin = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen
                    .dec_banner_bottom_margin_square) - ofpx;
        } else if (cameraRatio == 1) {
            params.bottomMargin = (int) AppSettings.getInstance().getContext().getResources().getDimension(R.dimen
                    .dec_banner_bottom_margin_wide) - ofpx;
        }

        bannerView.setLayoutParams(params);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        super.setControlsVisible(visible);

        // The banner follows the controls here, the inverse of setToolsVisible.
        if (bannerView != null) {
            bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getReportType() {
        return 1;
    }

    /**
     * Reads the "operations" array from the stored JSON. An empty setting, a missing or empty
     * array, or malformed JSON all return null. Fields map to OperationItem as bind_flag to
     * displayType, bind_type to sortOrder, daily_count to priority and project_name to the local
     * path.
     */
    private OperationItem[] parseOperationBanners() {
        String bannerJson = KVSysConfigStorage.getInstance().getString(
                "sys_op_decorate_pic_json", "");
        if (StringUtils2.isEmptyString(bannerJson)) {
            return null;
        }

        try {
            JSONArray bannerArray = new JSONObject(bannerJson).optJSONArray("operations");

            final int size = bannerArray == null ? 0 : bannerArray.length();
            if (size == 0) {
                return null;
            }

            final OperationItem[] banners = new OperationItem[size];
            for (int i = 0; i < size; i++) {
                final JSONObject bannerItem = bannerArray.optJSONObject(i);
                final String imageUrl = bannerItem.optString("icon_url");
                final String url = bannerItem.optString("deeplink_url");

                OperationItem op = new OperationItem(imageUrl, url);
                op.displayType = bannerItem.optInt("bind_flag", 0);
                op.sortOrder = bannerItem.optInt("bind_type", 0);
                op.priority = bannerItem.optInt("daily_count");
                op.actionType = bannerItem.optInt("action_type", 0);
                op.shareText = bannerItem.optString("share_info");
                op.weight = bannerItem.optInt("weight");
                op.setLocalPath(bannerItem.optString("project_name"));

                op.parseIds(bannerItem.optJSONArray("bindSourceIDs"));

                banners[i] = op;
            }

            return banners;
        } catch (JSONException e) {
            Logger2.e(TAG, "setBannerData error : " + e.getMessage());
            return null;
        }
    }

    /**
     * After the guide, storage permission is requested and the clean composite is saved to the
     * result path. Gallery and editor listeners are notified with that path, or with "" on
     * failure, and a watermarked copy is then written in the background.
     */
    @Override
    protected void onGuideFinished() {
        super.onGuideFinished();

        requestStoragePermission("picture", new GrantedCallback() {
            @Override
            public void onGranted() {
                savePictureDefault(new PictureSaveCallback() {
                    @Override
                    public void onPictureSaved(String localPath, int type) {
                        notifyGalleryPicture(localPath);
                        notifyEditorPicture(localPath);

                        saveBitmapInBackground();
                    }
                }, getResultPath(false));
            }
        });
    }

    /**
     * The path field is nulled before the background write and set when it ends, so any reader
     * sees null, the new path, or "" after a failed write.
     */
    private void saveBitmapInBackground() {
        savedBitmapPath = null;
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                savedBitmapPath = saveWatermarkedBitmap(captureEditedBitmap(), getAppDir());
            }
        }, "saveBitmap");
    }

    /**
     * Builds the moment-post JSON and stores it in CameraDataReport whatever the scene. The two
     * enter reports are sent only outside sceneFlag.
     */
    @Override
    protected void saveMedia() {
        JSONObject reportJson = buildReportJson(1);
        JSONObject postJson = CameraDataReport.getInstance().saveMomentPostJson(reportJson,
                "pic", String.valueOf(shouldShowSendTips ? 1 : 0));
        CameraDataReport.getInstance().setMomentPostJson(postJson.toString());

        if (!sceneFlag) {
            CameraDataReport.getInstance().reportMomentEnter("pic", reportJson);
            ReportManager.getInstance().reportEvent("enter_moment_post_page", reportJson, StatsPltf.TOUTIAO);
        }
    }

    /**
     * A non-empty path is sent to the editor as publish data through removeDecorate, and an empty
     * one ends editing with onEditFinished. In sceneFlag mode the screen closes either way.
     */
    private void notifyEditorPicture(String localPath) {
        if (editor == null) {
            return;
        }

        if (!TextUtils.isEmpty(localPath)) {
            // Shared static display mode, set from the current orientation before the publish data
            // is built and sent.
            DecorateConfig.displayMode = phoneDirection;
            FaceuPublisherData publishData = buildPublishData(localPath, 0);
            editor.removeDecorate(publishData);
        } else {
            editor.onEditFinished();
        }

        if (sceneFlag) {
            finish();
        }
    }

    /**
     * Same branching as notifyEditorPicture, for the gallery listener: publish data on success,
     * onConfirm on an empty path, then close in sceneFlag mode.
     */
    private void notifyGalleryPicture(String localPath) {
        if (galleryCallback == null) {
            return;
        }

        if (!TextUtils.isEmpty(localPath)) {
            DecorateConfig.displayMode = phoneDirection;
            FaceuPublisherData publishData = buildPublishData(localPath, 0);
            galleryCallback.onPublishData(publishData);
        } else {
            galleryCallback.onConfirm();
        }

        if (sceneFlag) {
            finish();
        }
    }

    /**
     * The view gets an immutable copy rather than the cached bitmap, and a bitmap that is already
     * recycled is ignored. A failed load leaves the current image in place.
     */
    public void loadWaterMark(String url) {

        ImageCache.INSTANCE.loadString(getContext(), url, new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
                if (!bitmap.isRecycled()) {
                    waterMarkView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Written by the background thread in saveBitmapInBackground: null while the write is pending,
     * then the saved path or "".
     */
    private String savedBitmapPath;

    /**
     * Drives the operation banner. Each onShown counts one display toward the daily limit and
     * stamps today's date under bannerKey. lastSavedPath lets a repeated save click reuse the
     * previous file.
     */
    OperationBannerView.BannerCallback bannerCallback = new OperationBannerView
            .BannerCallback() {

        String lastSavedPath;
        @Override
        public void onShown() {
            if (bannerView == null || getActivity() == null) {
                return;
            }

            updateBannerMargin();
            bannerView.setVisibility(View.VISIBLE);

            // This increment is what selectBannerIndex compares against the item's daily limit.
            int showTime = KVSysConfigStorage.getInstance().getInt("sys_op_banner_daily_show_time" + bannerKey, 0);
            KVSysConfigStorage.getInstance().setInt("sys_op_banner_daily_show_time" + bannerKey, showTime + 1);

            KVSysConfigStorage.getInstance().setLong("sys_op_banner_show_date" + bannerKey, System.currentTimeMillis());
        }

        @Override
        public void onLoadFailed() {
            if (bannerView == null || getActivity() == null) {
                return;
            }

            bannerView.setVisibility(View.GONE);
        }

        @Override
        public void onSaveClick() {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            // Asks for storage write permission on every click. A missing result or a denial shows
            // the red failure tip and saves nothing.
            PermissionChecker.request(PermissionRequest.ofSingle("normal",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withActivity(activity),
                    new PermissionCallback() {
                        @Override
                        public void onResult(PermissionLists result) {
                            if (result == null || !result.allowedPermissions.contains(Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE)) {
                                showSaveTip("保存失败", AppSettings.getInstance().getContext().getResources()
                                        .getColor(R.color.red), 1500L, false);
                                return;
                            }

                            saveBannerPicture();
                        }
                    });
        }

        // Reuses the last file when the save button has finished and the file still exists on
        // disk. Otherwise it reports a new save and writes a watermarked composite through
        // savePictureWithType.
        private void saveBannerPicture() {
            if (saveBtn.isFinish() && !TextUtils.isEmpty(lastSavedPath)
                    && FileUtils.isFileExists(lastSavedPath)) {
                showSaveResult(lastSavedPath);
            } else {
                disableButtons();

                lastSavedPath = null;
                JSONObject reportJson = buildReportJson(1);
                CameraDataReport.INSTANCE.getInstance().reportPictureSave(reportJson);
                putSaveEnterFrom(reportJson);
                ReportManager.getInstance().reportEvent("picture_save_picture", reportJson, StatsPltf.TOUTIAO);

                savePictureWithType(new PictureSaveCallback() {
                    @Override
                    public void onPictureSaved(String localPath, int type) {
                        lastSavedPath = localPath;
                        showSaveResult(localPath);
                    }
                }, getSavePath(false), PIC_SAVE_COMPLETE);
            }
        }

        @Override
        public void onCancelClick() {
            // Hides this banner key for the rest of the process through the static list that
            // selectBannerIndex checks.
            hiddenBannerKeys.add(bannerKey);
        }

        // Updates the save button without the success animation flag and re-enables the buttons. A
        // non-empty path is passed on to the banner's action; an empty one shows the red failure
        // tip.
        private void showSaveResult(String localFile) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            boolean success = !TextUtils.isEmpty(localFile);

            if (saveBtn != null) {
                saveBtn.finishSave(success, false);
            }
            enableButtons();

            if (success) {
                if (bannerView != null) {
                    bannerView.onActionClick(localFile);
                }
            } else {
                showSaveTip("保存失败", AppSettings.getInstance().getContext().getResources()
                        .getColor(R.color.red), 1500L, false);
            }
        }

        @Override
        public int getDeeplinkRequestCode() {
            // Returns phoneOrigDegress, the same value saveBitmapToFile writes as the EXIF
            // orientation.
            return phoneOrigDegress;
        }
    };

    /**
     * Trimmed project name of the banner shown, set in setupOperationBanner and used as the suffix
     * of the daily counter keys and the hidden-banner entry.
     */
    private String bannerKey;

    /**
     * Reports the click, then writes the raw source picture to the app directory with isInitPic
     * true, so it gets no watermark and no media scan. The editor receives that path, which is ""
     * if the write failed.
     */
    @Override
    public EditData getEditData() {
        JSONObject reportJson = buildReportJson(1);
        putRemoveAcneParam(reportJson);
        ReportManager.getInstance().reportEvent("click_edit_picture", reportJson, StatsPltf.TOUTIAO);
        Bitmap bitmap = getBitmap(picturePath);
        String localPath = applyWatermarkAndSave(bitmap, getAppDir(), true);
        return new EditData(0, localPath, false, "", 0, "", "camera");
    }

    /**
     * Decodes through BitmapUtils.decodeScaledFile. An empty path or a thrown exception falls back
     * to DecorateManager's captured bitmap.
     */
    protected Bitmap decodePictureFile(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }

        try {
            return BitmapUtils.decodeScaledFile(localPath);
        } catch (Exception e) {
            e.printStackTrace();
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode instead of throwing, so
     * that case gives null. Only an empty path or a thrown Exception gives the DecorateManager
     * fallback.
     */
    protected Bitmap getBitmap(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return DecorateManager.getInstance().getTakePictureBitmap();
        }

        try {
            return BitmapFactory.decodeFile(localPath);
        } catch (Exception e) {
            e.printStackTrace();
            return DecorateManager.getInstance().getTakePictureBitmap();
        }
    }

    @Override
    protected void onSaveAndSendGranted() {
        if (getActivity() == null) {
            return;
        }

        // An earlier successful save is published again with a success toast, with no new file and
        // no reports.
        if (!TextUtils.isEmpty(savedPicturePath) && galleryCallback != null) {
            DecorateConfig.displayMode = phoneDirection;
            FaceuPublisherData publishData = buildPublishData(savedPicturePath, 0);
            galleryCallback.onPublishData(publishData);

            Toast toast = ToastUtils.makeText(getContext(), R.string.str_save_pic_success, Toast
                    .LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Logger2.i(TAG, "has saved picture");
            return;
        }

        Logger2.i(TAG, "start save picture");
        hasSaveBehavior = true;
        disableButtons();

        // Passing true writes a watermarked copy to getSavePath(false) and the clean composite to
        // the result path. Only the composite's path comes back and is remembered in
        // savedPicturePath.
        saveEditedPicture(new PictureSaveCallback() {
            @Override
            public void onPictureSaved(String localPath, int type) {
                if (getActivity() == null) {
                    return;
                }
                // Buttons return even when there is no gallery listener; without one, the result
                // is not remembered and no toast is shown.
                enableButtons();
                if (galleryCallback == null) {
                    return;
                }

                if (!TextUtils.isEmpty(localPath)) {
                    savedPicturePath = localPath;

                    DecorateConfig.displayMode = phoneDirection;
                    FaceuPublisherData publishData = buildPublishData(localPath, 0);
                    galleryCallback.onPublishData(publishData);

                    Toast toast = ToastUtils.makeText(getContext(), R.string.str_save_pic_success, Toast
                            .LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    savedPicturePath = null;
                    galleryCallback.onConfirm();

                    Toast toast = ToastUtils.makeText(getContext(), R.string.str_save_failed, Toast
                            .LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }, getSavePath(false), true);

        ShootActionEvent shootEvent = new ShootActionEvent();
        shootEvent.mode = -1;
        shootEvent.enabled = fromMultiCamera;
        shootEvent.durationMs = startTime;
        EventBus.getInstance().post(shootEvent);

        Logger2.i(TAG, "static_savePicEnd:" + (System.nanoTime() / 1000));
        EmptyDebugListener.getInstance().onUploadSuccess("save_pic_time");

        JSONObject reportJson = buildReportJson(1);
        ReportManager.getInstance().reportEvent("click_publish_and_save", reportJson);
    }

    /**
     * Only the file, the send control value and the decorate text vary; every other publish field
     * is fixed to empty or zero.
     */
    FaceuPublisherData buildPublishData(String localFile, int sendCtrl) {
        FaceuPublisherData data = new FaceuPublisherData(localFile, sendCtrl, "", null
                , "", 0, 0, getDecorateText());
        return data;
    }

    /**
     * A successful login, or a share with the function already unlocked, closes the guide dialog
     * on the UI thread and saves the bitmap. A locked share starts the login flow, whose result
     * returns through onLoginResult.
     */
    private void showShareGuide(final Bitmap bitmap) {
        showShareGuide(new ShareGuideCallback() {
            @Override
            public void onLoginResult(boolean success) {
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareGuideDialog != null && shareGuideDialog.isShowing()) {
                                shareGuideDialog.dismiss();
                                shareGuideDialog = null;
                            }
                        }
                    });
                    saveBitmapAndNotify(bitmap);
                }
            }

            @Override
            public void onShare() {
                if (ShareGuideReporter.Companion.isFunctionUnlocked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareGuideDialog != null && shareGuideDialog.isShowing()) {
                                shareGuideDialog.dismiss();
                                shareGuideDialog = null;
                            }
                        }
                    });
                    saveBitmapAndNotify(bitmap);
                } else {
                    ShareGuideReporter.Companion.launchLogin(
                            AppSettings.getInstance().getContext());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Writes the given bitmap without a watermark to the result path and publishes the path, even
     * "" after a failed write. The guide is marked as used only when a gallery listener received
     * the data.
     */
    private void saveBitmapAndNotify(Bitmap bitmap) {
        String localPath = saveBitmapToFile(bitmap, getResultPath(false), false);
        FaceuPublisherData publishData = new FaceuPublisherData(localPath, 0, null, null,
                "", 0, 0, getDecorateText());
        if (null != galleryCallback) {
            galleryCallback.onPublishData(publishData);
            markShareGuideUsed();
        }
    }

    @Override
    public void onPageStart() {

    }

    @Override
    protected void updateSaveButtons() {
    }

    /**
     * Same value as TAG, so logs and the reported fragment name match.
     */
    @Override
    protected String getName() {
        return TAG;
    }

}
