package com.lm.components.permission.lists;

import com.lm.components.permission.PermissionRequest;

import java.util.ArrayList;

/**
 * A request's own hook for permissions that stay denied: the caller shows its guide to the
 * settings. Without one, the global PermissionCallback.onRequestFinished gets them.
 */
public interface PermissionGuideListener {

    void onPermissionGuide(ArrayList<String> permissions, PermissionRequest request);
}
