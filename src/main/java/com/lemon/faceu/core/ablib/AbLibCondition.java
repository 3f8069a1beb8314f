/*
 * Checks the two preconditions for an AB request: whether the last saved request time is more than
 * an hour away from now, and whether a server device id is known.
 */
package com.lemon.faceu.core.ablib;

import com.lm.components.report.applog.AppLogInfoService;

/**
 * AB 实验 前提条件
 * 包括：是否到了刷新时间，设备 id 是否存在
 */
class AbLibCondition {

    boolean needsRefresh() {
        long originTime = AbLibUtils.getRequestTime();
        long currTime = System.currentTimeMillis();
        // One hour is 60 × 60 × 1000 = 3,600,000 ms. The absolute value means a clock moved back
        // by more than an hour also counts as stale.
        if (Math.abs(currTime - originTime) > 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    boolean hasDeviceId() {
        String deviceId = AppLogInfoService.getInstance().getServerDeviceId();
        // An empty id counts as absent, the same as null.
        if (deviceId == null || deviceId.equals("")) {
            return false;
        }
        return true;
    }
}
