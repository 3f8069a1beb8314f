/*
 * Routes each share call to a handler chosen from the strategy carried in the params. A new
 * handler object is built for every call, so no handler state carries over between shares.
 * Image-file shares go through the image path of whichever handler is picked.
 */
package com.lm.components.share.wechat;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;
import com.lm.components.share.system.SystemShareHandler;

public class ShareDispatcher implements ShareHandler {

    @Override
    public void shareImage(ShareParams params) {
        selectHandler( params.getShareStrategy()).shareImage( params );
    }

    @Override
    public void shareVideo(ShareParams params) {
        selectHandler( params.getShareStrategy()).shareVideo( params );
    }

    @Override
    public void shareText(ShareParams params) {
        selectHandler( params.getShareStrategy()).shareText( params );
    }

    @Override
    public void shareImageFile(ShareParams params) {
        // This reaches the selected handler's shareImage, not its shareImageFile.
        shareImage( params );
    }

    private ShareHandler selectHandler(ShareStrategy shareStrategy) {
        // A null strategy throws NullPointerException here. Any enum constant not listed falls
        // through to the SDK handler below.
        switch (shareStrategy) {
            case SDK:
                return new SdkShareHandler();
            case TOKEN:
                return new TokenShareHandler();
            case SYSTEM:
                return new SystemShareHandler();
        }
        return new SdkShareHandler();
    }
}
