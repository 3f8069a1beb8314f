/*
 * Chainable description of one permission request: its scene name, the permissions to ask, the
 * host activity, and the flags and extras that decide what happens after a denial. Setters return
 * this so calls chain, and PermissionProxyActivity reads the package-private fields directly.
 */
package com.lm.components.permission;

import android.app.Activity;
import android.text.TextUtils;

import com.lm.components.permission.lists.PermissionGuideListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    String[] permissions;
    String scene;
    Activity activity;
    PermissionGuideListener callback;
    boolean rationaleRequired;
    boolean deliverDenied;
    /**
     * Permissions that go to the guide when denied; the proxy activity may append rationale-denied
     * permissions to this same list.
     */
    final List<String> extraPermissions;

    PermissionRequest(String scene, String[] permissions) {
        this.extraPermissions = new ArrayList();
        // deliverDenied starts true, while rationaleRequired is left false here.
        this.deliverDenied = true;
        this.scene = scene;
        this.permissions = permissions;
    }

    public static PermissionRequest ofSingle(String scene, String p) {
        String[] single = new String[]{p};
        return of(scene, single);
    }

    public static PermissionRequest of(String scene, String[] permissions) {
        return new PermissionRequest(scene, permissions);
    }

    /**
     * Must be set before PermissionProxyActivity.start, which uses it to build the intent and
     * launch.
     */
    public PermissionRequest withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PermissionRequest setDeliverDenied(boolean deliverDeniedResult) {
        this.deliverDenied = deliverDeniedResult;
        return this;
    }

    public PermissionRequest addExtraPermission(String permission) {
        // Null or empty names are skipped; duplicates are kept.
        if (!TextUtils.isEmpty(permission)) {
            this.extraPermissions.add(permission);
        }

        return this;
    }

    public PermissionRequest setCallback(PermissionGuideListener callback) {
        this.callback = callback;
        return this;
    }

    public String getScene() {
        return this.scene;
    }

    public String[] getPermissions() {
        return this.permissions;
    }

    public List<String> getExtraPermissions() {
        return this.extraPermissions;
    }

    public boolean isRationaleRequired() {
        return this.rationaleRequired;
    }

    public PermissionGuideListener getCallback() {
        return this.callback;
    }
}
