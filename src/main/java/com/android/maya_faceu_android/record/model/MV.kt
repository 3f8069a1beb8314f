/*
 * Parcelable MV description: nullable effect path defaulting to empty, and a nullable
 * string-to-string media path map.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MV(
    val effectPath: String? = "",// MV 资源路径
    val mediaPath: Map<String, String>? = null
) : Parcelable
