/*
 * Parallel lists: folderNames[i] names the items held in folderItems[i].
 */
package com.lemon.faceu.gallery

/**
 * 目录和目录内的系列的图片。 第一个为所有目录
 *
 */
class FolderList {
    val folderNames: MutableList<String> = mutableListOf()
    val folderItems: MutableList<MutableList<MediaItem>> = mutableListOf()
}
