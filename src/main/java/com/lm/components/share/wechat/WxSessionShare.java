/*
 * Shares to WeChat's chat scene: images, videos, link-style text, and image files sent as emoji.
 * Each public method first requires an activity and registers the shared API. It then builds the
 * message, records WXSceneSession in WXEntryActivity.shareScene so a successful result reports
 * "share_weixin", and sends through WxApiHolder.
 */
package com.lm.components.share.wechat;

import android.app.Activity;
import android.content.Context;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WxSessionShare implements ShareHandler {
    private WxApiHolder apiHolder = new WxApiHolder();


    @Override
    public void shareImage(ShareParams params) {
        if (params.getActivity() != null) {
            registerApi( params.getActivity());
            shareImageInternal( params );
        }
    }

    private void shareImageInternal(ShareParams params) {
        Activity activity = params.getActivity();
        // The check is repeated here so this method keeps its own precondition.
        if ( activity == null ) {
            return;
        }

        WXImageObject imageObj = new WXImageObject();
        imageObj.setImagePath(params.getFilePath());
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        // Unlike SdkShareHandler's image share, this one also attaches a thumbnail.
        msg.setThumbImage(params.getThumbnail());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "pic" + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneSession;
        // The API already exists by this point, so this second registration returns without
        // effect.
        apiHolder.register( params.getActivity() );
        apiHolder.sendRequest(req);
    }

    @Override
    public void shareVideo(ShareParams params) {
        if (params.getActivity() != null) {
            registerApi( params.getActivity());
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = params.getTargetUrl();

            // The constructor sets the video as the message's media object.
            WXMediaMessage msg = new WXMediaMessage( video );
            msg.title = params.getTitle();
            msg.description = params.getSubtitle();
            msg.setThumbImage(params.getThumbnail());

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "video" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneSession;

            apiHolder.sendRequest(req);
        }
    }

    @Override
    public void shareText(ShareParams params) {
        if (params.getActivity() != null) {
            registerApi( params.getActivity());
            //初始化一个WXTextObject对象，填写分享的文本内容
            WXTextObject textObj = new WXTextObject();
            textObj.text = params.getTitle();

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = params.getJumpUrl();

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = params.getTitle();
            // The webpage replaces the text object, so a link to the jump URL is sent.
            msg.mediaObject = webpage;
            msg.description = params.getSubtitle();
            msg.setThumbImage(params.getThumbnail());

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Setting the session scene here makes a successful result report "share_weixin".
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneSession;

            //调用api接口发送数据到微信
            apiHolder.sendRequest(req);
        }
    }

    @Override
    public void shareImageFile(ShareParams params) {
        if (params.getActivity() != null) {
            registerApi( params.getActivity());

            final WXEmojiObject wxemoji = new WXEmojiObject();
            // The file at the given path is sent as an emoji object; its transaction tag uses the
            // "gif" prefix.
            wxemoji.setEmojiPath(params.getFilePath());

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxemoji;
            msg.title = params.getTitle();
            msg.description = params.getSubtitle();
            msg.setThumbImage(params.getThumbnail());

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "gif" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXEntryActivity.shareScene = SendMessageToWX.Req.WXSceneSession;
            // This turns cancel and failure toasts back on for this share, even if something else
            // switched them off.
            WXEntryActivity.showErrorToast = true;

            apiHolder.sendRequest(req);

        }
    }

    private void registerApi(Context context) {
        apiHolder.register(context);
    }
}
