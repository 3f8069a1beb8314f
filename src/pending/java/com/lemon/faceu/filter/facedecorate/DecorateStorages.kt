@file:JvmName("DecorateStorages")

package com.lemon.faceu.filter.facedecorate

/**
 * Each storage is created on first use and then shared by every caller of getStorage.
 */
private val kvStorageLazy = lazy { PrefsDecorateConfig() }
private val memoryStorageLazy = lazy { MemoryDecorateConfig() }

private val kvStorage: PrefsDecorateConfig
    get() = kvStorageLazy.value

private val memoryStorage: MemoryDecorateConfig
    get() = memoryStorageLazy.value

fun getStorage(mode: DataMode): BeautyParams {
    return when (mode) {
        DataMode.PERSISTENT -> kvStorage
        DataMode.MEMORY -> memoryStorage
    }
}
