/*
 * Holds a list of text items, each with colors, content and a theme, plus a path, an image scale
 * and a hit rectangle, and flattens all of it into a Parcel. The outer model writes the item count
 * and then hands the parcel to each TextItem, so the nested writer and reader must stay in step
 * with the outer ones. Equality and hashing follow every field and reach into the items through
 * TextItem's own equals and hashCode.
 */
package com.android.maya_faceu_android.record.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

/**
 * imgScale defaults to 1, not 0, and the list, path and rect default to empty values.
 */
class TextListModel(
    private var textList: List<TextItem> = ArrayList(),
    private var textPath: String = "",
    private var imgScale: Float = 1F,
    private var hitRect: Rect = Rect()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TextListModel) return false

        // List equality checks the size and then each TextItem in order.
        if (textList != other.textList) return false
        if (textPath != other.textPath) return false
        if (imgScale.compareTo(other.imgScale) != 0) return false
        if (hitRect != other.hitRect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textList.hashCode()
        result = 31 * result + textPath.hashCode()
        result = 31 * result + imgScale.hashCode()
        result = 31 * result + hitRect.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextList(textList=$textList, textPath=$textPath, imgScale=$imgScale, hitRect=$hitRect)"
    }

    /**
     * The layout is count, items, path, scale, then rect. For two items that is one int, eight
     * strings, one string, one float and the rect's four ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(textList.size)
            // Items are written inline by their own writer with no class name, so the reader must
            // call TextItem.createFromParcel directly.
            textList.forEach { it.writeToParcel(this, 0) }
            writeString(textPath)
            writeFloat(imgScale)
            // Rect writes its edges directly, and Rect.CREATOR reads them back on the other side.
            // Using writeParcelable here would add a class name that the reader does not expect.
            hitRect.writeToParcel(this, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TextListModel> {
        override fun createFromParcel(parcel: Parcel): TextListModel {
            return TextListModel(
                // the item count is written once, ahead of the items
                parcel.readInt().let { size ->
                    ArrayList<TextItem>(size).apply{
                        // Counts down and reads one item per pass, so the read position ends just
                        // after the last item, where textPath begins. With a count of 0 the loop
                        // is skipped and no item bytes are read.
                        var count = size
                        while (count != 0){
                            this.add(TextItem.createFromParcel(parcel))
                            count--
                        }
                    }
                },
                parcel.readString()!!,
                parcel.readFloat(),
                Rect.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TextListModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Four strings with value equality, written and read in field order.
     */
    class TextItem(
        private var textBgColor: String = "",
        private var textColor: String = "",
        private var textContent: String = "",
        private var textTheme: String = ""
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is TextItem) return false

            if (textBgColor != other.textBgColor) return false
            if (textColor != other.textColor) return false
            if (textContent != other.textContent) return false
            if (textTheme != other.textTheme) return false

            return true
        }

        override fun hashCode(): Int {
            var result = textBgColor.hashCode()
            result = 31 * result + textColor.hashCode()
            result = 31 * result + textContent.hashCode()
            result = 31 * result + textTheme.hashCode()
            return result
        }

        override fun toString(): String {
            return "Text(textBgColor=$textBgColor, textColor=$textColor, textContent=$textContent, textTheme=$textTheme)"
        }

        /**
         * Writes the four strings in the order that createFromParcel passes them back to the
         * constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(textBgColor)
                writeString(textColor)
                writeString(textContent)
                writeString(textTheme)
            }
        }

        companion object CREATOR : Parcelable.Creator<TextItem> {
            override fun createFromParcel(parcel: Parcel): TextItem {
                // Each !! throws a NullPointerException if its read returns null.
                return TextItem(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<TextItem?> {
                return arrayOfNulls(size)
            }
        }

    }
}
