/*
 * Deletes unpacked effect folders from disk and then clears their storage records, off the calling
 * thread through Anko's doAsync with the storage as receiver. Auto-update cleanup walks a list of
 * folder paths, while offline cleanup walks effect entries.
 */
@file:JvmName("EffectCleaner")

package com.lemon.faceu.effect.panel.util

import android.text.TextUtils
import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.runFinally
import com.lm.components.utils.FileUtils
import org.jetbrains.anko.doAsync

fun clearAutoUpdateEffects(storage: EffectStorage) {
    storage.doAsync {
        runFinally {
            // Null entries in unzipUrls are dropped before deleting, and the records are removed
            // only after every listed folder has been handled.
            for (path in storage.unzipUrls.filterNotNull()) {
                FileUtils.safeDeleteFileOrDir(path)
                Logger2.i("EffectCleaner", "clean auto update effect path is $path")
            }
            storage.deleteDirtyEffects()
        }
    }
}

fun clearDownLineEffects(storage: EffectStorageBase) {
    storage.doAsync {
        runFinally {
            for (effect in storage.getUnzipEffects().filterNotNull()) {
                // TextUtils.isEmpty is true for null and for empty, so effects without a folder
                // are skipped here but still reach deleteOfflineEffects.
                if (!TextUtils.isEmpty(effect.unzipPath)) {
                    Logger2.i("EffectCleaner", "clean down line effect id is ${effect.effectId} path is ${effect.unzipPath}")
                    FileUtils.safeDeleteFileOrDir(effect.unzipPath)
                }
            }
            storage.deleteOfflineEffects()
        }
    }
}
