/*
 * Implements IJsBridgeService by opening a page URL in the activity that this app registers for a
 * fixed intent action.
 */
package com.lemon.faceu.service

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.service_jsbridge.IJsBridgeService

import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(IJsBridgeService::class)
class WebJsActivityLauncher: IJsBridgeService {
    override fun openWebJsActivity(context: Context, pageUrl: String?) {
        val intent = Intent()
        val bundle = Bundle()
        bundle.putString("web_js_activity_arg_page_url", pageUrl)
        intent.putExtras(bundle)
        intent.action = "com.lemon.faceu.open.web.webjs.WebJSActivity"
        // NEW_TASK lets a non-activity context start the activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // Limiting the intent to this package keeps the action from resolving to another app's
        // activity.
        intent.`package` = context.packageName
        context.startActivity(intent)
    }

}
