/*
 * A Kotlin property delegate that reads and writes one key in a named private SharedPreferences
 * file through getPreference and putPreference. Writes use commit when sync is true and apply
 * otherwise.
 */
package com.lemon.faceu.common.utlis

import android.content.Context
import android.content.SharedPreferences
import com.lemon.faceu.common.settings.AppSettings
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SharedPrefDelegate<T, V>(name:String, private val key:String, private val defaultValue:V, private val sync:Boolean):ReadWriteProperty<T, V>{
    /**
     * The file is opened on first access, so AppSettings must already hold a context when the
     * property is first used.
     */
    private val storage: SharedPreferences by lazy {
        AppSettings.getInstance().context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        return storage.getPreference(key, defaultValue)
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: V) {
        storage.putPreference(key, value, sync)
    }
}
