package com.lm.components.permission.lists;

/**
 * Result of one request made through PermissionChecker.request: the permissions that were
 * allowed, denied for good, and denied with a rationale still to show. PermissionProxyActivity
 * calls onResult; a listener may take it under either name.
 */
public interface PermissionCallback {

    default void onResult(PermissionLists lists) {
        onPermissionResult(lists);
    }

    default void onPermissionResult(PermissionLists lists) {
    }
}
