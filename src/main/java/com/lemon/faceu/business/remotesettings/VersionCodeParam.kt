/*
 * Supplies the app's current version code, as an Int, for the version_code request parameter.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.settings.AppSettings

class VersionCodeParam  : RemoteParam<Int>{
    override fun getPair(): Pair<String, Int> {
        return "version_code" to AppSettings.getInstance().currentVersionCode
    }
}
