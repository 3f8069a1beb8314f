/* Stand-in for the push SDK (not served): the host's hooks that the SDK calls (event reports,
 * common params, its message handler class and switches). */
package com.ss.android.pushmanager;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public interface IMessageDepend {

    void onEvent(Context context, String eventType, String tag, String label, long extValue, long jsonObjValue,
                 JSONObject extJson);

    Map<String, String> extraCommonParams();

    void onEventV3(String event, JSONObject eventObj);

    Class<?> getMessageHandlerV21Class();

    boolean usePushStaticReceivers();

    boolean allowInterceptRedbadgeMessage();

    String iPrefix();

    String getGcmPayloadName();

    void onClickNotPassThroughNotification(Context context, int openWay, String openUrl, int pushId,
                                           String packageName);
}
