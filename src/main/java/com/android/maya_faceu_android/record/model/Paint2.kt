/*
 * Holds hasBrush and paintPath as a Parcelable value.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Paint2(
    val hasBrush: Int = 0,
    val paintPath: String = "") : Parcelable {

    /**
     * Prints the name Paint instead of Paint2.
     */
    override fun toString(): String = "Paint(hasBrush=$hasBrush, paintPath=$paintPath)"
}
