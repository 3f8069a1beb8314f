/*
 * Opens a URL given by the web page in an outside browser app. parseParams reads the url key from
 * JSON; execute accepts only http or https schemes, starts an ACTION_VIEW intent on the UI thread
 * and at once replies under LMGetInfo with an empty JSON object. Empty, missing or non-web URLs
 * are only logged and get no reply.
 */
package com.lemon.faceu.business.web.webjs.task

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext
import com.tencent.mm.opensdk.utils.Log
import org.json.JSONObject

class JumpThirdBrowserTask(activity: Activity, callback: WebJsTask.TaskCallback, private val bridgeCallbackContext: BridgeCallbackContext) : WebJsTask(activity, callback) {

    private var mOpenUrl: String? = null

    override fun execute() {
        if (!TextUtils.isEmpty(mOpenUrl) && activity != null) {
            if (!isWebUrl(mOpenUrl)) {
                Log.w(TAG, "execute fail, unsupported open url scheme found!")
                return
            }
            activity.runOnUiThread(Runnable {
                //新建Intent，设置Action为view
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mOpenUrl))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // With component and selector cleared and the BROWSABLE category added, any app
                // that handles viewing this URL can be chosen.
                intent.component = null
                intent.selector = null
                activity.startActivity(intent)
            })

            // The reply is sent without waiting for the posted runnable, so it doesn't tell
            // whether a browser actually started.
            callback.callJs("LMGetInfo", JSONObject(), bridgeCallbackContext)
        } else {
            Log.w(TAG, "execute fail, empty open url found!")
        }
    }

    private fun isWebUrl(url: String?): Boolean {
        val scheme = Uri.parse(url ?: return false).scheme ?: return false
        return scheme.equals("http", true) || scheme.equals("https", true)
    }

    override fun cancelTask() {

    }

    override fun isSameTask(task: WebJsTask?): Boolean {
        return false
    }

    override fun parseParams(params: String?) {
        try {
            val jsonObject = JSONObject(params)
            mOpenUrl = jsonObject.optString("url")
        } catch (e: Exception) {
            Log.e(TAG, "parseParams error $e")
        }
    }

    override fun getTaskType(): Int {
        return 11
    }

    companion object {
        private const val TAG = "JumpThirdBrowserTask"
    }
}
