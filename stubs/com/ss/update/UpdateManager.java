/* Stand-in for the maker's update SDK (com.ss.update; not served). checkVersion asks the app's API
 * host (BaseUrlConfig.apiHost, which a run or test points at this machine) at /check_version/ with
 * the app-log common params; the answer's "data" names the latest version (latest_version_code,
 * download_url, whats_new) and the prompt settings (prompt_delay_seconds, pre_download,
 * pre_download_delay_days, pre_download_delay_seconds, always_show_hint). checkUpdate tells the
 * listener given to init; the APK is downloaded into the cache folder and handed to the installer. */
package com.ss.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.applog.AppLog;
import com.ss.baselibrary.BaseUrlConfig;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateManager {

    public interface UpdateCheckListener {
        void onUpdateChecked();
    }

    private static UpdateManager sInstance;

    private final Context context;
    private final UpdateCheckListener listener;
    private final OkHttpClient client = new OkHttpClient();
    private volatile JSONObject latest;
    private volatile boolean downloading;

    private UpdateManager(Context context, UpdateCheckListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static synchronized void init(Context context, UpdateCheckListener listener) {
        sInstance = new UpdateManager(context, listener);
    }

    public static synchronized UpdateManager getInstance() {
        return sInstance;
    }

    /** Checks on a background thread and tells the listener when an answer came. */
    public void checkUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (checkVersion() && listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateChecked();
                        }
                    });
                }
            }
        }, "UpdateCheck").start();
    }

    /** Asks the server for the latest version; false when no answer came. */
    public boolean checkVersion() {
        String url = AppLog.addCommonParams(BaseUrlConfig.buildApiUrl("/check_version/"), true);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            JSONObject data = new JSONObject(response.body().string()).optJSONObject("data");
            if (data == null) {
                return false;
            }
            latest = data;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private int currentVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean hasNewVersion() {
        return getLatestVersionCode() > currentVersionCode();
    }

    public boolean isUpdateAvailable() {
        return latest != null && hasNewVersion();
    }

    public int getLatestVersionCode() {
        return latest == null ? 0 : latest.optInt("latest_version_code");
    }

    public int getPromptDelaySeconds() {
        return latest == null ? 0 : latest.optInt("prompt_delay_seconds");
    }

    public boolean isPreDownloadEnabled() {
        return latest != null && latest.optBoolean("pre_download");
    }

    public int getPreDownloadDelayDays() {
        return latest == null ? 0 : latest.optInt("pre_download_delay_days");
    }

    public long getPreDownloadDelaySeconds() {
        return latest == null ? -1 : latest.optLong("pre_download_delay_seconds", -1);
    }

    public boolean shouldAlwaysShowHint() {
        return latest != null && latest.optBoolean("always_show_hint");
    }

    public boolean isDownloading() {
        return downloading;
    }

    private File apkFile() {
        return new File(new File(context.getCacheDir(), "update"), getLatestVersionCode() + ".apk");
    }

    /** The downloaded APK of the latest version, or null. */
    public File getDownloadedApk() {
        File apk = apkFile();
        return latest != null && apk.isFile() ? apk : null;
    }

    public void startPreDownload() {
        download(null);
    }

    private synchronized void download(final Runnable whenDone) {
        final String url = latest == null ? null : latest.optString("download_url", null);
        if (downloading || url == null) {
            return;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = apkFile();
                File part = new File(apk.getPath() + ".part");
                apk.getParentFile().mkdirs();
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        part.renameTo(apk);
                    }
                } catch (Exception e) {
                    part.delete();
                } finally {
                    downloading = false;
                }
                if (whenDone != null && apk.isFile()) {
                    new Handler(Looper.getMainLooper()).post(whenDone);
                }
            }
        }, "UpdateDownload").start();
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void showUpdateDialog(Context context) {
        showUpdateDialog(context, false, null);
    }

    /** Asks the user; on "later" the given runnable runs (the exit prompt passes one). */
    public void showUpdateDialog(Context context, boolean exitPrompt, final Runnable onLater) {
        if (latest == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(latest.optString("whats_new"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (getDownloadedApk() != null) {
                        install();
                    } else {
                        download(this::install);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (onLater != null) {
                        onLater.run();
                    }
                })
                .show();
    }
}
