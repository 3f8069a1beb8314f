package com.ss.android.eyeu.common.main;

import android.Manifest;

import com.ss.android.common.AppContext;
import com.ss.android.eyeu.common.app.BaseAppData;
import com.ss.baselibrary.permission.PermissionManager;

/**
 * The app's settings as the main screens read them; the installed store (UserAccountStore) is one.
 */
public class MainSettings extends BaseAppData {

    protected MainSettings(AppContext context) {
        super(context);
    }

    /** Whether the user lets the app read the phone contacts. */
    public boolean isContactsAuthorized() {
        return PermissionManager.getInstance().hasPermission(appContext.getContext(), Manifest.permission.READ_CONTACTS);
    }
}
