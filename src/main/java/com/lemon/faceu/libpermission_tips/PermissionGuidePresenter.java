/*
 * Base for the logic behind PermissionGuideActivity. Subclasses build the view from the launching
 * intent and refresh it against current grants. They share helpers that open the permission
 * settings and report an event to the TOUTIAO platform. Keys are not consumed unless a subclass
 * overrides handleKeyDown.
 */
package com.lemon.faceu.libpermission_tips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.lm.components.permission.PermissionChecker;
import com.lm.components.report.ReportManager;
import com.lm.components.report.StatsPltf;

import java.util.HashMap;

public abstract class PermissionGuidePresenter {
    public abstract View createView(Activity rootActivity, Intent intent);
    public abstract void updateView(Activity rootActivity);

    protected void openPermissionSettings(Context context) {
        PermissionChecker.PermissionSettings.openSettings(context, false);
    }

    protected void reportEvent(String event, HashMap<String, String> params) {
        ReportManager.getInstance().report(event, params, new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public boolean handleKeyDown(Activity rootActivity, int keyCode, KeyEvent event) {
        return false;
    }
}
