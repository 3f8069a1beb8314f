/*
 * Supplies the "app_env" pair by reading a stored IP list through FaceuAssistClient and mapping
 * known host markers in it to an environment name, with "prod" as the default.
 */
package com.lemon.faceu.business.remotesettings

import com.lm.components.log.AppLogger
import com.lm.components.utils.FaceuAssistClient

class AppEnvParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> {
        val ipList = FaceuAssistClient.getValue("pref_key_ip_list")

        val defaultEnv = "prod"

        var env: String = defaultEnv

        if (ipList != null && ipList.isNotEmpty()) {
            ipList.run {
                // Branches are tried in order and the first match wins. A null, empty or unmatched
                // list keeps "prod".
                when {
                    (contains("dev3.service.example") or contains("dev.service.example")) -> {
                        //开发环境
                        env = "test"
                    }
                    contains("newtest.service.example") -> {
                        //测试环境
                        env = "test"
                    }
                    contains("pre.service.example") -> {
                        //预发环境
                        env = "pre_release"
                    }
                }
            }
        }
        AppLogger.i("ByteYunChannelParam", "app_env = $env")
        return "app_env" to env
    }
}
