/*
 * Loads a switch once under a static lock and reports it. The value read from KV key 66 is
 * discarded, so isEnabled returns false on every call and logs the value each time.
 */
package com.lemon.faceu.common.settings;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.sdk.utils.Logger2;

public class FeatureSwitch {

    private static final String TAG = "b";
    private static final Object mLock = new Object();
    private static boolean enabled = false;
    private static boolean loaded = false;

    public static boolean isEnabled() {
        synchronized (mLock) {
            if (!loaded) {
                KVSysConfigStorage.getInstance().getInt(66, 0);
                // 开关固定为关闭，不使用读取的配置值
                boolean res = false;
                enabled = res;
                loaded = true;
            }
            Logger2.i(TAG, "switcher:" + enabled);
            return enabled;
        }
    }

}
