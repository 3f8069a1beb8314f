package com.lm.components.utils

/**
 * Reads Android system properties through android.os.SystemProperties (hidden API, by reflection).
 */
class SystemPropertyReader {

    fun getInt(key: String, def: Int): Int {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            c.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType).invoke(null, key, def) as Int
        } catch (e: Exception) {
            def
        }
    }
}
