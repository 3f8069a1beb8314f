/*
 * Supplies "phone_model" with the device model from Build.MODEL.
 */
package com.lemon.faceu.business.remotesettings

import android.os.Build

class PhoneModelParam : RemoteParam<String> {
    override fun getPair(): Pair<String, String> = "phone_model" to Build.MODEL
}
