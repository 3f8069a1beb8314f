package com.lemon.faceu.business.decorate;

import android.content.Context;

import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;

/**
 * The remote switch for the share-to-Douyin entry of the decorate page; on until the settings
 * turn it off.
 */
public class ShareEntrySwitch {

    public static boolean isEnabled(Context context) {
        ShareSettingsFacade.DouyinShareSettingsEntity settings = ShareSettingsFacade.getInstance().getDouyinShareSettings();
        return settings == null || settings.douyin_show_open;
    }
}
