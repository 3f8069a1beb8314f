/*
 * Shows a recorded clip in a square preview where the user can add a short caption, switch between
 * the original clip and an FFmpeg speed-converted copy, save the result as a GIF, or share it.
 * Taps land in listener fields that update shared state (isSpeedUp, savedGifPath,
 * convertedVideoPath, isEditingText) and then call showVideoPreview, saveGif or the share
 * fragments. Saving and sharing both run PaletteMaskEncoder over videoPath with a bitmap drawn
 * from the caption container, or from the watermark layout when there is no caption. savedGifPath
 * caches the last GIF so getSourceObservable can return it without encoding again until the speed
 * or the text changes. Controls are disabled while a conversion or encode runs and re-enabled by
 * showVideoPreview or the encoder callbacks, and doFinish returns the save and share flags to the
 * caller.
 */
package com.lemon.faceu.business.decorate.gif;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.business.decorate.GifStatsReporter;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.ffmpeg.FFmpegCommandBuilder;
import com.lemon.faceu.common.ffmpeg.PaletteMaskEncoder;
import com.lemon.faceu.common.util.RxTask;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.util.TextLengthUtils;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.av.widget.SimpleVideoFragment;
import com.lemon.faceu.core.camera.CameraFilterBase;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.decorate.listener2.PublishListener;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.editor.panel.text.KeyDownEditText;
import com.lemon.faceu.effect.decoratebar.DecorateBarController;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.libpermission_tips.PermissionGuideActivity;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.plugin.camera.datareport.FaceuPublishReportService;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lemon.faceu.uimodule.view.ImageTextBtn;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionGuideListener;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.KeyboardUtils;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;
import com.lm.share.ShareStrategyDowngrade;
import com.lm.share.pojo.ShareAppType;

import io.reactivex.Observable;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen fragment that implements GifFactory through getSourceObservable, which yields a GIF
 * path built from the current speed and caption.
 */
public class DecorateGifFragment extends FullScreenFragment implements GifFactory {

    /**
     * Pixel value of 2dp, computed once at class load; computeEditOffset subtracts it so the
     * raised edit field stops that far short of the keyboard's top edge.
     */
    static final int dividerMarginDp = DimenUtils.dp2px(2.0F);

    ImageTextBtn backButton;
    ImageTextBtn saveButton;
    SimpleVideoFragment videoFragment;
    TextView gifTextView;
    KeyDownEditText gifEditText;
    RelativeLayout textContainer;
    KeyboardRelativeLayout rootKeyboardLayout;
    View bgMask;
    RelativeLayout contentLayout;
    FrameLayout watermarkLayout;
    ImageView watermarkImage;
    ImageTextBtn shareButton;
    EffectsButton wxShareButton;
    Button normalSpeedButton;
    Button quickSpeedButton;
    View speedMaskView;
    ProgressBar speedLoadingBar;
    ProgressBar wxShareProgress;

    /**
     * Last measured soft-keyboard height in pixels; 0 means not measured yet, which makes
     * textClickListener start keyboard listening instead of expanding directly.
     */
    int keyboardHeight = 0;
    /**
     * Distance the edit field slides when expanded, computed by computeEditOffset; 0 means not
     * computed, so a real result of 0 would be recomputed on every call.
     */
    int editTranslation = 0;
    boolean isEditingText;
    /**
     * Caption snapshot taken when editing starts, compared after editing to decide whether
     * savedGifPath must be dropped.
     */
    String originalText;
    String videoPath;
    String effectName;
    boolean containsText = false;
    long mEffectId;
    /**
     * Set to true by the normal-speed button (setSpeed(true)), which selects convertedVideoPath
     * for preview and sharing; set to false by the quick-speed button, which selects videoPath.
     * Reports label true as 正常 and false as 加速.
     */
    boolean isSpeedUp;
    /**
     * Set in onPause and cleared in onResume; the conversion callbacks skip swapping the preview
     * while it is true.
     */
    boolean isPaused;
    /**
     * True from saveGif until the encoder reports back; onKeyDown then only arms the exit instead
     * of starting another save.
     */
    boolean isSaving;
    /**
     * Encoder started by saveGif; movieListener clears it on success, and both encode paths stop
     * it before starting a new one.
     */
    MovieRecorder gifMaker;
    /**
     * Path of the last GIF produced for the current speed and caption; set to null whenever either
     * changes, which forces getSourceObservable to encode again.
     */
    String savedGifPath;
    /**
     * FFmpeg output used when isSpeedUp is true; produced at most once per fragment instance and
     * reused afterwards.
     */
    String convertedVideoPath;
    /**
     * Set per speed when a save finishes (isSpeedUp true sets hasSavedNormal); onKeyDown checks
     * the flag that matches the current speed to exit without saving again.
     */
    private boolean hasSavedNormal = false;
    private boolean hasSavedSpeedUp = false;
    /**
     * Armed by the volume keys; when set, finishIfSaved closes the fragment after a successful
     * save.
     */
    private boolean shouldFinishOnSave = false;
    /**
     * Returned to the caller by doFinish as has_save_behavior and has_share_behavior.
     */
    private boolean hasSaveBehavior = false;
    private boolean hasShareBehavior = false;
    private DecorateBarController decorateBar;

    /**
     * A tap on the dim mask around the edit field hides the keyboard and collapses the edit field.
     */
    private View.OnClickListener bgMaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardUtils.hideKeyboard(getActivity(), gifEditText);
            collapseTextInput();
        }
    };


    /**
     * Only the show event is handled: the first show records the keyboard height, stops further
     * listening and opens the edit field, so later edits reuse the stored height without listening
     * again.
     */
    private KeyboardRelativeLayout.KeyboardListener keyboardListener = new KeyboardRelativeLayout.KeyboardListener() {
        @Override
        public void onKeyboardStateChanged(boolean isShow, int keyboardHeight) {
            if (isShow) {
                DecorateGifFragment.this.keyboardHeight = keyboardHeight;

                if (getActivity() != null) {
                    rootKeyboardLayout.stopKeyboardListening(getActivity());
                }

                expandTextInput();
            }
        }
    };


    /**
     * Reports the option, then leaves through doFinish so the save and share flags reach the
     * caller.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifStatsReporter.reportEmojiEditOption("return");
            doFinish();
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkPermissionAndSave();
        }
    };
    /**
     * The back key inside the edit field ends editing instead of leaving the screen; the key-up
     * event is ignored.
     */
    private KeyDownEditText.KeyDownListener keyDownListener = new KeyDownEditText.KeyDownListener() {
        @Override
        public void onBackKeyDown() {
            if (getActivity() == null) {
                return;
            }

            closeTextInput();
        }

        @Override
        public void onBackKeyUp() {

        }
    };

    /**
     * Cancels any direct share still running, reports, and pushes GifShareFragment with the clip
     * chosen by isSpeedUp and the id 1001, which onFragmentResult later matches. Overseas builds
     * offer a different list of target apps than other builds.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shareDisposable != null) {
                shareDisposable.dispose();
                shareDisposable = null;
            }

            GifStatsReporter.reportEmojiEditOption("share");

            ReportManager.getInstance().reportEvent("video_enter_share_page", buildReportJson(2), StatsPltf.TOUTIAO);

            GifShareFragment fragment;
            if (VersionConfig.isOverseas) {
                fragment = GifShareFragment.newInstance(isSpeedUp ? convertedVideoPath : videoPath,
                        effectName, isSpeedUp, 1001, ShareAppType.FACEBOOK, ShareAppType.TWITTER,
                        ShareAppType.LINE, ShareAppType.WHATS_APP, ShareAppType.SYSTEM_DEFAULT);
            } else {

                fragment = GifShareFragment.newInstance(isSpeedUp ? convertedVideoPath : videoPath,
                        effectName, isSpeedUp, 1001, ShareAppType.WE_CHAT, ShareAppType.SINA_WEIBO,
                        ShareAppType.QQ, ShareAppType.QQ_ZONE, ShareAppType.SYSTEM_DEFAULT );
            }

            startFragment((Fragment) fragment);

            // decorateBar exists only for business stickers, as set up in loadArguments.
            if (decorateBar != null) {
                decorateBar.fadeOut();
            }
        }
    };
    /**
     * Shares straight to one app without showing the share page: the GifShareFragment is built
     * only to run startShare, and its Disposable is kept so a later share, a save or onDestroyView
     * can cancel it. Stops with a toast when the package checked below is not installed.
     */
    private EffectsButton.ClickEffectListener wxShareClickListener = new EffectsButton.ClickEffectListener() {
        @Override
        public void onEffectClick() {
            if (!AppInstallUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                ToastUtils.makeText(getActivity(), "未安装微信", Toast.LENGTH_SHORT).show();
                return;
            }

            GifShareFragment fragment = GifShareFragment.newInstance(isSpeedUp ? convertedVideoPath : videoPath,
                    effectName, isSpeedUp, 1001);
            fragment.setShareParams(getActivity(), DecorateGifFragment.this, isSpeedUp ? convertedVideoPath : videoPath, effectName, isSpeedUp);

            shareDisposable = fragment.startShare(ShareAppType.WE_CHAT.getType());

            GifStatsReporter.reportShare(effectName, "微信", isSpeedUp ? "正常" : "加速");
            reportShareText();

            // Stores the chosen app type in key-value storage under decorate_share_icon_type.
            KVSysConfigStorage.getInstance().setInt(
                    "decorate_share_icon_type",
                    ShareAppType.WE_CHAT.getType()
            );

            hasShareBehavior = true;
        }
    };

    /**
     * When the keyboard height is still unknown, expansion waits for keyboardListener to report
     * the first show; otherwise the field opens at once. The keyboard is requested in both cases.
     */
    private View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GifStatsReporter.reportEmojiEditOption("text");

            if (keyboardHeight == 0) {
                rootKeyboardLayout.startKeyboardListening(getActivity());
            } else {
                expandTextInput();
            }
            KeyboardUtils.showKeyboard(gifEditText);
        }
    };


    /**
     * Passes true to setSpeed, so isSpeedUp becomes true and the FFmpeg-converted copy is
     * previewed; the quick-speed button below passes false and returns to the original videoPath.
     */
    private View.OnClickListener normalSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GifStatsReporter.reportEmojiEditOption("normal_speed");
            setSpeed(true);
        }
    };

    private View.OnClickListener quickSpeedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GifStatsReporter.reportEmojiEditOption("speed_up");
            setSpeed(false);
        }
    };

    public void setDecorateCallback(PublishListener decorateCallback) {
        this.decorateCallback = decorateCallback;
    }

    protected PublishListener decorateCallback;

    /**
     * Callbacks from the save encoder started in saveGif; all UI work is posted through mUiHandler
     * rather than done in the callback. Success caches the GIF path, resumes the preview,
     * re-enables the controls, records which speed was saved and, if a volume-key exit is armed,
     * finishes.
     */
    MovieRecorder.Listener movieListener = new MovieRecorder.Listener() {
        @Override
        public void onFinished(final String gifPath) {
            gifMaker = null;
            StorageUtil.scanFile(gifPath);

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    savedGifPath = gifPath;
                    isSaving = false;

                    if (videoFragment != null) {
                        videoFragment.playVideo();
                    }

                    hideTip();
                    wxShareButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    normalSpeedButton.setEnabled(true);
                    quickSpeedButton.setEnabled(true);

                    // Marks the flag for the speed that was encoded, matching the check in
                    // onKeyDown.
                    if (isSpeedUp) {
                        hasSavedNormal = true;
                    } else {
                        hasSavedSpeedUp = true;
                    }

                    // finishIfSaved acts only when a volume key has set shouldFinishOnSave.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        finishIfSaved();
                    }

                    // getContext returns null once the fragment is detached, in which case the
                    // result tip is skipped.
                    if (getContext() != null)
                        showTipRes(R.string.str_save_file_success, -13444413);
                }
            });
        }

        @Override
        public void onFailed() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    isSaving = false;
                    if (videoFragment != null) {
                        videoFragment.playVideo();
                    }

                    wxShareButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    normalSpeedButton.setEnabled(true);
                    quickSpeedButton.setEnabled(true);
                    if (getContext() != null)
                        showTipRes(R.string.str_save_failed, -34182);
                }
            });
        }
    };

    /**
     * The Done action, or an Enter key-down carried in the event, closes editing and consumes the
     * event; anything else falls through. The event is null when the action does not come from a
     * key, hence the null check.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                closeTextInput();
                return true;
            }
            return false;
        }
    };

    /**
     * Disposable of the running direct share; disposed before another share, before a save and in
     * onDestroyView.
     */
    private io.reactivex.disposables.Disposable shareDisposable;

    @Override
    protected int getContentLayout() {
        return R.layout.frag_decorate_gif;
    }


    /**
     * Reads video_path, effect_name and effect_id from the arguments. With an id, the stored
     * effect's meta JSON sets containsText when contain_text is 1, and a business sticker gets a
     * DecorateBarController built on contentLayout, which must already be found. A missing effect
     * returns early with containsText false and no bar; malformed meta only prints the stack
     * trace.
     */
    private void loadArguments(Bundle getBundle, Bundle saveBundle) {
        if (getBundle != null) {
            videoPath = getBundle.getString("video_path");
            effectName = getBundle.getString("effect_name");
            mEffectId = getBundle.getLong("effect_id", -1);

            if (mEffectId != -1) {
                EffectInfo effectInfo = EffectStorage.getInstance().getEffect(mEffectId);

                if (effectInfo == null) {
                    return;
                }

                try {
                    String meta = effectInfo.getMeta();
                    if (meta != null) {
                        JSONObject jMeta = new JSONObject(meta);
                        containsText = jMeta.optInt("contain_text") == 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (effectInfo.isBusinessSticker()) {
                    decorateBar = new DecorateBarController(contentLayout, new kotlin.jvm.functions.Function1<String, Unit>() {
                        @Override
                        public Unit invoke(String schema) {
                            DeeplinkRouter.open(getActivity(), schema);
                            return null;
                        }
                    }, new kotlin.jvm.functions.Function0<Integer>() {
                        @Override
                        public Integer invoke() {
                            // Bottom margin for the bar. With a 1080 x 2340 screen, not full
                            // screen, and 8dp = 24px: 1080 / 3 * 4 = 1440 (integer division
                            // first), delta = 1440 + 0 - 24 = 1416, margin = 2340 - 1416 = 924.
                            int offsetPreviewTop = CameraModeUtils.isFullScreenMode() ? CameraFilterBase.topToolBarHeight : 0;
                            int previewHeight = ViewUtils.getScreenWidth() / 3 * 4;
                            int delta = previewHeight + offsetPreviewTop - DimenUtils.dp2px(8.0F);
                            int bottomMargin = ViewUtils.getScreenHeight() - delta;
                            return bottomMargin;
                        }
                    }, new kotlin.jvm.functions.Function0<Boolean>() {
                        @Override
                        public Boolean invoke() {
                            return true;
                        }
                    }, new kotlin.jvm.functions.Function1<Integer, Unit>() {
                        @Override
                        public Unit invoke(Integer resId) {
                            // Tips from the bar use the same color argument as the save-failure
                            // tip.
                            showTipRes(resId, -34182);
                            return null;
                        }
                    });

                    decorateBar.bind(effectInfo, "save");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the keyboard from resizing or panning the window; the edit field moves itself by
        // editTranslation instead, which is why the keyboard height has to be measured.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Entering fades in; exiting uses the inherited animation.
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initContent(View parent, Bundle savedInstanceState) {

        contentLayout = (RelativeLayout) findView(parent, R.id.rl_gif_content);

        loadArguments(getArguments(), savedInstanceState);
        int topOffset = NotchUtil.getNotchHeight(getContext());

        // In full-screen mode the area also drops by half of the extra height of a 4:3 preview
        // over a square: for width 1080 the preview is 1440 and (1440 - 1080) / 2 = 180 pixels are
        // added.
        if (CameraModeUtils.isFullScreenMode()) {
            double previewHeight = (double) ViewUtils.getScreenWidth() * (4d / 3);

            topOffset += (int) ((previewHeight - (double) ViewUtils.getScreenWidth()) / 2);
        }

        LinearLayout llDecorateArea = (LinearLayout) findView(parent, R.id.ll_gif_decorate_area);
        RelativeLayout.LayoutParams llDecorateAreaLayoutParams = (RelativeLayout.LayoutParams) llDecorateArea.getLayoutParams();
        llDecorateAreaLayoutParams.topMargin = CameraFilterBase.topToolBarHeight + CameraFilterBase.squareInset + topOffset;
        llDecorateArea.setLayoutParams(llDecorateAreaLayoutParams);

        LinearLayout txtContent = (LinearLayout) findView(parent, R.id.ll_gif_txt_content);
        // The text area receives the same LayoutParams object as the decorate area, so both get
        // the same top margin.
        txtContent.setLayoutParams(llDecorateAreaLayoutParams);


        FrameLayout decorateVideo = (FrameLayout) findView(parent, R.id.fl_decorate_video);
        LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) decorateVideo.getLayoutParams();
        // Square video box: screen width minus squareInset on both sides, e.g. 1080 - 2 * 40 =
        // 1000 for both width and height.
        videoLayoutParams.height = videoLayoutParams.width = ViewUtils.getScreenWidth() - CameraFilterBase.squareInset * 2;
        decorateVideo.setLayoutParams(videoLayoutParams);

        backButton = (ImageTextBtn) findView(parent, R.id.btn_gif_back);
        saveButton = (ImageTextBtn) findView(parent, R.id.btn_gif_save);
        shareButton = (ImageTextBtn) findView(parent, R.id.btn_gif_share);
        gifTextView = (TextView) findView(parent, R.id.txt_gif_text);
        gifEditText = (KeyDownEditText) findView(parent, R.id.et_gif_text);
        textContainer = (RelativeLayout) findView(parent, R.id.rl_gif_txt);
        wxShareButton = (EffectsButton) findView(parent, R.id.btn_gif_wx_share);
        AccessibilityUtil.setAccessibilityName(wxShareButton, "weixin");
        AccessibilityUtil.setAccessibilityName(shareButton, "share_more");

        shareButton.setBtnText(R.string.str_decorate_gallery_send);

        //用来填补分享按钮间距
        View vPlaceHolder = findView(parent, R.id.view_place_holder);
        // Overseas builds hide the direct-share button and its spacer; wxShareProgress is only
        // looked up on other builds, so it stays null overseas.
        if (VersionConfig.isOverseas) {
            wxShareButton.setVisibility(View.GONE);
            vPlaceHolder.setVisibility(View.GONE);
        } else {
            wxShareProgress = (ProgressBar) findView(parent, R.id.pb_wx_share);
            wxShareButton.setOnClickEffectButtonListener(wxShareClickListener);
        }

        // The caption container takes the video box's LayoutParams, so captureWatermarkBitmap
        // draws at the video box's size.
        textContainer.setLayoutParams(videoLayoutParams);

        rootKeyboardLayout = (KeyboardRelativeLayout) findView(parent, R.id.rl_root_view);

        bgMask = findView(parent, R.id.bg_mask);
        watermarkLayout = (FrameLayout) findView(parent, R.id.fl_watermark);
        watermarkImage = (ImageView) findView(parent, R.id.iv_waterview);

        // The Japanese locale gets its own watermark image.
        if (LocaleUtils.isJapan()) {
            watermarkImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gif_watermark_jp));
        } else {
            watermarkImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.gif_watermark));
        }

        normalSpeedButton = (Button) findView(parent, R.id.btn_gif_speed_normal);
        quickSpeedButton = (Button) findView(parent, R.id.btn_gif_speed_quickly);
        speedMaskView = findView(parent, R.id.view_mask_change_speed);
        speedLoadingBar = (ProgressBar) findView(parent, R.id.pb_change_gif_speed_loading);

        bgMask.setVisibility(View.GONE);


        backButton.setOnClickListener(backClickListener);
        saveButton.setOnClickListener(saveClickListener);
        shareButton.setOnClickListener(shareClickListener);
        gifTextView.setOnClickListener(textClickListener);

        normalSpeedButton.setOnClickListener(normalSpeedClickListener);
        quickSpeedButton.setOnClickListener(quickSpeedClickListener);

        gifEditText.setKeyDownLsn(keyDownListener);
        rootKeyboardLayout.setKeyboardListener(keyboardListener);

        bgMask.setOnClickListener(bgMaskClickListener);

        gifEditText.setOnEditorActionListener(editorActionListener);

        // Caps the caption at 16 as measured by TextLengthUtils.limitChineseLength.
        gifEditText.addTextChangedListener(TextLengthUtils.limitChineseLength(gifEditText, 16));

        // Only the image is hidden; watermarkLayout is still what captureWatermarkBitmap draws
        // when there is no caption.
        if (!WaterMarkManager.isWatermarkOn()) {
            watermarkImage.setVisibility(View.GONE);
        }

        // Effects whose meta says they contain text hide both caption views, so no caption can be
        // added.
        if (!containsText) {
            gifTextView.setText(getString(R.string.str_click_add_txt));
        } else {
            gifTextView.setVisibility(View.GONE);
            gifEditText.setVisibility(View.GONE);
        }

        ShareStrategyDowngrade.pullIfExpired(getContext().getApplicationContext());
    }


    /**
     * The keyboard is hidden only while attached to an activity; the collapse runs either way.
     */
    private void closeTextInput() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity(), gifEditText);
        }

        collapseTextInput();
    }


    /**
     * Takes the button's meaning directly into isSpeedUp. Highlights the pressed side, shows the
     * loading mask, disables every control and drops savedGifPath before converting;
     * showVideoPreview later removes the mask and re-enables the controls.
     */
    private void setSpeed(boolean normal) {
        isSpeedUp = normal;
        normalSpeedButton.setBackground(
                getResources().getDrawable(normal ? R.drawable.bg_gif_speed_left_press : R.drawable.bg_gif_speed_left_normal));
        quickSpeedButton.setBackground(
                getResources().getDrawable(normal ? R.drawable.bg_gif_speed_right_normal : R.drawable.bg_gif_speed_right_press));

        normalSpeedButton.setTextColor(normal ? Color.WHITE : ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color));
        quickSpeedButton.setTextColor(normal ? ContextCompat.getColor(getContext(), R.color.material_dialog_ok_color) : Color.WHITE);

        speedMaskView.setVisibility(View.VISIBLE);
        speedLoadingBar.setVisibility(View.VISIBLE);
        normalSpeedButton.setEnabled(false);
        quickSpeedButton.setEnabled(false);
        // 加速过程中，禁用按钮
        saveButton.setEnabled(false);
        shareButton.setEnabled(false);
        wxShareButton.setEnabled(false);
        savedGifPath = null;
        convertVideoSpeed(normal);
    }

    private void setMaskVisible(final boolean visible) {
        // 隐藏遮罩时延迟 500ms
        if (!visible) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    bgMask.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }, 500);
        } else {
            bgMask.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Distance from the edit field's bottom to the keyboard's top, minus the divider margin. With
     * screen 2340, keyboard 900, field height 120 at y 600 and margin 6: 2340 - 900 - 120 - 600 -
     * 6 = 714. Computed once, then reused for every later expand and collapse.
     */
    private void computeEditOffset() {
        if (editTranslation == 0) {
            int[] location = {0, 0};
            gifEditText.getLocationOnScreen(location);
            editTranslation =
                    ViewUtils.getScreenHeight() - keyboardHeight - gifEditText.getHeight() - location[1];

            editTranslation = editTranslation - dividerMarginDp;
        }
    }

    /**
     * Guarded by isEditingText so repeated keyboard or tap events expand only once. Swaps the
     * caption text for the edit field, shows the mask, snapshots the caption, and slides the field
     * by editTranslation over 250 ms.
     */
    private void expandTextInput() {
        if (isEditingText) {
            return;
        }

        isEditingText = true;
        gifTextView.setVisibility(View.GONE);
        gifEditText.setVisibility(View.VISIBLE);
        setMaskVisible(true);

        computeEditOffset();
        originalText = gifTextView.getText().toString();

        // The listener is cleared because the view's animator keeps the one set by
        // collapseTextInput, which would otherwise hide the field when this slide ends.
        gifEditText.animate().setListener(null).translationYBy(editTranslation).setDuration(250).start();
    }

    /**
     * Reverses expandTextInput by sliding back by -editTranslation, so the two slides cancel out.
     */
    private void collapseTextInput() {
        if (!isEditingText) {
            return;
        }

        isEditingText = false;

        setMaskVisible(false);

        computeEditOffset();
        String text = gifEditText.getText().toString();

        // 此处逻辑：如果用户做出文字修改
        // 重新生成动图，且如果文字有效，加上文字

        // 比较文字是否发生变化
        if (!StringUtils2.normalize(text).equals(StringUtils2.normalize(originalText))) {
            savedGifPath = null;
        }

        originalText = text;

        // 设置为hint标记
        if (TextUtils.isEmpty(text) && !containsText) {
            // An empty caption on an effect without built-in text shows the hint, or the default
            // prompt when there is no hint.
            if (gifTextView.getHint() != null) {
                text = gifTextView.getHint().toString();
            } else {
                text = getString(R.string.str_click_add_txt);
            }
        }

        gifTextView.setText(text);
        // The edit field is hidden and the caption text shown only when the slide ends.
        gifEditText.animate()
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gifEditText.setVisibility(View.GONE);
                        gifTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .translationYBy(-editTranslation)
                .setDuration(250).start();

    }


    /**
     * Replaces the child video player with a new muted, control-less one that plays path, then
     * clears the speed mask and re-enables all controls. An empty path returns before any of this,
     * so controls disabled by setSpeed stay disabled.
     */
    private void showVideoPreview(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        videoFragment = (SimpleVideoFragment) childFragmentManager.findFragmentById(R.id.fl_decorate_video);
        FragmentTransaction childTans = childFragmentManager.beginTransaction();
        if (videoFragment != null) {
            childTans.remove(videoFragment);
        }
        videoFragment = new SimpleVideoFragment();
        videoFragment.mute();
        videoFragment.setKeepPlaying(false);
        videoFragment.setControlLayerHidden(true);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", path);
        bundle.putBoolean("dont_fit_camera_ratio", true);
        videoFragment.setArguments(bundle);
        childTans.replace(R.id.fl_decorate_video, videoFragment, null);
        childTans.commit();

        speedMaskView.setVisibility(View.GONE);
        speedLoadingBar.setVisibility(View.GONE);
        wxShareButton.setEnabled(true);
        saveButton.setEnabled(true);
        shareButton.setEnabled(true);
        normalSpeedButton.setEnabled(true);
        quickSpeedButton.setEnabled(true);
    }


    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Shows the caption prompt again after onFragmentInvisible hid it, unless the effect has
        // its own text.
        if (!containsText) {
            gifTextView.setVisibility(View.VISIBLE);
        }

        if (decorateBar != null) {
            decorateBar.resetLayout();
        }
    }

    @Override
    protected void onFragmentInvisible(FuFragment fuTopFragment, boolean isFinish) {
        super.onFragmentInvisible(fuTopFragment, isFinish);
        // Any open edit is committed before another fragment covers this one.
        closeTextInput();

        // 被其他界面覆盖时，如果文字为空要隐藏
        if (fuTopFragment != null && !hasTextContent()) {
            gifTextView.setVisibility(View.GONE);
        }

        // This fragment is transparent, so the parent's content is hidden while another fragment
        // is on top. The parent must be a FullScreenFragment for this cast; as the publish screen's
        // own page there is no parent under it.
        if (isTransparent() && fuTopFragment != null && getParentFragment() != null) {
            View parentContent = ((FullScreenFragment) getParentFragment()).getContentView();

            if (parentContent != null) {
                parentContent.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Does nothing while a save_gif permission request is pending. Then encodes videoPath into the
     * save dir under a time-based name from mEffectId, with all controls disabled until
     * movieListener reports back.
     */
    private void saveGif() {
        if (PermissionChecker.isRequesting("save_gif")) {
            return;
        }

        if (shareDisposable != null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }

        Bitmap watermarkBitmap = null;

        // An open edit is committed here without animation, resetting the translation to 0, so the
        // captured bitmap shows the final caption; unlike collapseTextInput, an empty caption with
        // no hint keeps the empty text.
        if (isEditingText) {
            isEditingText = false;
            gifEditText.setTranslationY(0);
            setMaskVisible(false);
            String text = gifEditText.getText().toString();
            // 比较文字是否发生变化
            if (!StringUtils2.normalize(text).equals(StringUtils2.normalize(originalText))) {
                savedGifPath = null;
            }

            originalText = text;

            // 设置为hint标记
            if (TextUtils.isEmpty(text) && !containsText) {
                if (gifTextView.getHint() != null) {
                    text = gifTextView.getHint().toString();
                }
            }

            gifTextView.setText(text);
            gifTextView.setVisibility(View.VISIBLE);
            gifEditText.setVisibility(View.GONE);
        }

        isSaving = true;

        if (videoFragment != null) {
            videoFragment.pauseVideo();
        }

        wxShareButton.setEnabled(false);
        saveButton.setEnabled(false);
        shareButton.setEnabled(false);
        normalSpeedButton.setEnabled(false);
        quickSpeedButton.setEnabled(false);

        String videoName = StorageUtil.generateFileNameWithTime(mEffectId);

        String savePath = StorageUtil.getSaveDir(true);
        StringUtils2.makeDirs(savePath);
        String gifPath = savePath + "/" + videoName + ".gif";

        // Stops the previous encoder before its reference is replaced.
        if (gifMaker != null) {
            gifMaker.stop();
        }

        if (needsBitmapCapture()) {

            watermarkBitmap = captureWatermarkBitmap();
        }

        // The encoder reads the original videoPath and receives isSpeedUp; convertedVideoPath is
        // not passed.
        gifMaker = new PaletteMaskEncoder(videoPath, watermarkBitmap, gifPath, isSpeedUp);
        gifMaker.start();
        gifMaker.setListener(movieListener);
        // Saving tip with a 10000 ms duration, replaced by hideTip or the result tip from
        // movieListener.
        showTip(getString(R.string.str_saving), -13444413, 10000, -2);

        GifStatsReporter.reportSave(effectName, isSpeedUp ? "正常" : "加速");
        GifStatsReporter.reportEmojiEditOption("save");

        JSONObject jsonObject = buildReportJson(2);
        FaceuPublishReportService.getInstance().addEnterFrom(jsonObject);
        ReportManager.getInstance().reportEvent("video_save_video", jsonObject, StatsPltf.TOUTIAO);
        hasSaveBehavior = true;
    }

    /**
     * Saves at once when write-storage access is granted. Otherwise requests it under the scene
     * save_gif, opens PermissionGuideActivity when the permission component asks for a guide, and
     * saves only if the permission comes back allowed; a denial is only logged.
     */
    private void checkPermissionAndSave() {
        if (!PermissionChecker.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionChecker.request(PermissionRequest.ofSingle("save_gif", Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withActivity(getActivity()).setCallback(new PermissionGuideListener() {
                        @Override
                        public void onPermissionGuide(ArrayList<String> noPermissions, PermissionRequest request) {
                            Logger2.d("FragmentDecorateGif", "onShowNoPermissionGuide ");

                            Intent intent = new Intent(getActivity(), PermissionGuideActivity.class);
                            intent.putStringArrayListExtra("permission_guide_permissions", noPermissions);
                            intent.putExtra("permission_enter_from", request.getScene());
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            if (getActivity() != null) {
                                getActivity().startActivityForResult(intent, 14);
                            }
                        }
                    }), new PermissionCallback() {
                @Override
                public void onPermissionResult(PermissionLists permissionLists) {
                    Logger2.d("FragmentDecorateGif", "onPermissionDone " + permissionLists);

                    if (permissionLists.allowedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        saveGif();
                    } else {
                        Logger2.w("FragmentDecorateGif", "fuck failure !!!");
                    }
                }
            });
        } else {
            saveGif();
        }
    }


    /**
     * fastest is the isSpeedUp value. false previews the original clip; true reuses
     * convertedVideoPath if it exists, otherwise runs FFmpeg into the volatile cache dir.
     */
    private void convertVideoSpeed(final boolean fastest) {
        if (videoFragment != null) {
            videoFragment.pauseVideo();
        }

        if (!fastest) {
            showVideoPreview(videoPath);
        } else if (!TextUtils.isEmpty(convertedVideoPath)) {
            showVideoPreview(convertedVideoPath);
        } else {
            String videoName = StorageUtil.generateFileNameWithTime(mEffectId);
            String savePath = Constants.volatileCacheDir;

            StringUtils2.makeDirs(savePath);
            final String savedVideoPath = savePath + "/" + videoName + ".mp4";

            FFmpegCommandBuilder.getInstance().setVideoSpeed(videoPath, savedVideoPath, fastest, new FFmpegCommandBuilder.ResultCallback() {
                @Override
                public void onSuccess() {
                    convertedVideoPath = savedVideoPath;
                    // While paused the preview is not swapped; onResume calls showVideoPreview
                    // with the path that matches isSpeedUp.
                    if (!isPaused) {
                        showVideoPreview(convertedVideoPath);
                    }
                }

                @Override
                public void onFailed() {
                    // On failure while paused, isSpeedUp goes back to false so onResume previews
                    // the original clip instead of returning early on a null convertedVideoPath.
                    if (!isPaused) {
                        showVideoPreview(videoPath);
                    } else {
                        isSpeedUp = false;
                    }

                    showTip("切换失败", -34182, 1500, 0);
                }
            });
        }


    }

    /**
     * Renders the caption container, or the watermark layout when the caption is empty, into an
     * ARGB bitmap the size of textContainer. Bitmap.createBitmap rejects a zero width or height,
     * which is why onKeyDown waits until textContainer has been laid out.
     */
    Bitmap captureWatermarkBitmap() {
        int width = textContainer.getWidth();
        int height = textContainer.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (hasTextContent()) {
            textContainer.draw(canvas);
        } else {
            watermarkLayout.draw(canvas);
        }


        return bitmap;
    }

    /**
     * Yields a GIF path for sharing: the cached savedGifPath when present, otherwise a new encode
     * into the volatile cache dir. The one-element array lets doFinally reach the encoder created
     * inside doInBackground and stop it when the stream ends or is disposed; subscribing and
     * disposing both happen on the main thread.
     */
    @Override
    public Observable<String> getSourceObservable() {
        final PaletteMaskEncoder[] videoProcessors = new PaletteMaskEncoder[1];

        return RxTask.toObservable(new RxTask<String>() {

            @Override
            public void doInBackground() {
                if (!TextUtils.isEmpty(savedGifPath)) {
                    setResult(savedGifPath);
                    return;
                }

                String videoName = StorageUtil.generateFileNameWithTime(mEffectId);

                String savePath = Constants.volatileCacheDir;
                StringUtils2.makeDirs(savePath);
                String gifPath = savePath + "/" + videoName + ".gif";


                Bitmap watermarkBitmap = null;
                // Stops any save still running and drops its reference before this encode starts.
                if (gifMaker != null) {
                    gifMaker.stop();
                    gifMaker = null;
                }

                if (needsBitmapCapture()) {
                    watermarkBitmap = captureWatermarkBitmap();
                }

                PaletteMaskEncoder videoProcessor = new PaletteMaskEncoder(videoPath, watermarkBitmap, gifPath, isSpeedUp);
                videoProcessors[0] = videoProcessor;

                videoProcessor.setListener(new MovieRecorder.Listener() {
                    @Override
                    public void onFinished(final String outputPath) {
                        // setResult hands the path to the subscriber; savedGifPath is set on the
                        // UI handler so a later call returns it without encoding.
                        setResult(outputPath);
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                savedGifPath = outputPath;
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        // Encoder failure reaches the subscriber as a RuntimeException error.
                        fail(new RuntimeException("can not get gif!"));
                    }
                });

                videoProcessor.start();
            }

        }).doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                if (videoProcessors[0] != null) {
                    videoProcessors[0].stop();
                }
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private boolean hasTextContent() {
        // True only for a non-empty caption in the edit field.
        return gifEditText.getText() != null && !TextUtils.isEmpty(gifEditText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // Runs on every resume and also re-enables the controls; with isSpeedUp true and no
        // converted file yet, showVideoPreview returns early.
        showVideoPreview(isSpeedUp ? convertedVideoPath : videoPath);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Records on ReportHelper whether a caption was typed ("1" or "0") and the watermark entry
     * stored under key 100.
     */
    public void reportShareText() {
        ReportHelper.setText(TextUtils.isEmpty(gifEditText.getText().toString()) ? "0" : "1");
        ReportHelper.setWatermark((WaterMarkEntity) WaterMarkManager.getWatermarkMap().get(100));
    }

    protected JSONObject buildReportJson(int from) {
        // Refreshes the caption and watermark state before building the JSON.
        reportShareText();
        return ReportHelper.buildReportJson(from);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() != null) {
            // Listening may still be active if the keyboard was never shown after
            // textClickListener started it.
            rootKeyboardLayout.stopKeyboardListening(getActivity());
        }

        if (shareDisposable != null) {
            shareDisposable.dispose();
            shareDisposable = null;
        }
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        GifStatsReporter.reportEmojiEditOption("return");
    }

    /**
     * Either volume key acts as save-and-exit and the event is always consumed, except that
     * nothing happens while a speed conversion is loading.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // 如果是音量按键
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: // 音量增加
            case KeyEvent.KEYCODE_VOLUME_DOWN: // 音量减小
                GifStatsReporter.reportEmojiEditOption("volumn");


                if (speedLoadingBar.getVisibility() == View.VISIBLE) {
                    return true;
                }

                // 当前速度的版本已保存过
                if ((isSpeedUp && hasSavedNormal) || (!isSpeedUp && hasSavedSpeedUp)) {
                    shouldFinishOnSave = true;
                    finishIfSaved();

                } else if (!isSaving) {
                    if (textContainer.getWidth() > 0) {
                        checkPermissionAndSave();
                        shouldFinishOnSave = true;
                    }
                } else {
                    shouldFinishOnSave = true;
                }

                return true;
            default:
                return super.onKeyDown(keyCode, e);

        }
    }

    /**
     * Closes the fragment 500 ms later when a volume-key exit is armed, unless it has been
     * detached by then.
     */
    public void finishIfSaved() {
        if (shouldFinishOnSave) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }

                    doFinish();
                }
            }, 500);
        }
    }

    @Override
    public void onFragmentResult(int fragId, int type, Bundle resultExtras, Bundle data) {
        switch (fragId) {
            // 1001 is the id given to GifShareFragment; a result with key_last_share_type of 0 or
            // more counts as a share.
            case 1001: {
                if (data != null && data.getInt("key_last_share_type", -1) >= 0) {
                    hasShareBehavior = true;
                }
                break;
            }
            default: {

            }
        }

        super.onFragmentResult(fragId, type, resultExtras, data);
    }

    @Override
    protected void doFinish() {
        // Adds the save and share flags to any result data already set and keeps the existing
        // result code.
        Bundle bundle = getResultData();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putBoolean("has_save_behavior", hasSaveBehavior);
        bundle.putBoolean("has_share_behavior", hasShareBehavior);

        setResultWithData(getResultCode(), bundle);
        super.doFinish();
    }

    /**
     *
     * @return 是否需要合成加文字
     */
    private boolean needsBitmapCapture() {
        // Returns true, so both encode paths capture the overlay bitmap.
        return true;
    }

    @Override
    protected boolean isTransparent() {
        // true enables the parent-hiding branch in onFragmentInvisible.
        return true;
    }

    @Override
    protected String getName() {
        // Same string as the log tag in checkPermissionAndSave.
        return "FragmentDecorateGif";
    }
}
