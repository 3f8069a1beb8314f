/*
 * Panel contract: register action listeners, push per-effect progress, refresh, and expose the
 * current effect.
 */
package com.lemon.faceu.effect.panel.callback

interface EffectPanelListener {

    fun addListener(listener: EffectActionListener)

    fun removeListener(listener: EffectActionListener)

    fun updateProgress(effectId: Long, progress: Long)

    fun refresh()

    val currentEffectId: Long
}
