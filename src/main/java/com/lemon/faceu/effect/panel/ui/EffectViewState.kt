/*
 * A Parcelable snapshot holding a nested parcelable state, an effect id and a group id. Writing
 * and reading both use the order nested state, effect id, group id. A view can restore its
 * selection from it after being recreated.
 */
package com.lemon.faceu.effect.panel.ui

import android.os.Parcel
import android.os.Parcelable

class EffectViewState() : Parcelable {
    var parcelableState: Parcelable? = null
    var effectId: Long = -413
    var groupId: Long = -1

    /**
     * The read order must mirror writeToParcel exactly, or the fields would receive each other's
     * values.
     */
    constructor(parcel: Parcel) : this() {
        parcelableState = parcel.readParcelable(EffectViewState::class.java.classLoader)
        effectId = parcel.readLong()
        groupId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(parcelableState, flags)
        parcel.writeLong(effectId)
        parcel.writeLong(groupId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion named CREATOR exposes the static CREATOR field that the Android Parcelable
     * mechanism looks up.
     */
    companion object CREATOR : Parcelable.Creator<EffectViewState> {
        override fun createFromParcel(parcel: Parcel): EffectViewState {
            return EffectViewState(parcel)
        }

        override fun newArray(size: Int): Array<EffectViewState?> {
            return arrayOfNulls(size)
        }
    }

}
