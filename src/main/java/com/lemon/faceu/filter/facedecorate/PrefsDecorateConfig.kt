/*
 * Stores the whitening, nasolabial-fold and white-teeth levels through sharedPreference delegates
 * in the "IndependentItemData" file. Each enabled getter reports whether that feature's key exists
 * in the file, so a feature counts as enabled only once its key has been stored. The enabled
 * setters write only to private fields and never touch the file.
 */
package com.lemon.faceu.filter.facedecorate

import android.content.Context
import android.content.SharedPreferences
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.utlis.sharedPreference

/**
 *  Description : 人脸装饰品配置类，使用 SharedPreference 存储，app 重启后将一直生效
 */
internal class PrefsDecorateConfig : BeautyParams() {
    /**
     * Opens the same file that the delegates name. It is used only for the key-existence checks in
     * the enabled getters.
     */
    private val prefs: SharedPreferences = AppSettings.getInstance().context.getSharedPreferences(
            "IndependentItemData", Context.MODE_PRIVATE)
    private var whiteFilterChanged: Boolean = false
    private var nasolabialChanged: Boolean = false
    private var whiteTeethChanged: Boolean = false

    private var whiteFilter: Int by sharedPreference("IndependentItemData", "White", 0)

    private var nasolabial: Int by sharedPreference("IndependentItemData", "NasolabialFolds", 0)

    /**
     * White teeth falls back to 35 when no value is stored, while the other two levels fall back
     * to 0.
     */
    private var whiteTeeth: Int by sharedPreference("IndependentItemData", "WhiteTeeth", 35)

    override var whiteningEnabled: Boolean
        get() = prefs.contains("White")
        set(enabled) {
            whiteFilterChanged = enabled
        }

    override var wrinkleEnabled: Boolean
        get() = prefs.contains("NasolabialFolds")
        set(enabled) {
            nasolabialChanged = enabled
        }

    override var whiteteethEnabled: Boolean
        get() = prefs.contains("WhiteTeeth")
        set(enabled) {
            whiteTeethChanged = enabled
        }

    override var whiteningLevel: Int
        get() = whiteFilter
        set(level) {
            whiteFilter = level
        }

    override var wrinkleLevel: Int
        get() = nasolabial
        set(level) {
            nasolabial = level
        }

    override var whiteteethLevel: Int
        get() = whiteTeeth
        set(level) {
            whiteTeeth = level
        }
}
