package com.android.maya_faceu_android.net;

/**
 * A network service that a host may hand in through ServiceLocator; when none is there, requests
 * go through TTNet.
 */
public interface NetService {

    NetCallback executeJsonPost(String url, String jsonBody, NetServiceCallback callback);

    interface NetServiceCallback {
    }
}
