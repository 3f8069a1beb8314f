/*
 * Supplies the "aid" pair, using the number from the first VersionConfig check that matches; a
 * build matching none gets the isFaceu value.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.version.VersionConfig

class AidParam : RemoteParam<Int> {
    override fun getPair(): Pair<String, Int> = when {
        (VersionConfig.isEyeu()) -> {
            "aid" to 1138
        }
        (VersionConfig.isFaceuOversea()) -> {
            "aid" to 1373
        }
        (VersionConfig.isFaceu()) -> {
            "aid" to 10001
        }
        else -> {
            "aid" to 10001
        }
    }
}
