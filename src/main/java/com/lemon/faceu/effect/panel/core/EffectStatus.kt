/*
 * Extension helpers over effect records: two cached extra properties on groups, plus checks that
 * compare the integer downloadStatus field against fixed codes.
 */
package com.lemon.faceu.effect.panel.core

import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.ltcommon.delegate.CachedPropertyDelegate
import com.lemon.ltcommon.delegate.cachedProperty

private val prefixDelegate: CachedPropertyDelegate<EffectGroupInfo, String> = cachedProperty { _ -> "" }

var EffectGroupInfo.prefix: String by prefixDelegate

private val recommendDelegate: CachedPropertyDelegate<EffectGroupInfo, Boolean> = cachedProperty { _ -> false }

var EffectGroupInfo.isRecommendGroup: Boolean by recommendDelegate

/**
 * Codes are compared literally and a value can satisfy more than one check; for example, 2 counts
 * as both failed and pending.
 */
inline fun EffectInfo.isDownloaded() = downloadStatus == 1

inline fun EffectInfo.setDownloaded(downloaded: Boolean) {
    downloadStatus = if (downloaded) 1 else 0
}

inline fun EffectInfo.isDownloadFailed() = downloadStatus == 2

/**
 * Also true when zip is null or empty, whatever the status.
 */
inline fun EffectInfo.isUnzipNeeded() = downloadStatus == 3 || zip.isNullOrEmpty()

fun EffectInfo.saveEffect(storage: EffectStorageBase) = storage.saveEffect(this)

inline fun EffectInfo.isPendingDownload() = downloadStatus == 0 || downloadStatus == 4 || downloadStatus == 2

/**
 * Uses joinToString's default comma-and-space separator.
 */
inline fun EffectGroupInfo.joinItems() = items.joinToString()
