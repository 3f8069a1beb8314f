/*
 * Supplies the "app_name" pair from the first VersionConfig check that matches, in this order; if
 * none matches, the value is the same as in the isFaceu case.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.version.VersionConfig

class AppNameParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = when {
        (VersionConfig.isFaceu()) -> {
            "app_name" to "faceu"
        }
        (VersionConfig.isFaceuOversea()) -> {
            "app_name" to "faceu_oversea"
        }
        (VersionConfig.isEyeu()) -> {
            "app_name" to "eyeu"
        }
        else -> {
            "app_name" to "faceu"
        }
    }
}
