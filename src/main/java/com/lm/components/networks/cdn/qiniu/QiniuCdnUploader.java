/*
 * Uploads files to Qiniu storage and routes the SDK's single completion hook back to the callback
 * of each upload. upload stores the caller's callback in a map keyed by upload key, binds a
 * progress tracker to that key, and starts the SDK put with this object as the completion handler.
 * Whichever of complete or onRetryLimit runs first removes the key and reports. The other then
 * finds no entry and only logs. A key can't be uploaded again until its entry is removed.
 */
package com.lm.components.networks.cdn.qiniu;

import com.lm.components.networks.NetworkLog;
import com.lm.components.networks.cdn.CdnUploadCallback;
import com.lm.components.networks.cdn.CdnUploader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class QiniuCdnUploader implements CdnUploader, UploadProgressTracker.RetryLimitListener, UpCompletionHandler {

    UploadManager uploadManager;
    /**
     * Maps each upload key to its caller's callback. An entry exists from upload until the first
     * of complete or onRetryLimit.
     */
    HashMap<String, CdnUploadCallback> mCallbackMap;

    public QiniuCdnUploader() {
        Configuration config = new Configuration.Builder()
                .responseTimeout(300).build();
        uploadManager = new UploadManager(config);
        mCallbackMap = new HashMap<>();
    }

    @Override
    public void upload(String uploadFilePath, String uploadKey, String uploadToken, String uploadPrefix, CdnUploadCallback cdnUploadCallback, UploadProgressTracker progressTracker) {
        // A key that is already in flight is rejected with a log only, and the second caller's
        // callback is never called.
        if (mCallbackMap.containsKey(uploadKey)) {
            NetworkLog.e("QiniuCdnUploader", "%s is in uploading!", uploadKey);
            return;
        }

        if (progressTracker == null) {
            progressTracker = new UploadProgressTracker();
        }
        // The tracker serves below as both progress handler and cancellation signal. It needs the
        // key and this listener so it can report a retry limit through onRetryLimit.
        progressTracker.bind(uploadKey, this);

        UploadOptions options = new UploadOptions(null,
                null, false, progressTracker, progressTracker);

        mCallbackMap.put(uploadKey, cdnUploadCallback);
        File uploadFile = new File(uploadFilePath);
        uploadManager.put(uploadFile, uploadKey, uploadToken, this, options);
    }

    @Override
    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
        CdnUploadCallback cdnUploadCallback = mCallbackMap.get(s);
        if (cdnUploadCallback == null) {
            NetworkLog.e("QiniuCdnUploader", "can't find callback for %s", s);
            return;
        }
        mCallbackMap.remove(s);
        NetworkLog.i("QiniuCdnUploader", "upload finish statusCode: %s, error: %s", responseInfo.statusCode, responseInfo.error);

        // -5 and 401 go to onCancel, 200 to onSuccess, and any other status to onFailure.
        if (responseInfo.statusCode == -5 || responseInfo.statusCode == 401) {
            cdnUploadCallback.onCancel(s);
        } else if (responseInfo.statusCode == 200) {
            cdnUploadCallback.onSuccess(s);
        } else {
            cdnUploadCallback.onFailure(s);
        }
    }

    @Override
    public void onRetryLimit(String key) {
        // The entry is removed from the map, so complete does not report again for this key.
        CdnUploadCallback cdnUploadCallback = mCallbackMap.get(key);
        if (cdnUploadCallback == null) {
            NetworkLog.e("QiniuCdnUploader", "can't find callback for %s", key);
            return;
        }
        mCallbackMap.remove(key);
        cdnUploadCallback.onFailure(key);
    }



}
