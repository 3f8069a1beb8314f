/*
 * Registers an empty LoginExtService implementation through ServiceImpl.
 */
package com.lemon.faceu.business.login

import com.android.maya_faceu_android.service_login.LoginExtService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(LoginExtService::class)
class LoginExtServiceImpl : LoginExtService
