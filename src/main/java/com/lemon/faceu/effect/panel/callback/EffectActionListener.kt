package com.lemon.faceu.effect.panel.callback

/**
 * 特效点击事件Listener
 */
interface EffectActionListener {

    /**
     * 选中特效
     */
    fun onEffectSelected(effectId: Long)

    /**
     * 取消选择特效
     */
    fun onEffectDeselected(effectId: Long)
}
