package com.lemon.faceu.effect.music

/**
 * Presenter与Fragment的通信
 */

interface MusicEffectListener {
    /**
     * 开关从ON到OFF，或者OFF到ON
     */
    fun onSwitchToggled()

    /**
     * 开关ON状态
     */
    fun onSwitchOn()

    /**
     * 开关OFF状态
     */
    fun onSwitchOff()

    /**
     * 开关可见可响应操作
     */
    fun onSwitchEnabled()

    /**
     * 开关不可见不可响应操作
     */
    fun onSwitchHidden()
}
