/*
 * Value holder for one image or video entry, whose identity rests on its path alone.
 */
package com.lemon.faceu.gallery

class MediaItem(val type: Int,
                var path: String?,
                val time: Long,
                private val size: Long,
                val width: Int,
                val height: Int) {

    var during: Long = 0

    /**
     * Two items with the same path are equal even when their type, time or size differ, and two
     * items with null paths also match.
     */
    override fun equals(other: Any?): Boolean {
        var ret = false
        if (other is MediaItem) {
            ret = path == other.path
        }

        return ret
    }

    override fun hashCode(): Int {
        // This matches equals: the same path gives the same hash, and a null path hashes to 0.
        return if (path != null) path!!.hashCode() else 0
    }

    override fun toString(): String {
        return "MediaData{" + "type=" + type +
                ", path='" + path + '\''.toString() +
                ", time=" + time +
                ", size=" + size +
                ", during=" + during + '}'.toString()
    }

    companion object MediaDataFactory {
        /**
         * Returns a placeholder with a null path and all zeros, so all such placeholders compare
         * equal.
         */
        fun createEmpty(): MediaItem = MediaItem(0,null,0,0,0,0)
    }
}
