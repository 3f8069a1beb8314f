package com.lemon.faceu.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lm.components.utils.FileUtils2;
import com.lemon.faceu.upgrade.force.ForceUpgradeActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The upgrade flow's shared parts: the downloader the app installs at start. */
public class AppUpgradeUtils {

    private static UpgradeDownloader sDownloader;

    public static void setDownloader(UpgradeDownloader downloader) {
        sDownloader = downloader;
    }

    /**
     * After a version change: forgets the record of the earlier upgrade prompt, and the tag that
     * asked for this, so it runs once.
     */
    public static void clearUpgradeRecord() {
        AppSettings.getInstance().getPreferences().edit().remove("upgrade_record_code")
                .remove("upgrade_dialog_show_type").remove("clear_upgrade_tag").apply();
    }

    /** Told of the download's progress (0..1) and of its end. */
    public interface UpgradeListener {
        void onProgress(float progress);

        void onFinished(boolean succ);
    }

    private static final AtomicBoolean sDownloading = new AtomicBoolean(false);
    private static UpgradeListener sUpgradeListener;

    /** Set while an upgrade package downloads. */
    public static AtomicBoolean getDownloadingFlag() {
        return sDownloading;
    }

    public static void setUpgradeListener(UpgradeListener listener) {
        sUpgradeListener = listener;
    }

    /** The package's file in the upgrade folder, named by its version; empty without a version. */
    public static String buildApkPath(String upgradeArg) {
        AppUpgradeInfo info = new AppUpgradeInfo();
        info.parseJson(upgradeArg);
        if (TextUtils.isEmpty(info.version)) {
            return "";
        }
        return Constants.upgradeDir + "/faceu_" + info.version + ".apk";
    }

    public static void ensureCacheDir() {
        new File(Constants.upgradeDir).mkdirs();
    }

    /** What the user did with the prompt (4: don't remind again, 5: closed or went on). */
    public static void setDialogShowType(int type) {
        AppSettings.getInstance().getPreferences().edit().putInt("upgrade_dialog_show_type", type).apply();
    }

    /** Records that the prompt was shown (1); clearUpgradeRecord forgets it. */
    public static void saveUpgradeRecordCode(int code) {
        AppSettings.getInstance().getPreferences().edit().putInt("upgrade_record_code", code).apply();
    }

    public static boolean isForceUpdateType(AppUpgradeInfo info) {
        return info != null && info.forceUpdate;
    }

    /** Downloads the package to apkPath with the downloader the app installed at start. */
    public static void startUpgrade(AppUpgradeInfo info, String apkPath, String upgradeArg) {
        if (sDownloader == null || !sDownloading.compareAndSet(false, true)) {
            return;
        }
        sDownloader.startDownload(info.downloadUrl, apkPath, new DownloadCallback() {
            @Override
            public void onProgress(float progress) {
                if (sUpgradeListener != null) {
                    sUpgradeListener.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(String url, String filePath) {
                finishDownload(true);
            }

            @Override
            public void onFailed(String url) {
                finishDownload(false);
            }
        });
    }

    private static void finishDownload(boolean succ) {
        sDownloading.set(false);
        if (sUpgradeListener != null) {
            sUpgradeListener.onFinished(succ);
        }
    }

    /**
     * Opens the system installer for the package at path when its MD5 is the expected one. The
     * installer opens whether or not the app's screen is drawn (renderReady).
     */
    public static void installApk(boolean renderReady, String path, String md5) {
        File apk = new File(path);
        if (!apk.exists() || !FileUtils2.getFileMd5(path).equalsIgnoreCase(md5)) {
            return;
        }
        UpgradeInstaller.installApk(AppSettings.getInstance().getContext(), apk);
    }

    /** Opens the forced upgrade prompt for the server's "update" block (picture, download link). */
    public static void handleForceUpdate(Context context, JSONObject update) {
        if (update == null) {
            return;
        }
        Intent intent = new Intent(context, ForceUpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pic_url", update.optString("pic_url"));
        intent.putExtra("downloadurl", update.optString("downloadurl"));
        intent.putExtra("cleartoken", update.optInt("cleartoken"));
        context.startActivity(intent);
    }
}
