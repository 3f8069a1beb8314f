/*
 * Registers this class as the RecordEditorService implementation and keeps the most recently
 * constructed object in instance.
 */
package com.lemon.faceu.editor

import com.android.maya_faceu_android.record.editor.RecordEditorService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RecordEditorService::class)
class FaceuEditorService: RecordEditorService{

    companion object {
        lateinit var instance: FaceuEditorService
    }

    init {
        instance = this
    }

}
