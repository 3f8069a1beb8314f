/*
 * Supplies the screen width, as text, for the resolution_width parameter of the settings request.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.common.util.ViewUtils

class ResolutionWidthParam: RemoteParam<String> {
    override fun getPair(): Pair<String, String>? {
        return "resolution_width" to ViewUtils.getScreenWidth().toString()
    }
}
