/*
 * Shows a transparent full-screen share panel listing share targets. When a target is tapped, it
 * takes a GIF path from the parent fragment's GifFactory observable and hands it to that platform.
 * initContent reads back the arguments from newInstance and requires the parent fragment to
 * implement GifFactory. startShare delivers results on the main thread; for localShareType it
 * first pulls a PNG frame from the video in a background RxTask and decodes it into the thumbnail
 * field, which is reused by later shares and recycled in onDestroy. shareToPlatform shows a
 * confirm dialog before building ShareParams, and on finish the last chosen type goes into the
 * result bundle.
 */
package com.lemon.faceu.business.decorate.gif;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.ffmpeg.FFmpegCommandBuilder;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.RxTask;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.FileUtils;
import com.lm.share.ShareCenter;
import com.lm.share.ShareConfig;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareHelper;
import com.lm.share.ShareParams;
import com.lm.share.pojo.ShareAppType;
import com.lm.share.view.ChooseShareLayout;
import com.lm.share.view.SharePlatformLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

public class GifShareFragment extends FullScreenFragment {
    // share type for which a video thumbnail is generated before sharing
    public static int localShareType = 1;
    /**
     * Directory prefix, with trailing slash, under which thumbnailTask writes extracted PNG
     * frames.
     */
    private static final String gifDir = Constants.volatileCacheDir + "/";
    String effectName;
    String videoPath;
    /**
     * Holds the needTrim flag taken from the arguments or from setShareParams.
     */
    boolean speedType;
    /**
     * Subscription from the latest startShare; each tap overwrites it, and the one held at destroy
     * time is disposed.
     */
    Disposable shareDisposable;

    /**
     * Activity used for share params when getActivity() returns null; set only by setShareParams.
     */
    Activity mActivity;
    ChooseShareLayout shareLayout;

    /**
     * Boxed install flags filled by initData, so they stay null until initContent runs.
     */
    Boolean qqInstalled;
    Boolean weixinInstalled;
    Boolean weiboInstalled;

    GifFactory gifFactory;
    ShareAppType[] shareAppTypes;
    /**
     * Decoded video frame reused by later shares; once set, startShare skips frame extraction even
     * for localShareType.
     */
    Bitmap thumbnail;
    /**
     * Type of the last tapped target, -1 if none, returned to the caller through doFinish.
     */
    int lastShareType = -1;

    /**
     * shareAppTypes goes into a field rather than the bundle; the other values go into the
     * arguments that initData reads back.
     */
    public static GifShareFragment newInstance(String videoPath, String effectName, boolean needTrim, int reqCode, ShareAppType... shareAppTypes) {
        GifShareFragment fragment = new GifShareFragment();
        fragment.setShareAppTypes(shareAppTypes);
        Bundle args = new Bundle();
        args.putString("key_effect_name", effectName);
        args.putString("video_path", videoPath);
        args.putBoolean("key_speed_type", needTrim);
        args.putInt("fufragment:reqcode", reqCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void setShareAppTypes(ShareAppType[] shareAppTypes){
        this.shareAppTypes = shareAppTypes;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }

    /**
     * initData overwrites these values when arguments exist, and it always reassigns gifFactory
     * from the parent fragment.
     */
    public void setShareParams(Activity activity, GifFactory gifFactory, String videoPath, String effectName, boolean needTrim){
        this.effectName = effectName;
        this.videoPath = videoPath;
        speedType = needTrim;
        this.gifFactory = gifFactory;
        mActivity = activity;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_gif_share;
    }

    private void initData() {
        qqInstalled  = AppInstallUtils.isAppInstalled(getActivity(), "com.tencent.mobileqq");
        weixinInstalled = AppInstallUtils.isAppInstalled(getActivity(), "com.tencent.mm");
        weiboInstalled = AppInstallUtils.isAppInstalled(getActivity(), "com.sina.weibo");

        if (getArguments() != null) {
            effectName = getArguments().getString("key_effect_name");
            videoPath = getArguments().getString("video_path");
            speedType = getArguments().getBoolean("key_speed_type");
        }

        // A parent that does not implement GifFactory fails the cast and surfaces as
        // IllegalStateException; a null parent casts to null without error.
        try {
            gifFactory = (GifFactory)getParentFragment();
        } catch (ClassCastException e) {
            throw new IllegalStateException("FragmentGifShare parent must implements IGifFactory interface");
        }
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {
        initData();
        if (getRootView() != null) {
            getRootView().setBackgroundResource(R.color.transparent);
        }
        rootView.setOnClickListener(closeClickListener);
        shareLayout = rootView.findViewById(R.id.choose_share_layout);
        // A null or empty list falls back to the default share types from ShareConfig.
        if (shareAppTypes != null && shareAppTypes.length > 0) {
            shareLayout.setShareAppTypes(shareAppTypes);
        } else {
            shareLayout.setShareAppTypes(ShareConfig.getDefaultShareTypes());
        }
        shareLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
            @Override
            public void onShareTypeClick(ShareAppType type) {
                onShareTypeSelected(type);
                shareLayout.onResume();
            }
        });
    }

    void onShareTypeSelected(ShareAppType type) {
        // The chosen type is also persisted under the decorate_share_icon_type config key.
        shareDisposable = startShare(type.getType());
        KVSysConfigStorage.getInstance().setInt("decorate_share_icon_type", type.getType());
        lastShareType = type.getType();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing the pending share keeps its consumers from running against the destroyed
        // fragment; recycling then frees the decoded frame.
        if (shareDisposable != null) {
            shareDisposable.dispose();
        }

        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    /**
     * Tapping the root view closes the panel.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finishOnUiThread(true);
        }
    };

    /**
     * Maps the int type back to a ShareAppType; when checkShareAvailable returns true, nothing is
     * shared.
     */
    private void shareToPlatform(int shareType, final String gifPath, Bitmap bitmap) {
        final ShareAppType shareAppType = com.lm.share.util.ShareHelper.getShareAppTypeByType(shareType);
        if (ShareHelper.checkShareAvailable(shareAppType, getActivity())) return;

        ShareDialogHelper.shareWithOpenButton(getActivity(), shareAppType, new ShareDialogHelper.ShareActionCallback() {
            @Override
            public void onShare(ShareAppType type) {
                // For token and system strategies, the GIF is also copied into the non-volatile
                // save directory and scanned into media storage; the share itself still uses the
                // original gifPath, not the copy.
                if (type.getShareStrategy() == ShareStrategy.TOKEN || type.getShareStrategy() == ShareStrategy.SYSTEM) {
                    String copiedPath = copyGifTo(gifPath, null, false);
                    StorageUtil.scanFile(copiedPath);
                }

                ShareParams.ShareParamsBuilder paramsBuilder = new ShareParams.ShareParamsBuilder();
                paramsBuilder.listener(ShareHelper.buildEffectShareInfo(CaptureSettings.getTimeA()));
                paramsBuilder.appType(shareAppType)
                        .activity(getActivity() == null? mActivity: getActivity())
                        .filePath(gifPath)
                        .thumbnail(bitmap);
                ShareParams shareParams = paramsBuilder.build();
                shareParams.markAsGif();
                ShareCenter.getInstance().setTarget(shareParams);
                ShareHelper.shareWithFile(shareParams);
            }

            @Override
            public void onDismiss() {}
        });
    }

    /**
     * Copies to targetPath, or to a fresh timestamped path when targetPath is null or empty;
     * returns null when the copy reports failure or throws IOException.
     */
    String copyGifTo(String gifPath, String targetPath, boolean volatile2Disk) {
        String outputPath = null;
        if (TextUtils.isEmpty(targetPath)) {
            outputPath = generateGifPath(volatile2Disk);
        } else {
            outputPath = targetPath;
        }

        try {
            if (!FileUtils.copyFile(new File(gifPath), new File(outputPath))) throw new IOException("copy failed: " + gifPath);
        } catch (IOException e) {
            outputPath = null;
            e.printStackTrace();
        }

        return outputPath;
    }

    /**
     * Picks the volatile cache directory when volatile2Disk is true, otherwise the save directory,
     * and creates it first; e.g. timestamp name T in directory D gives D/T.gif.
     */
    String generateGifPath(boolean volatile2Disk) {
        String timeStr = StorageUtil.generateFileNameWithTime(CaptureSettings.getTimeA());
        String dir = null;
        if (volatile2Disk) {
            dir = VolatileCacheNames.INSTANCE.getVolatileCacheA();
        } else {
            dir = StorageUtil.getSaveDir(false);
        }
        FileUtils.ensureDir(dir);
        String gifPath = dir + "/" + timeStr + ".gif";
        return gifPath;
    }

    /**
     * Returns the live subscription; the timer is cancelled by whichever consumer runs and again
     * by doFinally.
     */
    public Disposable startShare(final int shareType) {
        TimerHandler timer = new TimerHandler(Looper.getMainLooper(), new TimerHandler.TickListener() {
            @Override
            public void onTick() {

            }
        });
        timer.schedule(1000);
        // doFinally runs on completion, error or disposal, so the timer is cancelled even when
        // neither consumer fires.
        Action doFinFn = new Action() {
            @Override
            public void run() throws Exception {
                timer.cancel();
            }
        };
        // Any error, whether from the GIF source or from frame extraction, cancels the timer and
        // shows a share-failed tip.
        Consumer errConsumer = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Throwable err = (Throwable)o;
                onShareError(err);
            }

            public void onShareError(Throwable err) {
                timer.cancel();
                showTip("分享失败", -34182, 2000, 0);
            }
        };
        // Used when no extraction is needed; shares the emitted GIF path together with the current
        // thumbnail, which may still be null.
        Consumer consumer = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                String path = (String)o;
                onShareSuccess(path);
            }

            public void onShareSuccess(String filePath) {
                timer.cancel();
                shareToPlatform(shareType, filePath, thumbnail);
            }
        };
        // Receives (gifPath, pngPath): it decodes the PNG with a size argument of 240, stores it
        // in thumbnail, then shares the GIF with it.
        Consumer thumbConsumer = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                Pair<String, String> pair = (Pair<String, String>)o;
                onThumbnailReady(pair);
            }

            public void onThumbnailReady(Pair<String, String> pair) {
                timer.cancel();
                thumbnail = BitmapUtils.decodeSampledFile(pair.second, 240, true);
                shareToPlatform(shareType, pair.first, thumbnail);
            }
        };
        // Extraction runs only for localShareType while no frame has been decoded; e.g. a second
        // local share reuses the stored bitmap and takes the else branch.
        if (shareType == localShareType && thumbnail == null) {
            // Each emitted GIF path is turned into the thumbnail task, which emits (gifPath,
            // pngPath).
            return gifFactory.getSourceObservable().flatMap(new Function<String, io.reactivex.Observable<Pair<String, String>>>() {
                    @Override
                    public io.reactivex.Observable<Pair<String, String>> apply(String gifPath) throws Exception {
                        return createShareObservable(gifPath);
                    }

                    public io.reactivex.Observable<Pair<String, String>> createShareObservable(String gifPath) {
                    return createThumbnailObservable(gifPath);
                }
            }).doFinally(doFinFn).unsubscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(thumbConsumer, errConsumer);
        } else {
            return gifFactory.getSourceObservable().doFinally(doFinFn).unsubscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, errConsumer);
        }
    }

    /**
     * A single task instance serves every share; createThumbnailObservable tags it with the GIF
     * path, and doInBackground returns that tag as the first pair element.
     */
    private RxTask<Pair<String, String>> thumbnailTask = new RxTask<Pair<String, String>>() {
        private String thumbnailPath;

        @Override
        public void doInBackground() {
            FFmpegCommandBuilder.getInstance();
            String tag = (String)getTag();
            String pngPath = gifDir + StorageUtil.generateFileName() + ".png";
            // The frame comes from videoPath, not from the GIF, and is saved as a PNG under gifDir
            // with a generated name.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            BitmapUtils.saveToFile(bitmap, new File(pngPath), Bitmap.CompressFormat.PNG);
            setResult(new Pair<String, String>(tag, pngPath));
        }

        @Override
        public void onFinished() {
            FFmpegCommandBuilder fFmpegCommandBuilder = FFmpegCommandBuilder.getInstance();
            fFmpegCommandBuilder.cancelTask(thumbnailPath);
        }
    };

    private io.reactivex.Observable<Pair<String, String>> createThumbnailObservable(String gifPath) {
        RxTask<Pair<String, String>> thumbnailTaskTmp = thumbnailTask.setTag(gifPath);
        return RxTask.toObservable(thumbnailTaskTmp);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    /**
     * Keeps any result data already set and adds the last share type before finishing.
     */
    @Override
    protected void doFinish() {
        Bundle result = getResultData();
        if (result == null) {
            result = new Bundle();
        }
        result.putInt("key_last_share_type", lastShareType);
        setResultWithData(getResultCode(), result);
        super.doFinish();
    }

    @Override
    protected String getName() {
        return "FragmentGifShare";
    }
}
