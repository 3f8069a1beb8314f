/*
 * Hosts several gallery pages in one FrameLayout and switches between them with show and dismiss
 * transitions. All pages share one BrowseState, whose folder field holds the current page and
 * whose folderData holds the loaded media. Pages ask the host to switch through the router lambdas
 * passed to them at construction. load fills the media data, picks a starting folderIndex and
 * opens the first page; after that, back presses and visibility changes go to the current page or
 * to router. Selection and delete confirmation go to callbacks on the PickerRequest, and file
 * deletion goes to GalleryUtils.
 */
package com.lemon.faceu.gallery.v1

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.GalleryPresenter
import com.lemon.faceu.gallery.GalleryPage
import com.lemon.faceu.gallery.GalleryUtils
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.gallery.MediaLoader
import com.lemon.faceu.gallery.PickerRequest
import kotlin.reflect.KClass

class GalleryHost(
    private val embedded: Boolean,
    private val activity: Activity,
    private val request: PickerRequest
) : GalleryPresenter {

    private val container = FrameLayout(activity)
    override fun getView(): FrameLayout = container

    private val navigator = BrowseState()
    private val albumPage = GridPage(container, navigator, { router(it) })
    private val previewPage = GalleryGridController(
        container,
        navigator,
        { router(it) },
        { item, view, callback -> singleSelect(item, view, callback) },
        { index, items, callback -> multiSelect(index, items, callback) },
        { needCrop() },
        request.canPreview,
        request.columnCount,
        { deleteFile(it) }
    )
    private val selectPage = PreviewPresenter(
        container,
        navigator,
        { router(it) },
        { index, items, callback -> multiSelect(index, items, callback) },
        { deleteFile(it!!) }
    )
    private val editPage = VideoPlayerPage(container, navigator, { router(it) })
    private val galleryPage = CropPage(
        container,
        navigator,
        { router(it) },
        { item, view, callback -> singleSelect(item, view, callback) }
    )

    /**
     * Pages are keyed by their runtime class so router can find them by KClass; a target with no
     * entry resolves to null, which closes the gallery.
     */
    private val pageMap = mutableMapOf<KClass<out GalleryPage>, GalleryPage>()

    init {
        previewPage.isClickEnabled = request.errorCallback != null
        pageMap[albumPage::class] = albumPage
        pageMap[previewPage::class] = previewPage
        pageMap[selectPage::class] = selectPage
        pageMap[editPage::class] = editPage
        pageMap[galleryPage::class] = galleryPage
    }

    override fun load() {
        MediaLoader.loadImagesWithFolders(activity, request.maxCount) { _, sortData ->
            navigator.folderData = sortData
            // With maxSize 1, folderIndex is 1 unless the folder at index 1 has no items, in which
            // case it is 0; any other maxSize is copied into folderIndex as is.
            if (request.maxSize == 1) {
                if (navigator.getFolderItemsAt(1).size == 0) {
                    navigator.folderIndex = 0
                } else {
                    navigator.folderIndex = 1
                }
            } else {
                navigator.folderIndex = request.maxSize
            }
            // A maxSize of -1 overrides the index to 0 and opens GridPage instead of
            // GalleryGridController.
            if (request.maxSize == -1) {
                navigator.folderIndex = 0
                router(GridPage::class)
            } else {
                router(GalleryGridController::class)
            }
        }
    }

    /**
     * Refreshes the media in place without switching pages: the shared state and then the current
     * page reload against the new folderData.
     */
    fun reload() {
        MediaLoader.loadImagesWithFolders(activity, request.maxCount) { _, sortData ->
            navigator.folderData = sortData
            navigator.reload()
            navigator.folder?.reload()
        }
    }

    /**
     * True while a transition is in flight; router ignores requests and the back key is consumed
     * until it clears.
     */
    private var switching = false

    override fun handleKeyDown(keyCode: Int): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (switching) {
            return true
        }
        // A back press in select mode only leaves select mode and stays on the same page.
        if (navigator.folder == previewPage) {
            if (previewPage.isSelectMode) {
                previewPage.switchMode(false)
                return true
            }
        }
        // selectPage and galleryPage go back to GalleryGridController, and editPage goes back to
        // PreviewPresenter; any other page returns false, so the event is not consumed.
        val target: KClass<out GalleryPage>? =
            if (navigator.folder == selectPage) GalleryGridController::class
            else if (navigator.folder == editPage) PreviewPresenter::class
            else if (navigator.folder == galleryPage) GalleryGridController::class
            else null
        target ?: return false
        router(target)
        return true
    }

    override fun setResumed(isShow: Boolean) {
        if (navigator.folder == null) {
            return
        }
        // With cropping enabled, becoming visible triggers a full reload instead of notifying the
        // page, and any exception is printed and swallowed.
        if (isShow && request.isCropEnabled) {
            try {
                reload()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            navigator.folder!!.onVisibilityChanged(isShow)
        }
    }

    // A switch ends only after both the outgoing page's dismiss and the incoming page's show have finished.
    private fun router(target: KClass<out GalleryPage>?) {
        if (switching) {
            return
        }
        switching = true
        // Each completion callback clears its own flag and copies the other flag into switching.
        // If dismiss finishes first, switching = releaseShortPress, which is still true; when show
        // then finishes, switching = canProcessBackKey, which is false.
        var canProcessBackKey = true
        var releaseShortPress = true
        val notifyPages: (KClass<out GalleryPage>?) -> Unit = { type: KClass<out GalleryPage>? ->
            for (page in pageMap.values) {
                page.onEnter(type)
            }
        }
        val prevPage = navigator.folder
        // The new page is stored before any animation starts, so the state already points at it
        // while switching is true.
        navigator.folder = pageMap[target]
        if (navigator.folder != null) {
            val prevType = if (prevPage != null) {
                prevPage.dismiss(target) {
                    for (page in pageMap.values) {
                        page.onExit(prevPage::class)
                    }
                    canProcessBackKey = false
                    switching = releaseShortPress
                }
                prevPage::class
            } else {
                // With no previous page there is no dismiss callback, so this flag is cleared up
                // front and show's callback alone ends the switch.
                canProcessBackKey = false
                null
            }
            navigator.folder!!.show(prevType, null) {
                notifyPages(target)
                releaseShortPress = false
                switching = canProcessBackKey
            }
        } else {
            // A null target ends the session: the activity finishes unless embedded, every page is
            // told with null, switching is cleared and both callbacks get onCancel.
            if (!embedded) {
                activity.finish()
            }
            notifyPages(null)
            releaseShortPress = false
            switching = false
            onCancel()
        }
    }

    private fun onCancel() {
        request.resultCallback?.onCancel()
        request.errorCallback?.onCancel()
    }

    private fun singleSelect(
        item: MediaItem,
        view: View,
        callback: (Boolean) -> Unit
    ) {
        request.resultCallback?.showActionDialog(
            activity,
            item,
            view,
            callback
        )
    }

    private fun multiSelect(
        index: Int,
        items: List<MediaItem>,
        callback: (Boolean) -> Unit
    ) {
        // The callback receives a mutable copy of the items list.
        request.errorCallback!!.confirmDelete(
            activity,
            index,
            items.toMutableList(),
            callback
        )
    }

    /**
     * Crop need is reported straight from the request's isMultiSelect flag.
     */
    private fun needCrop(): Boolean {
        return request.isMultiSelect
    }

    private fun deleteFile(path: String): Boolean {
        return GalleryUtils.deleteMediaByPath(activity, path)
    }

}
