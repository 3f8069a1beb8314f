/*
 * Singleton helpers for the web JS bridge: they show and dismiss one bottom-anchored dialog, open
 * a page through a service looked up at runtime, post bridge JSON on the event bus, and turn a
 * deep-link Uri into a web URL. The dialog field is shared by showBridgeDialog and
 * dismissBridgeDialog, and each show replaces it.
 */
package com.lemon.faceu.business.web.webjs.bridge

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import com.bytedance.service_jsbridge.IJsBridgeService
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.events.ShareOptionEvent
import com.lemon.faceu.core.bootstrap.net.ShareModule
import com.lemon.faceu.core.deeplink.DeeplinkHelper
import com.lemon.faceu.facade.R
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.thread.event.EventBus
import my.maya.android.sdk.service_seek.ServiceLocator
import org.json.JSONException
import org.json.JSONObject

object BridgeBizHelper {

    /**
     * Holds only the latest dialog shown; dismissBridgeDialog closes that one and clears it.
     */
    private var dialog: Dialog? = null
    private var bridgeVisible: Boolean = false

    fun showBridgeDialog(ctx: Context, contentView: View) {
        Logger2.d("BridgeBizHelper", "showBridgeDialog")
        dialog = Dialog(ctx, R.style.BottomDialog)
        dialog?.setContentView(contentView)
        val layoutParams = contentView.layoutParams
        // Forces the content to the full screen width in pixels; the params are read after
        // setContentView.
        layoutParams.width = ctx.resources.displayMetrics.widthPixels
        contentView.layoutParams = layoutParams
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog?.show()
    }

    fun dismissBridgeDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun openWebview(ctx: Context, url: String) {
        Logger2.d("BridgeBizHelper", "openWebview URL = $url")
        ShareModule.setH5Url(url)
        val iJSBridgeService = ServiceLocator.getService(IJsBridgeService::class.java)
        // If no IJsBridgeService is registered, nothing is opened.
        iJSBridgeService?.openWebJsActivity(ctx, url)
    }

    fun postBridgeEvent(data: String) {
        EventBus.getInstance().post(ShareOptionEvent(data))
        try {
            // The event is posted before parsing, so subscribers get the raw string even when it
            // isn't JSON; a missing isShow gives false.
            this.bridgeVisible = JSONObject(data).optBoolean("isShow")
        } catch (e: JSONException)  {
            e.printStackTrace()
        }
    }

    /**
     * A null uri, or a host other than web or jumptobrowser, gives an empty string; a resolved
     * value of exactly config is replaced by a stored config string, which defaults to empty.
     */
    fun getBridgeUrl(uri: Uri?): String {
        var url = ""
        if (uri != null) {
            if ("web" == uri.host) {
                url = DeeplinkHelper.getWebUrl(uri)
            } else if ("jumptobrowser" == uri.host) {
                url = DeeplinkHelper.getBrowserUrl(uri)
            }
            if ("config" == url) {
                url = KVSysConfigStorage.getInstance().getString(20195, "")
            }
        }
        return url
    }
}
