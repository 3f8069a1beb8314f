/*
 * Routes each share call to a Weibo handler chosen by the ShareStrategy in the params: the system
 * share intent, the SDK activity or the token-based handler. A new handler is built for every
 * call, and no state is kept between calls.
 */
package com.lm.components.share.weibo;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;

public class WeiboShareRouter implements ShareHandler {

    @Override
    public void shareImage(ShareParams shareParams) {
        ShareStrategy shareStrategy = shareParams.getShareStrategy();
        ShareHandler shareHandler = pickStrategy(shareStrategy);
        shareHandler.shareImage(shareParams);
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        ShareStrategy shareStrategy = shareParams.getShareStrategy();
        ShareHandler shareHandler = pickStrategy(shareStrategy);
        shareHandler.shareVideo(shareParams);
    }

    @Override
    public void shareText(ShareParams shareParams) {
        ShareStrategy shareStrategy = shareParams.getShareStrategy();
        ShareHandler shareHandler = pickStrategy(shareStrategy);
        shareHandler.shareText(shareParams);
    }

    @Override
    public void shareImageFile(ShareParams shareParams) {
        // Delegates to shareImage, so image-file shares follow the same strategy choice.
        shareImage(shareParams);
    }

    /**
     * SYSTEM, SDK and TOKEN each map to their own handler, and any other value falls back to
     * WeiboSdkShare, so the result is never null.
     */
    private ShareHandler pickStrategy(ShareStrategy shareStrategy) {
        ShareHandler shareHandler = null;
        switch (shareStrategy) {
            case SYSTEM:
                shareHandler = new WeiboSystemShare();
                break;
            case SDK:
                shareHandler = new WeiboSdkShare();
                break;
            case TOKEN:
                shareHandler = new WeiboTokenShare();
                break;
            default:
                shareHandler = new WeiboSdkShare();
                break;
        }
        return shareHandler;
    }
}
