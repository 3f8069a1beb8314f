package com.ss.android.chat.sdk.queue;

/**
 * The app key that each new request starts with; ImManager then sets the account token on it.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getAppKey() {
        return "";
    }
}
