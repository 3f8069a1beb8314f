/*
 * Share item for a sticker that needs login to unlock. It reports a show event when constructed,
 * and its button reports a login click and routes to the login flow. If it is destroyed with no
 * click reported, it reports a cancel click instead, so a popup closed without pressing the button
 * still yields a click event.
 */
package com.lemon.faceu.effect.ui

import android.graphics.Color
import android.view.ViewGroup
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.effect.share.ShareInfo
import com.lm.components.utils.DimenUtils
import my.maya.android.sdk.service_seek.ServiceLocator

class StickerUnlockView(parent: ViewGroup, private val effect: ShareInfo) : EffectShareItemView(parent) {

    /**
     * Set by any click report, so onDestroy reports cancel only when the login button was never
     * pressed.
     */
    private var clickReported = false

    /**
     * The show event fires during construction, before applyLayout runs or any content is set.
     */
    init {
        reportUnlockShow()
    }

    override fun getItemSize(): Int {
        return DimenUtils.dpToPx(87f)
    }

    override fun getTopMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#F2F2F2")
    }

    override fun getDescriptionTopMargin(): Int {
        return DimenUtils.dpToPx(12f)
    }

    override fun getDescriptionBottomMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun onActionClicked() {
        reportUnlockClick("login")
        // The login request uses the tourist function login mode and passes sticker_unlock as str.
        ServiceLocator.getService(ILoginDependService::class.java)
                .routeToLogin(context, ILoginDependService.LoginMode.TouristFunctionLogin.value, str = "sticker_unlock")
    }

    override fun onDestroy() {
        if (!clickReported) {
            reportUnlockClick("cancel")
        }
    }

    private fun reportUnlockClick(action: String) {
        clickReported = true
        // Click and show events carry the same sticker fields, with positions sent as decimal
        // strings; both go to the UM and TOUTIAO platforms.
        val params = HashMap<String, String>()
        params["click"] = action
        params["sticker_id"] = effect.effectId
        params["sticker"] = effect.name
        params["sticker_bag"] = effect.shareLink
        params["sticker_bag_position"] = effect.stickerBagPosition.toString()
        params["sticker_position"] = effect.stickerPosition.toString()

        ReportManager.getInstance().reportEvent("click_unlock_sticker_popup", params, StatsPltf.UM, StatsPltf.TOUTIAO)
    }

    private fun reportUnlockShow() {
        val params = HashMap<String, String>()
        params["sticker_id"] = effect.effectId
        params["sticker"] = effect.name
        params["sticker_bag"] = effect.shareLink
        params["sticker_bag_position"] = effect.stickerBagPosition.toString()
        params["sticker_position"] = effect.stickerPosition.toString()

        ReportManager.getInstance().reportEvent("show_unlock_sticker_popup", params, StatsPltf.UM, StatsPltf.TOUTIAO)
    }

}
