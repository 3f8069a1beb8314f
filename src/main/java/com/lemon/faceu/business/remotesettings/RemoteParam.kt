/*
 * A source of one key/value query parameter; a null pair means the parameter is omitted.
 */
package com.lemon.faceu.business.remotesettings

interface RemoteParam<out T> {
    fun getPair(): Pair<String, T>?
}
