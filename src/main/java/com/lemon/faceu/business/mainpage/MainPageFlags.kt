/*
 * Exposes isNotVersionFlagged, the negation of VersionConfig.versionFlag.
 */
package com.lemon.faceu.business.mainpage

import com.lemon.faceu.version.VersionConfig

class MainPageFlags {
    companion object {
        fun isNotVersionFlagged(): Boolean = !VersionConfig.versionFlag
    }
}
