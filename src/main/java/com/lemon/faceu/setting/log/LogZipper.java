/*
 * Builds a zip of the app's log files off the main thread. compressLogs returns a deferred
 * Observable that does nothing until subscribed. Each subscription flushes the logger, gathers the
 * .xlog, .logcat, .hot and .hoting paths from the log directory, and zips them to the path given
 * at construction, emitting a single Boolean.
 */
package com.lemon.faceu.setting.log;

import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.FileUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

public class LogZipper {

    String zipPath;

    LogZipper(String zipPath) {
        this.zipPath = zipPath;
    }

    public Observable<Boolean> compressLogs() {
        // defer postpones the flush and the zip until subscribe; subscribeOn runs them on the IO
        // scheduler, so callers must observe on another thread before touching UI.
        return Observable.defer(new Callable() {
            @Override
            public Object call() throws Exception {
                return compress();
            }

            public Observable<Boolean> compress() {
                // Flushed first so buffered log lines are in the files before they are listed and
                // zipped.
                Logger2.flush(true);
                Boolean ret = zipFiles();
                return Observable.just(ret);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns full paths: the .xlog and .logcat entries with the directory prefixed, followed by
     * the hot files. With no hot files the first array is returned alone, and it may be null or
     * empty.
     */
    String[] listLogFiles() {
        File logPath = new File(Constants.logDir);
        String[] logsArray = logPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Uses contains rather than endsWith, so a name such as "a.xlog.bak" also matches.
                return s.contains(".xlog") || s.contains(".logcat");
            }
        });

        if (logsArray != null && logsArray.length > 0) {
            for (int i = 0; i < logsArray.length; i++) {
                logsArray[i] = logPath + "/" + logsArray[i];
            }
        }

        String[] hotsArray = listHotFiles();
        if (hotsArray == null || hotsArray.length == 0) {
            return logsArray;
        }

        // Example: 3 log files and 2 hot files give a 5-element array, with the logs at indices 0
        // to 2 and the hot files at 3 and 4.
        String[] files = new String[logsArray.length + hotsArray.length];
        System.arraycopy(logsArray, 0, files, 0, logsArray.length);
        System.arraycopy(hotsArray, 0, files, logsArray.length, hotsArray.length);

        return files;
    }

    private String[] listHotFiles() {
        String logDir = Constants.logDir;

        File logPath = new File(logDir);
        if (!logPath.exists()) {
            // Returns null rather than an empty array when the log directory is absent;
            // listLogFiles treats both cases the same way.
            return null;
        }

        String[] hots = logPath.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.contains(".hot") || s.contains(".hoting");
            }
        });

        if (hots != null && hots.length > 0) {
            for (int i = 0; i < hots.length; i++) {
                hots[i] = logDir + File.separator + hots[i];
            }
        }

        return hots;
    }

    boolean zipFiles() {
        String[] logFiles = listLogFiles();

        return FileUtils.zip(logFiles, zipPath);
    }
}
