/*
 * Callback interface with a single no-argument hook, onRecordUpdate, carrying no data.
 */
package com.android.maya_faceu_android.record

interface RecordListener {
    fun onRecordUpdate()
}
