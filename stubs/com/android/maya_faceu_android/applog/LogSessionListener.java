/* Stand-in for the maya app-log service SDK (com.android.maya_faceu_android.applog): app-log session events. */
package com.android.maya_faceu_android.applog;

import org.json.JSONObject;

public interface LogSessionListener {

    void onLogSessionStart(long session);

    void onLogSessionTerminate(long session, String sessionId, JSONObject json);

    void onLogSessionBatchEvent(long session, String sessionId, JSONObject json);
}
