/*
 * Registers AppSettingsService through the service annotation with a class body that adds no
 * members.
 */
package com.lemon.faceu.setting

import com.android.maya_faceu_android.service_app_settings.AppSettingsService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(AppSettingsService::class)
class AppSettingsServiceImpl : AppSettingsService {
}
