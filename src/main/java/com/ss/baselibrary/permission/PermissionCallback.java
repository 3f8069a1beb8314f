package com.ss.baselibrary.permission;

/**
 * The screens' listener for one request: onGranted once every name is granted, onDenied for a
 * denied one.
 */
public abstract class PermissionCallback extends PermissionListener {

    public abstract void onGranted();

    @Override
    public void onAllGranted() {
        onGranted();
    }
}
