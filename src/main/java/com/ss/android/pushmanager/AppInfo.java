package com.ss.android.pushmanager;

import android.content.Context;

/**
 * 应用的基础信息
 */

public interface AppInfo {
    /**
     * d.setAppInfo passes the whole object to PushAppRouter. A null AppInfo is ignored.
     */
    int getAid();

    String getVersion();

    int getVersionCode();

    String getAppName();

    String getDeviceId_2();

    String getTweakedChannel();

    Context getContext();

    /** The device's uuid that NotifyService adds to its device info URL; an invalid one is left out. */
    String getUuid();
}
