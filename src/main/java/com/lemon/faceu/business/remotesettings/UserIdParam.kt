/*
 * Supplies the logged-in user id, converted to text, as the user_id request parameter.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.settings.LoginUserUtils

class UserIdParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> {
       return "user_id" to LoginUserUtils.userId.toString()
    }
}
