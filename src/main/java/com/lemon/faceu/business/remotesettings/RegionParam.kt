/*
 * Supplies "region" with the DeviceInfo country on i18n builds; on other builds the value is
 * empty, and toQueryParam still emits it as "region=".
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.device.DeviceInfo
import com.lemon.faceu.version.VersionConfig

class RegionParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = if (VersionConfig.isI18n) {
        "region" to DeviceInfo.getCountry()
    } else {
        "region" to ""
    }

}
