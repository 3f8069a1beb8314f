/*
 * Blank activity that makes the QQ and Qzone SDK calls requested by the intent handlers in this
 * package. onCreate reads the "type" extra and its arguments, stores a report tag ("share_qq" or
 * "share_qzone"), and calls one share method. Each share method builds a parameter Bundle for a
 * Tencent instance. The SDK's result comes back through onActivityResult to a QQShareListener,
 * which reports 1, 2 or 0 to ShareManager with the stored tag and then finishes the activity.
 */
package com.lm.components.share.qq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lm.components.share.R;
import com.lm.components.share.handler.BaseShareActivity;
import com.lm.components.share.util.AppNameHelper;
import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareActivity extends BaseShareActivity {
    /**
     * Read once when the class is initialised, so ShareManager's config must be set before this
     * activity class is first loaded; a later setConfig does not change this value.
     */
    public static final String APP_ID = ShareManager.getInstance().getQqAppId();

    /**
     * Set in onCreate before any share call, and read by QQShareListener when it reports the
     * result.
     */
    private String reportTag;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_empty;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getIntent().getExtras();
        // A missing type (-1) makes onCreate return before any share starts; an unknown type
        // reaches the default branch with the same effect.
        int qqShareAction = bundle.getInt("type", -1);
        if (qqShareAction == -1) {
            return;
        }
        String filepath = bundle.getString("filepath");
        String jumpUrl = bundle.getString("jumpurl");
        String title = bundle.getString("title");
        String subtitle = bundle.getString("subtitle");
        String targetUrl = bundle.getString("targeturl");
        // The type codes match the extras sent by QQActivityShare (1, 2, 4) and
        // QQZoneActivityShare (3, 5, 9); the tag chosen here is what the listener later reports.
        switch (qqShareAction) {
            case 1:
                reportTag = "share_qq";
                shareWebToQQ(jumpUrl, title, subtitle, filepath);
                break;
            case 2:
                reportTag = "share_qq";
                shareImageToQQ(filepath);
                break;
            case 3:
                reportTag = "share_qzone";
                publishImageToQzone(filepath, title);
                break;
            case 4:
                reportTag = "share_qq";
                shareLinkToQQ(filepath, targetUrl, title, subtitle);
                break;
            case 5:
                reportTag = "share_qzone";
                publishVideoToQzone(filepath);
                break;
            case 9:
                reportTag = "share_qzone";
                shareWebToQzone(jumpUrl, title, subtitle, filepath);
                break;
            default:
                break;
        }
    }

    void shareWebToQQ(String jumpUrl, String title, String summary, String coverurl) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", jumpUrl);
        params.putString("summary", summary);
        // imageUrl is set only when a cover was given, so a null or empty cover sends no image.
        if (!TextUtils.isEmpty(coverurl)) {
            params.putString("imageUrl", coverurl);
        }
        params.putString("appName", AppNameHelper.getAppName(this));
        params.putInt("cflag", 2);
        tencent.shareToQQ(QQShareActivity.this, params, new QQShareListener());
    }

    void shareWebToQzone(String jumpUrl, String title, String summary, String imageUrl) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", jumpUrl);
        // Qzone takes image URLs as a list, so an empty cover yields an empty list rather than a
        // null entry.
        ArrayList<String> array = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            array.add(imageUrl);
        }
        params.putStringArrayList("imageUrl", array);
        tencent.shareToQzone(QQShareActivity.this, params, new QQShareListener());
    }

    void shareImageToQQ(String imagePath) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 5); // 纯图片分享
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", AppNameHelper.getAppName(this));
        params.putInt("cflag", 2);
        tencent.shareToQQ(QQShareActivity.this, params, new QQShareListener());
    }

    void publishImageToQzone(String imagePath, String title) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        // A null or empty title falls back to a fixed summary text.
        if (TextUtils.isEmpty(title)) {
            params.putString("summary", "Faceu");
        } else {
            params.putString("summary", title);
        }
        ArrayList<String> array = new ArrayList<>();
        // The list holds exactly the one given path.
        array.add(imagePath);
        params.putStringArrayList("imageUrl", array);
        tencent.publishToQzone(QQShareActivity.this, params, new QQShareListener());
    }

    void shareLinkToQQ(String thumb, String jumpUrl, String title, String summary) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        Bundle params = new Bundle();
        // Uses the same request type as a web share, with jumpUrl as the target; on the video
        // route this value comes from the targeturl extra.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", jumpUrl);
        params.putInt("cflag", 2);
        tencent.shareToQQ(QQShareActivity.this, params, new QQShareListener());
    }

    void publishVideoToQzone(String videoPath) {
        Tencent tencent = Tencent.createInstance(APP_ID, QQShareActivity.this.getApplicationContext());
        // 发表带有视频的说说到QQ空间
        Bundle params = new Bundle();
        params.putInt("req_type", 4);
        params.putString("summary", "");
        params.putString("videoPath", videoPath);
        tencent.publishToQzone(QQShareActivity.this, params, new QQShareListener());
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        ShareLog.i("QQShareActivity", "onActivityResult, reqCode:%d", reqCode);

        // Only these two request codes go to the SDK's result parser, which then calls the
        // listener; other codes only reach the superclass.
        if (reqCode == 10103 || reqCode == 10104) {
            ShareLog.i("QQShareActivity", "onActivityResultData");
            // A fresh listener works here because it holds no fields and reads reportTag from this
            // activity.
            Tencent.onActivityResultData(reqCode, resultCode, data, new QQShareListener());
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Inner class, so the callbacks can read reportTag and finish this activity; every outcome
     * reports first and then closes the blank page.
     */
    class QQShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            // Reports 1 (success); finish followed by a zero transition closes the blank page
            // without animation.
            ShareManager.getInstance().notifyShareResult(1, reportTag);
            QQShareActivity.this.finish();
            QQShareActivity.this.overridePendingTransition(0, 0);

        }

        @Override
        public void onError(UiError uiError) {
            // Reports 2 (failed); unlike onComplete, this path keeps the default finish animation.
            ShareManager.getInstance().notifyShareResult(2, reportTag);
            QQShareActivity.this.finish();
        }

        @Override
        public void onCancel() {
            // Reports 0 (cancel) with the same tag before closing.
            ShareManager.getInstance().notifyShareResult(0, reportTag);
            QQShareActivity.this.finish();
        }
    }
}
