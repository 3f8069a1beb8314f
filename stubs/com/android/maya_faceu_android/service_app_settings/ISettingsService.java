/* Stand-in for the maya host's settings service interface
 * (com.android.maya_faceu_android.service_app_settings.ISettingsService): the host reports and
 * clears the cache it keeps for the camera's settings page. */
package com.android.maya_faceu_android.service_app_settings;

public interface ISettingsService {

    /** Where the settings page was opened from (intent extra "enter_source"). */
    enum EnterSource {
        Recorder
    }

    void getCacheSize(CacheSizeListener listener);

    void clearCache(CacheSizeListener listener);
}
