/* Stand-in for the maya host's marker interface of the settings module
 * (com.android.maya_faceu_android.service_app_settings.AppSettingsService); it has no members. */
package com.android.maya_faceu_android.service_app_settings;

public interface AppSettingsService {
}
