/*
 * Holds a chosen music track and its voice mode as a Parcelable value.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Music2(
    val musicId: String = "",
    val musicPath: String = "",
    val musicRank: Int = 0,
    val voiceMode: VoiceMode = VoiceMode.ORIGINAL,
    val logpb: String = "") : Parcelable {

    /**
     * Prints the name Music instead of the generated Music2.
     */
    override fun toString(): String =
        "Music(musicId=$musicId, musicPath=$musicPath, musicRank=$musicRank, voiceMode=$voiceMode, logpb=$logpb)"
}
