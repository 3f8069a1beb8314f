/*
 * Forwards JSON POST requests to the NetService that ServiceLocator supplies, logging the URL and
 * the thread name first. The delegate is looked up once, when the single instance is built. If
 * that lookup gave null, each call logs an error and returns null.
 */
package com.lm.components.networks.ttnet;

import com.android.maya_faceu_android.net.NetCallback;
import com.android.maya_faceu_android.net.NetService;
import com.android.maya_faceu_android.net.NetService.NetServiceCallback;
import com.lm.components.networks.NetworkLog;
import my.maya.android.sdk.service_seek.ServiceLocator;

/**
 * Description:TTNet管理类
 */

public class TtNetService implements NetService {


    private NetService mTTNetServiceImpl;


    private TtNetService() {
        mTTNetServiceImpl = ServiceLocator.getService(NetService.class);
    }

    public static TtNetService getInstance() {
        return TtNetService.Holder.instance;
    }

    /**
     * The JVM runs Holder's initializer on the first getInstance call and locks class
     * initialization, so exactly one instance is made without explicit synchronization.
     */
    private static class Holder {
        public static TtNetService instance = new TtNetService();
    }

    @Override
    public NetCallback executeJsonPost(String url, String jsonBody, NetServiceCallback callback) {
        NetworkLog.d("TTNetServiceImpl", "executeJsonPost %s thread name = %s", url, Thread.currentThread().getName());
        if (mTTNetServiceImpl != null)
            return mTTNetServiceImpl.executeJsonPost(url, jsonBody, callback);
        else
            NetworkLog.e("TTNetServiceImpl", "executeGet mTTNetServiceImpl is Null !!");
        return null;
    }

}
