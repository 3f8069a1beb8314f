/*
 * Prepares a video for sharing, shows a timed progress ring, then opens a share dialog and hands
 * the file and link to the share helpers. initViews reads ShareParams from ShareCenter, and
 * prepareShareVideo either reuses a saved video or asks ShareManager to compose one. The composed
 * path comes back through shareVideoListener, and a ShareResourceGenerator upload then reaches
 * composeCallback, which builds shareUrl. One TimerHandler drives the ring: its tick listener
 * raises mProgress toward progressTarget, each stage cancels and reschedules it with a new target,
 * step and period, and reaching 100 calls showShareSuccess. Closing, the back key and a finished
 * share all set the activity result and send reports before finish.
 */
package com.lm.share.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lm.components.share.handler.BaseShareActivity;
import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.share.R;
import com.lm.share.ShareCenter;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareHelper;
import com.lm.share.ShareHolder;
import com.lm.share.ShareManager;
import com.lm.share.ShareParams;
import com.lm.share.ShareResourceGenerator;
import com.lm.share.pojo.ShareAppType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ShareActivity extends BaseShareActivity {

    // 分享数据

    String videoFilePath;  // 临时视频的缓存地址
    /**
     * Set only in composeCallback.onSuccess, so it stays null when a saved video is reused or
     * fallbackToShare runs.
     */
    Bitmap shareBitmap;  // 分享的缩略图
    /**
     * Built only in composeCallback.onSuccess from the upload keys; on the reuse and fallback
     * paths it stays null and shareToPlatform passes it on as it is.
     */
    String shareUrl;  // 生成的服务器地址
    /**
     * Set only in save mode, from shareConfig.getVideoPath().
     */
    private String existingVideoPath;
    // 控件
    private RelativeLayout progressContainer;
    private TextView contentText;
    ShareProgressView progressView;
    ImageView loadingStatusView;
    ImageView closeButton;
    // 状态
    boolean hideStatusBar;
    /**
     * Kept only until initShareInfo replaces it with the target's app type; reports, canShareTo
     * and shareToPlatform read it.
     */
    ShareAppType shareType = ShareAppType.SYSTEM_DEFAULT;
    private ShareParams.VideoInfo shareConfig;
    /**
     * Stays false when the params carry no videoInfo; it chooses between reusing and composing and
     * changes texts, reports and the share route.
     */
    private boolean isSaveMode;
    private ShareParams shareParams;
    // 任务
    ShareResourceGenerator shareTask;
    // 数据
    Bitmap mBitmap;
    // 进度
    TimerHandler progressTimer;
    /**
     * Percent added per tick: 1 while creeping toward an estimate, 3 or 5 on the final run.
     */
    int progressStep;
    /**
     * setShareResult treats any value under 100 as an unfinished preparation.
     */
    int mProgress;
    /**
     * A target of 100 marks the final run that ends in showShareSuccess; a lower target is an
     * estimate the ring creeps toward while work is pending.
     */
    int progressTarget = 100;

    /**
     * Runs on the main looper at each tick, so it may touch the views directly.
     */
    TimerHandler.TickListener progressListener = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            mProgress += progressStep;
            // Both conditions are needed so that the success dialog opens only on the final run
            // and never when an estimate is passed; e.g. at 97 with step 5 the tick gives 102,
            // which is clamped to 100.
            if (mProgress >= progressTarget && progressTarget == 100) {
                mProgress = progressTarget;
                progressTimer.cancel();
                if (mProgress >= 100) {
                    // showShareSuccess posts to the looper, so the lines below first show 100% and
                    // the posted task then replaces the text.
                    showShareSuccess();
                }
            } else if (mProgress >= progressTarget && progressTarget < 100) {
                // 到达预估进度后放慢，每秒加1直到90
                progressTimer.cancel();
                mProgress = progressTarget;
                // Once 90 is reached this branch runs again every second and clamps back to 90, so
                // the ring holds there until onSuccess or fallbackToShare set the target to 100.
                progressTarget = 90;
                progressStep = 1;
                progressTimer.scheduleRepeating(0L, 1000L);
            }
            String percent = String.valueOf(mProgress) + "%";
            progressView.setUpProgress(mProgress);
            contentText.setText(getString(R.string.str_video_recording) + percent);
        }
    };

    /**
     * Receives the composed video from ShareManager.requestShare, which composeVideo starts.
     */
    ShareVideoListener shareVideoListener = new ShareVideoListener() {
        @Override
        public void onVideoPathReady(String path) {
            if (isFinishing()) {
                return;
            }
            // handleVideoPath touches views, the timer and shareTask, so it is posted to the main
            // looper instead of running on the calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleVideoPath(path);
                }
            });
        }

        @Override
        public void onFailed() {
            // showMakeFailed posts itself to the main looper, so no hop is needed here.
            showMakeFailed();
        }
    };

    /**
     * Receives the upload result of the ShareResourceGenerator started in startVideoCompose.
     */
    ShareResourceGenerator.GenerateCallback composeCallback = new ShareResourceGenerator.GenerateCallback() {
        @Override
        public void onSuccess(Bitmap shareBitmap, String videoUrl, String coverUrl, int finalWidth, int finalHeight, String md5) {
            if (isFinishing()) {
                return;
            }

            // Guards against a callback arriving before initViews has bound the views.
            if (progressView == null) {
                return;
            }
            ShareActivity.this.shareBitmap = shareBitmap;
            // The success-toast string is the base of the share link; the fail-toast string, when
            // set, is added encoded as the n parameter.
            String style1Template = shareParams.getSuccessToast();
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(coverUrl)) {

                // Each key is the text after the first marker, e.g. ".../v/abc123" gives "abc123";
                // if the marker is missing, indexOf returns -1 and the key starts at index 2.
                String videoKey = videoUrl.substring(videoUrl.indexOf("/v/") + 3, videoUrl.length());
                String coverKey = coverUrl.substring(coverUrl.indexOf("/p/") + 3, coverUrl.length());

                // Shape: template?url=videoKey&cover=coverKey&w=width&h=height, e.g. keys abc and
                // def at 720 by 1280 give template?url=abc&cover=def&w=720&h=1280.
                StringBuilder uriBuilder = new StringBuilder();
                uriBuilder.append(style1Template);
                uriBuilder.append("?url=");
                uriBuilder.append(videoKey);
                uriBuilder.append("&cover=");
                uriBuilder.append(coverKey);
                uriBuilder.append("&w=");
                uriBuilder.append(String.valueOf(finalWidth));
                uriBuilder.append("&h=");
                uriBuilder.append(String.valueOf(finalHeight));
                String failToast = shareParams.getFailToast();
                if (!TextUtils.isEmpty(failToast)) {
                    uriBuilder.append("&n=");
                    uriBuilder.append(StringUtils.encode(failToast));
                }
                shareUrl = uriBuilder.toString();
            } else {
                ShareLog.d("ShareActivity", "videoUrl or coverUrl is null");
                showMakeFailed();
            }
            // Without a URL the failure is shown instead and the share dialog never opens.
            if (!TextUtils.isEmpty(shareUrl)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Final run: 5% every 30 ms from wherever the ring sits, e.g. from 90 it
                        // reaches 100 in two ticks and opens the share dialog.
                        progressTimer.cancel();
                        progressTarget = 100;
                        progressStep = 5;
                        progressTimer.scheduleRepeating(0L, 30L);
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            ShareLog.i("ShareActivity", "get share video url failed");
            showMakeFailed();
        }
    };

    /**
     * nextInt(15) yields 0 to 14, so a pick of 7 gives an estimate of 67.
     */
    int getRandomProgressTarget() {
        Random rand = new Random();
        int value = rand.nextInt(15);
        return value + 60;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_lm_share;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initShareInfo();
        // Without params there is nothing to prepare, so finish before any view or timer is set
        // up.
        if (shareParams == null) {
            finish();
            return;
        }
        progressContainer = (RelativeLayout) findViewById(R.id.share_progress_container);
        closeButton = (ImageView) findViewById(R.id.iv_share_generator_close);
        loadingStatusView = (ImageView) findViewById(R.id.iv_share_generator_loading_status);
        progressView = (ShareProgressView) findViewById(R.id.pb_share_generator_progress);
        contentText = (TextView) findViewById(R.id.tv_share_generator_content);
        closeButton.setOnClickListener(closeClickListener);
        // A saved state wins over the launch extras; with neither, the flag keeps its false
        // default.
        if (savedInstanceState != null) {
            hideStatusBar = savedInstanceState.getBoolean("hide_status_bar", false);
        } else if (getIntent().getExtras() != null) {
            hideStatusBar = getIntent().getExtras().getBoolean("hide_status_bar", false);
        }
        // The thumbnail is handed to composeVideo with the other inputs.
        mBitmap = ShareHolder.getShareHandler().getThumbnail();
        progressTimer = new TimerHandler(Looper.getMainLooper(), progressListener);
        prepareShareVideo();
    }

    /**
     * Reads the current target from ShareCenter; on null it leaves shareParams null, which
     * initViews turns into finish.
     */
    private void initShareInfo() {
        shareParams = ShareCenter.getInstance().getTarget();
        if (shareParams == null) {
            return;
        }
        shareType = shareParams.getAppType();
        ShareManager.resolveStrategy(shareType);
        shareConfig = shareParams.videoInfo;
        // Without videoInfo the activity runs outside save mode.
        if (shareConfig != null) {
            isSaveMode = shareConfig.isSaveMode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * In save mode an existing video is reused unless longVideo is set. Reuse skips composition and
     * runs 3% every 20 ms, so 0 to 100 takes 34 ticks, about 0.7 s. Otherwise it composes into a
     * new file and climbs 1% every 90 ms toward 60..74, about 6 s for 67.
     */
    void prepareShareVideo() {
        if (isSaveMode) {
            existingVideoPath = shareConfig.getVideoPath();
            if ((shareParams.videoInfo.isVideoSaved() || !TextUtils.isEmpty(existingVideoPath)) && !shareParams.videoInfo.isLongVideo()) {
                // The saved path becomes the share file directly and no compose or upload callback
                // runs, so shareUrl and shareBitmap stay null on this path.
                videoFilePath = existingVideoPath;
                progressTimer.cancel();
                progressTarget = 100;
                progressStep = 3;
                progressTimer.scheduleRepeating(0L, 20L);
            } else {
                // A timestamp-named file in the directory named by ShareCenter's target name.
                File targetFile = createTempVideoFile();
                composeVideo(targetFile);
                progressTimer.cancel();
                progressTarget = getRandomProgressTarget();
                progressStep = 1;
                progressTimer.scheduleRepeating(0L, 90L);
            }
            // Save mode returns here, so the fullscreen flags below are never applied in save
            // mode.
            return;
        }
        // videoFilePath is set only by the reuse branch and by handleVideoPath, so on the first
        // call it is empty and composition starts.
        if (TextUtils.isEmpty(videoFilePath)) {
            File outputFile = createVideoFile();
            composeVideo(outputFile);
            progressTimer.cancel();
            progressTarget = getRandomProgressTarget();
            progressStep = 1;
            progressTimer.scheduleRepeating(0L, 90L);
        }
        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Passes source path, output file, thumbnail, cover, silence, size, duration and watermark
     * flag; the result arrives at shareVideoListener.
     */
    void composeVideo(File outputFile) {
        ShareManager.getInstance().requestShare(shareVideoListener, shareConfig.getVideoPath(),
                outputFile, mBitmap, shareConfig.getVideoCoverPath(), shareConfig.isSilent(),
                false,
                shareConfig.getVideoWidth(), shareConfig.getVideoDuration(), shareConfig.isWatermarkAdded());
    }

    /**
     * Called from the tick that reaches 100; the work is posted and checks isFinishing, since the
     * activity may be closing by then.
     */
    void showShareSuccess() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (contentText != null) {
                    if (isSaveMode) {
                        contentText.setText(getString(R.string.str_video_save_succ));
                    } else {
                        contentText.setText(getString(R.string.str_video_make_succ));
                    }
                    // The dialog ends the flow: onShare hands off through shareToPlatform, and
                    // onDismiss finishes the activity.
                    ShareDialogHelper.shareWithHint(ShareActivity.this, shareType, new ShareDialogHelper.ShareActionCallback() {
                        @Override
                        public void onShare(ShareAppType shareApp) {
                            // 复制视频到保存目录
                            if (canShareTo(shareApp) && !TextUtils.isEmpty(videoFilePath)) {
                                // The copy goes to the external save directory and only when no
                                // file of that name exists there. A failed copy keeps the original
                                // videoFilePath.
                                String newFilePath = getVideoSaveDir(false) + File.separator + FileUtils.getFileName(videoFilePath);
                                // Equal paths mean the file already sits in the save directory, so
                                // nothing is copied; only for FRIEND_CIRCLE is it passed to
                                // scanFile again.
                                if (!videoFilePath.equals(newFilePath)) {
                                    File newFile = new File(newFilePath);
                                    if (!newFile.exists() || newFile.length() < 0) {
                                        String copiedPath = copyVideoFile(videoFilePath, newFilePath);
                                        if (copiedPath != null) {
                                            videoFilePath = copiedPath;
                                            StorageUtil.scanFile(videoFilePath);
                                        }
                                    }
                                } else if (shareApp == ShareAppType.FRIEND_CIRCLE) {
                                    StorageUtil.scanFile(newFilePath);
                                }
                            }
                            // Runs whether or not a copy happened; shareUrl is null on the reuse
                            // and fallback paths.
                            shareToPlatform(shareUrl);
                        }

                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * TOKEN and SYSTEM strategies always qualify; any other strategy qualifies only in save mode
     * or for HOTSOON, e.g. an SDK strategy outside save mode gives false.
     */
    private boolean canShareTo(ShareAppType shareApp) {
        if (shareApp.getShareStrategy() == ShareStrategy.TOKEN || shareApp.getShareStrategy() == ShareStrategy.SYSTEM) {
            return true;
        }

        if (isSaveMode) {
            return true;
        }

        return shareApp == ShareAppType.HOTSOON;
    }

    /**
     * Posted because it is called from the compose and upload callbacks; cancelling the timer
     * freezes the ring at its current percent.
     */
    void showMakeFailed() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressTimer.cancel();
                contentText.setText(getString(R.string.str_video_make_fail));
                progressView.setProgressCircleColor(Color.parseColor("#FF5A5A"));
            }
        });
    }

    /**
     * Every action goes out under one fixed event name with the action as its only parameter.
     */
    static void reportShareAction(Context context, String action) {
        Map<String, String> reportInfo = new HashMap<>();
        reportInfo.put("action", action);
        ShareHolder.getShareHandler().getPlatform().reportEvent("share_video_to_wechat", reportInfo);
    }

    /**
     * The result code is 1 on every path; only whether an Intent is attached differs, and none is
     * attached when the ring never reached 100 or for HOTSOON.
     */
    void setShareResult() {
        if (mProgress < 100 || shareType == ShareAppType.HOTSOON) {
            setResult(1, null);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            ShareResultData shareResultData = new ShareResultData();
            shareResultData.bitmap = shareBitmap;
            shareResultData.videoFilePath = videoFilePath;
            shareResultData.shareUrl = shareUrl;
            shareResultData.existingVideoPath = existingVideoPath;
            shareResultData.fromPopup = shareParams.isSaveLocal();
            shareResultData.mEffectId = shareParams.getEffectId();

            intent.putExtras(bundle);

            setResult(1, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the default back handling does not also run; finish
        // only schedules teardown, so the reports below still go out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setShareResult();
            finish();
            if (isSaveMode) {
                reportShareAction(this, "back");
            }
            reportSharePopup(shareType.getShareWhere(), "cancel", shareParams.isSaveLocal());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result is set before the hand-off so it is in place when the activity finishes on either
     * path.
     */
    private void shareToPlatform(String shareUrl) {
        setShareResult();
        shareParams.setShareContent(shareUrl);
        // In save mode no file is handed to ShareHelper; only the external app is launched before
        // finish.
        if (isSaveMode) {
            openWeChat(this, shareType);
            finish();
            return;
        }
        if (shareType == ShareAppType.SINA_WEIBO) {
            shareParams.setFilePath(videoFilePath);
            shareParams.setImagePath(this.shareUrl);
            shareParams.setActivity(this);
            shareParams.setThumbnail(shareBitmap);
            ShareHelper.shareWithFile(shareParams);
            finish();
        } else {
            shareParams.setFilePath(videoFilePath);
            shareParams.setImagePath(this.shareUrl);
            shareParams.setActivity(this);
            shareParams.setThumbnail(shareBitmap);
            ShareHelper.shareWithFile(shareParams);
            // Only this branch sends the "share" popup report.
            reportSharePopup(shareType.getShareWhere(), "share", shareParams.isSaveLocal());
            finish();
        }
    }

    /**
     * A unique .mp4 in the volatile cache directory, used outside save mode.
     */
    File createVideoFile() {
        return com.lm.share.util.FileUtils.createUniqueFileWithSuffix(Constants.volatileCacheDir, ".mp4");
    }

    /**
     * The directory comes from ShareCenter's target name and is created if missing.
     */
    File createTempVideoFile() {
        String fileName = com.lm.share.util.FileUtils.createTimestampName();
        String fileDir = ShareCenter.getInstance().getTargetName();
        StringUtils2.ensureDirectory(fileDir);
        String filePath = fileDir + "/" + fileName + ".mp4";
        return new File(filePath);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * entry; then nothing starts, but both reports still go out, the popup one with saveLocal
     * false so it is never skipped.
     */
    public static void openWeChat(Activity activity, ShareAppType target) {
        reportShareAction(activity, "go_to_wechat");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent != null) {
            activity.startActivity(intent);
        }
        reportSharePopup(target.getShareWhere(), "gotoweixin", false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the generator and the timer keeps upload callbacks and ticks from reaching a
        // destroyed activity.
        if (shareTask != null) {
            shareTask.cancel();
            shareTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The path is always kept; FRIEND_CIRCLE over SDK outside save mode always uploads, other
     * types upload only when canUseFallback is true, and otherwise fallbackToShare skips the
     * upload.
     */
    private void handleVideoPath(String filePath) {
        videoFilePath = filePath;
        if (isFriendCircleSdk()) {
            startVideoCompose();
            return;
        }
        if (!ShareManager.getInstance().canUseFallback(shareType)) {
            fallbackToShare();
            return;
        }
        ShareLog.i("ShareActivity", "Composerlsn, mShareVideoFilePath:" + videoFilePath);
        startVideoCompose();
    }

    @Override
    protected void onPause() {
        //不设置退场动画
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Same result and popup report as the back key; only the order of the calls differs.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isSaveMode) {
                reportShareAction(ShareActivity.this, "cancel");
            }
            setShareResult();
            reportSharePopup(shareType.getShareWhere(), "cancel", shareParams.isSaveLocal());
            finish();
        }
    };

    /**
     * Nothing is reported when saveLocal is true.
     */
    private static void reportSharePopup(String enterFrom, String click, boolean saveLocal) {
        if (saveLocal) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("click", click);
        map.put("enter_from", enterFrom);
        ShareHolder.getShareHandler().getPlatform().reportEventWithParams("click_video_share_popup_page", map);
    }

    /**
     * Returns the new path on success and null on failure; the caller then keeps the old path.
     */
    String copyVideoFile(String oldPath, String newPath) {
        if (!FileUtils.copyFile(new File(oldPath), new File(newPath))) {
            newPath = null;
        }
        return newPath;
    }

    /**
     * The directory is created if missing; this class calls it only with false.
     */
    String getVideoSaveDir(boolean isInnerPath) {
        String dstDir = "";
        if (isInnerPath) {
            dstDir = VolatileCacheNames.INSTANCE.getVolatileCacheA();
        } else {
            dstDir = StorageUtil.getSaveDir(true);
        }
        StringUtils2.ensureDirectory(dstDir);
        return dstDir;
    }

    /**
     * True only when all three hold: FRIEND_CIRCLE, not in save mode, and an SDK strategy.
     */
    private boolean isFriendCircleSdk() {
        return shareType == ShareAppType.FRIEND_CIRCLE && !isSaveMode && shareType.getShareStrategy() == ShareStrategy.SDK;
    }

    /**
     * Requests a 200 by 200 thumbnail and an upload; the task is kept in shareTask so onDestroy
     * can cancel it, and its result reaches composeCallback.
     */
    private void startVideoCompose() {
        ShareResourceGenerator.ShareParamsBuilder builder = new ShareResourceGenerator.ShareParamsBuilder();
        builder.setThumbParams(true, 200, 200);
        builder.setVideoPath(videoFilePath);
        builder.setNeedUpload(true);
        ShareManager.resolveStrategy(shareType);
        shareTask = new ShareResourceGenerator(builder.build());
        shareTask.start(composeCallback);
    }

    /**
     * INVISIBLE hides the progress container but keeps its space; the final run still ticks and
     * opens the share dialog with shareUrl null.
     */
    private void fallbackToShare() {
        progressContainer.setVisibility(View.INVISIBLE);
        progressTimer.cancel();
        progressTarget = 100;
        progressStep = 5;
        progressTimer.scheduleRepeating(0L, 30L);
    }

    /**
     * Implemented by shareVideoListener; ShareManager calls one of the two methods when
     * composition ends.
     */
    public interface ShareVideoListener {
        void onVideoPathReady(String path);

        void onFailed();
    }

    public static class ShareResultData {
        public String videoFilePath;
        public String shareUrl;
        public Bitmap bitmap;
        public String existingVideoPath;
        public boolean fromPopup;
        public long mEffectId;
    }
}
