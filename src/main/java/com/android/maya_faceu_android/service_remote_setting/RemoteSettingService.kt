package com.android.maya_faceu_android.service_remote_setting

import org.json.JSONObject

/** Receives the remote settings the app pulls: the app's settings and the user's. */
interface RemoteSettingService {

    fun onSettingsReceived(app: JSONObject, userSettings: JSONObject)
}
