/*
 * Provides login helpers and the share-guide analytics event. reportEvent looks the sticker up on
 * a worker thread and sends the action, sticker name and id as one hot_sticker_publish_guide
 * event.
 */
package com.lemon.faceu.business.effect.shareguide

import android.content.Context
import com.android.maya_faceu_android.service_login.ILoginDependService
import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.settings.LoginUserUtils
import com.lemon.faceu.datareport.manager.ReportManager
import com.lm.components.thread.ThreadHelper
import my.maya.android.sdk.service_seek.ServiceLocator
import java.util.LinkedHashMap

class ShareGuideReporter {
    companion object {
        val ACTION_SHOW: String = "show"
        val KEY_ACTION: String = "action"
        val KEY_STICKER_NAME: String = "sticker"
        val KEY_STICKER_ID: String = "sticker_id"
        val KEY_EVENT_NAME = "hot_sticker_publish_guide"

        val ACTION_SHARE = "share"
        val ACTION_CANCEL = "cancel"

        /**
         * The function counts as unlocked whenever a user is logged in.
         */
        fun isFunctionUnlocked(): Boolean {
            return LoginUserUtils.isLoggedIn
        }


        fun launchLogin(context: Context) {
            val iLoginDependService = ServiceLocator.getService(ILoginDependService::class.java)
            // Opens login in tourist-function mode and tags the source as sticker_unlock.
            iLoginDependService.routeToLogin(context, ILoginDependService.LoginMode.TouristFunctionLogin.value, str = "sticker_unlock")
        }


        fun reportEvent(action: String, effectId: Long) {
            // An id of -413 is never reported.
            if (effectId == -413L) {
                return
            }
            ThreadHelper.post(Runnable {
                // Runs on the "report" worker thread; an effect missing from EffectStorage sends
                // nothing.
                val info = EffectStorage.getInstance().getEffect(effectId)
                if (info != null) {
                    // LinkedHashMap keeps the parameter order action, sticker, sticker_id.
                    val map = LinkedHashMap<String, String>()
                    map.put(KEY_ACTION, action)
                    map.put(KEY_STICKER_NAME, info.name)
                    map.put(KEY_STICKER_ID, effectId.toString())
                    ReportManager.getInstance().reportEvent(KEY_EVENT_NAME, map)
                }


            }, "report")
        }
    }
}
