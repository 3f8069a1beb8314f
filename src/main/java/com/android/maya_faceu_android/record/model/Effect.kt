/*
 * Parcelable pair of effect id and name; both default to empty strings.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Effect(
    val effectId: String = "", // 特效id
    val effectName: String = ""
) : Parcelable
