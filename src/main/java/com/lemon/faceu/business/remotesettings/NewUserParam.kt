/*
 * Supplies "is_new_user" as 1 or 0, taken from the AppSettings new-user flag.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.settings.AppSettings

class NewUserParam : RemoteParam<Int> {
    override fun getPair(): Pair<String, Int> = if (AppSettings.getInstance().isNewUser) {
        "is_new_user" to 1
    } else {
        "is_new_user" to 0
    }
}
