package com.bytedance.service_jsbridge

import android.content.Context

/** Opens a web page in the app's JS-bridge web screen (com/lemon/faceu/service/WebJsActivityLauncher). */
interface IJsBridgeService {

    fun openWebJsActivity(context: Context, pageUrl: String?)
}
