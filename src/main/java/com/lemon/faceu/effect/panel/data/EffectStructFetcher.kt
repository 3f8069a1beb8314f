/*
 * Turns an EffectUpdateExecutor into an RxJava Observable that emits the effect struct paired with
 * the subclass's storage config. Each call to observeEffectStruct creates a new executor and
 * registers it with EffectSubCore before anyone subscribes. On subscribe, a listener is installed
 * first, any cached local struct is emitted, and then the executor is asked to try its hourly
 * update. Subclasses supply only the executor and the config.
 */
package com.lemon.faceu.effect.panel.data

import com.lemon.faceu.common.effectstg.EffectConfigData
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.effect.executor.EffectSubCore
import com.lemon.faceu.effect.executor.EffectUpdateExecutor
import com.lemon.ltcommon.extension.createObservable
import io.reactivex.Observable

sealed class EffectStructFetcher {

    fun observeEffectStruct(): Observable<Pair<EffectConfigData, EffectStorageBase>> {
        val updateExecutor = createExecutor()
        EffectSubCore.getInstance().setUpdateExecutor(updateExecutor)

        // Shared by the emitter and doOnDispose. Once a cached struct has been emitted, or the
        // stream is disposed, an update failure is no longer sent as an error.
        var canNotify = true

        return createObservable<Pair<EffectConfigData, EffectStorageBase>> {
            updateExecutor.setListener(object : EffectUpdateExecutor.UpdateListener {
                override fun onSuccess(effectStruct: EffectConfigData) {
                    this@createObservable.onNext(effectStruct to effectConfig)
                    // The listener removes itself after the first success or failure, so each
                    // subscription receives at most one update result.
                    updateExecutor.setListener(null)
                }

                override fun onFail(errorCode: Int) {
                    if (canNotify) {
                        this@createObservable.onError(IllegalStateException("failed to update effect struct with error code:$errorCode"))
                    }
                    updateExecutor.setListener(null)
                }
            })
            canNotify = true
            updateExecutor.localStruct?.run {
                this@createObservable.onNext(this to effectConfig)
                canNotify = false
            }
            updateExecutor.tryUpdateHourly()
        }.doOnDispose {
            updateExecutor.setListener(null)
            canNotify = false
        }
    }

    protected abstract fun createExecutor(): EffectUpdateExecutor

    abstract val effectConfig: EffectStorageBase
}
