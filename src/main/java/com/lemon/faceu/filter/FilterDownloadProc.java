/*
 * Downloads one filter zip, unpacks it and installs it, using a small state machine: download,
 * then unzip, then success or failure. The download callback sends action 0 or 1, and the unzip
 * result, computed on a background thread, does the same. Each transition calls execute, which
 * runs the work for the new state. On success the extracted folder is moved to
 * filterDir/<id>_<version>, and the stored FilterInfo is marked with status 3 and its params are
 * saved. On failure it gets status 2. Either way the listener is told. An instance handles only
 * one download.
 */
package com.lemon.faceu.filter;

import android.text.TextUtils;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.openglfilter.gpuimage.util.ZipHelper;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.download.DownloadListener2;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.FileUtils2;
import com.lm.components.utils.IOUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterDownloadProc {

    /**
     * Called from whichever thread sends the final action: the download callback's thread or the
     * unzip thread.
     */
    public interface FilterDownloadListener {

        void onFilterReady(FilterInfo filterInfo);

        void onFilterFailed(long filterId);
    }

    private String mUrlPrefix;

    /**
     * Non-null once a download has begun; start uses it to reject a second use.
     */
    private FilterInfo filterInfo = null;
    private FilterDownloadListener listener;

    /**
     * Written by the download callback and read on the unzip thread, so it is volatile so that the
     * write is visible there.
     */
    private volatile File zipFile;
    /**
     * Temporary root that the zip is extracted into. It is deleted after the resource folder has
     * been moved out of it.
     */
    private File tempFile;
    private File unzipDir;

    private StateMachine stateMachine;

    /**
     * States 2 and 3 have no outgoing transitions, so any action that arrives after a terminal
     * state is logged and dropped.
     */
    public FilterDownloadProc(FilterDownloadListener _listener) {
        listener = _listener;

        // states: 0 download, 1 unzip, 2 success, 3 failed; actions: 0 ok, 1 error
        stateMachine = new StateMachine();
        stateMachine.addTransition(0, 0, 1);
        stateMachine.addTransition(0, 1, 3);
        stateMachine.addTransition(1, 0, 2);
        stateMachine.addTransition(1, 1, 3);
    }

    /**
     * A null info or an empty zip URL returns before filterInfo is set, so that instance can still
     * be started again. The status passed in is saved to storage before the download begins; the
     * two-argument overload uses 1.
     */
    public void start(String urlPrefix, FilterInfo info, int status) {
        if (null != filterInfo) {
            throw new RuntimeException("this object can't use twice, please instantiate another object!");
        }

        mUrlPrefix = urlPrefix;

        if (null == info) {
            return;
        }

        if (TextUtils.isEmpty(info.getZipUrl())) {
            return;
        }

        // All later steps update and save this new FilterInfo, built from info, rather than info
        // itself.
        filterInfo = new FilterInfo(info);
        filterInfo.setDownloadStatus(status);
        FilterStorageV2.getInstance().saveFilter(filterInfo);

        stateMachine.setState(0);
        // Kicks off state 0. The rest of the work goes on asynchronously through the download
        // callback.
        execute();

        if (!StringUtils2.isBlank(info.getZipUrl())) {
            Logger2.i("FilterDownloadProc", "start download filter, id:%d, name:%s", info.getResourceId(), info.getName());
        }
    }

    public void start(String urlPrefix, FilterInfo info) {
        start(urlPrefix, info, 1);
    }

    private void execute() {
        Logger2.i("FilterDownloadProc", "execute state:%d,resId: %d", stateMachine.getState(), filterInfo.getResourceId());

        switch (stateMachine.getState()) {
            case 0:
                downloadZip();
                break;

            case 1:
                startUnzip();
                break;

            case 2:
                finishSuccess();
                break;

            case 3:
                finishFailed();
                break;

            default:
                break;
        }
    }


    private void downloadZip() {
        Logger2.i("FilterDownloadProc", "download zip for filterId: %d", filterInfo.getResourceId());
        // The full URL is the prefix plus the zip URL, and the file is saved as <name>.zip in the
        // download temp directory.
        DownloadManager2.getInstance().download(AppSettings.getInstance().getContext(),
                this.mUrlPrefix + filterInfo.getZipUrl(), Constants.downloadTempDir,
                filterInfo.getName() + ".zip", new ZipDownloadCallback());

        Logger2.i("filter zip", this.mUrlPrefix + filterInfo.getZipUrl());
    }

    private void startUnzip() {

        // Unzipping runs off the calling thread, so finishSuccess or finishFailed, and the
        // listener callback, also run on that background thread.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                if (unzipFile()) {
                    dispatchAction(0);
                } else {
                    dispatchAction(1);
                }
            }
        }, "unzip_update_db");
    }

    /**
     * Extracts into a unique temp directory, cacheDir/<id>_<version>_temp<millis><hashCode>; for
     * id 12 and version 3 it begins "12_3_temp". The zip is opened twice: the first stream is read
     * for the entry list and closed, then a fresh stream is opened for the actual extraction.
     */
    private boolean unzipFile() {
        StringBuilder dirPath = new StringBuilder();
        dirPath.append(Constants.volatileCacheDir);
        dirPath.append("/");
        dirPath.append(filterInfo.getResourceId());
        dirPath.append("_");
        dirPath.append(filterInfo.getVersion());

        StringBuilder tempPath = new StringBuilder(dirPath);
        tempPath.append("_temp");
        tempPath.append(System.currentTimeMillis());
        tempPath.append(hashCode());

        tempFile = new File(tempPath.toString());
        if (tempFile.exists()) {
            FileUtils.safeDeleteFile(tempFile);
        }

        String zipUrl = mUrlPrefix + filterInfo.getZipUrl();
        long id = filterInfo.getResourceId();
        Map<String, ArrayList<ZipHelper.ZipEntryInfo>> infos = null;

        FileInputStream fis = null;

        if (null == zipFile) {
            Logger2.e("FilterDownloadProc", "get zip file is null " + id);
            return false;
        }

        try {
            fis = new FileInputStream(zipFile);
        } catch (FileNotFoundException e) {
            Logger2.e("FilterDownloadProc", "can't create input stream for zip " + zipFile.getAbsolutePath());
        }

        try {
            infos = ZipHelper.getFileList(fis);
        } catch (Exception e) {
            Logger2.e("FilterDownloadProc", "Exception on get file list from zip, " + "errorMsg:%s, filterId:%d, url:%s", e.getMessage(), id, zipUrl);
        } finally {
            IOUtils.safeClose(fis);
        }

        if (null == infos) {
            return false;
        }

        boolean ret = false;

        // A new stream is needed because the first one was read through and closed in the finally
        // block above.
        try {
            fis = new FileInputStream(zipFile);
        } catch (FileNotFoundException e) {
            Logger2.e("FilterDownloadProc", "can't create input stream for zip " + zipFile.getAbsolutePath());
        }

        try {
            if (null != fis) {
                ZipHelper.unzip(fis, tempFile, infos);
                ret = true;
            }
        } catch (Exception e) {
            Logger2.e("FilterDownloadProc", "Exception on unzip " + zipFile.getAbsolutePath() + " " + e.getMessage());
            ret = false;
        } finally {
            IOUtils.safeClose(fis);
        }

        if (!ret) {
            return false;
        }

        // The archive should hold a single top-level folder. Extra entries are only logged, and
        // the first directory found becomes the resource folder.
        File[] files = tempFile.listFiles();
        if (null == files) {
            Logger2.e("FilterDownloadProc", "unzip file? have not file");
            return false;
        }

        if (files.length != 1) {
            Logger2.e("FilterDownloadProc", "zip file have multiple files, count: " + files.length);
        }

        unzipDir = null;
        for (File file : files) {
            if (file.isDirectory()) {
                unzipDir = file;
                break;
            }
        }

        if (null == unzipDir) {
            Logger2.e("FilterDownloadProc", "res folder can't found!");
            return false;
        }

        return true;
    }

    /**
     * Any existing folder for the same id and version is deleted first. If that delete fails, the
     * install fails instead of mixing in old files. The rename is retried once after creating the
     * parent directories, in case filterDir does not exist yet.
     */
    boolean moveToFinalDir() {
        String resDisDir = Constants.filterDir + "/" + filterInfo.getResourceId() + "_" + filterInfo.getVersion();
        File dstDir = null;
        if (FileUtils.exists(resDisDir)) {
            if (!FileUtils.safeDeleteFileOrDir(resDisDir)) {
                Logger2.e("FilterDownloadProc", "remove directory failed, " + resDisDir);
                return false;
            } else {
                dstDir = new File(resDisDir);
            }
        } else {
            dstDir = new File(resDisDir);
        }

        if (!unzipDir.renameTo(dstDir)) {
            Logger2.e("FilterDownloadProc", "rename to %s failed， try again!", resDisDir);

            dstDir.getParentFile().mkdirs();

            if (!unzipDir.renameTo(dstDir)) {
                Logger2.e("FilterDownloadProc", "rename to %s failed!", resDisDir);
                return false;
            }
        }

        FileUtils.safeDeleteFileOrDir(tempFile.getAbsolutePath());

        filterInfo.setUnzipUrl(resDisDir);
        return true;
    }

    /**
     * Runs when the state reaches 2. A failed move falls back to the failure path, so the listener
     * still gets exactly one result.
     */
    void finishSuccess() {
        if (!moveToFinalDir()) {
            finishFailed();
            return;
        }

        // Diagnostic only: it compares the zip entries with the installed files and does not
        // change the outcome.
        reportUnzipMismatch(filterInfo, zipFile.getAbsolutePath(), filterInfo.getUnzipPath());
        Logger2.i("FilterDownloadProc", "filter download finish success");
        filterInfo.setDownloadStatus(3);
        FilterStorageV2.getInstance().saveFilter(filterInfo);
        FilterParamsParser.saveFilterParams(FilterStorageV2.getInstance(), filterInfo.getResourceId(), filterInfo.getUnzipPath());

        if (null != listener) {
            listener.onFilterReady(filterInfo);
        }
    }

    void finishFailed() {
        Logger2.i("FilterDownloadProc", "filter download finish failed");
        filterInfo.setDownloadStatus(2);
        FilterStorageV2.getInstance().saveFilter(filterInfo);

        if (null != listener) {
            listener.onFilterFailed(filterInfo.getResourceId());
        }
    }

    /**
     * Transitions and then runs the next state on the caller's thread. The unzip result, for
     * example, calls finishSuccess directly on the unzip thread.
     */
    void dispatchAction(int action) {
        if (!stateMachine.hasTransition(stateMachine.getState(), action)) {
            Logger2.e("FilterDownloadProc", "no rule for state-action %d-%d", stateMachine.getState(), action);
            return;
        }

        Logger2.i("FilterDownloadProc", "state-action %d-%d", stateMachine.getState(), action);

        stateMachine.transition(action);
        execute();
    }

    /**
     * Reports only when the entry count and the file count differ. It logs both lists, the zip's
     * MD5 and an exception record. Any error raised here is caught and logged, so it never affects
     * the install.
     */
    private static void reportUnzipMismatch(FilterInfo fiInfo, String zipPath, String unzipPath) {
        try {
            List<String> unzipFiles;
            List<String> zipFiles = FileUtils2.listZipEntries(zipPath);

            unzipFiles = FileUtils2.listFiles(unzipPath);

            if (zipFiles.size() != unzipFiles.size()) {
                for (String filename : zipFiles) {
                    AnalyticsManager.getInstance().getLogger().i("FilterDownloadProc", "zip file is " + filename + " effect id is " + fiInfo.getResourceId());
                }
                for (String filename : unzipFiles) {
                    AnalyticsManager.getInstance().getLogger().i("FilterDownloadProc", "unzip file is " + filename + " effect id is " + fiInfo.getResourceId());
                }
                String zipMd5 = FileUtils2.getFileMd5(zipPath);
                AnalyticsManager.getInstance().getLogger().i("FilterDownloadProc", "effect zip md5 is " + zipMd5 + " effect id is " + fiInfo.getResourceId() + " effect zip url is " + fiInfo.getZipUrl());
                AnalyticsManager.getInstance().recordException(new Throwable("effect unzip error " + fiInfo.getResourceId()));
                AnalyticsManager.getInstance().getLogger().i("FilterDownloadProc", "effect unzip error " + fiInfo.getResourceId());
            }
        } catch (Exception e) {
            Logger2.i("FilterDownloadProc", "collectMessage error" + e.getMessage());
        }
    }

    class ZipDownloadCallback extends DownloadListener2 {

        /**
         * Download completion: it stores the file and dispatches action 0.
         */
        @Override
        public void onComplete(DownloadRequest request) {

            Logger2.i("FilterDownloadProc", "download zip success, url: " + request.url);

            // Stored before dispatching, so that unzipFile, started by the transition to state 1,
            // sees the file.
            zipFile = request.file;
            dispatchAction(0);
        }

        @Override
        public void onError(DownloadRequest request, Exception e) {
            Logger2.e("FilterDownloadProc", "download zip failed, url: " + request.url);
            // Action 1 from state 0 leads to state 3, which marks the filter as failed.
            dispatchAction(1);
        }
    }

}
