/*
 * Reacts to the download-complete broadcast by looking the finished download up in
 * DownloadManager. If it succeeded and looks like an APK, its local path goes to the callback
 * registered for that download ID, or to ApkInstallCallback if none was registered. Callbacks live
 * in a static map shared by every receiver instance, so registerCallback must run before the
 * broadcast arrives. An entry is removed when its download turns out unsuccessful or not an APK,
 * or when it is dispatched.
 */
package com.lemon.faceu.common.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lm.components.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A Download complete Receiver.
 * 目前只针对downloadId, 单一回调.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    public interface DownloadCallback {
        void onDownloadComplete(Context context, String path);
    }

    /**
     * Keyed by DownloadManager download ID with one callback per ID, so registering the same ID
     * again replaces the earlier callback.
     */
    private static Map<Long, DownloadCallback> callbacks = new HashMap<>();

    public static void registerCallback(long downloadFileId, DownloadCallback onDownLoadStatusListener) {
        callbacks.put(downloadFileId, onDownLoadStatusListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            return;
        }

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // 0 is the fallback when the extra is missing, and the check below treats it as no
        // download.
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (completeDownLoadId == 0 || downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        //筛选下载任务，传入任务ID，可变参数
        query.setFilterById(completeDownLoadId);
        Cursor c = downloadManager.query(query);
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        // Failed or unfinished downloads drop their callback without calling it.
        if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
            c.close();
            callbacks.remove(completeDownLoadId);
            return;
        }

        String downLoadFileUri = null;
        // From Android N the local URI is parsed into a file path; older versions read
        // COLUMN_LOCAL_FILENAME directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            downLoadFileUri = localUri == null ? null : Uri.parse(localUri).getPath();
        } else {
            downLoadFileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        }
        String mediaType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
        c.close();

        // not apk file.
        if (!((!StringUtils.isEmpty(mediaType) && "application/vnd.android.package-archive".equals(mediaType))
                || (!StringUtils.isEmpty(downLoadFileUri) && downLoadFileUri.endsWith(".apk")))) {
            // A download counts as an APK if its media type is the package-archive type or its
            // path ends in .apk; anything else has its callback dropped.
            callbacks.remove(completeDownLoadId);
            return;
        }

        // install apk.
        DownloadCallback callback = callbacks.get(completeDownLoadId);
        if (callback != null) {
            // Removing the entry before the call means each callback fires at most once for its
            // download.
            callbacks.remove(completeDownLoadId);
            callback.onDownloadComplete(context, downLoadFileUri);
        } else {
            new ApkInstallCallback().onDownloadComplete(context, downLoadFileUri);
        }
    }
}
