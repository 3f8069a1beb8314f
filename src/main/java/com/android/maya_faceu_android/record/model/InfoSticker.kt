/*
 * Parcelable placement record for one info sticker: effect id, extra info strings, file path,
 * layout offsets, rotation, scale, size percentages and a start-to-end time window.
 */
package com.android.maya_faceu_android.record.model

import android.graphics.RectF
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InfoSticker(
        val effectId: String = "", // 特效id
        val extraInfo: List<String> = emptyList(), // 特效额外属性
        val filePath: String = "",
        val layoutWeight: Int = 0,
        val offsetX: Float = 0f,
        val offsetY: Float = 0f,
        val rotation: Float = 0f,
        val scale: Float = 0f,
        val itemWidthPercent: Float = 0f,
        val itemHeightPercent: Float = 0f,
        val startTime: Long = 0L, // sticker 开始时间
        val endTime: Long = 0L, // sticker 结束时间
        val boundingRectF: RectF = RectF()
) : Parcelable
