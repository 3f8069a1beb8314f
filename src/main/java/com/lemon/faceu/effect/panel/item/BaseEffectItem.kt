/*
 * Base for panel items that need injected collaborators. The first bind injects this item through
 * the EffectContextInjector and registers it as an EffectInfoManager listener. Every bind then
 * runs the EffectItem bookkeeping before the subclass hook onBind. onItemAppear runs the subclass
 * hook onUnbind before EffectItem clears its adapter and view references, so subclasses can still
 * read them there.
 */
package com.lemon.faceu.effect.panel.item

import android.os.Bundle
import android.view.View
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.callback.EffectPanelListener
import com.lemon.faceu.effect.panel.callback.EffectView2
import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader
import com.lemon.faceu.effect.panel.data.EffectInfoListener
import com.lemon.faceu.effect.panel.data.EffectInfoManager
import com.lemon.faceu.effect.panel.data.SelectionTracker
import com.lemon.ltui.adapter.ItemCallback
import com.lm.components.thread.event.EventBus
import javax.inject.Inject

abstract class BaseEffectItem(
    private val effectContextInjector: EffectContextInjector
) : EffectItem(), EffectInfoListener {

    /**
     * These lateinit fields are filled by effectContextInjector.inject on the first bind. Reading
     * any of them earlier throws.
     */
    @set:Inject
    lateinit var effectInfoManager: EffectInfoManager

    @set:Inject
    lateinit var effectDownloader: EffectDownloader

    @set:Inject
    lateinit var effectApplyHelper: EffectPanelListener

    @set:Inject
    lateinit var effectView: EffectView2

    @set:Inject
    lateinit var cyclicEffectCountHelper: SelectionTracker

    @set:Inject
    lateinit var eventBus: org.greenrobot.eventbus.EventBus

    /**
     * Set on the first bind, so injection and listener registration happen once per item instance
     * rather than on every rebind.
     */
    private var inited = false

    final override fun bind(
        adapter: ItemCallback,
        position: Int,
        view: View,
        bundle: Bundle?
    ) {
        if (!inited) {
            inited = true
            effectContextInjector.inject(this@BaseEffectItem)
            effectInfoManager.addListener(this)
        }
        super.bind(adapter, position, view, bundle)
        onBind(position, view, bundle)
    }

    final override fun onItemAppear(position: Int, view: View) {
        onUnbind(position, view)
        super.onItemAppear(position, view)
    }

    open fun onBind(position: Int, view: View, bundle: Bundle?) {

    }

    open fun onUnbind(position: Int, view: View) {

    }
}
