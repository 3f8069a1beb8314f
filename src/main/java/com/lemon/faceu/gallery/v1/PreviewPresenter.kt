/*
 * Shows a full-screen preview pager over the current folder's media inside the parent view group,
 * as one GalleryPage that the router switches to and from. The first show inflates the layout
 * once, wires the back, delete and share buttons, and feeds the pager its page count and page
 * views from the shared BrowseState. Later shows reattach the same layout and only refresh the
 * adapter and position. The selected page flows back into BrowseState.itemIndex, which show uses
 * to restore the position. Show and dismiss must alternate, since each one adds the layout to or
 * removes it from parent.
 */
package com.lemon.faceu.gallery.v1

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.GalleryPage
import com.lemon.faceu.gallery.GalleryUtils
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.gallery.R
import com.lemon.faceu.gallery.scrollscale.ScrollScaleViewPager
import java.io.File
import kotlin.reflect.KClass

class PreviewPresenter(
    private val parent: ViewGroup,
    private val uiShareData: BrowseState,
    private val router: (pageKey: KClass<out GalleryPage>?) -> Unit,
    private val multiSelect: (mode: Int, item: List<MediaItem>, f: (Boolean) -> Unit) -> Unit,
    private val delete: (path: String?) -> Boolean
) : GalleryPage {
    /**
     * Null until the first show. It decides between full setup and reattaching, and refresh checks
     * it before touching viewPager.
     */
    private var previewLayout: FrameLayout? = null
    private lateinit var viewPager: ScrollScaleViewPager

    /**
     * Main-looper handler that brings the list and adapter updates back onto the main thread after
     * the file work in the delete flow.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun show(
        source: KClass<out GalleryPage>?,
        enterAnimation: ViewGroup.LayoutParams?,
        finish: () -> Unit
    ) {
        if (previewLayout == null) {
            val inflater = LayoutInflater.from(parent.context)
            previewLayout = inflater.inflate(R.layout.preview_layout, parent, false) as FrameLayout
            parent.addView(previewLayout)
            val layout = this.previewLayout!!
            val backView = layout.findViewById<ImageView>(R.id.iv_back_view)
            val deleteView = layout.findViewById<ImageView>(R.id.iv_delete_view)
            val shareView = layout.findViewById<ImageView>(R.id.iv_share_view)
            viewPager = layout.findViewById(R.id.vp_preview)

            backView.setOnClickListener {
                router(GalleryGridController::class)
            }
            deleteView.setOnClickListener {
                // Captured at tap time, so the callback acts on the item that was shown when
                // delete was tapped, even if the page changes later.
                val item = uiShareData.currentItem
                // Mode 0 is passed for delete and mode 1 for share. The callback's Boolean decides
                // whether the router is called with null.
                multiSelect(0, listOf(item),
                    {
                        if (it) {
                            router(null)
                        }

                        GalleryUtils.execute {
                            val path = item.path
                            // Items without a path are skipped, so nothing is removed from the
                            // list or the pager.
                            if (path != null) {
                                val f = File(path)
                                f.delete()

                                // Releasing the current page view, removing the item and notifying
                                // the adapter are queued together on the main thread; after that,
                                // the size supplier reports one page fewer.
                                handler.post {
                                    viewPager.currentView.release()
                                    uiShareData.currentFolderItems.remove(item)
                                    viewPager.adapter!!.notifyDataSetChanged()
                                }

                                // Called right after the post is queued, so it can run before the
                                // list update does. Its Boolean result is ignored.
                                delete(path)
                            }
                        }
                    })
            }
            shareView.setOnClickListener {
                multiSelect(1, listOf(uiShareData.currentItem), {
                    if (it) {
                        router(null)
                    }
                })
            }
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Keeps the shared index in step with swiping, so reopening the preview
                    // returns to the last page viewed.
                    uiShareData.itemIndex = position
                }

            })
            // The page count is read live from the list, so a removal takes effect on the next
            // notifyDataSetChanged.
            viewPager.setSizeSupplier {
                uiShareData.currentFolderItems.size
            }

            viewPager.setScrollScaleViewFinder(ScrollScaleFinder)

            // Builds each page on demand from the item at index. Type 0 is passed to the holder as
            // true, and the play button is shown only for type 1.
            viewPager.setItemHolderSupplier { parent, index ->
                val item = uiShareData.currentFolderItems[index]
                val itemView =
                    inflater.inflate(R.layout.preview_item_layout, parent, false)
                val itemHolder = ScrollScaleViewPager.ItemHolder(
                    item.path,
                    item.width,
                    item.height,
                    item.type == 0,
                    itemView
                )
                val scaleView = viewPager.getScrollScaleViewFinder()(itemView)
                // Items with no path get a placeholder background and no play-button wiring, so
                // their play button keeps the visibility set in the layout.
                if (item.path == null) {
                    scaleView.setBackgroundResource(R.drawable.select_delete_empty)
                } else {
                    val videoView = itemView.findViewById<ImageView>(R.id.preview_page_item_play)
                    videoView.setOnClickListener {
                        router(VideoPlayerPage::class)
                    }
                    if (item.type == 1) {
                        videoView.visibility = View.VISIBLE
                    } else {
                        videoView.visibility = View.GONE
                    }
                }
                itemHolder
            }

            viewPager.initAdapter()
            // Jumps to the stored index without smooth scrolling, once the adapter exists.
            viewPager.setCurrentItem(uiShareData.itemIndex, false)
        } else {
            // Reuses the retained layout. addView would fail if dismiss had not first removed the
            // layout from parent.
            parent.addView(previewLayout)
            viewPager.adapter!!.notifyDataSetChanged()
            viewPager.setCurrentItem(uiShareData.itemIndex, false)
        }

        // Only entry from the grid animates in; any other source finishes at once.
        if (source == GalleryGridController::class) {
            animateAlpha(true, scale = true, callback = FinishCallback(finish))
        } else {
            finish()
        }
    }

    override fun dismiss(target: KClass<out GalleryPage>?, finish: () -> Unit) {
        if (target == GalleryGridController::class) {
            // The layout is removed from parent only in the end callback, after the fade-out has
            // run.
            animateAlpha(false, scale = true) {
                parent.removeView(previewLayout)
                finish()
            }
        } else {
            parent.removeView(previewLayout)
            finish()
        }
    }

    override fun onEnter(source: KClass<out GalleryPage>?) {
    }

    override fun onExit(target: KClass<out GalleryPage>?) {
    }

    fun refresh(isAlter: Boolean) {
        // viewPager is lateinit and is set only on the first show, so it must not be touched
        // before then.
        if (previewLayout == null) return
        if (isAlter) {
            viewPager.adapter!!.notifyDataSetChanged()
        }
    }

    override fun reload() {
    }

    /**
     * Fades the layout between transparent and opaque over 200 ms. When scale is true, it also
     * scales the layout with alpha: scale = 0.8 + 0.2 × alpha, so alpha 0 gives 0.8, alpha 0.5
     * gives 0.9 and alpha 1 gives 1.0. The callback is wired through AnimatorEndListener, so it
     * runs at the animator's end.
     */
    private fun animateAlpha(show: Boolean, scale: Boolean, callback: () -> Unit) {
        val from = if (show) 0F else 1F
        val end = if (show) 1F else 0F
        val animator = ValueAnimator.ofFloat(from, end)
        animator.addUpdateListener {
            val alha = it.animatedValue as Float
            // Non-null here because animateAlpha is only called from show and dismiss, after show
            // has created the layout.
            val layout = previewLayout!!
            layout.alpha = alha
            if (scale) {
                val scale = 0.8F + (0.2F * alha)
                layout.scaleX = scale
                layout.scaleY = scale
            }
        }
        animator.addListener(AnimatorEndListener(callback))
        animator.duration = 200
        animator.start()
    }
}
