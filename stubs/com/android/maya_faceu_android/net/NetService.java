/* Stand-in for the maya network service SDK (com.android.maya_faceu_android.net): the HTTP service
 * a maya host may register through ServiceLocator. None is registered here, so requests take the
 * TTNet path. */
package com.android.maya_faceu_android.net;

public interface NetService {

    NetCallback executeJsonPost(String url, String jsonBody, NetServiceCallback callback);

    /** Answer of one request; both hooks are optional. */
    interface NetServiceCallback {
        default void onSuccess(String body) {
        }

        default void onFailure(Exception e, String body) {
        }
    }
}
