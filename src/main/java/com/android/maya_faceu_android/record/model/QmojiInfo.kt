/*
 * Holds an effect id, a list of extra strings, a file path, a layout weight, offsets, rotation,
 * scale, width and height percentages and a bounding rectangle, and carries them as a Parcelable.
 * Equality and hashing cover all eleven constructor fields, so instances with equal values match
 * in sets and as map keys. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order, which is also the constructor's parameter order.
 */
package com.android.maya_faceu_android.record.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

/**
 * Every field is private and has a default, so QmojiInfo() builds an instance with empty strings,
 * zero numbers and an empty RectF.
 */
class QmojiInfo(
        private var effectId: String = "",
        private var extraInfo: List<String> = emptyList(),
        private var filePath: String = "",
        private var layoutWeight: Int = 0,
        private var offsetX: Float = 0.0f,
        private var offsetY: Float = 0.0f,
        private var rotation: Float = 0.0f,
        private var scale: Float = 0.0f,
        private var itemWidthPercent: Float = 0.0f,
        private var itemHeightPercent: Float = 0.0f,
        private var boundingRectF: RectF = RectF()
) : Parcelable {
        /**
         * 0 means the flattened form holds no file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        override fun equals(other: Any?): Boolean {
                if (this === other) return true

                if (other !is QmojiInfo) return false

                // Strings and the extraInfo list compare by content, and the lists must match
                // element by element in order.
                if (effectId != other.effectId) return false
                if (extraInfo != other.extraInfo) return false
                if (filePath != other.filePath) return false
                if (layoutWeight != other.layoutWeight) return false
                // compareTo keeps the total order of Float.compare (NaN and -0.0)
                if (offsetX.compareTo(other.offsetX) != 0) return false
                if (offsetY.compareTo(other.offsetY) != 0) return false
                if (rotation.compareTo(other.rotation) != 0) return false
                if (scale.compareTo(other.scale) != 0) return false
                if (itemWidthPercent.compareTo(other.itemWidthPercent) != 0) return false
                if (itemHeightPercent.compareTo(other.itemHeightPercent) != 0) return false
                // RectF's own equals compares the four edges.
                if (boundingRectF != other.boundingRectF) return false

                return true
        }

        /**
         * Folds in each field with the usual multiply-by-31 step, and Int overflow just wraps.
         * Float.hashCode uses the float's bit pattern, which agrees with the compareTo checks in
         * equals, so equal instances hash alike.
         */
        override fun hashCode(): Int {
                var result = effectId.hashCode()
                result = 31 * result + extraInfo.hashCode()
                result = 31 * result + filePath.hashCode()
                result = 31 * result + layoutWeight
                result = 31 * result + offsetX.hashCode()
                result = 31 * result + offsetY.hashCode()
                result = 31 * result + rotation.hashCode()
                result = 31 * result + scale.hashCode()
                result = 31 * result + itemWidthPercent.hashCode()
                result = 31 * result + itemHeightPercent.hashCode()
                result = 31 * result + boundingRectF.hashCode()
                return result
        }

        override fun toString(): String {
                return "Qmoji(effectId=$effectId, extraInfo=$extraInfo, filePath=$filePath, layoutWeight=$layoutWeight, offsetX=$offsetX, offsetY=$offsetY, rotation=$rotation, scale=$scale, itemWidthPercent=$itemWidthPercent, itemHeightPercent=$itemHeightPercent, boundingRectF=$boundingRectF)"
        }

        /**
         * createFromParcel reads by position. Adding, removing or reordering a write here needs
         * the same change there, or every later field is read from the wrong bytes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.apply {
                        writeString(effectId)
                        writeStringList(extraInfo)
                        writeString(filePath)
                        writeInt(layoutWeight)
                        writeFloat(offsetX)
                        writeFloat(offsetY)
                        writeFloat(rotation)
                        writeFloat(scale)
                        writeFloat(itemWidthPercent)
                        writeFloat(itemHeightPercent)
                        // writeParcelable stores the class name ahead of the rect, and
                        // readParcelable uses that name with the given class loader to rebuild it.
                        writeParcelable(boundingRectF, flags)
                }
        }

        companion object CREATOR : Parcelable.Creator<QmojiInfo> {
                override fun createFromParcel(parcel: Parcel): QmojiInfo {
                        // Each read consumes the next value in the order written above. The !!
                        // calls throw if a null string, list or rect comes back, which
                        // writeToParcel does not produce from these non-null fields.
                        return QmojiInfo(parcel.readString()!!, parcel.createStringArrayList()!!, parcel.readString()!!, parcel.readInt(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readParcelable<RectF>(QmojiInfo::class.java.classLoader)!!)
                }

                /**
                 * Slots start as null.
                 */
                override fun newArray(size: Int): Array<QmojiInfo?> {
                        return arrayOfNulls(size)
                }

        }

}
