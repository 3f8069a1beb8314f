/*
 * Stores the effect-board and filter-board icon settings from a JSON payload in the key-value
 * config, and announces a newly stored icon on the event bus. Each function resets its deeplink,
 * url and project keys when the payload or its deeplink is missing. It writes only when the
 * deeplink's target page matches its board, and skips writing when the stored shown-icon id equals
 * the icon followed by the deeplink. The JvmName annotation gives Java callers the class
 * EffectBoardIconUtil.
 */
@file:JvmName("EffectBoardIconUtil")

package com.lemon.faceu.business.effect

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.events.EffectFilterIconChangeEvent
import com.lemon.faceu.core.deeplink.DeeplinkHelper
import com.lemon.faceu.core.deeplink.DeeplinkParser
import com.lm.components.thread.event.EventBus
import org.json.JSONObject

/**
 * 素材面板icon
 */
fun saveEffectBoardIconInfo(data: JSONObject?) {
    if (data == null) {
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_deeplink", "none")
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_url", "")
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_project", "none")
        return
    }

    // optString yields an empty string for missing keys, so absent fields fall through to the
    // emptiness checks below.
    val iconForFilterBoard = data.optString("effect_board_icon")
    val deeplinkForFilterBoard = data.optString("effect_board_deeplink")
    var project = data.optString("effect_board_project")
    if(TextUtils.isEmpty(project)){
        project = "none"
    }

    // Without a deeplink the icon is cleared, but the received project is kept.
    if (TextUtils.isEmpty(deeplinkForFilterBoard)) {
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_deeplink", "none")
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_url", "")
        KVSysConfigStorage.getInstance().setString("sys_effect_board_icon_project", project)

        return
    }
    val targetPage =
        DeeplinkHelper(Uri.parse(deeplinkForFilterBoard)).getTargetPage()
    // A deeplink for any other page writes nothing and leaves earlier values in place.
    if (DeeplinkParser.DeepLinkPage.EFFECT.getPage() == targetPage) {
        val iconShowed = KVSysConfigStorage.getInstance().getString("sys_effect_board_icon_id", null)
        // The stored id is compared with the plain concatenation; for example, icon "i" and
        // deeplink "d" match a stored "id".
        if (iconShowed != null && iconShowed == iconForFilterBoard + deeplinkForFilterBoard) {
            Log.i("EffectFilterOpUtil", "saveEffectFilterIconInfoIfDeepLinkValid: already show this icon,ignore")
        } else {
            KVSysConfigStorage.getInstance()
                .setString("sys_effect_board_icon_deeplink", deeplinkForFilterBoard)
            KVSysConfigStorage.getInstance()
                .setString("sys_effect_board_icon_url", iconForFilterBoard)
            KVSysConfigStorage.getInstance()
                .setString("sys_effect_board_icon_project", project)
            // Type 1 marks the effect board; the filter variant posts 2.
            EventBus.getInstance().post(EffectFilterIconChangeEvent(1, iconForFilterBoard))
        }
    }
}

fun saveFilterBoardIconInfo(data: JSONObject?) {
    if (data == null) {
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_deeplink", "none")
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_url", "")
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_project", "none")
        return
    }

    val iconForFilterBoard = data.optString("filter_board_icon")
    val deeplinkForFilterBoard = data.optString("filter_board_deeplink")
    var project = data.optString("filter_board_project")
    if(TextUtils.isEmpty(project)){
        project = "none"
    }

    if (TextUtils.isEmpty(deeplinkForFilterBoard)) {
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_deeplink", "none")
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_url", "")
        // Unlike the effect board, the project is reset to "none" here as well.
        KVSysConfigStorage.getInstance().setString("sys_filter_board_icon_project", "none")

        return
    }
    val targetPage = DeeplinkHelper(
        Uri.parse(deeplinkForFilterBoard)
    ).getTargetPage()
    // Follows the same flow as the effect variant, against the filter page and the filter keys.
    if (DeeplinkParser.DeepLinkPage.FILTER.getPage() == targetPage) {
        val iconShowed = KVSysConfigStorage.getInstance().getString("sys_filter_board_icon_id", null)
        if (iconShowed != null && iconShowed == iconForFilterBoard + deeplinkForFilterBoard) {
            Log.i("EffectFilterOpUtil", "saveEffectFilterIconInfoIfDeepLinkValid: already show this icon,ignore")
        } else {
            KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_deeplink", deeplinkForFilterBoard)
            KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_url", iconForFilterBoard)
            KVSysConfigStorage.getInstance()
                .setString("sys_filter_board_icon_project", project)

            EventBus.getInstance().post(EffectFilterIconChangeEvent(2, iconForFilterBoard))
        }
    }
}
