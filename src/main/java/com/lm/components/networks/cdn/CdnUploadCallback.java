/*
 * Reports how an upload ended: success, failure or cancellation, each with the upload key.
 */
package com.lm.components.networks.cdn;

public interface CdnUploadCallback {
    void onSuccess(String uploadRes);
    void onFailure(String uploadRes);
    void onCancel(String uploadRes);
}
