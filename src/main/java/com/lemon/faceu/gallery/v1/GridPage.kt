package com.lemon.faceu.gallery.v1

import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.GalleryPage
import kotlin.reflect.KClass

/**
 * Album page: the folders found by MediaLoader (index 0 holds every item), each with its count.
 * Choosing one makes it the current folder and opens its grid.
 */
class GridPage(private val parent: ViewGroup,
               private val uiShareData: BrowseState,
               private val router: (KClass<out GalleryPage>?) -> Unit) : GalleryPage {

    private var listView: ListView? = null

    override fun show(cls: KClass<out GalleryPage>?, lp: ViewGroup.LayoutParams?, callback: () -> Unit) {
        val list = listView ?: ListView(parent.context).also { lv ->
            lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                uiShareData.folderIndex = position
                uiShareData.itemIndex = 0
                router(GalleryGridController::class)
            }
            listView = lv
        }
        parent.addView(list)
        reload()
        callback()
    }

    override fun dismiss(cls: KClass<out GalleryPage>?, callback: () -> Unit) {
        parent.removeView(listView)
        callback()
    }

    override fun onEnter(cls: KClass<out GalleryPage>?) {
    }

    override fun onExit(cls: KClass<out GalleryPage>?) {
    }

    override fun reload() {
        val list = listView ?: return
        val rows = uiShareData.folderNames.mapIndexed { i, name -> "$name (${uiShareData.getFolderItemsAt(i).size})" }
        list.adapter = ArrayAdapter(parent.context, android.R.layout.simple_list_item_1, rows)
    }
}
