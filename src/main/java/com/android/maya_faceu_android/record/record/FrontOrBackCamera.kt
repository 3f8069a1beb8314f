package com.android.maya_faceu_android.record.record

/**
 * The camera a record screen opens with.
 */
enum class FrontOrBackCamera {
    FRONT_CAMERA,
    BACK_CAMERA
}
