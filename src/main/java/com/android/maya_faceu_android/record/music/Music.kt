/*
 * Immutable record of one music track that can be passed through a Parcel or Java serialization;
 * every field defaults to an empty string or zero.
 */
package com.android.maya_faceu_android.record.music

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

@Parcelize
data class Music(
    val musicUri: String = "",
    val author: String = "",
    val coverUri: String = "",
    val coverUrl: String = "",
    val title: String = "",
    val playUrl: String = "",
    val musicId: Long = 0,
    val duration: Int = 0
) : Parcelable, Serializable
