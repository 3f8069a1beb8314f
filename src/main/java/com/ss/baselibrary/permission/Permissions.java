/*
 * Per-name status that PermissionListener.onPermissionStatus turns into callbacks.
 */
package com.ss.baselibrary.permission;

enum Permissions {
    GRANTED, DENIED, NOT_FOUND
}
