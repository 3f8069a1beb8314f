/*
 * Opens the system package installer for a downloaded file by sending an ACTION_VIEW intent with
 * the APK MIME type. DownloadCompleteReceiver falls back to this when no callback was registered
 * for a finished download.
 */
package com.lemon.faceu.common.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;

public class ApkInstallCallback implements DownloadCompleteReceiver.DownloadCallback {

    @Override
    public void onDownloadComplete(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24 a raw file URI can't be handed to another app, so the path is wrapped in
            // a FileProvider content URI; older versions use Uri.fromFile.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri apkUri = FileProvider.getUriForFile(AppSettings.getInstance().getContext(), "com.ss.android.eyeu.provider", new File(path));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            // Read permission lets the installer open the content URI, and NEW_TASK allows
            // starting from a non-Activity context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.e("CompleteCallBack", e.getMessage());
        }
    }
}
