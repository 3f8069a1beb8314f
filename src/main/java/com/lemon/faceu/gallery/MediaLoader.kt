/*
 * Reads images and videos from the external MediaStore through the activity's LoaderManager and
 * turns the rows into MediaItem lists. Each public entry runs queryImages first and then, inside
 * its callback, queryVideos. It appends the images to the videos and sorts the merged list newest
 * first by time. loadImages hands back only the head of that list, while loadImagesWithFolders
 * also groups the items into a FolderList. Each query returns an empty list at once when storage
 * permission is missing or mediaTypes has none of its bits. Each query also destroys its fixed-id
 * loader after reading, so the next call starts a new query.
 */
package com.lemon.faceu.gallery

import android.Manifest
import android.app.Activity
import android.app.LoaderManager
import android.content.CursorLoader
import android.content.Loader
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import java.io.File

/**
 * 加载媒体资源
 *
 */
internal object MediaLoader {

    /**
     * 只获取最新的一个媒体资源
     */
    fun loadImages(activity: Activity, mediaTypes: Int, onLoad: (MediaItem?) -> Unit) {
        // Sorts by time descending, so an item with time 20 comes before one with 10. Equal times
        // compare as 0, and because the sort is stable, videos stay ahead of images on ties.
        val descFormatter = Comparator<MediaItem> { o1, o2 -> if (o2.time < o1.time) -1 else if (o2.time == o1.time) 0 else 1 }
        // The two queries each come back sorted on their own. That is why the merged list is
        // sorted again before the head is taken.
        queryImages(activity, mediaTypes, MediaStore.Images.Media.DATE_ADDED + " DESC") { imageItems ->
            queryVideos(activity, mediaTypes, MediaStore.Images.Media.DATE_ADDED + " DESC") { videoItems ->
                videoItems.addAll(imageItems)
                videoItems.sortWith(descFormatter)
                if (videoItems.isNotEmpty()) {
                    // After the sort, the head is the newest item across both kinds.
                    onLoad(videoItems.first())
                } else {
                    onLoad(null)
                }
            }
        }
    }

    fun loadImagesWithFolders(activity: Activity, mediaTypes: Int, onLoad: (List<MediaItem>, FolderList) -> Unit) {

        val descFormatter = Comparator<MediaItem> { o1, o2 -> if (o2.time < o1.time) -1 else if (o2.time == o1.time) 0 else 1 }

        queryImages(activity, mediaTypes, MediaStore.Images.Media.DATE_ADDED + " DESC") { imageItems ->
            queryVideos(activity, mediaTypes, MediaStore.Images.Media.DATE_ADDED + " DESC") { videoItems ->
                videoItems.addAll(imageItems)
                videoItems.sortWith(descFormatter)

                // Folders are filled from the already sorted list, so each folder keeps the
                // newest-first order.
                val folderList = buildFolders(activity, videoItems)

                /* callback to user with total size */
                CountListenerHolder.resultCallback?.invoke(videoItems.size)

                // onLoad receives the flat sorted list together with its grouping.
                onLoad(videoItems, folderList)
            }
        }
    }

    /**
     * Slot 0 holds every kept item. When a path filter is set, slot 1 holds the items whose file
     * name passes it. The remaining slots are one per parent directory, in order of first
     * appearance. folderPaths runs parallel to folderNames, so indexOf on a directory path gives
     * its slot.
     */
    private fun buildFolders(activity: Activity, allItems: MutableList<MediaItem>): FolderList {
        /* app folder name filter */
        val hasAppDir = FileFilterHolder.pathFilter != null

        val folderList = FolderList()

        val folderNames = folderList.folderNames

        val folderItems = folderList.folderItems

        folderNames.add(activity.resources.getString(GalleryText.allPicAndVideoText))
        folderItems.add(mutableListOf())

        val folderPaths = mutableListOf<String>()
        // A "#" placeholder stands in the fixed slots. An absolute directory path never equals it,
        // so indexOf only finds real directories.
        folderPaths.add("#")

        if (hasAppDir) {
            folderNames.add(activity.resources.getString(GalleryText.appNameText))
            folderItems.add(mutableListOf())
            folderPaths.add("#")
        }

        // Items with an empty path, a missing file or no existing parent directory go into no
        // slot, including slot 0.
        allItems.forEach { mediaItem ->
            if (TextUtils.isEmpty(mediaItem.path)) {
                return@forEach
            }
            val media = File(mediaItem.path)
            if (!media.exists()) {
                return@forEach
            }
            val parent = media.parentFile
            if (parent != null && parent.exists()) {
                val parentPath = parent.absolutePath
                // Example without a filter: /a/x.jpg, /b/y.jpg and /a/z.jpg give the slots [all,
                // a, b], and a holds two items.
                val index = folderPaths.indexOf(parentPath)

                // The filter sees only the file name. A passing item still also goes to its
                // directory slot and to slot 0.
                if (hasAppDir && FileFilterHolder.pathFilter!!(media.name)) {
                    folderItems[1].add(mediaItem)
                }

                if (index < 0) {
                    folderItems.add(arrayListOf(mediaItem))
                    folderNames.add(parent.name)
                    folderPaths.add(parentPath)
                } else {
                    folderItems[index].add(mediaItem)
                }
                folderItems[0].add(mediaItem)
            }
        }


        // Removing slot 1 moves every directory slot down by one. folderPaths is left as it is but
        // is not read again.
        if (hasAppDir && folderItems[1].size == 0) {
            /* remove app folder when no items included */
            folderNames.removeAt(1)
            folderItems.removeAt(1)
        }

        return folderList
    }

    /**
     * Bits 1, 2 and 4 of mediaTypes choose JPEG, PNG and GIF. onLoad runs synchronously with an
     * empty list when a check fails; otherwise it runs from the loader once the rows arrive.
     */
    private fun queryImages(activity: Activity, mediaTypes: Int, sortOrder: String, onLoad: (MutableList<MediaItem>) -> Unit) {

        if (!hasStoragePermission(activity)) {
            onLoad(mutableListOf())
            return
        }

        if ((mediaTypes and 7) == 0) {
            /* has not image types */
            onLoad(mutableListOf())
            return
        }

        val requestId = 0

        // If a loader with this id still exists, initLoader reuses it rather than calling
        // onCreateLoader again. This is why the loader is destroyed after each result.
        activity.loaderManager.initLoader(requestId, Bundle(), object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(id: Int, args: Bundle): Loader<Cursor> {

                val projection = arrayOf(
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.WIDTH,
                    MediaStore.Images.ImageColumns.HEIGHT
                )

                /* the first argument is the minimum size, the rest are mime types */
                val mimeTypes = mutableListOf<String>()
                // Because the SIZE clause is a strict greater-than, rows of 51200 bytes or less
                // are left out.
                mimeTypes.add((51200).toString())
                if ((mediaTypes and 1) != 0) {
                    mimeTypes.add("image/jpeg")
                }
                if ((mediaTypes and 2) != 0) {
                    mimeTypes.add("image/png")
                }
                if ((mediaTypes and 4) != 0) {
                    mimeTypes.add("image/gif")
                }

                var mimeTypeSelection = ""
                for (i in 0 until mimeTypes.size - 1) {
                    mimeTypeSelection += "${MediaStore.Images.ImageColumns.MIME_TYPE}=? or "
                }
                mimeTypeSelection += "${MediaStore.Images.ImageColumns.MIME_TYPE}=?"
                val selection = "${MediaStore.Images.ImageColumns.SIZE}>? and ($mimeTypeSelection)"

                return CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, mimeTypes.toTypedArray(), sortOrder)
            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {

                val totalMediaItems = mutableListOf<MediaItem>()

                // A null or already closed cursor gives an empty list, but the loader is still
                // destroyed and onLoad is still called.
                if (cursor != null && !cursor.isClosed) {
                    while (cursor.moveToNext()) {
                        // Rows whose DATA path is null are skipped.
                        val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)) ?: continue
                        val suffixIndex = filePath.indexOf(".")
                        if (suffixIndex < 0) {
                            continue
                        }
                        // name runs from the first dot in the whole path, and only its ending is
                        // tested, ignoring case. For example, /a/b.c/x.PNG passes.
                        val name = filePath.substring(suffixIndex)
                        if (name.endsWith(".jpg", true) || name.endsWith(".jpeg", true) || name.endsWith(".png", true) || name.endsWith(".gif", true)) {
                            val file = File(filePath)
                            // Rows whose file no longer exists on disk are dropped before any
                            // other column is read.
                            if (!file.exists()) {
                                continue
                            }
                            /* only add file existed */
                            val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED))
                            val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                            val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
                            val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
                            /* type 0: image */
                            totalMediaItems.add(MediaItem(0, filePath, time, size, width, height))
                        }
                    }
                    cursor.close()
                }

                // Destroying the loader here lets the next call run a new query instead of getting
                // this loader back.
                activity.loaderManager.destroyLoader(requestId)

                onLoad(totalMediaItems)
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {

            }
        })
    }

    /**
     * Bit 8 of mediaTypes turns videos on. Unlike images, video rows pass through without any mime
     * type, extension or file-existence check, and the duration is stored in during.
     */
    private fun queryVideos(activity: Activity, mediaTypes: Int, sortOrder: String, onLoad: (MutableList<MediaItem>) -> Unit) {

        if (!hasStoragePermission(activity)) {
            onLoad(mutableListOf())
            return
        }

        if ((mediaTypes and 8) == 0) {
            /* has not video types */
            onLoad(mutableListOf())
            return
        }

        val requestId = 1

        activity.loaderManager.initLoader(requestId, Bundle(), object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(id: Int, args: Bundle): Loader<Cursor> {

                val projection = arrayOf(
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.WIDTH,
                    MediaStore.Video.VideoColumns.HEIGHT
                )

                val mimeTypes = arrayOf((51200).toString())

                // The size bound is the only filter here, and it uses the same 51200-byte lower
                // limit as the images.
                val selection = "${MediaStore.Video.VideoColumns.SIZE} > ?"

                return CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, mimeTypes, sortOrder)
            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {

                val totalMediaItems = mutableListOf<MediaItem>()

                if (cursor != null && !cursor.isClosed) {
                    while (cursor.moveToNext()) {
                        val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA))
                        val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED))
                        val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE))
                        val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                        val width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH))
                        val height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT))
                        /* type 1: video */
                        val mediaItem = MediaItem(1, filePath, time, size, width, height)
                        mediaItem.during = duration
                        totalMediaItems.add(mediaItem)
                    }
                    cursor.close()
                }

                activity.loaderManager.destroyLoader(requestId)

                onLoad(totalMediaItems)
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {

            }
        })
    }

    /**
     * Both the read and the write external storage permissions must be granted. Using `and` on the
     * Booleans evaluates both checks.
     */
    private fun hasStoragePermission(activity: Activity): Boolean {
        val packageName = activity.packageName
        val pkgManager = activity.packageManager
        return (pkgManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED) and
                (pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED)
    }

}
