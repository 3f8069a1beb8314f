package com.ss.baselibrary.permission;

/**
 * 非一致性权限授予监听
 */

public abstract class GroupPermissionListener extends PermissionListener {

    /***
     * 判定非一致性权限
     * @param permissions 被拒绝且需引导设置的权限
     */
    public abstract void onPermissionsNeedRationale(String[] permissions);

}
