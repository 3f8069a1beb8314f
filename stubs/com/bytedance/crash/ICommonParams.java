/* Stand-in for the Npth crash SDK's common-params callback: the values sent with a crash report. */
package com.bytedance.crash;

import java.util.List;
import java.util.Map;

public interface ICommonParams {

    List<String> getPatchInfo();

    Map<String, Integer> getPluginInfo();

    long getUserId();

    String getDeviceId();

    Map<String, Object> getCommonParams();

    String getSessionId();
}
