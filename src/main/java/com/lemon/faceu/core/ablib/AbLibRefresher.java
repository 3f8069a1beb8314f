/*
 * Turns foreground events into AB refreshes through the manager singleton. onForeground chooses
 * between an hour-limited request and a forced one based on its count argument.
 */
package com.lemon.faceu.core.ablib;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.ltcommon.util.ForegroundWatcher;

/**
 * ClientAB 刷新模块
 * 当从后台回到前台的时候是否要刷新
 */
public class AbLibRefresher extends ForegroundWatcher {

    private static volatile AbLibRefresher instance;

    private AbLibRefresher() {

    }

    public static AbLibRefresher getInstance() {
        if (instance == null) {
            synchronized (AbLibRefresher.class) {
                if (instance == null) {
                    instance = new AbLibRefresher();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onForeground(int num) {
        // A count above 1 requests without force, so a request goes out only if the last one is
        // over an hour old. Otherwise a forced request is made, but only when the app reports an
        // upgrade.
        if (num > 1) {
            AbLibManager.getInstance().requestAbLib(false);
        } else {
            if (AppSettings.getInstance().isUpgraded()) {
                AbLibManager.getInstance().requestAbLib(true);
            }
        }
    }

    @Override
    protected void onBackground() {

    }
}
