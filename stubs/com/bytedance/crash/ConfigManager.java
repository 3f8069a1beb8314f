/* Stand-in for the Npth crash SDK's upload-address settings. Keeps the addresses; uploads nothing. */
package com.bytedance.crash;

public final class ConfigManager {

    private volatile String javaCrashUploadUrl = "";
    private volatile String launchCrashUploadUrl = "";
    private volatile String nativeCrashUploadUrl = "";
    private volatile String alogUploadUrl = "";

    public void setJavaCrashUploadUrl(String url) {
        javaCrashUploadUrl = url;
    }

    public void setLaunchCrashUploadUrl(String url) {
        launchCrashUploadUrl = url;
    }

    public void setNativeCrashUploadUrl(String url) {
        nativeCrashUploadUrl = url;
    }

    public void setAlogUploadUrl(String url) {
        alogUploadUrl = url;
    }

    public String getJavaCrashUploadUrl() {
        return javaCrashUploadUrl;
    }

    public String getLaunchCrashUploadUrl() {
        return launchCrashUploadUrl;
    }

    public String getNativeCrashUploadUrl() {
        return nativeCrashUploadUrl;
    }

    public String getAlogUploadUrl() {
        return alogUploadUrl;
    }
}
