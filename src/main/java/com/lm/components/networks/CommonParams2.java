/*
 * Holds per-request client context: locale, app and OS versions, app name, device and install
 * identifiers, model, channel, region, location, carrier and user. Values are stored exactly as
 * passed and are only read back through getters. Those getters are declared @NonNull, so callers
 * must supply non-null strings.
 */
package com.lm.components.networks;

import android.support.annotation.NonNull;

public class CommonParams2 {

    private String language;
    private String versionName;
    private String appName;
    private String osVersion;
    private String deviceId;
    private String installId;
    private String deviceModel;
    private String channel;
    private String region;
    private String location;
    private String carrier;
    private String userId;
    private boolean debugEnabled;

    /**
     * Arguments are assigned positionally to the same-named fields with no validation, and since
     * all but the last share the String type, swapping two of them still compiles.
     */
    public CommonParams2(String language, String versionName, String appName,
                         String osVersion, String deviceId, String installId,
                         String deviceModel, String channel, String region, String location,
                         String carrier, String userId, boolean debugEnabled) {
        this.language = language;
        this.versionName = versionName;
        this.appName = appName;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.installId = installId;
        this.deviceModel = deviceModel;
        this.channel = channel;
        this.region = region;
        this.location = location;
        this.carrier = carrier;
        this.userId = userId;
        this.debugEnabled = debugEnabled;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    @NonNull
    public String getVersionName() {
        return versionName;
    }

    @NonNull
    public String getAppName() {
        return appName;
    }

    @NonNull
    public String getOsVersion() {
        return osVersion;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    @NonNull
    public String getInstallId() {
        return installId;
    }

    @NonNull
    public String getDeviceModel() {
        return deviceModel;
    }

    @NonNull
    public String getChannel() {
        return channel;
    }

    @NonNull
    public String getRegion() {
        return region;
    }

    @NonNull
    public String getLocation() {
        return location;
    }

    @NonNull
    public String getCarrier() {
        return carrier;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
