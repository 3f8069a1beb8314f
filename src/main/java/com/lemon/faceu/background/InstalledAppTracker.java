package com.lemon.faceu.background;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reports the list of installed (non-system) apps once the app has started. */
public class InstalledAppTracker {

    public static void sendInstalledAppList() {
        PackageManager pm = AppSettings.getInstance().getContext().getPackageManager();
        List<String> names = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo == null
                    || (info.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("app_list", TextUtils.join(",", names));
        ReportManager.getInstance().reportEvent("installed_app_list", params, StatsPltf.TOUTIAO);
    }
}
