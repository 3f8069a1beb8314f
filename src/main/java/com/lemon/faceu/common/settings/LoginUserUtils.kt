/*
 * Reads the current user's id, name, type and login state from the ILoginDependService that
 * ServiceLocator returns, looking it up again on every read. Without a service, each falls back to
 * id -1, an empty name, type 0 and logged out.
 */
package com.lemon.faceu.common.settings

import com.android.maya_faceu_android.service_login.ILoginDependService
import my.maya.android.sdk.service_seek.ServiceLocator

object LoginUserUtils {
    val userId: Long
        get() {
            var userId = -1L
            ServiceLocator.getService(ILoginDependService::class.java)?.let {
                // Even with a service, the id stays -1 unless logged in.
                if (LoginUserUtils.isLoggedIn) {
                    userId = it.getUserInfo().id
                }
            }
            return userId
        }

    val userName: String
        get() {
            return ServiceLocator.getService(ILoginDependService::class.java)
                    ?.getUserInfo()?.name?:""
        }

    val userType: Int
        get() {
            return ServiceLocator.getService(ILoginDependService::class.java)
                    ?.getUserInfo()?.gender?:0
        }

    val isLoggedIn: Boolean
        get() {
            return ServiceLocator.getService(ILoginDependService::class.java)?.isLoggedIn()?:false
        }
}
