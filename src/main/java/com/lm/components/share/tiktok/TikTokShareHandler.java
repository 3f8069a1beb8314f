/*
 * Shares one local image or video to the target app through its open SDK, in one of two request
 * modes held in shareMode. Each share checks the params, activity and file, configures the SDK
 * factory with the key from ShareManager, and creates an API bound to the activity. It then checks
 * that the installed app supports sharing in the chosen mode and sends a Share.Request carrying
 * the file path, the title as hashtag and the mode as target app. isVersionSupported is static, so
 * it can be called before any handler exists. Text and image-file sharing do nothing.
 */
package com.lm.components.share.tiktok;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.DYImageObject;
import com.bytedance.sdk.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.share.Share;
import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;

import java.io.File;
import java.util.ArrayList;

public class TikTokShareHandler implements ShareHandler {
    /**
     * Defaults to the SDK mode (2). setShareMode may store any int, but every use of this field
     * maps values other than 1 to 2.
     */
    private int shareMode = TikTok_SHARE_SDK;

    private static final int TikTok_SHARE_OPEN_API = 1;
    private static final int TikTok_SHARE_SDK = 2;

    /**
     * Both branches differ only in the constant passed to isAppSupportAPI. Any shareMode other than 1 is
     * checked as mode 2.
     */
    public static boolean isVersionSupported(Context context, int shareMode) {
        if (shareMode == TikTok_SHARE_OPEN_API) {
            // The factory is configured before every create call, so each check builds its API from
            // the current ShareManager key.
            TikTokOpenApiFactory.init(new BDOpenConfig(ShareManager.getInstance().getQqAppKey()));
            TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context);
            return tiktokOpenApi.isAppSupportAPI(TikTok_SHARE_OPEN_API);
        } else {
            TikTokOpenApiFactory.init(new BDOpenConfig(ShareManager.getInstance().getQqAppKey()));
            TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(context);
            return tiktokOpenApi.isAppSupportAPI(TikTok_SHARE_SDK);
        }
    }

    /**
     * Returns this so the mode can be set in the same expression that creates the handler, for
     * example new TikTokShareHandler().setShareMode(1).
     */
    public TikTokShareHandler setShareMode(int shareMode) {
        this.shareMode = shareMode;
        return this;
    }

    @Override
    public void shareText(ShareParams params) {

    }

    @Override
    public void shareImage(ShareParams shareParams) {
        // The params and path are checked before the activity lookup, so a null params object
        // returns here instead of failing on getActivity.
        if (shareParams == null || TextUtils.isEmpty(shareParams.getFilePath())) {
            return;
        }
        Activity activity = shareParams.getActivity();
        if (activity == null) {
            return;
        }

        File file = new File(shareParams.getFilePath());
        if (!file.exists()) {
            return;
        }
        TikTokOpenApiFactory.init(new BDOpenConfig(ShareManager.getInstance().getQqAppKey()));
        final TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(activity);
        // The mode is normalized to 1 or 2 before the check, so it matches the value later put
        // into request.mTargetApp.
        if (!tiktokOpenApi.isAppSupportShare(shareMode == TikTok_SHARE_OPEN_API ? TikTok_SHARE_OPEN_API : TikTok_SHARE_SDK)) {
            Toast.makeText(activity, "当前抖音版本过低，请升级版本", Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> imageList = new ArrayList<>();
        // The path was already checked as non-empty above, so this list always holds exactly one
        // entry.
        if (shareParams.getFilePath() != null) {
            imageList.add(shareParams.getFilePath());
        }
        DYImageObject imageObj = new DYImageObject();
        imageObj.mImagePaths = imageList;
        DYMediaContent content = new DYMediaContent();
        content.mMediaObject = imageObj;

        Share.Request request = new Share.Request();
        request.mMediaContent = content;
        request.mState = "ww";
        request.mTargetApp = (shareMode == TikTok_SHARE_OPEN_API ? TikTok_SHARE_OPEN_API : TikTok_SHARE_SDK);
        // The share title is passed through unchanged as the hashtag.
        request.mHashTag = shareParams.getTitle();

        tiktokOpenApi.share(request);
    }

    @Override
    public void shareImageFile(ShareParams shareParams) {

    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        // Same guard order as shareImage: params and path first, then activity, then the file on
        // disk. Each of these failures returns without a toast.
        if (shareParams == null || TextUtils.isEmpty(shareParams.getFilePath())) {
            return;
        }
        Activity activity = shareParams.getActivity();
        if (activity == null) {
            return;
        }

        File file = new File(shareParams.getFilePath());
        if (!file.exists()) {
            return;
        }
        TikTokOpenApiFactory.init(new BDOpenConfig(ShareManager.getInstance().getQqAppKey()));
        final TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(activity);

        // Only this version check gives the user feedback; the earlier guards return silently.
        if (!tiktokOpenApi.isAppSupportShare(shareMode == TikTok_SHARE_OPEN_API ? TikTok_SHARE_OPEN_API : TikTok_SHARE_SDK)) {
            Toast.makeText(activity, "当前抖音版本过低，请升级版本", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> videoPaths = new ArrayList<>();
        // Always one path, as in shareImage; the request takes a list, but this handler never
        // sends more than one file.
        if (shareParams.getFilePath() != null) {
            videoPaths.add(shareParams.getFilePath());
        }
        DYVideoObject videoObj = new DYVideoObject();
        videoObj.mVideoPaths = videoPaths;
        DYMediaContent content = new DYMediaContent();
        content.mMediaObject = videoObj;
        Share.Request request = new Share.Request();
        request.mMediaContent = content;
        request.mState = "ss";
        request.mTargetApp = (shareMode == TikTok_SHARE_OPEN_API ? TikTok_SHARE_OPEN_API : TikTok_SHARE_SDK);
        request.mHashTag = shareParams.getTitle();

        tiktokOpenApi.share(request);
    }
}
