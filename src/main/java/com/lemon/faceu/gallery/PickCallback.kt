/*
 * Contract for showing an action dialog for one media item anchored on a sender view, with the
 * choice reported by a Boolean callback.
 */
package com.lemon.faceu.gallery

import android.app.Activity
import android.view.View

interface PickCallback {
    fun showActionDialog(activity: Activity,
                         data: MediaItem,
                         sender: View,
                         callback: (choosed: Boolean) -> Unit)

    fun onCancel(){}
}
