/*
 * Uploads the log files that a stored request record asks for, then removes or resets that record.
 * startUpload loads the record by localId, marks it running, deserializes UploadParams, drops
 * requests older than a day and checks the network against netLevel. startWithParams then drives a
 * StateMachine through scan, compress and upload, ending in finish or cancel. Each step runs on a
 * worker thread or in the CDN callback and reports an action through postAction, so every
 * transition and its side effects happen on the main looper in handleAction. Steps pass data to
 * each other through the logFiles and compressedPath fields.
 */
package com.lemon.faceu.setting.log;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.lemon.faceu.common.database.FailedSceneInfo;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.util.RecentLogs;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.log.LogManager;
import com.lm.components.networks.cdn.CdnManager;
import com.lm.components.networks.cdn.CdnUploadCallback;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.state.StateMachine;
import com.lm.components.utils.HashUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.SerializeUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class UploadLogProcessor {
    /**
     * Stored serialized in the record's data. startDay is parsed as yyyyMMdd, and validDay as a
     * signed day count whose sign sets the scan direction.
     */
    public static class UploadParams implements Serializable {
        /**
         * Milliseconds since the epoch, compared with System.currentTimeMillis; requests more than
         * 24 hours old are dropped as done.
         */
        public long createTime;

        public String fileKey;

        public String fileToken;

        public String startDay;

        public String validDay;

        /**
         * 只支持 wifi、 mobile 两种
         */
        public String netLevel;
    }

    /**
     * Notified from both onUploadSuccess and onUploadFailed, after the compressed file is deleted.
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * Filled by scanFileTask and read by compressTask; null means the scan never produced a list.
     */
    List<String> logFiles;

    /**
     * Archive in the app cache directory; deleteCompressedFile removes it on both the success path
     * and the failure path.
     */
    String compressedPath;

    /**
     * Network state from ConnectionUtils, where 2 means wifi; compressTask reads it for its size
     * limit.
     */
    int netState;

    UploadParams uploadParams;

    long localId;

    FinishListener finishListener;

    /**
     * Runs on a worker thread. For each day from startDay onward, stepping forward or backward, it
     * collects that day's .xlog file and the hot and hoting files carrying that day's prefix, then
     * adds the current log file, and posts SUCC or SKIP.
     */
    Runnable scanFileTask = new Runnable() {
        @Override
        public void run() {
            Logger2.flush(true);

            Calendar calendar = parseDayToCalendar(uploadParams.startDay);
            int validDay = StringUtils2.parseInt(uploadParams.validDay);
            // A zero day count or an unparseable startDay posts SKIP; from SCAN_FILE that leads to
            // FINISH, so the record is removed rather than retried.
            if (calendar == null || validDay == 0) {
                Logger2.e("UploadLogProcessor", "invalid params");
                postAction(PROC_SKIP);
                return;
            }

            // Example: validDay -3 gives a stride of -1 and a count of 3, so the start day and the
            // two days before it are scanned; validDay 2 scans the start day and the next day.
            int strideDay = validDay > 0 ? 1 : -1;
            int count = Math.abs(validDay);
            List<String> fileList = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                //非热日志文件
                String bigLogFile = String.format(Locale.US, "%s/%s_%04d%02d%02d%s",
                        Constants.logDir,
                        "Fu",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        ".xlog");

                File file = new File(bigLogFile);
                if (file.exists()) {
                    fileList.add(bigLogFile);
                    Logger2.d("UploadLogProcessor", "file: " + bigLogFile);
                }

                //热日志
                String logFilePre = String.format(Locale.US, "%04d_%02d_%02d_",
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
                // The prefix is the zero-padded year_month_day_ form; findLogFiles matches it
                // anywhere in a name whose end is the given suffix.
                String[] hotLogFiles = findLogFiles(logFilePre, "hot");
                String[] hotingLogFiles = findLogFiles(logFilePre, "hoting");
                // addUniqueFiles skips paths already in the list, so no path from these lookups is
                // added twice.
                addUniqueFiles(hotLogFiles, fileList);
                addUniqueFiles(hotingLogFiles, fileList);

                // Calendar.add carries over into month and year, so stepping across a month
                // boundary lands on the correct day.
                calendar.add(Calendar.DAY_OF_MONTH, strideDay);
            }

            // Appended whether or not it falls inside the requested day range.
            String curXlogPath = LogManager.instance.getFile();
            if (curXlogPath != null && new File(curXlogPath).exists()) {
                fileList.add(curXlogPath);
            }

            if (fileList.size() == 0) {
                Logger2.d("UploadLogProcessor", "no file to upload");
                postAction(PROC_SKIP);
                return;
            }

            // Assigned only when the list is non-empty, just before posting SUCC, which moves
            // SCAN_FILE to COMPRESS.
            logFiles = fileList;
            postAction(PROC_FINISH_SUCC);
        }
    };

    /**
     * Runs on a worker thread. Zips logFiles into a cache file named by hashing a fixed text plus
     * the current time, then posts SUCC (leading to UPLOAD) or ERR (leading to CANCEL).
     */
    Runnable compressTask = new Runnable() {
        @Override
        public void run() {
            if (logFiles == null) {
                postAction(PROC_FINISH_ERR);
                return;
            }

            String outputName = AppSettings.getInstance().getContext().getCacheDir().getAbsolutePath()
                    + "/"
                    + HashUtils.hash("logupload" + System.currentTimeMillis());

            boolean ret = FileUtils.zip(logFiles.toArray(new String[logFiles.size()]), outputName);
            if (ret) {
                // Set before the size check so that deleteCompressedFile can remove the archive on
                // any later path.
                compressedPath = outputName;
                long fileSize = new File(compressedPath).length();
                // 5M
                final long MAX_SIZE = 5 * 1024 * 1024;
                if (fileSize > MAX_SIZE && netState != 2) {
                    postAction(PROC_FINISH_ERR);
                }
                postAction(PROC_FINISH_SUCC);
            } else {
                postAction(PROC_FINISH_ERR);
            }
        }
    };

    /**
     * Maps CDN outcomes to actions through postAction, so the transition still runs on the main
     * looper whatever thread calls back.
     */
    CdnUploadCallback uploadCallback = new CdnUploadCallback() {
        @Override
        public void onSuccess(String fileSvrpath) {
            postAction(PROC_FINISH_SUCC);
        }

        @Override
        public void onCancel(String fileSvrPath) {
            String formatString = "[%s] upload log token overdue, fileSvrPath:%s";
            String recentStr = String.format(formatString, ViewUtils.formatTimestamp(System.currentTimeMillis() / 1000), fileSvrPath);
            RecentLogs.getInstance().addLog(recentStr);

            // An overdue token is recorded in RecentLogs and then treated as success, so the
            // record is removed rather than retried.
            onSuccess(fileSvrPath);
        }

        @Override
        public void onFailure(String fileSvrpath) {
            String formatString = "[%s] upload log failed, fileSvrPath:%s";
            String recentStr = String.format(formatString, ViewUtils.formatTimestamp(System.currentTimeMillis() / 1000), fileSvrpath);
            RecentLogs.getInstance().addLog(recentStr);

            // From UPLOAD, ERR leads to CANCEL, which calls onUploadFailed(true) and resets the
            // record for a later attempt.
            postAction(PROC_FINISH_ERR);
        }
    };

    // states
    static final int PROC_IDLE = 0;
    /**
     * States and actions share numeric values, for example PROC_COMPRESS and PROC_SKIP are both 2;
     * each value means something only in its own role.
     */
    static final int PROC_SCAN_FILE = 1;
    static final int PROC_COMPRESS = 2;
    static final int PROC_UPLOAD = 3;
    static final int PROC_CANCEL = 4;
    static final int PROC_FINISH = 5;

    // actions
    static final int PROC_FINISH_SUCC = 0;
    static final int PROC_FINISH_ERR = 1;
    static final int PROC_SKIP = 2;

    /**
     * Every handleAction call runs through this main-looper handler, so the state machine is
     * touched from one thread only.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    StateMachine stateMachine = new StateMachine();

    /**
     * Example path: IDLE plus SUCC goes to SCAN_FILE, then SUCC to COMPRESS, SUCC to UPLOAD and
     * SUCC to FINISH. Any pair not listed, such as SKIP from COMPRESS, is logged and ignored by
     * handleAction.
     */
    public UploadLogProcessor() {
        stateMachine.addTransition(PROC_IDLE, PROC_FINISH_SUCC, PROC_SCAN_FILE);
        stateMachine.addTransition(PROC_SCAN_FILE, PROC_FINISH_SUCC, PROC_COMPRESS);
        stateMachine.addTransition(PROC_SCAN_FILE, PROC_SKIP, PROC_FINISH);
        stateMachine.addTransition(PROC_COMPRESS, PROC_FINISH_SUCC, PROC_UPLOAD);
        stateMachine.addTransition(PROC_COMPRESS, PROC_FINISH_ERR, PROC_CANCEL);
        stateMachine.addTransition(PROC_UPLOAD, PROC_FINISH_SUCC, PROC_FINISH);
        stateMachine.addTransition(PROC_UPLOAD, PROC_FINISH_ERR, PROC_CANCEL);
    }

    /**
     * Each early exit decides what happens to the record. A missing, undeserializable or stale
     * record counts as success and is removed. One already running returns without changing its
     * status. A network mismatch resets the status to 0 for a later retry.
     */
    public void startUpload(long localId) {
        this.localId = localId;

        Logger2.i("UploadLogProcessor", "start upload log, localId: " + localId);
        FailedSceneInfo info = StorageManager.getInstance().getDataStore().getById(localId);
        if (info == null) {
            Logger2.e("UploadLogProcessor", "get info for localId: " + localId);
            onUploadSuccess();
            return;
        }

        final int RUNNING = 1;
        if (info.getStatus() == RUNNING) {
            Logger2.i("UploadLogProcessor", "the scene is running, just return, localId: " + this.localId);
            onUploadFailed(false);
            return;
        }
        // Marking it RUNNING here means a second startUpload for the same localId returns early
        // until this run resets or removes the record.
        StorageManager.getInstance().getDataStore().updateStatus(localId, RUNNING);

        try {
            uploadParams = (UploadParams) SerializeUtils.deserialize(info.getData());
        } catch (Exception e) {
            Logger2.e("UploadLogProcessor", "deserialize failed, " + e.getMessage());
            onUploadSuccess();
            return;
        }

        // 24 hours in milliseconds; the int product, 86,400,000, fits without overflow.
        if (System.currentTimeMillis() - uploadParams.createTime > 24 * 3600 * 1000) {
            Logger2.i("UploadLogProcessor", "this upload request is out of day, just ignore it, localId: " + localId);
            onUploadSuccess();
            return;
        }

        netState = ConnectionUtils.getNetState(AppSettings.getInstance().getContext());
        Logger2.i("UploadLogProcessor", "netstate: %s, netlevel: %s", netState, uploadParams.netLevel);
        // 2 is wifi, 0 is no network
        if ((uploadParams.netLevel.equals("wifi") && netState == 2)
                || (uploadParams.netLevel.equals("mobile") && netState != 0)) {
            startWithParams(uploadParams);
        } else {
            onUploadFailed(true);
        }
    }

    /**
     * Null params return without notifying finishListener. Missing fields are treated as done, so
     * the record is removed.
     */
    void startWithParams(UploadParams params) {
        if (params == null) {
            Logger2.e("UploadLogProcessor", "params is null");
            return;
        }

        if (TextUtils.isEmpty(params.fileKey) ||
                TextUtils.isEmpty(params.fileToken) ||
                TextUtils.isEmpty(params.startDay) ||
                TextUtils.isEmpty(params.validDay) ) {
            Logger2.e("UploadLogProcessor", "invalid params fileKey: %s, fileToken: %s, startDay: %s, validDay",
                    StringUtils2.safeString(params.fileKey),
                    StringUtils2.safeString(params.fileToken),
                    StringUtils2.safeString(params.startDay),
                    StringUtils2.safeString(params.validDay));
            onUploadSuccess();
            return;
        }

        uploadParams = params;
        // Resetting to IDLE makes the posted SUCC always start at SCAN_FILE, even when the
        // processor is reused.
        stateMachine.setState(PROC_IDLE);
        postAction(PROC_FINISH_SUCC);
    }

    /**
     * Needs at least eight digits in yyyyMMdd form; shorter or non-numeric text makes substring or
     * parseInt throw and returns null. Time-of-day fields keep their current values.
     */
    Calendar parseDayToCalendar(String lastDay) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        try {
            Logger2.d("UploadLogProcessor", "%s %s %s", lastDay.substring(0, 4),
                    lastDay.substring(4, 6),
                    lastDay.substring(6, 8));
            calendar.set(Integer.parseInt(lastDay.substring(0, 4)),
                    Integer.parseInt(lastDay.substring(4, 6)) - 1,
                    Integer.parseInt(lastDay.substring(6, 8)));
        } catch (Exception e) {
            Logger2.e("UploadLogProcessor", "stringToCalendar failed, " + e.getMessage());
            calendar = null;
        }

        return calendar;
    }

    /**
     * Returns the absolute paths of files in the log directory whose names contain prefix and end
     * with suffix; returns null when the directory is missing or nothing matches.
     */
    private String[] findLogFiles(final String prefix, final String suffix) {
        File logDir = new File(Constants.logDir);

        if (!logDir.exists()) {
            return null;
        }

        File[] fileArray = logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                return filename.contains(prefix) && filename.endsWith(suffix);
            }
        });

        if (fileArray == null || fileArray.length == 0) {
            return null;
        }

        String[] ret = new String[fileArray.length];
        for (int i = 0; i < fileArray.length; i++) {
            ret[i] = fileArray[i].getAbsolutePath();
        }

        return ret;
    }

    /**
     * Checks each file with a linear contains on tar, so the cost grows with the list size; a null
     * or empty src is ignored.
     */
    private void addUniqueFiles(String[] src, List<String> tar) {
        if (src == null || src.length == 0) {
            return;
        }

        for (String file : src) {
            if (!tar.contains(file)) {
                tar.add(file);
            }
        }
    }

    /**
     * Always defers to the handler, even on the main thread, so an action is handled only after
     * the current one has returned.
     */
    void postAction(final int action) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                handleAction(action);
            }
        });
    }

    @MainThread
    void handleAction(int action) {
        // An action with no rule from the current state is logged and dropped, leaving the state
        // unchanged.
        if (!stateMachine.hasTransition(stateMachine.getState(), action)) {
            Logger2.e("UploadLogProcessor",
                    "don't have rule for oldState:%d, action: %d", stateMachine.getState(), action);
            return;
        }

        int oldState = stateMachine.getState();
        stateMachine.transition(action);
        Logger2.i("UploadLogProcessor", "oldState: %d, action: %d, newState: %d", oldState, action, stateMachine.getState());

        int newState = stateMachine.getState();
        // SCAN_FILE and COMPRESS run on named worker threads, while UPLOAD calls the CDN directly
        // from the main thread; IDLE has no work.
        switch (newState) {
            case PROC_UPLOAD:
                uploadFile();
                break;
            case PROC_COMPRESS:
                ThreadHelper.post(compressTask, "compress_file");
                break;
            case PROC_SCAN_FILE:
                ThreadHelper.post(scanFileTask, "scan_file");
                break;
            case PROC_CANCEL:
                onUploadFailed(true);
                break;
            case PROC_FINISH:
                onUploadSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * Sends compressedPath with the key and token from uploadParams; the outcome arrives in
     * uploadCallback.
     */
    void uploadFile() {
        CdnManager.getInstance().upload(0, compressedPath, uploadParams.fileKey,
                uploadParams.fileToken, null, uploadCallback, null);
    }

    /**
     * With retry true the record's status goes back to 0 so it can run again; with false the
     * status is left as it is.
     */
    void onUploadFailed(boolean retry) {
        Logger2.i("UploadLogProcessor", "upload failed, localId: " + localId);
        deleteCompressedFile();
        if (finishListener != null) {
            finishListener.onFinish();
        }

        if (retry) {
            StorageManager.getInstance().getDataStore().updateStatus(localId, 0);
        }
    }

    /**
     * Removes the record so it will not run again; the listener is notified after the removal.
     */
    void onUploadSuccess() {
        Logger2.i("UploadLogProcessor", "upload success, localId: " + localId);
        deleteCompressedFile();

        StorageManager.getInstance().getDataStore().removeById(localId);
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * An empty path means no archive was made; a failed delete is only logged.
     */
    void deleteCompressedFile() {
        if (TextUtils.isEmpty(compressedPath)) {
            return;
        }
        File compressFile = new File(compressedPath);
        if (!compressFile.delete()) {
            Logger2.e("UploadLogProcessor", "delete file failed, " + compressedPath);
        }
    }
}
