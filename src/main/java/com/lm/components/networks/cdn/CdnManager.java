/*
 * Routes upload requests to a CDN uploader chosen by an integer type, through one lazily created
 * shared instance. The constructor registers the Qiniu uploader under type 0, and upload looks up
 * the type and passes every argument on unchanged.
 */
package com.lm.components.networks.cdn;

import android.util.SparseArray;

import com.lm.components.networks.NetworkLog;
import com.lm.components.networks.cdn.qiniu.QiniuCdnUploader;
import com.lm.components.networks.cdn.qiniu.UploadProgressTracker;

public class CdnManager {

    /**
     * volatile so that the double-checked creation in getInstance gives other threads a fully
     * built object.
     */
    static volatile CdnManager instance;

    public static CdnManager getInstance() {
        if (instance == null) {
            synchronized (CdnManager.class) {
                if (instance == null) {
                    instance = new CdnManager();
                }
            }
        }
        return instance;
    }

    SparseArray<CdnUploader> cdnUploaders = new SparseArray<>(1);

    public CdnManager() {
        cdnUploaders.put(0, new QiniuCdnUploader());
    }

    public void upload(int cdnType, String uploadFilePath, String uploadKey, String uploadToken, String uploadPrefix, CdnUploadCallback cdnUploadCallback, UploadProgressTracker progressTracker) {
        CdnUploader cdnUploader = cdnUploaders.get(cdnType);
        // An unregistered type is logged and dropped, and the callback is never called, so the
        // caller gets no result at all.
        if (cdnUploader == null) {
            NetworkLog.e("CdnManager", "can't find uploader for cdnType: " + cdnType);
            return;
        }

        cdnUploader.upload(uploadFilePath, uploadKey, uploadToken, uploadPrefix, cdnUploadCallback, progressTracker);
    }
}
