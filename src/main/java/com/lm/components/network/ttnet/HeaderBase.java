package com.lm.components.network.ttnet;

/**
 * The values that HeaderInterceptor puts in the headers of every TTNet request (and signs). Read
 * at each request, so a host may subclass it to give live values.
 */
public class HeaderBase {

    private final String language;
    private final String platform;
    private final String version;
    private final String ssid;
    private final String deviceId;
    private final String installId;
    private final String systemVersion;
    private final String channel;
    private final String did;
    private final String location;
    private final String appVersion;
    private final String userId;
    private final boolean debug;
    private final String gpuRender;

    public HeaderBase(String language, String platform, String version, String ssid, String deviceId,
                      String installId, String systemVersion, String channel, String did, String location,
                      String appVersion, String userId, boolean debug, String gpuRender) {
        this.language = language;
        this.platform = platform;
        this.version = version;
        this.ssid = ssid;
        this.deviceId = deviceId;
        this.installId = installId;
        this.systemVersion = systemVersion;
        this.channel = channel;
        this.did = did;
        this.location = location;
        this.appVersion = appVersion;
        this.userId = userId;
        this.debug = debug;
        this.gpuRender = gpuRender;
    }

    public String getLanguage() {
        return language;
    }

    public String getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }

    public String getSsid() {
        return ssid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getInstallId() {
        return installId;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getDid() {
        return did;
    }

    public String getLocation() {
        return location;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getGpuRender() {
        return gpuRender;
    }
}
