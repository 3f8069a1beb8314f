/*
 * Static front for logging and event reporting. Every call is forwarded to one Logger2, which is a
 * logcat-backed default until setLogger installs the host's implementation, and log tags get an
 * Upgrade- prefix.
 */
package com.lemon.faceu.upgrade;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Map;

class UpgradeLogger {
    private static final String TAG = "Upgrade";

    private static UpgradeConfig.Logger2 logger = new LogcatLogger();

    /**
     * Null is ignored, so the current logger stays. UpgradeManager.init calls this after building
     * its managers, so their constructor logs still go to the default.
     */
    public static void setLogger(UpgradeConfig.Logger2 logger) {
        if (logger == null) {
            return;
        }
        UpgradeLogger.logger = logger;
    }

    public static void info(String tag, String msg, Throwable tr) {
        logger.info(TAG + "-" + tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        logger.info(TAG + "-" + tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        logger.error(TAG + "-" + tag, msg, tr);
    }

    static void postException(String msg, Throwable t) {
        // The prefix is joined to msg with no separator.
        logger.postException( TAG + "-" + "postException"+ msg, t);
    }

    static void reportEvent(String id, Map<String, String> params) {
        logger.reportEvent(id, params);
    }

    static void reportSimpleEvent(String id) {
        logger.reportSimpleEvent(id);
    }

    private static class LogcatLogger implements UpgradeConfig.Logger2 {

        @Override
        public void info(String tag, String msg, Throwable tr) {
            // Tags arriving through UpgradeLogger already carry the prefix, so logcat shows it
            // twice, e.g. Upgrade-Upgrade-UpgradeInfoManager.
            Log.i(TAG + "-" + tag, msg, tr);
        }

        @Override
        public void error(String tag, String msg, Throwable tr) {
            Log.e(TAG + "-" + tag, msg, tr);
        }

        @Override
        public void postException(String msg, @NonNull Throwable t) {
            Log.e(TAG + "-" + "postException", msg, t);
        }

        @Override
        public void reportEvent(String id, Map<String, String> params) {
            Log.i(TAG + "-" + "eventReport", id + ":" + params.toString());
        }

        @Override
        public void reportSimpleEvent(String id) {
            Log.i(TAG + "-" + "eventReport", id);
        }
    }

}
