/*
 * Groups the optional edits for one media item into a single Parcelable value.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Every parameter except isEdited, which defaults to false, defaults to null.
 */
@Parcelize
data class MediaEditParams(
    val effect: Effect? = null,
    val filter: Filter? = null,
    val infoStickerList: List<InfoSticker>? = null,
    val music: Music2? = null,
    val paint: Paint2? = null,
    val qmojiList: List<QmojiInfo>? = null,
    val textList: TextListModel? = null,
    val eventLog: EventLog? = null,
    val isEdited: Boolean? = false,
    val mv: MV? = null,
) : Parcelable
