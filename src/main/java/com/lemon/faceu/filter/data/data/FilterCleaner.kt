/*
 * Deletes the unpacked folders of the storage's secondary filters on a background thread through
 * Anko's doAsync. Filters whose unzipPath is null or empty are skipped, and hasCachedFilters is
 * then called on the storage.
 */
@file:JvmName("FilterCleaner")

package com.lemon.faceu.filter.data.data

import android.text.TextUtils
import com.lemon.faceu.filter.db.FilterStorageV2
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.runFinally
import com.lm.components.utils.FileUtils
import org.jetbrains.anko.doAsync

fun clearDownLineFilters(storage: FilterStorageV2) {
    storage.doAsync {
        runFinally {
            for (effect in storage.getSecondaryFilters().filterNotNull()) {
                if (!TextUtils.isEmpty(effect.unzipPath)) {
                    Logger2.i("FilterCleaner", "clean down line effect id is ${effect.resourceId} path is ${effect.unzipPath}")
                    FileUtils.safeDeleteFileOrDir(effect.unzipPath)
                }
            }
            storage.hasCachedFilters()
        }
    }
}
