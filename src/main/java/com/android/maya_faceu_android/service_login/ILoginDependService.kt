/*
 * Declares the login dependency: routing to a login screen, checking login status and reading the
 * current user's info.
 */
package com.android.maya_faceu_android.service_login

import android.content.Context
import android.os.Bundle

interface ILoginDependService {

    /**
     * Callers may pass only a Context, and the mode and source page then default to forced login
     * from the main record tab.
     */
    fun routeToLogin(
        context: Context,
        loginMode: Int = LoginMode.ForceLogin.value,
        sourcePage: Int = LoginSourcePage.MainRecordTab.value,
        extra: Bundle? = null,
        str: String = "",
        b: Boolean = false
    )

    fun isLoggedIn(): Boolean

    fun getUserInfo(): UserInfo

    /**
     * Each constant carries an integer code, and routeToLogin receives that code through value
     * rather than the enum itself.
     */
    enum class LoginMode(val value: Int) {
        ForceLogin(1001),

        TouristFunctionLogin(1002),

        TouristColdStartLogin(1003)
    }

    enum class LoginSourcePage(val value:Int) {
        Unknown(0),
        
        StoryTab(2001),
        
        //主记录页
        MainRecordTab(2002),

        //消息页
        ImTab(2003)
    }
}
