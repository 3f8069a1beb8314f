/*
 * Contract for one CDN backend: upload a local file under a key and token, and report through the
 * callback and tracker.
 */
package com.lm.components.networks.cdn;

import com.lm.components.networks.cdn.qiniu.UploadProgressTracker;

public interface CdnUploader {
    void upload(String uploadFilePath, String uploadKey, String uploadToken, String uploadPrefix, CdnUploadCallback cdnUploadCallback, UploadProgressTracker progressTracker);
}
