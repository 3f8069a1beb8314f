/*
 * Declares the shared properties of an effect tab and keeps tabHost in step with the host: attach
 * stores it and detach clears it, each after the default behaviour runs.
 */
package com.lemon.faceu.effect.panel.tab

import android.support.annotation.CallSuper
import com.lemon.ltui.view.tab.TabAdapterListener
import com.lemon.ltui.view.tab.TabFilter

interface EffectTab : TabAdapterListener {

    val groupName: String

    val effectIds: List<Long>

    var tabPosition: Int

    var tabHost: TabFilter?

    @CallSuper
    override fun attachTo(tabHost: TabFilter) {
        // Overrides are marked CallSuper so this tabHost bookkeeping is not skipped.
        super.attachTo(tabHost)
        this.tabHost = tabHost
    }

    @CallSuper
    override fun detachFrom(tabHost: TabFilter) {
        super.detachFrom(tabHost)
        this.tabHost = null
    }
}
