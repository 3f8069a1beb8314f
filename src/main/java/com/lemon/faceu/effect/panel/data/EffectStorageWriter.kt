/*
 * Records only the fields that a caller's task changes on an EffectInfo and writes them to storage
 * in the background. The EffectInfo's lock is held while the mask is reset, filled and read.
 */
package com.lemon.faceu.effect.panel.data

import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import org.jetbrains.anko.doAsync

object EffectStorageWriter {
@JvmStatic
fun saveEffectInfo(effectInfo: EffectInfo, storage: EffectStorageBase, task: EffectInfo.() -> Unit) {
    synchronized(effectInfo) {
        val effectId = effectInfo.effectId

        // 只记录task修改的字段
        effectInfo.resetMask()
        task(effectInfo)

        val contentValues = effectInfo.databaseContentValues
        val bitMask = effectInfo.bitMask

        // Clearing the mask again after the values are captured keeps later writes from resending
        // these fields.
        effectInfo.resetMask()
        effectInfo.doAsync {
            storage.upsertEffectValues(effectId, bitMask, contentValues)
        }
    }
}
}
