/*
 * Registers this class as the RecordService implementation; its only declaration is an empty
 * companion object.
 */
package com.lemon.faceu.share

import com.android.maya_faceu_android.record.service.RecordService
import my.maya.android.sdk.service_annotation.ServiceImpl

@ServiceImpl(RecordService::class)
class RecordServiceImpl : RecordService {

    companion object
}
