/*
 * Callback contract reporting when an effect download starts, progresses and finishes.
 */
package com.lemon.faceu.effect

interface EffectStateListener {

    /** 下载开始 */
    fun onDownloadStart(progress:Int)

    /** 下载中 */
    fun onDownloadProgress(progress:Int)

    /** 下载完成*/
    fun onDownloadFinish(categoryId: Int)
}
