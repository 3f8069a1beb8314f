package com.lm.components.log;

import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;

/**
 * The app's log files: where the log is written now.
 */
public class LogManager {
    public static final LogManager instance = new LogManager();

    /** The path of the log file being written, or null before the log is set up. */
    public String getFile() {
        File file = Logger2.getLogFile();
        return file == null ? null : file.getPath();
    }
}
