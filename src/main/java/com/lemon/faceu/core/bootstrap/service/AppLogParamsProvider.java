/*
 * Builds the extra parameters attached to app-log reports. Each call creates a fresh Bundle and
 * fills it from the logged-in user, device info, the report client id, GPU details and the
 * notification permission, so every value is read at call time and nothing is cached. The class is
 * marked as the AppLogParamsService implementation.
 */
package com.lemon.faceu.core.bootstrap.service;

import android.content.Context;
import android.os.Bundle;

import com.android.maya_faceu_android.applog.AppLogParamsService;
import com.lemon.faceu.common.device.DeviceInfo;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.utils.GpuInfoHelper;

import my.maya.android.sdk.service_annotation.ServiceImpl;

@ServiceImpl(AppLogParamsService.class)
public class AppLogParamsProvider implements AppLogParamsService {

    @Override
    public Bundle getAppLogParams(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("gender", LoginUserUtils.INSTANCE.getUserType());
        bundle.putString("user_id", String.valueOf(LoginUserUtils.INSTANCE.getUserId()));
        bundle.putString("contacts_uploaded", DeviceInfo.getSwitchFlag());
        bundle.putString("is_old", DeviceInfo.getUserType());
        bundle.putString("abtest", DeviceInfo.getLoginInfo());
        bundle.putString("faceu_openudid", AppLogInfoService.getInstance().getClientId());
        bundle.putString("GPU_renderer", GpuInfoHelper.getGpuRenderer());
        bundle.putString("GPU_alus", String.valueOf(GpuInfoHelper.getGpuAlus()));
        // The permission goes in as an int flag, 1 when granted and 0 otherwise, unlike the
        // string-valued entries above.
        bundle.putInt("push_permission", DeviceInfo.hasNotifyPermission(context) ? 1 : 0);
        return bundle;
    }
}
