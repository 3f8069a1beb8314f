/*
 * Contract for confirming the deletion of media items, with the answer reported through a Boolean
 * callback; onCancel does nothing unless overridden.
 */
package com.lemon.faceu.gallery

import android.app.Activity

interface ErrorCallback {

    fun confirmDelete(
            activity: Activity,
            count: Int,
            items: MutableList<MediaItem>,
            callback: (Boolean) -> Unit)

    fun onCancel() {}

    companion object
}
