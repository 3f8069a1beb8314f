/*
 * Panel item for an operation entry. It shows the icon from EffectInfo2, opens the entry's deep
 * link through the panel listener on click, and reports show and click statistics. A show is
 * reported on bind when the tab host accepts the owning tab. It is reported again when a bar-show
 * event or a page-selected event arrives while that tab is accepted and this item's position is
 * enabled. Bind subscribes to both event buses and onItemAppear unsubscribes, so events are
 * handled only between those calls.
 */
package com.lemon.faceu.effect.panel.item

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.lemon.faceu.common.events.EffectOrFilterBarShowEvent
import com.lemon.faceu.common.events.EffectPageSelectedEvent
import com.lemon.faceu.effect.EffectPanelState
import com.lemon.faceu.effect.hotsticker.EffectInfo2
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.tab.EffectTab
import com.lemon.faceu.effect.panel.ui.PanelConstants
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.uimodule.image.FuImageView
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltcommon.util.AppLifecycle
import com.lemon.ltui.adapter.ItemCallback
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventListener
import com.lm.components.thread.event.EventBus
import org.greenrobot.eventbus.Subscribe
import javax.inject.Inject

class EffectBarItem(
    private val effectBag: EffectTab,
    private val container: ViewGroup,
    private val effectInfo: EffectInfo2?
) : EffectItem() {

    /**
     * Must be injected before bind, which registers this item with eventBus.
     */
    @set:Inject
    lateinit var context: Context

    @set:Inject
    lateinit var eventBus: org.greenrobot.eventbus.EventBus

    override val itemCount: Int
        get() = viewType

    override val itemId: Long = EffectPanelConfig.defaultEffectId

    private val viewType = EffectPanelConfig.operationItemLayout

    private val size = 50.roundToPixelInt()

    /**
     * Adapter position from the latest bind, checked with isEnabled before event-driven show
     * reports; it stays -1 until the first bind.
     */
    private var pos = -1

    private val eventListener = object : EventListener {
        override fun onEvent(event: Event) {
            // Only events saying the bar became visible with the barShowCount type lead to a
            // report. If the tab host or adapter is null (the adapter is cleared by onItemAppear),
            // the event is skipped.
            if (event is EffectOrFilterBarShowEvent && event.showType == EffectOrFilterBarShowEvent.barShowCount && event.barVisible) {
                val tabHost = effectBag.tabHost ?: return
                val targetAdapter = adapter ?: return
                if (tabHost.acceptsId(effectBag.itemId) &&
                    targetAdapter.isEnabled(pos)
                ) {
                    StickerStats.reportOperationOptionShow(
                        effectInfo?.reportName,
                        effectInfo?.deepLink
                    )
                }
            }
        }

    }

    override fun bind(adapter: ItemCallback, pos: Int, view: View, bundle: Bundle?) {
        super.bind(adapter, pos, view, bundle)
        this.pos = pos
        bindIcon()
        // The bar-show event is received by name on the component bus, and EffectPageSelectedEvent
        // through greenrobot's @Subscribe. greenrobot rejects registering an object twice, so bind
        // must not run again before onItemAppear unregisters.
        EventBus.getInstance().subscribe("EffectOrFilterBarShowEvent", eventListener)
        eventBus.register(this)
        // Unlike the event-driven reports, this bind-time report does not check isEnabled(pos).
        val tabHost = effectBag.tabHost ?: return
        if (tabHost.acceptsId(effectBag.itemId)) {
            StickerStats.reportOperationOptionShow(
                effectInfo?.reportName,
                effectInfo?.deepLink
            )
        }
    }

    override fun onItemAppear(i: Int, view: View) {
        super.onItemAppear(i, view)
        EventBus.getInstance().unsubscribe("EffectOrFilterBarShowEvent", eventListener)
        eventBus.unregister(this)
    }

    private fun bindIcon() {
        // The icon view is cached in the item view's tag under its own id, so findViewById runs
        // only the first time a given view is bound.
        itemView?.run {
            val iconView: FuImageView = getTag(R.id.ivOperationIcon) as? FuImageView
                ?: (findViewById<View>(R.id.ivOperationIcon) as FuImageView).also { setTag(R.id.ivOperationIcon, it) }

            iconView.run {
                hierarchy.setPlaceholderImage(R.drawable.ic_effect_placeholder)
                // Without an icon URL, only the placeholder is set and the view's existing
                // controller is left in place.
                if (effectInfo?.iconUrl != null) {
                    this.controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(effectInfo?.iconUrl))
                            .setAutoPlayAnimations(true)
                            .build()
                }
            }
        }
    }

    override fun onItemClick(i: Int, view: View) {
        PanelConstants.debugEnabled = true
        val effectPanel = EffectPanelState.getInstance()
        effectPanel.listener?.run {
            // The current activity is read from AppLifecycle at click time and passed on without a
            // null check.
            val activity = AppLifecycle.activityRef.get()
            onOperationClick(activity, effectInfo?.deepLink)
        }
        // The click is reported whether or not a panel listener is set.
        StickerStats.reportOperationOptionClick(
            effectInfo?.reportName,
            effectInfo?.deepLink
        )
    }

    /**
     * Called by greenrobot while this item is registered. Deselection events are ignored, and the
     * same tab and position checks as the bar-show listener decide whether to report.
     */
    @Subscribe
    fun doOnBagContentSelected(effectPageSelectedEvent: EffectPageSelectedEvent) {
        if (!effectPageSelectedEvent.selected) return
        val tabHost = effectBag.tabHost ?: return
        val targetAdapter = adapter ?: return
        if (tabHost.acceptsId(effectBag.itemId) &&
            targetAdapter.isEnabled(pos)
        ) {
            StickerStats.reportOperationOptionShow(
                effectInfo?.reportName,
                effectInfo?.deepLink
            )
        }
    }
}
