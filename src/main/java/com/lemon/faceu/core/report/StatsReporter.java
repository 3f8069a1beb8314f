/*
 * Static helpers that send analytics events through ReportManager, each to the single platform
 * listed. The launch reporters send a "launch_app" event and then call reportTips, which sends any
 * saved tip type once as "show_tips".
 */
package com.lemon.faceu.core.report;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.keepalive.KeepAliveHelper;

import java.util.HashMap;
import java.util.Map;

public class StatsReporter {
    public static final String TAG = "a";

    public static void reportFrontRearTransfer(String status, String operateMode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("operate_mode",operateMode);
        map.put("status",status);
        ReportManager.getInstance().reportEvent("click_front_rear_transfer", map, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public static void reportCameraSettingsClick() {
        ReportManager.getInstance().reportEvent("click_setting_camera_page", StatsPltf.TOUTIAO);
    }

    public static void reportAppLaunch(String fromPlt, Context context) {
        // Same as a deeplink launch, with an empty deeplink and an empty path.
        reportLaunchWithDeeplink(fromPlt, context, "", "");
    }

    public static void reportLaunchWithDeeplink(String fromPlt, Context context, String deeplink, String deeplinkPath){
        Map<String, String> map = new HashMap<>();
        map.put("enter_from", fromPlt);
        // "tips" carries KeepAliveHelper's interval as a string; reportLaunchWithPath sends
        // neither this entry nor the deeplink.
        map.put("tips", String.valueOf(KeepAliveHelper.getInterval(context)));
        map.put("deeplink", deeplink == null? "" : deeplink);
        map.put("deeplink_path", deeplinkPath == null ? "" : deeplinkPath);
        ReportManager.getInstance().reportEvent("launch_app", map, new StatsPltf[]{StatsPltf.TOUTIAO});
        reportTips(context, KeepAliveHelper.getAccountType(context));
    }

    public static void reportLaunchWithPath(String fromPlt, Context context, String deeplinkPath){
        Map<String, String> map = new HashMap<>();
        map.put("enter_from", fromPlt);
        map.put("deeplink_path", deeplinkPath == null ? "" : deeplinkPath);
        ReportManager.getInstance().reportEvent("launch_app", map, new StatsPltf[]{StatsPltf.TOUTIAO});
        reportTips(context, KeepAliveHelper.getAccountType(context));
    }

    // 上报提示类型后清空保存的值
    public static void reportTips(Context context, String tiptype) {
        // A null or empty saved type sends nothing and leaves the stored value as it is.
        if (TextUtils.isEmpty(tiptype)) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", tiptype);

        ReportManager.getInstance().reportEvent("show_tips", (Map) map, new StatsPltf[]{StatsPltf.TOUTIAO});

        KeepAliveHelper.setAccountType(context, "");
    }
}
