package com.android.maya_faceu_android.record.model

enum class MediaDataSource {
    SOURCE_CAMERA
}
