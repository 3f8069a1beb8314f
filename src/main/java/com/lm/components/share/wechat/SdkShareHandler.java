/*
 * Shares images, videos and link-style text to WeChat's timeline scene through the official SDK.
 * Each public share method works only when the params carry an activity. It registers the shared
 * API through WxApiHolder, builds a WXMediaMessage wrapped in a SendMessageToWX request, and
 * stores the scene in WXEntryActivity.shareScene before sending. That static is what lets the
 * later result callback pick the right event code.
 */
package com.lm.components.share.wechat;

import android.app.Activity;
import android.content.Context;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Package-private: ShareDispatcher creates a fresh instance for every call that uses the SDK
 * strategy.
 */
class SdkShareHandler implements ShareHandler {
    /**
     * The holder keeps its IWXAPI in a static field, so every handler instance shares one
     * registered API.
     */
    private WxApiHolder apiHolder = new WxApiHolder();


    @Override
    public void shareImage(ShareParams params) {
        Activity activity = params.getActivity();
        // When there is no activity the call does nothing: no request is sent and no result is
        // ever reported.
        if (activity != null) {
            registerApi(activity);

            WXImageObject imageObj = new WXImageObject();
            imageObj.setImagePath(params.getFilePath());
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag is "pic" followed by the millisecond clock, so two shares in the
            // same millisecond get the same tag.
            req.transaction = "pic" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // This is set before sending because WXEntryActivity.onResp reads it on success to
            // choose the timeline event code.
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneTimeline;
            apiHolder.sendRequest(req);
        }
    }

    @Override
    public void shareImageFile(ShareParams params) {
    }

    @Override
    public void shareVideo(ShareParams params) {
        Activity activity = params.getActivity();
        if (activity != null) {
            registerApi(activity);
            WXVideoObject video = new WXVideoObject();
            // WeChat receives a URL to the video, not a local file.
            video.videoUrl = params.getTargetUrl();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = video;
            msg.setThumbImage(params.getThumbnail());
            msg.title = params.getTitle();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "video" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneTimeline;

            apiHolder.sendRequest(req);
        }
    }

    @Override
    public void shareText(ShareParams params) {
        Activity activity = params.getActivity();
        if (activity != null) {
            registerApi(activity);
            //初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = params.getTitle();

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = params.getJumpUrl();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = params.getTitle();
            // The webpage object is the final media object, so the message goes out as a link to
            // the jump URL with the title, subtitle and thumbnail.
            msg.mediaObject = webpage;
            msg.description = params.getSubtitle();
            msg.setThumbImage(params.getThumbnail());

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Unlike the image and video requests, this transaction tag carries no prefix.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneTimeline;

            //调用api接口发送数据到微信
            apiHolder.sendRequest(req);
        }
    }

    /**
     * Registration creates the API only once, so calling this before every share costs only a
     * lock.
     */
    private void registerApi(Context context) {
        apiHolder.register(context);
    }
}
