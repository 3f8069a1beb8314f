/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the app ids and version sent with ad requests */
package com.ss.android.ad.splash;

public class CommonParams {
    private final Builder values;

    public CommonParams(Builder builder) {
        values = builder;
    }

    @Override
    public String toString() {
        return "CommonParams{aid=" + values.aid + ", appName=" + values.appName + ", channel=" + values.channel
                + ", installId=" + values.installId + ", deviceId=" + values.deviceId
                + ", versionCode=" + values.versionCode + ", versionName=" + values.versionName + "}";
    }

    public static class Builder {
        String aid, uuid, openUdid, appName, channel, installId, deviceId, versionCode, versionName;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder UUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder openUdid(String openUdid) {
            this.openUdid = openUdid;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder installId(String installId) {
            this.installId = installId;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder versionCode(String versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder versionName(String versionName) {
            this.versionName = versionName;
            return this;
        }
    }
}
