/* Stand-in for the maya host's settings service interface
 * (com.android.maya_faceu_android.service_app_settings.ISettingsService): the settings page
 * registers a callback for the cache size (and drops it after clearing); the camera's
 * service/SettingsServiceImpl answers it. */
package com.android.maya_faceu_android.service_app_settings;

public interface ISettingsService {

    /** Where the settings page was opened from (intent extra "enter_source"). */
    enum EnterSource {
        Recorder
    }

    void getCameraSetting(CacheSizeListener callback);

    void getBeautySetting(CacheSizeListener callback);

    void registerCallback(CacheSizeListener callback);

    void unregisterCallback(CacheSizeListener callback);
}
