/*
 * Handles a failed filter-info request: it posts a filter change with code 3, logs the response,
 * then passes every download listener a failure code chosen from the response. A ret of 3502 also
 * stamps key 1014 with the current time, which RequestDiskFilterStructCommand compares against its
 * one-hour window.
 */
package com.lemon.faceu.filter.data.data.command;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.data.data.FilterDownloadListener;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.List;

import org.json.JSONObject;

public class FailGetFilterInfoCommand implements Command<Object> {
    private JSONObject response;
    private List<FilterDownloadListener> listeners;

    public FailGetFilterInfoCommand(JSONObject response, List<FilterDownloadListener> listeners) {
        this.response = response;
        this.listeners = listeners;
    }

    @Override
    public Object run() {
        return reportFailure();
    }

    /**
     * Passes the same code to each listener in list order; an empty list makes no calls.
     */
    private void notifyListeners(int progress) {
        int nListeners = listeners.size();
        if (nListeners > 0) {
            for (int i = 0; i < nListeners; i++) {
                listeners.get(i).onProgress(progress);
            }
        }
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    public Void reportFailure() {
        FilterDataManager.getInstance().postFilterChanged(3);
        Logger2.i(TAG, "error: " + response);

        if (null != response) {
            // optInt yields 0 when ret is absent or not a number, so such a response takes the
            // 1001 branch.
            int ret = response.optInt("ret");
            if (3502 == ret) {
                KVSysConfigStorage cache = KVSysConfigStorage.getInstance();
                //update the timestamp to avoid frequent request
                cache.setLong(1014, System.currentTimeMillis());
                Logger2.e(TAG, "update fail by version error");
                notifyListeners(1003);
            } else {
                notifyListeners(1001);
                Logger2.e(TAG, "update fail by net error");
            }
        } else {
            // A null response is handled like any ret other than 3502.
            notifyListeners(1001);
            Logger2.e(TAG, "update fail by net error");
        }
        return null;
    }

    private static final String TAG = "FailGetFiterInfoCommand";
}
