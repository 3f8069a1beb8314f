/*
 * Supplies the "channel" pair with the value from UrlHostManagerV2.
 */
package com.lemon.faceu.business.remotesettings

import com.lemon.faceu.contants.UrlHostManagerV2

class ChannelParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = ("channel" to UrlHostManagerV2.getChannel())
}
