/* Stand-in for the maya app-log service SDK (com.android.maya_faceu_android.applog): the ids the app-log SDK hands out. */
package com.android.maya_faceu_android.applog;

import java.util.Map;

public interface AppLogInfoProvider {

    String getServerDeviceId();

    String getClientId();

    Map<String, String> getSSIDs();

    String getClientUDID();

    String getInstallId();

    String getAbSDKVersion();

    String setSessionHook(LogSessionListener callback);
}
