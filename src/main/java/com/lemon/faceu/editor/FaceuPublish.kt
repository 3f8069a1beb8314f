/*
 * A process-wide singleton that holds the editor callback and camera fragment for one publish
 * session. createPublisher stores the callback and builds the fragment. registerListener then
 * gives the gallery base a listener that forwards published data and confirmation to that
 * callback, but only once createPublisher has supplied one. release drops both references.
 */
package com.lemon.faceu.editor

import android.support.v4.app.FragmentActivity
import com.lemon.faceu.core.camera.MultiCameraFragment
import com.lemon.faceu.core.camera.publisher.CameraPublishFragment
import com.lemon.faceu.decorate.ActivityDecorateGalleryBase
import com.lemon.faceu.decorate.data.FaceuPublisherData
import com.lemon.faceu.decorate.listener2.PublishListener

class FaceuPublish private constructor(){

    private var delegate: EditorCallback? = null
    private var cameraFragment: MultiCameraFragment? = null
    private var extraParams: Map<String, String?>? = null

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls share a single object.
         */
        val instance: FaceuPublish by lazy {
            FaceuPublish()
        }
    }

    fun setExtraParams(extraParams: Map<String, String?>?) {
        this.extraParams = extraParams
    }

    fun createPublisher(type: Int, from: String?, delegate: EditorCallback): CameraPublishFragment {
        this.delegate = delegate
        // If newInstance returns a type other than MultiCameraFragment, the cast throws. If the
        // result is not a CameraPublishFragment, the !! on the next line throws.
        cameraFragment = CameraPublishFragment.newInstance(type, from, delegate) as MultiCameraFragment?
        return (cameraFragment as? CameraPublishFragment)!!
    }

    /**
     * The listener reads delegate on each call, so once release has run these callbacks do
     * nothing.
     */
    private val listener: PublishListener = object : PublishListener {

        override fun bindActivity(activity: FragmentActivity) {
        }

        override fun onPublishData(mediaData: FaceuPublisherData) {
            delegate?.removeDecorate(mediaData)
        }

        override fun onConfirm() {
            delegate?.onEditFinished()
        }
    }

    fun registerListener() {
        if (delegate != null){
            ActivityDecorateGalleryBase.setCallback(listener)
        }
    }

    fun release() {
        delegate = null
        cameraFragment = null
    }
}
