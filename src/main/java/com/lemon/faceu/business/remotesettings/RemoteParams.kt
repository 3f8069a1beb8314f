/*
 * Formats a parameter as "key=value" with the value URI-encoded, or returns "" when getPair gives
 * null, so callers can filter it out.
 */
package com.lemon.faceu.business.remotesettings

import android.net.Uri

fun <T> RemoteParam<T>.toQueryParam(): String {
    val pair = getPair()
    return if (pair != null) {
        "${pair.first}=${Uri.encode(pair.second.toString())}"
    } else {
        ""
    }
}
