/*
 * Download-complete callback that opens the install confirmation activity with the downloaded
 * file's path.
 */
package com.lm.share.hotsoon;

import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.download.DownloadCompleteReceiver;
import com.lemon.faceu.common.settings.AppSettings;

public class HotSoonInstaller implements DownloadCompleteReceiver.DownloadCallback {
    @Override
    public void onDownloadComplete(Context context, String filePath) {
        Intent intent = new Intent(AppSettings.getInstance().getContext(), HotSoonInstallConfirmActivity.class);
        intent.putExtra("key_file_path", filePath);
        // Needed because the supplied context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
