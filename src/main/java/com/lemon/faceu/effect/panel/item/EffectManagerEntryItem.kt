/*
 * Panel entry that opens EffectResManagerActivity on click and reports entering the delete page.
 * It uses the delete item layout and the collection effect id.
 */
package com.lemon.faceu.effect.panel.item

import android.content.Context
import android.content.Intent
import android.view.View
import com.lemon.faceu.effect.EffectResManagerActivity
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.report.StickerStats
import javax.inject.Inject

class EffectManagerEntryItem : EffectItem() {

    override val itemId: Long = EffectPanelConfig.collectionEffectId

    override val itemCount: Int
        get() = viewType

    @set:Inject
    lateinit var context: Context

    private val viewType = EffectPanelConfig.deleteItemLayout

    override fun onItemClick(i: Int, view: View) {
        // The activity is started from the injected context, so context must be set before any
        // click.
        context.startActivity(Intent(context, EffectResManagerActivity::class.java))
        StickerStats.reportEnterDeletePage()
    }
}
