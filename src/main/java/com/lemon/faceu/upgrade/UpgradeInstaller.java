/*
 * Builds and starts the system package-install intent for a downloaded APK.
 */
package com.lemon.faceu.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 安装工具类
 */
class UpgradeInstaller {

    static void installApk(Context context, File apkFile) {
        Intent intent = createInstallIntent(context, apkFile , ".install.provider" , true);
        context.startActivity(intent);
    }


    /**
     * Below API 24 a file URI is passed. From 24 on, a content URI comes from the FileProvider
     * with authority packageName plus suffix, with read permission granted. getUriForFile throws
     * IllegalArgumentException for a file outside that provider's shared paths.
     */
    private static Intent createInstallIntent(Context context, File apkFile, String providerSuffix, boolean startForResult) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        if (Build.VERSION.SDK_INT < 24) {
            fileUri = Uri.fromFile(apkFile);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + providerSuffix, apkFile);
        }

        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        return withNewTaskFlag(intent, startForResult);
    }

    private static Intent withNewTaskFlag(Intent intent, boolean startForResult) {
        // The flag lets startActivity work from a non-activity context such as the Application
        // that the manager passes in.
        return startForResult ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }
}
