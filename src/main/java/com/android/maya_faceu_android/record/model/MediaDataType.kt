package com.android.maya_faceu_android.record.model

enum class MediaDataType {
    PICTURE_DATA,
    VIDEO_DATA
}
