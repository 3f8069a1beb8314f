/*
 * Hooks that PermissionManager calls when a permission is asked, answered, or its request ends;
 * each is empty, so a subclass overrides only what it needs.
 */
package com.lm.components.permission;

import java.util.ArrayList;

public class PermissionCallback {

    protected void onPermissionResult(String permission, String scene, boolean granted, boolean rationaleRequired) {
    }

    protected void onPermissionEvent(String permission, String scene) {
    }

    protected void onRequestFinished(ArrayList<String> resultList, PermissionRequest request) {
    }

}
