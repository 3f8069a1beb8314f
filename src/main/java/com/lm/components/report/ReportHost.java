/*
 * The contract the app implements to supply reporting settings: per-platform enable flags, extras,
 * a network client, and per-platform app identity held in the mutable AppInfo bean. ReportManager
 * keeps the host from init and calls isEnabled when filtering platforms.
 */
package com.lm.components.report;

import android.os.Bundle;

import com.bytedance.common.utility.NetworkClient;

public interface ReportHost {

    /**
     * Every platform is enabled unless an implementation overrides this. ReportManager drops events for
     * disabled platforms.
     */
    default boolean isEnabled(StatsPltf pltf) {
        return true;
    }

    Bundle getExtras();

    NetworkClient getNetworkClient();

    /**
     * Returns the app identity used when reporting to the given platform.
     */
    AppInfo getReporter(StatsPltf pltf);

    /**
     * A plain mutable holder with no validation. String fields stay null until set, and
     * versionCode stays 0.
     */
    class AppInfo {

        private String mAppName;

        public void setAppName(String name) {
            mAppName = name;
        }

        public String getAppName() {
            return mAppName;
        }

        private String mAppId;

        public void setAppId(String id) {
            mAppId = id;
        }

        public String getAppId() {
            return mAppId;
        }

        private String mChannel;

        public void setChannel(String channel) {
            mChannel = channel;
        }

        public String getChannel() {
            return mChannel;
        }

        private String versionName;

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        /**
         * Reads as 0 until setVersionCode is called.
         */
        private int versionCode;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        private String deviceId;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }
}
