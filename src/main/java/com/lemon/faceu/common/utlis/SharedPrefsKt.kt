/*
 * Typed SharedPreferences helpers. getPreference picks a getter from the runtime type of the
 * default, putPreference picks an editor setter from the value's type, and sharedPreference wraps
 * both in a property delegate.
 */
package com.lemon.faceu.common.utlis

import android.annotation.SuppressLint
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

@Suppress("UNCHECKED_CAST")
fun <V>SharedPreferences.getPreference(key:String, default:V):V{
    // The type of default chooses the getter, not V. A null default, or any type outside the five
    // branches, throws IllegalArgumentException.
    return when(default){
        is Boolean -> getBoolean(key, default)
        is Int -> getInt(key, default)
        is Long -> getLong(key, default)
        is Float -> getFloat(key,  default)
        is String -> getString(key, default)
        else -> throw  IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
    } as V
}

@SuppressLint("ApplySharedPref")
fun <V>SharedPreferences.putPreference(key:String, value:V, synchronized: Boolean = false){
    edit().also {
        when(value){
            is Boolean -> it.putBoolean(key, value as Boolean)
            is Int -> it.putInt(key, value as Int)
            is Long -> it.putLong(key, value as Long)
            is Float -> it.putFloat(key, value as Float)
            is String -> it.putString(key, value as String)
            else -> throw  IllegalArgumentException("return type must be in the list:[Long|Int|String|Float|Double|Boolean]")
        }
    }.also {
        // commit writes to disk before it returns, while apply returns at once and writes in the
        // background.
        if(synchronized){
            it.commit()
        }else{
            it.apply()
        }
    }
}


/**
 * syncRead is passed on as the delegate's sync flag, so it decides whether writes commit or apply.
 */
fun <V>sharedPreference(name:String, key:String,  default:V, syncRead: Boolean = false):ReadWriteProperty<Any, V>{
    return SharedPrefDelegate<Any,V>(name, key, default, syncRead)
}
