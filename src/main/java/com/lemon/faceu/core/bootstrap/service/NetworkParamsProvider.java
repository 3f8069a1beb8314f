/*
 * Supplies the common header map for network requests. The first call gathers language, platform,
 * version code, device and install ids, SDK level, channel, device UUID, location and user id into
 * a CommonParams2, converts it with RequestHeaders.buildHeaderMap and stores the result. Later
 * calls return that stored map unchanged.
 */
package com.lemon.faceu.core.bootstrap.service;

import android.content.Context;
import android.os.Build;

import com.android.maya_faceu_android.net.NetworkParamsService;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.contants.Constants;
import com.lm.components.networks.CommonParams2;
import com.lm.components.networks.http.RequestHeaders;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.utils.DeviceUtils;

import java.util.Map;

import my.maya.android.sdk.service_annotation.ServiceImpl;

@ServiceImpl(NetworkParamsService.class)
public class NetworkParamsProvider implements NetworkParamsService {
    /**
     * Shared across calls; once it is non-null it is never rebuilt, so a user id or setting that
     * changes afterwards does not reach the headers.
     */
    Map<String, String> cachedParams = null;

    public Map<String, String> getNetworkParams(Context context) {
        try {
            if (cachedParams == null) {
                // The user id is sent only when StorageManager has an instance; otherwise an empty
                // string takes its place.
                CommonParams2 params = new CommonParams2(AppSettings.getInstance().getAppLanguage(),
                        String.valueOf(AppSettings.getInstance().getPlatform()),
                        String.valueOf(Constants.versionCode),
                        AppSettings.getInstance().getLegacyValue(),
                        AppLogInfoService.getInstance().getServerDeviceId(),
                        AppLogInfoService.getInstance().getInstallId(),
                        Build.VERSION.SDK,
                        ChannelUtils.getChannel(context),
                        DeviceUtils.getDeviceUuid(),
                        AppSettings.getInstance().getLocation(),
                        "5.2.1",
                        StorageManager.getInstance() == null ? "" : String.valueOf(LoginUserUtils.INSTANCE.getUserId()),
                        false);

                cachedParams = RequestHeaders.buildHeaderMap(params);
            }

        } catch (Exception e) {
            // On any exception the cache stays null and null is returned, so the next call tries
            // the whole build again.
            e.printStackTrace();
        }
        return cachedParams;
    }
}
