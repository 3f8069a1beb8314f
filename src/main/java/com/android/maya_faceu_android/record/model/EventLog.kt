/*
 * Parcelable holder for an optional extJson string, null unless the caller supplies one.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EventLog(
    val extJson: String? = null
) : Parcelable
