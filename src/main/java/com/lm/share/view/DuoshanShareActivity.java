/*
 * Progress screen that turns a source media file into a shareable video and link, then hands them
 * to a share target. onCreate reads the channel, preview type and file path from the intent and
 * picks the ShareAppType. For friend-circle SDK types it first shows a channel fragment; for other
 * types it starts at once. startProgress asks ShareManager for a video file, whose path returns
 * through shareListener; startShare then either uploads it through ShareResourceGenerator, whose
 * callback builds shareUrl, or skips that step. Meanwhile a main-looper TimerHandler drives a
 * percentage display, and reaching 100 triggers onVideoReady, which offers the share and finishes.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.StringUtils;
import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.share.R;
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

public class DuoshanShareActivity extends FragmentActivity {

    /**
     * Built in parseIntent only when the channel, preview type and file path extras are all
     * present; otherwise it stays null.
     */
    private ShareParams shareParams;

    boolean hideStatusBar;

    String sourceFilePath;

    private String mediaId;

    /**
     * Set when the user picks save mode (type 1001) in the channel fragment; it changes the
     * progress path, the final text and the final action.
     */
    private boolean saveToLocal;

    private WeixinShareFragment shareDialog;
    private int channel;

    Bitmap mBitmap;

    //UI
    private RelativeLayout progressContainer;
    ImageView loadingStatusView;
    ImageView closeView;

    ShareProgressView progressView;
    private TextView contentText;
    /**
     * Displayed percentage from 0 to 100; setResultData treats anything below 100 as unfinished.
     */
    int mProgress;

    //background
    ShareAppType shareAppType = ShareAppType.SYSTEM_DEFAULT;
    /**
     * The timer adds progressStep to mProgress on each tick until progressTarget is reached; each
     * reschedule below cancels the timer first and sets both values.
     */
    int progressTarget = 100;
    TimerHandler progressTimer;
    int progressStep;

    TimerHandler.TickListener progressCallback = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            // 到达最终目标时结束；到达中间目标后以 1% 每秒缓慢逼近 90%
            mProgress += progressStep;
            // Example: with an intermediate target of 67 at step 1 every 90 ms, the target is
            // reached after about 6 s and the timer switches to target 90. Once there, each tick
            // clamps the value back to 90, so the display waits until the upload callback sets the
            // target to 100.
            if (mProgress >= progressTarget && progressTarget == 100) {
                mProgress = progressTarget;
                progressTimer.cancel();

                if (mProgress >= 100) {
                    onVideoReady();
                }
            } else if (mProgress >= progressTarget && progressTarget < 100) {
                progressTimer.cancel();
                mProgress = progressTarget;
                progressTarget = 90;
                progressStep = 1;
                progressTimer.scheduleRepeating(0, 1000);
            }
            // Text and ring are refreshed on every tick, including the last one that shows 100%.
            String strProgress = (String.valueOf(mProgress) + "%");
            progressView.setUpProgress(mProgress);
            contentText.setText(getString(R.string.str_video_recording) + strProgress);
        }
    };


    Bitmap shareBitmap;

    String videoPath;
    String shareUrl;
    ShareResourceGenerator videoGenerator;

    ShareResourceGenerator.GenerateCallback videoListener = new ShareResourceGenerator.GenerateCallback() {
        @Override
        public void onSuccess(Bitmap shareBitmap, String videoUrl, String photoUrl, int videoWidth, int videoHeight, String videoId) {

            // A late upload result after finish is ignored, so the timer is not restarted on a
            // closing screen.
            if (isFinishing() || progressView == null) {
                return;
            }

            DuoshanShareActivity.this.shareBitmap = shareBitmap;
            String url = ShareHelper.getShareUrl();
            if (!TextUtils.isEmpty(videoUrl) && !TextUtils.isEmpty(photoUrl)) {
                // Only the part after "/v/" and "/p/" is kept. Example: video ".../v/abc", cover
                // ".../p/xyz", 720×1280 and a user name give
                // base?url=abc&cover=xyz&w=720&h=1280&n=<encoded name>.
                String videoUrlkey = videoUrl.substring(videoUrl.indexOf("/v/") + 3, videoUrl.length());
                String coverUrlKey = photoUrl.substring(photoUrl.indexOf("/p/") + 3, photoUrl.length());

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(url);
                stringBuilder.append("?url=");
                stringBuilder.append(videoUrlkey);

                stringBuilder.append("&cover=");
                stringBuilder.append(coverUrlKey);

                stringBuilder.append("&w=");
                stringBuilder.append(String.valueOf(videoWidth));

                stringBuilder.append("&h=");
                stringBuilder.append(String.valueOf(videoHeight));

                String userName = ShareHelper.getLoginUserName();
                if (!TextUtils.isEmpty(userName)) {
                    stringBuilder.append("&n=").append(StringUtils.encode(userName));
                }

                shareUrl = stringBuilder.toString();
            } else {
                ShareLog.d("ShareActivity", "videoUrl or coverUrl is null");
            }

            // Only a built link speeds the progress to 100; without one the display stays near 90
            // and onVideoReady never runs.
            if (!TextUtils.isEmpty(shareUrl)) {

                // The timer is rescheduled on the main looper it runs on; step 5 every 30 ms
                // covers 90 to 100 in two ticks.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressTimer.cancel();
                        progressTarget = 100;
                        progressStep = 5;
                        progressTimer.scheduleRepeating(0, 30);
                    }
                });

            }
        }

        @Override
        public void onFailed() {
            ShareLog.i("ShareActivity", "get share video url failed");
            onVideoFailed();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (saveToLocal) {
                reportWeChatAction(DuoshanShareActivity.this, "cancel");
            }

            // The result is set before finishing, and a "cancel" popup click is reported unless
            // auto-save is on.
            setResultData();
            reportSharePopup(shareAppType.getShareWhere(), "cancel", shareParams.isSaveLocal());
            finish();
        }
    };

    ShareActivity.ShareVideoListener shareListener = new ShareActivity.ShareVideoListener() {
        @Override
        public void onVideoPathReady(final String path) {
            if (isFinishing()) {
                return;
            }

            // videoPath and the timer are used on the main thread, so the path is stored and
            // startShare is run there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    videoPath = path;
                    startShare();
                }
            });
        }

        @Override
        public void onFailed() {
            onVideoFailed();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duoshan_share);

        parseIntent();
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        progressContainer = (RelativeLayout) findViewById(R.id.progress_container);

        closeView = (ImageView) findViewById(R.id.iv_share_generator_close);
        loadingStatusView = (ImageView) findViewById(R.id.iv_share_generator_loading_status);
        progressView = (ShareProgressView) findViewById(R.id.pb_share_generator_progress);
        contentText = (TextView) findViewById(R.id.tv_share_generator_content);
        closeView.setOnClickListener(cancelClickListener);

        if (savedInstanceState != null) {
            // Saved state is checked first, then the intent extras; both default to false.
            hideStatusBar = savedInstanceState.getBoolean("hide_status_bar", false);
        } else if (getIntent().getExtras() != null) {
            hideStatusBar = getIntent().getExtras().getBoolean("hide_status_bar", false);
        }

        mBitmap = ShareHolder.getShareHandler().getThumbnail();

        progressTimer = new TimerHandler(Looper.getMainLooper(), progressCallback);

        // For friend-circle SDK types hasCachedVideo shows the channel fragment, which calls
        // startProgress later; for all other types progress starts here.
        if (!hasCachedVideo()) {
            startProgress();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing channel, type or path returns early, leaving shareAppType at SYSTEM_DEFAULT
        // and shareParams null.
        int shareChannel = intent.getIntExtra("share_duoshan_channel", -1);
        if (shareChannel == -1) {
            return;
        }

        int previewType = intent.getIntExtra("share_duoshan_type", -1);
        if (previewType == -1) {
            return;
        }

        sourceFilePath = intent.getStringExtra("share_duoshan_filepath");
        if (TextUtils.isEmpty(sourceFilePath)) {
            return;
        }

        setShareTypeByChannel(shareChannel);
        setChannel(previewType, sourceFilePath);

        shareParams = new ShareParams.ShareParamsBuilder()
                .appType(shareAppType)
                .build();

    }

    private boolean hasCachedVideo() {

        if (ShareManager.getInstance().isFriendCircleSdk(shareAppType)) {
            progressContainer.setVisibility(View.GONE);
            showChannelDialog();
            return true;

        } else {
            progressContainer.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * 判断是否可以直接发送文件给 SDK
     */
    private boolean isSdkShare() {
        // True only for FRIEND_CIRCLE in share mode with an SDK strategy; resolveStrategy runs on
        // the type before this is read.
        return shareAppType == ShareAppType.FRIEND_CIRCLE
                && !saveToLocal
                && shareAppType.getShareStrategy() == ShareStrategy.SDK;
    }


    private void startShare() {

        // SDK shares and types that can use the fallback both go through generateVideo (upload and
        // link). Other types skip it and run the progress straight to 100 with the path from
        // ShareManager.
        if (isSdkShare()) {
            generateVideo();
        } else if (!ShareManager.getInstance().canUseFallback(shareAppType)) {
            skipGeneration();
        } else {
            generateVideo();
        }
    }

    int randomProgressTarget() {
        Random r = new Random();
        // nextInt(15) yields 0..14, so the intermediate target is 60..74.
        return (r.nextInt(15) + 60);
    }

    void startProgress() {
        progressContainer.setVisibility(View.VISIBLE);

        // In save mode, if the video is already saved or a mediaId exists, no file is requested
        // and the bar fills at 3 every 20 ms, reaching 100 in 34 ticks (about 0.7 s). Otherwise a
        // temporary file is requested and progress creeps toward the random target.
        if (saveToLocal) {

            if (shareParams.videoInfo != null
                    && (shareParams.videoInfo.isVideoSaved() || !TextUtils.isEmpty(mediaId))) {
                progressTimer.cancel();
                progressTarget = 100;
                progressStep = 3;
                progressTimer.scheduleRepeating(0, 20);
            } else {
                shareVideoToSdk(getTempVideoFile());

                progressTimer.cancel();
                progressTarget = randomProgressTarget();
                progressStep = 1;
                progressTimer.scheduleRepeating(0, 90);
            }
            // This return skips the full-screen flags below, so they apply only in share mode.
            return;

        } else {
            // In share mode a file is requested only while videoPath is empty; a later call does
            // nothing but apply the flags.
            if (TextUtils.isEmpty(videoPath)) {

                shareVideoToSdk(getTempVideoFile());

                progressTimer.cancel();
                progressTarget = randomProgressTarget();
                progressStep = 1;
                progressTimer.scheduleRepeating(0, 90);
            }
        }

        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    void onVideoReady() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (contentText != null) {

                    // The text tells a saved video from a made one; the hint dialog then either
                    // shares through onShare or finishes on dismissal.
                    if (saveToLocal) {
                        contentText.setText(getString(R.string.str_video_save_succ));
                    } else {
                        contentText.setText(getString(R.string.str_video_make_succ));
                    }

                    ShareDialogHelper.shareWithHint(DuoshanShareActivity.this, shareAppType, new ShareDialogHelper.ShareActionCallback() {
                        @Override
                        public void onShare(ShareAppType shareType) {
                            // canCopy returns true, so the video is copied into the save
                            // directory, scanned and used as videoPath from then on; if the copy
                            // fails, the original path is kept.
                            if (canCopy(shareType)) {
                                String copied = copyToCache(videoPath, false);
                                if (copied != null) {
                                    StorageUtil.scanFile(copied);
                                    videoPath = copied;
                                }
                            }
                            shareToTarget(shareUrl);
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

    void onVideoFailed() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Stopping the timer freezes the bar at its current value beside the failure text.
                progressTimer.cancel();

                contentText.setText(getString(R.string.str_video_make_fail));
                progressView.setProgressCircleColor(Color.parseColor("#FF5A5A"));
            }
        });
    }

    public static void gotoWeChat(Activity activity, ShareAppType shareAppType) {
        // The popup report passes autoSave false, so it is always sent; the app is launched only
        // if the package manager returns a launch intent.
        reportWeChatAction(activity, "go_to_wechat");
        Intent weChatIntent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (weChatIntent != null) {
            activity.startActivity(weChatIntent);
        }
        reportSharePopup(shareAppType.getShareWhere(), "gotoweixin", false);
    }

    private void shareToTarget(String shareUrl) {

        // The video is marked saved and shared, and VideoInfo is created if missing. Save mode
        // only opens the other app. The other modes pass the file, link, activity and thumbnail to
        // ShareHelper.shareWithFile; the SINA_WEIBO branch differs only in sending no "share"
        // popup report.
        setResultData();
        shareParams.setShareContent(shareUrl);
        if (shareParams.videoInfo == null) {
            shareParams.videoInfo = new ShareParams.VideoInfo();
        }

        shareParams.videoInfo.setVideoSaved(true);
        shareParams.videoInfo.setVideoShare(true);

        if (saveToLocal) {
            gotoWeChat(DuoshanShareActivity.this, shareAppType);
            finish();

        } else if (shareAppType == ShareAppType.SINA_WEIBO) {
            shareParams.setFilePath(videoPath);
            shareParams.setImagePath(shareUrl);
            shareParams.setActivity(this);
            shareParams.setThumbnail(shareBitmap);
            ShareHelper.shareWithFile(shareParams);
            finish();

        } else {
            shareParams.setFilePath(videoPath);
            shareParams.setImagePath(shareUrl);
            shareParams.setActivity(this);
            shareParams.setThumbnail(shareBitmap);
            ShareHelper.shareWithFile(shareParams);
            reportSharePopup(shareAppType.getShareWhere(), "share", shareParams.isSaveLocal());
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and handled like cancel, except that the reports are sent after
        // finish(); finish only schedules teardown, so they still run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            {
                setResultData();
                finish();
                if (saveToLocal) {
                    reportWeChatAction(DuoshanShareActivity.this, "back");
                }
                reportSharePopup(shareAppType.getShareWhere(), "cancel", shareParams.isSaveLocal());
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {

        // A pending upload is cancelled and dropped so its callback cannot start after teardown;
        // then the progress timer is stopped.
        if (videoGenerator != null) {
            videoGenerator.cancel();
            videoGenerator = null;
        }
        progressTimer.cancel();

        super.onDestroy();
    }

    static void reportWeChatAction(Context context, String type) {
        Map<String, String> extra_params = new HashMap<>();
        extra_params.put("action", type);
        ShareHolder.getShareHandler().getPlatform().reportEvent("share_video_to_wechat", extra_params);
    }

    public static class ShareResult {
        public long mEffectId;
        public Bitmap shareBitmap;
        public String videoPath;
        public String shareUrl;
        public String mediaId;
        public boolean autoSave;
    }

    void setResultData() {
        // The result code is 1 in both branches; the data is null while progress is below 100 or
        // for HOTSOON.
        if (mProgress < 100 || shareAppType == ShareAppType.HOTSOON) {
            setResult(1, null);
        } else {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            ShareResult result = new ShareResult();
            result.shareBitmap = shareBitmap;
            result.videoPath = videoPath;
            result.shareUrl = shareUrl;
            result.mediaId = mediaId;
            result.autoSave = shareParams.isSaveLocal();
            result.mEffectId = shareParams.getEffectId();

            data.putExtras(bundle);
            setResult(1, data);
        }
    }

    private static void reportSharePopup(String location, String click, boolean autoSave) {
        // Popup clicks are not reported when auto-save is on.
        if (autoSave) {
            return;
        }


        Map<String, String> extra_params = new HashMap<>();
        extra_params.put("click", click);
        extra_params.put("enter_from", location);
        ShareHolder.getShareHandler().getPlatform().reportEvent("click_video_share_popup_page", extra_params);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //--- background -----

    String copyToCache(String source, boolean selfVideo) {
        // The target is the chosen cache directory plus the source's file name. A matching path
        // returns the source unchanged, an existing non-empty target is reused without copying,
        // and a failed copy returns null.
        String target = getCacheDir(selfVideo) + File.separator + FileUtils.getFileName(source);
        if (source.equals(target)) {
            return source;
        }

        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.length() > 0) {
            return target;
        }

        if (!FileUtils.copyFile(new File(source), new File(target))) {
            target = null;
        }
        return target;
    }

    String getCacheDir(boolean selfVideo) {
        String cacheDir = "";
        // selfVideo picks the volatile cache directory; otherwise StorageUtil's save directory is
        // used. Either is created if missing.
        if (selfVideo) {
            cacheDir = VolatileCacheNames.INSTANCE.getVolatileCacheA();
        } else {
            cacheDir = StorageUtil.getSaveDir(true);
        }
        StringUtils2.ensureDir(cacheDir);
        return cacheDir;
    }


    //--- share custom ----

    File getTempVideoFile() {
        return makeVideoFile(Constants.dcimDir, sourceFilePath, ".mp4");
    }

    public static File makeVideoFile(String saveDir, String sourceFilePath, String suffix) {
        StringUtils2.ensureDir(saveDir);
        // The name comes from the source path's file key, so a given source always maps to the
        // same file; any old copy is deleted so the new video starts from an empty path.
        String targetFileName = "faceu_share_" + FileNameUtils.getFileKey(sourceFilePath) + suffix;
        File file = new File(saveDir + "/" + targetFileName);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }


    void shareVideoToSdk(File targetFile) {
        ShareManager.getInstance().requestShare(shareListener,
                sourceFilePath, targetFile, mBitmap,
                null, false, false, 0, 0, true);
    }

    // 复制到二级缓存区 & 扫描
    private boolean canCopy(ShareAppType shareAppType) {
        return true;
    }

    //--- fragment callback ----
    private void showChannelDialog() {
        int appInstalledVersion = AppInstallUtils.getAppVersionCode("com.tencent.mm");

        if (shareDialog == null) {
            shareDialog = new WeixinShareFragment();
        }

        // The fragment is shown only when the installed version code is at least 980. Otherwise
        // nothing is shown, and since the progress was hidden and not started, the screen waits
        // for back or close.
        if (appInstalledVersion >= 980) {

            //  满足，弹出微信分享弹窗后开始流程
            if (shareDialog != null) {
                shareDialog.setShareTypeListener(new WeixinShareFragment.ShareTypeListener() {
                    @Override
                    public void onShareTypeSelected(int type) {

                        // 1001 selects save mode and 1002 share mode; both then start the progress
                        // flow.
                        if (type == 1001) {
                            ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
                            saveToLocal = true;
                            if (videoInfo != null) {
                                videoInfo.setSaveMode(true);
                            }

                            startProgress();
                        } else if (type == 1002) {

                            ShareParams.VideoInfo videoInfo = shareParams.videoInfo;
                            if (videoInfo != null) {
                                saveToLocal = false;
                                videoInfo.setSaveMode(false);
                            }

                            startProgress();
                        }
                    }
                });

                shareDialog.setBackClickListener(new WeixinShareFragment.BackClickListener() {

                    @Override
                    public void onBackClicked() {
                        finish();
                    }
                });

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The fragment replaces the root layout's content and is added to the back stack
                // under the same tag.
                fragmentTransaction.replace(R.id.rl_root, shareDialog, "duoshanshare");
                fragmentTransaction.addToBackStack("duoshanshare");
                fragmentTransaction.commit();
            }
        }
    }

    private void setShareTypeByChannel(int channel) {
        shareAppType = ShareAppType.getShareAppTypeByShareChannel(channel);
        ShareManager.resolveStrategy(shareAppType);
    }

    private void setChannel(int channel, String filePath) {
        this.channel = channel;
    }

    private void generateVideo() {
        // Progress creeps toward the random 60..74 target while ShareResourceGenerator makes a
        // 200×200 thumbnail and uploads videoPath; videoListener then speeds it to 100. The
        // generator is kept so onDestroy can cancel it.
        progressTimer.cancel();
        progressTarget = randomProgressTarget();
        progressStep = 1;
        progressTimer.scheduleRepeating(0, 90);

        ShareResourceGenerator.ShareParamsBuilder builder = new ShareResourceGenerator.ShareParamsBuilder();
        builder.setThumbParams(true, 200, 200);
        builder.setVideoPath(videoPath);
        builder.setNeedUpload(true);

        ShareManager.resolveStrategy(shareAppType);

        videoGenerator = new ShareResourceGenerator(builder.build());
        videoGenerator.start(videoListener);
    }

    private void skipGeneration() {
        // Goes straight to the 5-per-30 ms run to 100, so onVideoReady fires without a link from
        // this path.
        progressTimer.cancel();
        progressTarget = 100;
        progressStep = 5;
        progressTimer.scheduleRepeating(0, 30);
    }

}
