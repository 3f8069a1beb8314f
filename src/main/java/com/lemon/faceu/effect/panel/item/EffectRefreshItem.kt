/*
 * Reload button item. A click posts a RefreshStickerEvent on the injected greenrobot bus and
 * reports the reload, with repeated taps throttled.
 */
package com.lemon.faceu.effect.panel.item

import android.os.SystemClock
import android.view.View
import com.lemon.faceu.common.events.RefreshStickerEvent
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.libeffect.R
import com.lm.components.thread.event.EventBus
import javax.inject.Inject

class EffectRefreshItem : EffectItem() {

    override val itemId: Long = EffectPanelConfig.emptyEffectId

    override val itemCount: Int
        get() = viewType

    private val viewType = R.layout.effect_refresh_item

    @set:Inject
    lateinit var eventBus: org.greenrobot.eventbus.EventBus

    private var lastClickTime: Long = 0

    override fun onItemClick(position: Int, view: View) {
        val duration = SystemClock.uptimeMillis() - lastClickTime
        // Taps within 500 ms of the last accepted click are dropped. For example, if a click is
        // accepted at 1000 ms, a tap at 1400 ms is ignored and one at 1600 ms goes through.
        if (duration > 500) {
            val refreshStickerEvent = RefreshStickerEvent()
            eventBus.post(refreshStickerEvent)
            lastClickTime = SystemClock.uptimeMillis()
            ReportManager.getInstance().reportEvent("click_randow_sticker_reload", StatsPltf.TOUTIAO)
        }
    }
}
