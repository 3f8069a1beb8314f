/*
 * Process-wide holder of the app's PushDependency; the three calls delegate to it, so
 * setPushDependency must run first or they throw NullPointerException.
 */
package com.lemon.faceu.push.manager;

import android.support.annotation.NonNull;

import com.lemon.faceu.push.api.PushDependency;

public class PushDependencyManager {

    private PushDependency pushDependency;

    public static PushDependencyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is built when getInstance first touches InstanceHolder.
         */
        private static PushDependencyManager INSTANCE = new PushDependencyManager();
    }

    public void setPushDependency(@NonNull PushDependency pushDependency) {
        this.pushDependency = pushDependency;
    }

    public void refreshAppInfo() {
        pushDependency.refreshAppInfo();
    }

    public String getRegion() {
        return pushDependency.getRegion();
    }

    public String getLanguage() {
        return pushDependency.getLanguage();
    }
}
