/*
 * Returns the settings endpoint base URL, choosing the international host when
 * VersionConfig.isI18n is true and the other host otherwise.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.version.VersionConfig

fun getSettingsUrl(): String {
    return getVersionSettingsUrl()
}

private fun getVersionSettingsUrl(): String {
    return if (VersionConfig.isI18n) {
        "https://i18n-api3.service.example/service/settings/v2/"
    } else {
        "https://api3.service.example/service/settings/v2/"
    }
}
