/*
 * Shares a local video file to the HotSoon app through its open API, and offers a static install
 * check that reports its result by toast. shareVideo checks the activity, path and file, builds a
 * send request with buildVideoRequest, and hands it to a newly created API object that carries the
 * shared error callback. That callback shows its toasts on the static application field, which
 * only shareVideo sets, so the callback depends on shareVideo having run first. Text, image and
 * image-file sharing do nothing.
 */
package com.lm.components.share.hotsoon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.util.ShareLog;
import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;
import com.ss.android.ugc.live.module.RequestErrrorCallback;
import com.ss.android.ugc.live.msg.HotSoonMessage;
import com.ss.android.ugc.live.msg.HotSoonSendMessageRequest;
import com.ss.android.ugc.live.msg.HotSoonVideoObject;
import com.ss.android.ugc.live.openapi.HotSoonApi;
import com.ss.android.ugc.live.openapi.HotSoonApiFactory;

import java.io.File;

public class HotSoonShareHandler implements ShareHandler {
    /**
     * Read once when the class is initialized, so a later change in ShareManager does not reach
     * this handler.
     */
    private static final String APP_ID = ShareManager.getInstance().getWeiboAppId();

    @Override
    public void shareText(ShareParams shareParams) {
        // No text share
    }

    @Override
    public void shareImageFile(ShareParams shareParams) {
        // No gif share
    }

    @Override
    public void shareVideo(ShareParams params) {
        Activity activity = params.getActivity();
        if (activity == null) {
            return;
        }

        if (params == null || TextUtils.isEmpty(params.getFilePath())) {
            Log.w("HotSoonHelper", "video path is null");
            return;
        }

        // Stored statically because errorCallback is static and has no other way to reach a
        // context for its toasts.
        application = activity.getApplication();
        File file = new File(params.getFilePath());
        if (!file.exists()) {
            Log.w("HotSoonHelper", "shareToHotSoon: file did not exist");
            return;
        }

        HotSoonSendMessageRequest request = buildVideoRequest(params.getFilePath());
        // A fresh API object keyed by APP_ID is created for every share, and the shared error
        // callback is attached before the request is sent.
        HotSoonApi api = HotSoonApiFactory.createHotSoonApi(activity.getApplicationContext(), APP_ID);
        api.setRequestErrorCallback(errorCallback);
        api.sendShareRequest(activity, request);
    }

    @Override
    public void shareImage(ShareParams shareParams) {

    }

    @NonNull
    private static HotSoonSendMessageRequest buildVideoRequest(String filePath) {
        HotSoonVideoObject videoObject = new HotSoonVideoObject();
        videoObject.videoPath = filePath;
        HotSoonMessage message = new HotSoonMessage();
        message.setMediaObject(videoObject);
        HotSoonSendMessageRequest request = new HotSoonSendMessageRequest();
        request.setMessage(message);
        request.setScene(1);
        // The transaction id is the current time in milliseconds as a decimal string, so two
        // requests built in the same millisecond get the same id.
        request.setTransaction(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    private static Application application;
    /**
     * Logs every request code first, then shows a toast for each of -6 through -1; any other code
     * is only logged.
     */
    private static RequestErrrorCallback errorCallback = new RequestErrrorCallback() {
        @Override
        public void errorCall(int errReqCode) {
            ShareLog.e("HotSoonHelper", "errorCall: errReqCode = " + String.valueOf(errReqCode));

            switch (errReqCode) {
                case -3:
                    Toast.makeText(application, "签名不合法", Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                    Toast.makeText(application, "获取火山小视频信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(application, "火山小视频版本过低", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(application, "火山小视频未安装", Toast.LENGTH_SHORT).show();
                    break;
                case -6:
                    Toast.makeText(application, "请求参数错误", Toast.LENGTH_SHORT).show();
                    break;
                case -5:
                    Toast.makeText(application, "启动火山小视频失败，更新新版本试试？", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Only a result of 1 counts as success, which shows a "preparing to share" toast and returns
     * true. Any other code shows the toast chosen by the switch, with -3 and -4 sharing one
     * message and unlisted codes falling to the default, and returns false.
     */
    public static boolean checkHotSoonInstalled(Context context) {
        HotSoonApi api = HotSoonApiFactory.createHotSoonApi(context, APP_ID);
        int rc = api.isSupportedHotSoonAppInstalled();
        if (rc != 1) {
            switch (rc) {
                case -2:
                    Toast.makeText(context, "请确认安装的是否为正版火山小视频", Toast.LENGTH_SHORT).show();
                    break;
                case -4:
                case -3:
                    Toast.makeText(context, "未安装火山小视频", Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(context, "火山小视频版本过低", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, "获取火山小视频支持失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        } else {
            Toast.makeText(context, "准备分享中", Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
