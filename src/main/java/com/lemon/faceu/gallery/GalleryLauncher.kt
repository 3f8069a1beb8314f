/*
 * Starts GalleryActivity and builds its presenter, passing the PickerRequest through a shared
 * field because the intent carries no extras.
 */
package com.lemon.faceu.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lemon.faceu.gallery.v1.GalleryHost

object GalleryLauncher {
    var request: PickerRequest? = null
        private set

    fun start(context: Context, request: PickerRequest) {
        this.request = request
        val intent = Intent()
        intent.setClass(context, GalleryActivity::class.java)
        // NEW_TASK lets start launch the activity from a Context that is not an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    fun createPresenter(isEmbedded: Boolean, activity: Activity, request: PickerRequest): GalleryPresenter {
        val host = GalleryHost(isEmbedded, activity, request)
        // Only requests with a positive selectedCount get their top margin updated, and the update
        // is posted to run later on the view.
        if (request.selectedCount > 0) {
            host.getView().post(TopMarginUpdater(host, request))
        }

        return host
    }
}
