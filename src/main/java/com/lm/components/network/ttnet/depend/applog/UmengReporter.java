package com.lm.components.network.ttnet.depend.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * What TTNet needs from the host's analytics: events, common request params, and waiting for the
 * device id.
 */
public interface UmengReporter {

    void onEvent(Context context, String event, String label);

    void onEvent(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    void onDomainStat(Context context, JSONObject extJson);

    String addCommonParams(String url, boolean isApi);

    void putCommonParams(Map<String, String> params, boolean isApi);

    void tryWaitDeviceInit();

    /** The network config the server sent; hosts that keep it override this. */
    default void onAppConfigUpdated(Context context, JSONObject config) {
    }
}
