/*
 * Declares the calls a recording screen makes on its recorder. Implementers must supply
 * prepareSession, and every other member defaults to doing nothing.
 */
package com.android.maya_faceu_android.record.record

import com.android.maya_faceu_android.record.RecordSession
import com.android.maya_faceu_android.record.model.MediaData

interface RecordContract {

    fun prepareSession(mediaData: MediaData, source: RecordSession?, config: RecordConfig)

    /**
     * The body is empty, so implementers override only the steps they handle.
     */
    fun prepareRecord(mediaData: MediaData, config: RecordConfig) {
    }

    fun setPreviewMirrored(mirrored: Boolean) {
    }

    fun setBeautyEnabled(enable: Boolean) {
    }

    fun setZoomLevel(zoomLevel: Int) {
    }

    fun updateViewport(width: Int, height: Int, angle: Int) {
    }

    fun onRecordStart() {}

    fun onRecordStop() {}

}
