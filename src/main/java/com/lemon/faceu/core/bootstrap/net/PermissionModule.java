/*
 * Connects the permission checker to the app's UI and reporting. When a request finishes, a guide
 * activity is launched with the permission names and the request's scene. Each time a system
 * permission popup is shown, and each time the user answers one, the details are posted to another
 * thread. There they are sent both to the report manager and to the permission report.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.libpermission_tips.PermissionGuideActivity;
import com.lemon.faceu.performance.monitor.PermissionReport;
import com.lm.components.permission.PermissionCallback;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionModule extends ModuleBase {
    @Override
    protected void onInit(Context context) {
        PermissionChecker.init(context, new PermissionCallback() {
            @Override
            protected void onRequestFinished(final ArrayList<String> permissionNames, PermissionRequest request) {
                Intent intent = new Intent(AppSettings.getInstance().getContext(), PermissionGuideActivity.class);
                intent.putStringArrayListExtra("permission_guide_permissions", permissionNames);
                intent.putExtra("permission_enter_from", request.getScene());
                // The guide is kept out of recents. NEW_TASK lets it be started from a context
                // that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The launch is skipped when settings are not initialised or have no context. Any
                // exception from startActivity is caught and printed, so the permission callback
                // still returns normally.
                try {
                    if (AppSettings.isInitialized() && AppSettings.getInstance().getContext() != null) {
                        AppSettings.getInstance().getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPermissionEvent(final String permission, final String enterFrom) {
                // Reporting is posted as "reportOnPermissionShow" instead of running inside the
                // permission callback.
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>(1);
                        // The raw permission string is turned into a name by PermissionChecker
                        // before it is reported.
                        params.put("permission", PermissionChecker.getPermissionName(permission));
                        params.put("enter_from", enterFrom);
                        ReportManager.getInstance().reportEvent("show_sys_access_permission_popup", params, new StatsPltf[]{StatsPltf.TOUTIAO});
                        PermissionReport.create().addAll(params).reportShowPermission();
                    }
                },"reportOnPermissionShow");
            }

            @Override
            protected void onPermissionResult(final String permission,
                                              final String enterFrom,
                                              final boolean isGranted,
                                              final boolean isNotRemind) {
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("permission", PermissionChecker.getPermissionName(permission));
                        params.put("enter_from", enterFrom);
                        // The click value is "allow" when the permission is granted. When it is
                        // denied, the value is "refuse", replaced by "no_longer_remind" if the
                        // user also chose not to be asked again. For example, isGranted=false with
                        // isNotRemind=true reports "no_longer_remind". isNotRemind is ignored when
                        // the permission is granted.
                        if (!isGranted) {
                            params.put("click", "refuse");
                            if (isNotRemind) {
                                params.put("click", "no_longer_remind");
                            }
                        } else {
                            params.put("click", "allow");
                        }
                        ReportManager.getInstance().reportEvent("click_sys_access_permission_popup", params, new StatsPltf[]{StatsPltf.TOUTIAO});
                        // The same parameter map goes to both the report manager event and the
                        // permission report.
                        PermissionReport.create().addAll(params).reportClickPermission();
                    }
                },"reportOnPermissionResult");
            }
        });
    }
}
