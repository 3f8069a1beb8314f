/*
 * Records where a launch came from. Each call builds a StartUpHelper for the intent. Unless that
 * helper reports an internal start, the call stores and logs the target page and URI, then reports
 * a launch path to StatsReporter. The path is "deeplink" when the "uri_cmd_full" extra gives a
 * non-empty string, and "desktop" otherwise.
 */
package com.lemon.faceu

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.lemon.faceu.core.deeplink.StartUpHelper
import com.lemon.faceu.core.report.StatsReporter
import com.lemon.faceu.sdk.utils.Logger2

class MainActivityReporter {
    /**
     * Both fields are overwritten on every external launch and are read only by the log line.
     */
    private var deeplinkPage: String? = ""
    private var deeplinkUri: String? = ""

    fun reportDeeplink(mainContext: Activity, intent: Intent, fromCreate: Boolean) {
        val startUp = StartUpHelper(fromCreate, intent, mainContext)

        if (!startUp.isFromInternal) {
            deeplinkPage = startUp.targetPage
            deeplinkUri = startUp.uriString
            Logger2.d(TAG, "mDeeplinkPage = $deeplinkPage mDeeplinkUri = $deeplinkUri")
            // Missing extras or a missing key fall back to "".
            // The extra is sent as a String or a Uri.
            val fullCmdObj = intent.extras?.get("uri_cmd_full") ?: ""
            // For the fallback "", the result is empty, which selects the desktop branch below.
            val deepLinkFullUri = fullCmdObj.toString()

            if (TextUtils.isEmpty(deepLinkFullUri)) {
                StatsReporter.reportLaunchWithPath("desktop", mainContext, "")
            } else {
                StatsReporter.reportLaunchWithPath("deeplink", mainContext, deepLinkFullUri)
            }
        }
    }

    companion object {
        private var TAG = "MainActivityReporter"
    }


}
