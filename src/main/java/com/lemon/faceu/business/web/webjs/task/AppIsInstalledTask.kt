/*
 * Tells a web page whether an app is installed. parseParams reads the package name from the JSON
 * key android, then execute checks it and sends {install: 1 or 0} back through callback.callJs
 * under LMGetInfo. parseParams must run first; otherwise the name is null and execute only logs a
 * warning.
 */
package com.lemon.faceu.business.web.webjs.task

import android.app.Activity
import android.text.TextUtils
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext
import com.lm.components.utils.AppInstallUtils
import com.tencent.mm.opensdk.utils.Log
import org.json.JSONObject

class AppIsInstalledTask(activity: Activity, callback: WebJsTask.TaskCallback, private val bridgeCallbackContext: BridgeCallbackContext) : WebJsTask(activity, callback) {

    private var mPackageName: String? = null

    override fun execute() {
        if (!TextUtils.isEmpty(mPackageName)) {
            val installed: Boolean = AppInstallUtils.isAppInstalled(activity, mPackageName)
            var install = 0
            if (installed) {
                install = 1
            }
            val jsonObject = JSONObject()
            jsonObject.put("install", install)
            callback.callJs("LMGetInfo", jsonObject, bridgeCallbackContext)
        } else {
            Log.w(TAG, "execute fail, empty package name found!")
        }
    }

    override fun cancelTask() {

    }

    override fun isSameTask(task: WebJsTask?): Boolean {
        return false
    }

    override fun parseParams(params: String?) {
        try {
            val jsonObject = JSONObject(params)
            // optString gives an empty string when the key is absent, which execute treats as no
            // name; invalid JSON leaves the old value.
            mPackageName = jsonObject.optString("android")
        } catch (e: Exception) {
            Log.e(TAG, "parseParams error $e")
        }
    }

    override fun getTaskType(): Int {
        return 10
    }

    companion object {
        private const val TAG = "AppIsInstalledTask"
    }
}
