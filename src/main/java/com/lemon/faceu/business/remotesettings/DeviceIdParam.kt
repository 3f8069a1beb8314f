/*
 * Supplies the "device_id" pair with the server device ID held by AppLogInfoService.
 */
package com.lemon.faceu.business.remotesettings

import com.lm.components.report.applog.AppLogInfoService

class DeviceIdParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = "device_id" to AppLogInfoService.getInstance().serverDeviceId
}
