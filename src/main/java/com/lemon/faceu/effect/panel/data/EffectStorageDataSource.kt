/*
 * Binds EffectStructFetcher to the EffectStorage singleton as its effectConfig, and gives it a new
 * EffectUpdateExecutor on each createExecutor call.
 */
package com.lemon.faceu.effect.panel.data

import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.effect.executor.EffectUpdateExecutor

object EffectStorageDataSource: EffectStructFetcher() {

    override val effectConfig: EffectStorageBase = EffectStorage.getInstance()

    override fun createExecutor(): EffectUpdateExecutor {
        return EffectUpdateExecutor()
    }

}
