/*
 * Keeps a path, an optional album path and an optional begin and end position, and carries them as
 * a Parcelable with value-based equality and hashing. Its two nullable Ints are written with a
 * presence marker, so a null comes back as null after a round trip.
 */
package com.android.maya_faceu_android.record.model

import android.os.Parcel
import android.os.Parcelable

class ReviewSpan(
    private var originalPath: String = "",
    private var albumOriginalPath: String? = "",
    private var beginPos: Int? = 0,
    private var endPos: Int? = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewSpan) return false

        if (originalPath != other.originalPath) return false
        if (albumOriginalPath != other.albumOriginalPath) return false
        // Boxed Int? values compare by value, and null equals only null.
        if (beginPos != other.beginPos) return false
        if (endPos != other.endPos) return false

        return true
    }

    override fun hashCode(): Int {
        var result = originalPath.hashCode()
        // A null field adds 0 to the hash.
        result = 31 * result + (albumOriginalPath?.hashCode() ?: 0)
        result = 31 * result + (beginPos?.hashCode() ?: 0)
        result = 31 * result + (endPos?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReviewEntity(originalPath=$originalPath, albumOriginalPath=$albumOriginalPath, beginPos=$beginPos, endPos=$endPos)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(originalPath)
            // writeString accepts null and readString returns it, so albumOriginalPath needs no
            // marker.
            writeString(albumOriginalPath)
            // a leading 1 marks a present value, 0 a null one
            if (beginPos != null){
                writeInt(1)
                writeInt(beginPos!!)
            }else{
                writeInt(0)
            }

            if (endPos != null){
                writeInt(1)
                writeInt(endPos!!)
            }else{
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ReviewSpan> {
        override fun createFromParcel(parcel: Parcel): ReviewSpan {
            // Arguments are evaluated left to right, so each marker is read just before its value.
            // For beginPos = null and endPos = 5 the parcel holds 0, 1, 5, and the reads give
            // null, then 5.
            return ReviewSpan(
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<ReviewSpan?> {
            return arrayOfNulls(size)
        }
    }

}
