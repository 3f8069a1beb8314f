/*
 * Supplies the screen height, as text, for the resolution_height parameter of the settings
 * request.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.util.ViewUtils

class ResolutionHeightParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String>? {
        return "resolution_height" to ViewUtils.getScreenHeight().toString()
    }
}
