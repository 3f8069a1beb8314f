/*
 * Decides whether sharing to Douyin is offered: the remote settings can switch it off, and
 * otherwise TikTokShareHandler checks support for share type 1, or type 2 when
 * VersionConfig.useSecondShareType is set.
 */
package com.lemon.faceu.business.decorate;

import android.content.Context;

import com.lemon.faceu.business.remotesettings.ShareSettingsFacade;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.share.tiktok.TikTokShareHandler;

/**
 * 与分享可用性相关的校验工具类
 */
public class ShareAvailabilityChecker {
    /**
     * 判断是否可以分享到抖音
     */
    public static boolean canShareToDouyin(Context context) {
        ShareSettingsFacade.DouyinShareSettingsEntity douyinSettings = ShareSettingsFacade.getInstance().getDouyinShareSettings();
        // Missing settings do not block sharing; only a settings object whose show flag is false
        // does.
        if (douyinSettings != null && !douyinSettings.douyin_show_open) {
            return false;
        }
        int toDouyinType = 1;
        if (VersionConfig.useSecondShareType) {
            toDouyinType = 2;
        }
        return TikTokShareHandler.isVersionSupported(context, toDouyinType);
    }
}
