package com.lemon.faceu.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger: formats each message with its arguments, writes it to logcat (when enabled)
 * and, after init, appends it to a log file in the given folder until flushed.
 */
public class Logger2 {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static volatile int sLogLevel = LEVEL_VERBOSE;
    private static volatile boolean sLogcatEnabled = true;
    private static File sLogFile;
    private static final StringBuilder sBuffer = new StringBuilder();

    public static synchronized void init(Context context, boolean logToLogcat, String dir, String prefix, String ext) {
        sLogcatEnabled = logToLogcat;
        if (dir == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        sLogFile = new File(folder, prefix + "_" + day + ext);
    }

    /** The file that the log is written to now, or null before init. */
    public static synchronized File getLogFile() {
        return sLogFile;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setLogcatEnabled(boolean enabled) {
        sLogcatEnabled = enabled;
    }

    public static void v(String tag, String format, Object... args) {
        log(LEVEL_VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(LEVEL_DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(LEVEL_INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(LEVEL_WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(LEVEL_ERROR, tag, format, args);
    }

    /** Writes what is buffered to the log file; {@code sync} is kept for the callers' form. */
    public static synchronized void flush(boolean sync) {
        if (sLogFile == null || sBuffer.length() == 0) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(sBuffer.toString());
            sBuffer.setLength(0);
        } catch (IOException e) {
            Log.e("Logger2", "flush failed: " + e.getMessage());
        }
    }

    private static void log(int level, String tag, String format, Object... args) {
        if (level < sLogLevel) {
            return;
        }
        String msg = format(format, args);
        if (sLogcatEnabled) {
            Log.println(Log.VERBOSE + level, tag, msg);
        }
        synchronized (Logger2.class) {
            if (sLogFile != null) {
                sBuffer.append(System.currentTimeMillis()).append(' ').append("VDIWE".charAt(level))
                        .append('/').append(tag).append(": ").append(msg).append('\n');
                if (sBuffer.length() > 8192) {
                    flush(false);
                }
            }
        }
    }

    static String format(String format, Object... args) {
        String msg = String.valueOf(format);
        if (args == null || args.length == 0) {
            return msg;
        }
        Object last = args[args.length - 1];
        try {
            msg = String.format(Locale.US, msg, args);
        } catch (RuntimeException ignored) {
            // a message that is no format string is logged as it is
        }
        if (last instanceof Throwable) {
            StringWriter trace = new StringWriter();
            ((Throwable) last).printStackTrace(new PrintWriter(trace));
            msg = msg + '\n' + trace;
        }
        return msg;
    }
}
