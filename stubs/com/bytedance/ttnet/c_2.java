/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): ITTNetDepend, what the host supplies to TTNet (context, event and monitor sinks, stored
 * settings, config hosts). */
package com.bytedance.ttnet;

import android.content.Context;
import android.location.Address;

import org.json.JSONObject;

import java.util.Map;

public interface c_2 {
    Context getContext();

    void a(Context context, String event, String label, JSONObject extra);

    void b(Context context, JSONObject config);

    String executeGet(int maxLength, String url) throws Exception;

    int checkHttpRequestException(Throwable th, String[] remoteIp);

    void d(String logType, JSONObject data);

    String getProviderString(Context context, String key, String defaultValue);

    int getProviderInt(Context context, String key, int defaultValue);

    void saveMapToProvider(Context context, Map<String, ?> map);

    String[] Ay();

    Map<String, String> Az();

    String AA();

    String Aq();

    String Ar();

    String As();

    boolean Ax();

    Address bK(Context context);
}
