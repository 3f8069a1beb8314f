/*
 * Static bridge from the network hooks to the monitor service held by ServiceLocator: both report
 * methods forward every timing, address, status and extra argument unchanged, and the switch
 * lookup lets callers pick which reports to send.
 */
package com.lm.components.network.ttnet.hook;

import org.json.JSONObject;

import com.lm.components.network.ttnet.depend.ServiceLocator;

class LogReporter {
    static void reportError(long beforeRequest, long afterRequest, String url,
                            String ip, String requestApi, int httpStatus,
                            int netType, JSONObject extra) {
        // Any Throwable, including one from getMonitorService, is printed and swallowed, so a
        // report call cannot throw into the request path.
        try {
            ServiceLocator.getMonitorService().reportFailure(beforeRequest,afterRequest,url,ip,
                    requestApi, httpStatus, netType, extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static void reportSuccess(long beforeRequest, long afterRequest, String url,
                              String ip, String requestApi, int httpStatus,
                              int netType, JSONObject extra) {
        try {
            ServiceLocator.getMonitorService().reportEvent(beforeRequest, afterRequest, url, ip,
                    requestApi, httpStatus, netType, extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Unlike the two report methods this lookup has no try, so a failure here reaches the caller.
     */
    static boolean getLogTypeSwitch(String appLogKey) {
        return ServiceLocator.getMonitorService().getLogTypeSwitch(appLogKey);
    }
}
