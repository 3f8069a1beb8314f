/*
 * Keeps one shared instance that, when the app comes back to the foreground, asks the injected
 * EffectUpdateExecutor on a background thread to refresh effect data older than five minutes. The
 * executor arrives through setUpdateExecutor and is volatile because the posted task reads it.
 * init starts foreground watching and, after a version change, resets several stored config
 * values.
 */
package com.lemon.faceu.effect.executor

import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.ForegroundWatcher
import com.lm.components.thread.ThreadHelper

/**
 * 贴纸相关核心模块的提供者sub core
 */
internal class EffectSubCore: ForegroundWatcher() {
    /**
     * 拉取贴纸信息更新间隔，5分钟
     */
    private val updateIntervalMs = 300*1000L

    /**
     * 贴纸业务层相关核心更新操作类
     */
    @Volatile
    private var executor: EffectUpdateExecutor? = null

    companion object {
        /**
         * Built by lazy on the first getInstance call, with Kotlin's default synchronized lazy.
         */
        private val singleInstance by lazy { EffectSubCore() }

        fun getInstance() = singleInstance
    }

    override fun onForeground(foregroundRefCount: Int) {
        Logger2.i("EffectSubCore", "从后台切换到了前台，尝试拉新贴纸信息")
        // A count of 1 or less is skipped, as is a missing executor, so only later returns to the
        // foreground reach the refresh.
        if(foregroundRefCount <= 1 || executor == null) {
            return
        }

        ThreadHelper.post({
            // A refresh is attempted only once local effect data exists.
            if (executor?.getLocalStruct() != null) {
                executor?.updateIfStale(updateIntervalMs)
            }
        }, "update-effect")
    }

    /***
     * 只做一些必要的功能性初始化操作。
     */
    fun init(){
        start()

        //版本升级时，重置贴纸推荐拉取状态
        if (AppSettings.getInstance().isVersionChanged()) {
            // flush writes the reset values to storage in one step.
            KVSysConfigStorage.getInstance().apply {
                setLong(20204, 0L)
                setLong(1013, 0L)
                setInt(20214, 0)
                setInt(1014, 0)
                setInt(1011, 1)
                setInt(1012, 1)
                flush()
            }
        }
    }

    fun setUpdateExecutor(executor: EffectUpdateExecutor) {
        this.executor = executor
    }

    override fun onBackground() {
        //do nothing
    }
}
