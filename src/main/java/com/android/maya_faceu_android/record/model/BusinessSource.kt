package com.android.maya_faceu_android.record.model

/**
 * Which business opened the record screen: the main camera, an IM conversation, or the avatar
 * (head) camera.
 */
enum class BusinessSource {
    MAIN_RECORD,
    IM_RECORD,
    HEAD_RECORD
}
