/*
 * Describes one media item (its type, dimensions, file path, source and optional edit parameters)
 * as a Parcelable data class.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * videoDuration, videoCoverPath and editThroughMap are var, so callers can set them after
 * construction.
 */
@Parcelize
data class MediaInfo(
        val mediaType: MediaDataType = MediaDataType.VIDEO_DATA,
        val width: Int = 0,
        val height: Int = 0,
        val mediaPath: String = "",
        val mediaFrom: MediaDataSource = MediaDataSource.SOURCE_CAMERA,
        val mediaEditParams: MediaEditParams? = null,
        var videoDuration: Int? = 0,
        var videoCoverPath: String? = "",
        var editThroughMap: MutableMap<String, String>? = null,
        val extMap: MutableMap<String, String>? = null) : Parcelable
