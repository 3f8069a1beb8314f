/*
 * Runs one Weibo SDK share for each launch. onCreate reads the extras that WeiboSdkShare sets,
 * installs the SDK with the app key from ShareManager, registers a WbShareHandler and sends a
 * text, image or video message chosen by the "type" extra. The result comes back through
 * onNewIntent, which hands it to the handler, and the handler then calls one of the three
 * WbShareCallback methods; each one reports a code to ShareManager and finishes. onActivityResult
 * only records that a result arrived, which lets a tap on the empty root layout close the screen
 * afterwards.
 */
package com.lm.components.share.weibo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.lm.components.share.R;
import com.lm.components.share.handler.BaseShareActivity;
import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareManager;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeiboShareActivity extends BaseShareActivity implements WbShareCallback {
    /**
     * The chain gives imageType 1, videoType 2 and linkType 3, which match the values of the
     * "type" extra.
     */
    int imageType = 1;
    int videoType = imageType + 1;
    int linkType = videoType + 1;
    //当前类型
    private int currentType = 0;
    /**
     * Evaluated once, at class initialisation, so ShareManager must already hold the Weibo key
     * when this class is first loaded.
     */
    static final String APP_KEY = ShareManager.getInstance().getWeiboAppKey();
    private WbShareHandler shareHandler;
    boolean resultReceived;//是否已收到 onActivityResult 回调

    @Override
    protected int getContentLayout() {
        return R.layout.activity_empty;
    }

    @Override
    protected void onInitData(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareLog.i("WeiboShareActivity", "onCreate");
        Bundle bundle = getIntent().getExtras();
        // Gives -1 when the extra is absent, which falls through to the unknown-type branch and
        // finishes.
        int sharetype = bundle.getInt("type", -1);
        String filePath = bundle.getString("filepath");
        String title = bundle.getString("title");
        // The SDK must be installed and the handler registered before any share method below runs,
        // because each of them calls shareHandler.shareMessage.
        WbSdk.install(this,new AuthInfo(this, APP_KEY, "http://sns.whalecloud.com/sina2/onEvent",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write"));

        shareHandler = new WbShareHandler(this);
        shareHandler.setProgressColor(0);
        shareHandler.registerApp();// 注册到微博

        //分享消息逻辑
        if (sharetype == 1) {//分享图片
            currentType = imageType;
            sharePic(filePath, title);
        } else if (sharetype == 2) {//分享视频
            currentType = videoType;
            shareVideo(filePath, title);
        } else if (sharetype == 3) {//分享链接
            String linkKey = bundle.getString("link_key");
            if (TextUtils.isEmpty(linkKey)) {
                finish();
            }
            shareLink(linkKey);
        } else {//未知类型
            finish();
        }
        View root = findViewById(R.id.rl_activity_root);
        if (root != null) {
            // Taps are ignored until onActivityResult has run, so the empty screen can only be
            // dismissed after the Weibo flow has returned.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (resultReceived) {
                        finish();
                    }
                }
            });
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareLog.i("WeiboShareActivity", "onNewIntent");
        if (shareHandler != null) {
            // Passes the returned intent to the SDK handler with this activity as the
            // WbShareCallback, which is how the success, cancel and fail methods below get called.
            shareHandler.doResultIntent(intent, this);
        }

    }

    //微博链接分享
    void shareLink(String title) {
        ShareLog.i("WeiboShareActivity", "shareLinkToWB");
        TextObject textObject = new TextObject();
        // The whole link_key string, title plus URL, becomes the post text.
        textObject.text = title;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        shareHandler.shareMessage(weiboMessage, true);
    }


    //微博图片分享
    void sharePic(String filePath, String title) {
        ShareLog.i("WeiboShareActivity", "sharePicToWB");
        TextObject textObject = new TextObject();
        textObject.text = title;
        ImageObject imageObject = new ImageObject();
        // A fresh GUID is generated for each image object.
        imageObject.identify = Utility.generateGUID();
        imageObject.imagePath = filePath;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, true);
    }


    //微博视频分享
    void shareVideo(String filePath, String title) {
        ShareLog.i("WeiboShareActivity", "shareVideoToWB");
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoSourceObject.videoPath = FileProvider.getUriForFile(this,
                    ShareManager.getInstance().getFileProviderAuthority(), new File(filePath));
        } else {
            videoSourceObject.videoPath = Uri.fromFile(new File(filePath));
        }
        TextObject textObject = new TextObject();
        textObject.text = title;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.videoSourceObject = videoSourceObject;
        shareHandler.shareMessage(weiboMessage, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareLog.d("WeiboShareActivity", "resultCode = " + resultCode + ", requestCode = " + requestCode);
        // Only sets the flag that the root click listener reads; resultCode and requestCode are
        // logged but not acted on.
        resultReceived = true;
    }

    @Override
    public void onWbShareSuccess() {
        Map<String, String> map = new HashMap<>();
        map.put("shareSucc", "weibo_share_success");
        // Result codes sent to ShareManager are 1 here, 0 on cancel and 2 on fail, each tagged
        // "share_weibo". Every callback then finishes the activity.
        ShareManager.getInstance().notifyShareResult(1, "share_weibo");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ShareManager.getInstance().notifyShareResult(0, "share_weibo");
        finish();
    }

    @Override
    public void onWbShareFail() {
        ShareManager.getInstance().notifyShareResult(2, "share_weibo");
        finish();
    }
}
