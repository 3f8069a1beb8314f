/* Stand-in for the app-log SDK's AppContext (com.ss.android.common.AppContext): the app's
 * identity that the SDK puts in every report header. */
package com.ss.android.common;

import android.content.Context;

public interface AppContext {

    Context getContext();

    String getStringAppName();

    String getAppName();

    String getVersion();

    int getVersionCode();

    int getUpdateVersionCode();

    String getManifestVersion();

    int getManifestVersionCode();

    String getChannel();

    String getTweakedChannel();

    String getDeviceId_2();

    int getAid();

    String getAbVersion();

    String getAbGroup();

    String getFeedbackAppKey();

    long getAbFlag();

    String getAbClient();

    String getAbFeature();
}
