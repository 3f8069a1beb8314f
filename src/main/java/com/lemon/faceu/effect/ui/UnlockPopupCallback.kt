/*
 * Callbacks from the unlock popup for unlocking, exiting, and its cancel and login clicks.
 */
package com.lemon.faceu.effect.ui

interface UnlockPopupCallback {

    /**
     * 解锁
     */
    fun unlock(isEnjoy: Boolean, showPopup: Boolean = false)

    /**
     * 退出
     */
    fun exit()

    /**
     * 点击取消
     */
    fun onCancelClick()

    /**
     * 点击登录
     */
    fun onLoginClick()

}
