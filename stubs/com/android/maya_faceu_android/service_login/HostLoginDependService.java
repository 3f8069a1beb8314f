/* Stand-in for the maya host app's sign-in service (the host's implementation of
 * com.android.maya_faceu_android.service_login.ILoginDependService, found through ServiceLocator).
 * Sign-in is not rebuilt: nobody is logged in and there is no user; routeToLogin opens nothing. */
package com.android.maya_faceu_android.service_login;

import android.content.Context;
import android.os.Bundle;

import my.maya.android.sdk.service_annotation.ServiceImpl;

@ServiceImpl(ILoginDependService.class)
public class HostLoginDependService implements ILoginDependService {

    @Override
    public void routeToLogin(Context context, int loginMode, int sourcePage, Bundle extra, String str, boolean b) {
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }
}
