package com.lemon.faceu.business.login

import com.android.maya_faceu_android.service_login.LoginService
import my.maya.android.sdk.service_annotation.ServiceImpl

/**
 * 登录能力提供
 */
@ServiceImpl(LoginService::class)
class LoginServiceImpl : LoginService
