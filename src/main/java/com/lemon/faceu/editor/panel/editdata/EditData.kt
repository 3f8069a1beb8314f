/*
 * Parcelable bundle of edit settings, covering type, file, mute flag, audio details and entry
 * source, with Parcelize generating the code that passes it between components.
 */
package com.lemon.faceu.editor.panel.editdata

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class EditData constructor(val type: Int = 0, val filePath: String? = "", val isMute: Boolean = false,
                                val audioPath: String? = "", val audioId: Int = 0,
                                val audioName: String? = "",
                                val enterFrom: String? = "") : Parcelable
