/*
 * Downloads the upgrade APK named by the current UpgradeInfo into a private upgrade directory,
 * checks its MD5 and reports progress and outcome to an optional listener. setUpgradeInfo supplies
 * the URL and hash, which getDownloadApk and downloadApk read under the object's monitor. The
 * transfer itself runs under a separate lock, so a second caller waits and then finds the finished
 * file. Each download streams into a name_temp file that gets the final name only after the hash
 * matches, so an existing final file means a verified download.
 */
package com.lemon.faceu.upgrade;

import com.lm.components.utils.FileUtils2;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 升级文件管理器
 */
class UpgradeFileManager {

    private static final String TAG = "UpgradeFileManager";

    private UpgradeConfig config;
    private UpgradeInfo upgradeInfo;
    private File upgradeDir;
    private DownloadListener2 listener;
    /**
     * Serialises whole downloads; it is separate from the object's monitor so setUpgradeInfo and
     * getDownloadApk are not blocked for the length of a network transfer.
     */
    private Object downloadLock = new Object();

    UpgradeFileManager(UpgradeConfig config) {
        this.config = config;
        // 7.0以后，因为要支持安装应用需要用FileProvider共享指定目录的文件给安装器，所以统一放在内部存储
        // 7.0以前，统一放在外部存储
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the installer turns a file here into a FileProvider content URI; before
            // that it passes a plain file URI, so external storage is enough.
            upgradeDir = new File(config.application.getFilesDir(), "upgrade");
        } else {
            upgradeDir = new File(config.application.getExternalFilesDir(null), "upgrade");
        }
        if (!upgradeDir.exists()) {
            upgradeDir.mkdirs();
        }
    }

    synchronized void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    boolean hasDownloadApk() {
        return getDownloadApk() != null;
    }

    /**
     * Returns the APK only when it sits at the path derived from the current download URL; a file
     * left from an older URL has another name and is not returned. Null info or an empty URL give
     * null.
     */
    synchronized File getDownloadApk() {
        if (upgradeInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(upgradeInfo.downloadUrl)) {
            UpgradeLogger.error(TAG, "invoke method hasDownloadApk , but the download_url is null", null);
            return null;
        }

        String fileName = getApkFileName(upgradeInfo.downloadUrl);
        File apkFile = new File(upgradeDir, fileName);

        return apkFile.exists() ? apkFile : null;
    }

    synchronized void clearCache() {
        if (upgradeDir.exists()) {
            File[] files = upgradeDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * A file that cannot be removed now is scheduled for removal when the VM exits.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Returns the downloaded URL on success. Null means the APK was already present, there was no
     * URL, or the download failed; only the failure case reaches the listener. URL and hash are
     * copied out under the monitor first, so a concurrent setUpgradeInfo cannot mix values from
     * two infos.
     */
    String downloadApk() {
        synchronized (downloadLock) {
            if (hasDownloadApk()) {
                return null;
            }

            UpgradeLogger.info(TAG, "download apk begin", null);

            String downUrl = null;
            String downMd5 = null;
            synchronized (this) {
                if (upgradeInfo != null) {
                    downUrl = upgradeInfo.downloadUrl;
                    downMd5 = upgradeInfo.md5;
                }
            }

            if (TextUtils.isEmpty(downUrl)) {
                return null;
            }

            long startTime = SystemClock.elapsedRealtime();
            UpgradeLogger.reportSimpleEvent("upgrade_downloadapk_start");

            Request request = new Request.Builder().url(downUrl).build();
            String fileName = getApkFileName(downUrl);
            File destFile = new File(upgradeDir, fileName);
            File tmpFile = new File(upgradeDir, fileName + "_temp");
            try {
                // Blocking call; any error, including an HTTP error body that then fails the hash
                // check, falls into the catch below.
                Response response = HttpClientFactory.createHttpClient().newCall(request).execute();
                writeResponseToFile(response, tmpFile);

                //md5校验
                String fileMd5 = FileUtils2.getFileMd5(tmpFile.getAbsolutePath());
                String infoMd5 = downMd5;
                // A missing md5 in the info makes equalsIgnoreCase return false, so the download
                // is discarded.
                if (!fileMd5.equalsIgnoreCase(infoMd5)) {
                    throw new Throwable("md5 check  error , tmpFile md5 =" + fileMd5 + ", info md5 =" + infoMd5);
                }
                // When renameTo fails, for example across file systems, a copy produces the final
                // file and the temp file is removed.
                if (!tmpFile.renameTo(destFile)) {
                    copyFile(tmpFile, destFile);
                    deleteFile(tmpFile);
                    UpgradeLogger.info(TAG, "renameTo fail . " + "path =" + destFile.getAbsolutePath());
                }
                if (listener != null) {
                    listener.onSuccess();
                }

                UpgradeLogger.info(TAG, "download apk success . " + "path =" + destFile.getAbsolutePath(), null);
                Map<String, String> map = new HashMap<>(1);
                map.put("time", "" + (SystemClock.elapsedRealtime() - startTime));
                UpgradeLogger.reportEvent("upgrade_downloadapk_success", map);

                return downUrl;
            } catch (Throwable e) {
                // Both files are removed so no partial or unverified file can satisfy
                // hasDownloadApk on the next attempt.
                deleteFile(destFile);
                deleteFile(tmpFile);

                UpgradeLogger.error(TAG, "download apk error", e);
                UpgradeLogger.postException("download apk error", e);

                if (listener != null) {
                    //no network
                    if (!NetworkUtils2.isNetworkConnected(config.application)) {
                        listener.onNoNetwork();
                    } else {//other error
                        listener.onError();
                    }
                }

                UpgradeLogger.reportSimpleEvent("upgrade_downloadapk_fail");

                return null;
            }
        }
    }

    private void copyFile(File src, File dest) throws IOException {
        FileChannel in = null;
        FileChannel out = null;
        try {
            @SuppressWarnings("resource")
            FileChannel s = new FileInputStream(src).getChannel();
            in = s;
            FileChannel s1 = new FileOutputStream(dest).getChannel();
            out = s1;
            out.transferFrom(in, 0, in.size());
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Takes the last path segment and ensures an .apk suffix: .../pkg/app-1.2 becomes app-1.2.apk,
     * .../app.apk stays as is, and a URL ending in a slash yields an empty name that is returned
     * unchanged.
     */
    private String getApkFileName(String downloadUrl) {
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        return fileName;
    }

    private void writeResponseToFile(Response response, File file) throws Throwable {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(response.body().byteStream());
            bos = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buff = new byte[1024];
            int read;
            // OkHttp reports -1 when the size is unknown, and then no progress is reported at all.
            long contentTotalLength = response.body().contentLength();
            long currentLength = 0;
            int previousProgress = 0;
            while ((read = bis.read(buff)) != -1) {
                bos.write(buff, 0, read);
                currentLength += read;
                if (contentTotalLength >= 0 && listener != null) {
                    // Percent of bytes received, e.g. 1024 of 2048 bytes gives 50; the equality
                    // branch gives exactly 100 at the end without float rounding.
                    int currentProgress = contentTotalLength == currentLength ? 100 : (int) ((currentLength / (contentTotalLength * 1.0F)) * 100);
                    // For example 1024 of 200000 bytes computes 0 here, which is raised to 1.
                    if (currentProgress == 0) {
                        // 已开始下载时进度至少为1
                        currentProgress = 1;
                    }
                    // 进度变化时才回调
                    if (previousProgress != currentProgress) {
                        listener.onProgress(currentProgress);
                        previousProgress = currentProgress;
                    }
                }
            }
            bos.flush();
        } catch (Throwable e) {
            throw e;
        } finally {
            // Closing the response releases the HTTP connection even when reading failed.
            response.close();

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invoked synchronously on the thread running downloadApk, so onProgress fires from inside the
     * read loop.
     */
    interface DownloadListener2 {
        /**
         * 下载完成
         */
        void onSuccess();

        /**
         * 下载进度，0-100
         *
         * @param progress
         */
        void onProgress(int progress);

        /**
         * 错误
         */
        void onError();

        /**
         * 没有网络
         */
        void onNoNetwork();
    }
}
