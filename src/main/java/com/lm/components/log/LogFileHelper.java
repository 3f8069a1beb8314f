package com.lm.components.log;

import android.content.Context;
import android.util.Log;

import com.lm.components.utils.AppContext;
import com.lm.components.utils.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines that must survive the process (e.g. a crash message) to files/log/save.log.
 */
public final class LogFileHelper {

    private LogFileHelper() {
    }

    public static File getLogFile() {
        Context context = AppContext.getAppContext();
        return context == null ? null : new File(new File(context.getFilesDir(), "log"), "save.log");
    }

    public static synchronized boolean saveToFile(String text) {
        File file = getLogFile();
        if (file == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        FileWriter w = null;
        try {
            w = new FileWriter(file, true);
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            w.write(' ');
            w.write(String.valueOf(text));
            w.write('\n');
            return true;
        } catch (IOException e) {
            Log.w("LogFileHelper", "saveToFile: " + e.getMessage());
            return false;
        } finally {
            IOUtils.safeClose(w);
        }
    }
}
