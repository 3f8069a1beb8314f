/*
 * Parcelable filter description with id, path and filterIdWhenRecord, all defaulting to empty
 * strings.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Filter(
    val filterId: String = "", // 滤镜id
    val filterPath: String = "",
    val filterIdWhenRecord: String = ""
) : Parcelable
