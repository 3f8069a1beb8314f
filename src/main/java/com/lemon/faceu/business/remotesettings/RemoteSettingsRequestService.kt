package com.lemon.faceu.business.remotesettings

/** Pulls the remote settings now and again every interval seconds (RemoteSettingsService). */
interface RemoteSettingsRequestService {

    fun pullSettings(debug: Boolean, interval: Long)
}
