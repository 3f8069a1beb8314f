/*
 * Parcelable bundle joining MediaInfo, ReviewSpan and BusinessEntity; all three fields are
 * required, with no defaults.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MediaData(
    val mediaInfo:MediaInfo,
    val reviewEntity: ReviewSpan,
    val businessEntity:BusinessEntity
) :Parcelable{

}
