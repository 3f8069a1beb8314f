/*
 * Tracks which folder and which item a gallery page shows, as two indices into a FolderList. The
 * folder accessors read folderData afresh on each call and fall back to an empty list, empty name
 * or empty item when the data is missing or the index lies outside it. After folderData is
 * replaced, reload() pulls both indices back within the new sizes.
 */
package com.lemon.faceu.gallery

class BrowseState {

    /* 当前正在显示的页面 */
    var folder: GalleryPage? = null

    /* 数据源 */
    var folderData: FolderList? = null

    /* 当前正在展示的目录索引，这是folderData的索引 */
    var folderIndex: Int = -1

    /* 当前正在展示目录的图片索引，这是folderItems的索引 */
    var itemIndex: Int = -1

    /**
     * With no folderData this returns a new empty list on each call, so anything added to it is
     * not kept.
     */
    val folderNames: MutableList<String>
        get() {
            return folderData?.folderNames ?: mutableListOf()
        }

    val folderItems: MutableList<MutableList<MediaItem>>
        get() {
            return folderData?.folderItems ?: mutableListOf()
        }

    fun getFolderItemsAt(index: Int): MutableList<MediaItem> {
        val folderItems = this.folderItems
        if (folderItems.size == 0 || index > folderItems.size - 1) {
            return mutableListOf()
        }
        return folderItems[index]
    }

    val currentFolderName: String
        get() {
            val folderNames = this.folderNames
            return when {
                // The starting folderIndex of -1 falls into this branch as well.
                folderNames.size == 0 || folderIndex < 0 || folderIndex > folderNames.size - 1 -> ""
                else -> folderNames[folderIndex]
            }
        }

    val currentFolderItems: MutableList<MediaItem>
        get() {
            val folderItems = this.folderItems
            return when {
                folderItems.size == 0 || folderIndex < 0 || folderIndex > folderItems.size - 1 -> mutableListOf()
                else -> folderItems[folderIndex]
            }
        }

    /**
     * Past the end of the current folder this yields MediaItem.createEmpty() rather than throwing.
     */
    val currentItem: MediaItem
        get() {
            val currentFolderItems = currentFolderItems
            return when {
                currentFolderItems.size == 0 || itemIndex > currentFolderItems.size - 1 -> MediaItem.createEmpty()
                else -> currentFolderItems[itemIndex]
            }
        }

    /* 将索引限制在当前数据范围内 */
    fun reload() {
        // This only lowers the indices. For example, folderIndex 5 with three folders becomes 2,
        // and with no folders it becomes -1.
        folderIndex = minOf(folderIndex, folderNames.size - 1)
        // This must run after the line above, because currentFolderItems is looked up through the
        // folderIndex that was just clamped.
        itemIndex = minOf(itemIndex, currentFolderItems.size - 1)
    }
}
