/*
 * Always reports the fixed string 5.2.1 as the version parameter.
 */
package com.lemon.faceu.business.remotesettings

class VersionParam : RemoteParam<String>{
    override fun getPair(): Pair<String, String> {
        return  "version" to "5.2.1"
    }
}
