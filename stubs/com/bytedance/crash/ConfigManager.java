/* Stand-in for the Npth crash SDK's upload-address settings. Takes the addresses; uploads nothing. */
package com.bytedance.crash;

public final class ConfigManager {

    public void setJavaCrashUploadUrl(String url) {
    }

    public void setLaunchCrashUploadUrl(String url) {
    }

    public void setNativeCrashUploadUrl(String url) {
    }

    public void setAlogUploadUrl(String url) {
    }
}
