/* Stand-in for the maya app-log service SDK (com.android.maya_faceu_android.applog): the event-report service a host may register. */
package com.android.maya_faceu_android.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface AppLogApi {

    void setExtras(Bundle bundle);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityCreate(Activity activity);

    void onEventV3(String eventName, JSONObject params);

    void onEvent(Context context, String tag, String label, String category, long duration, long value, JSONObject ext);
}
