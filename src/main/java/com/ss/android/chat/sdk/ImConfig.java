package com.ss.android.chat.sdk;

/**
 * The IM config that ImManager.init takes: logEnabled turns the debug checks of LogRouter on.
 */
public class ImConfig {
    private boolean logEnabled = false;

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }
}
