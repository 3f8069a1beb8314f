/*
 * Builds and drives a gallery grid page. The first show inflates the grid layout, wires the
 * header, the selection bar and a RecyclerView adapter over uiShareData.currentFolderItems, then
 * fades the list in; later shows only reattach the view and refresh it. A tap goes through the
 * router lambda to the preview, to crop or to singleSelect, while a long press calls switchMode to
 * enter multi-select. In multi-select, selectionChanged keeps three index lists, the header and
 * the bottom buttons in step, and delete and share hand the chosen items to multiSelect. dismiss
 * fades the list out and detaches the view, and dismissGeneration keeps the view attached if a
 * show comes first.
 */
package com.lemon.faceu.gallery.v1

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.FuImageView
import com.lemon.faceu.gallery.GalleryPage
import com.lemon.faceu.gallery.GalleryText
import com.lemon.faceu.gallery.GalleryUtils
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.gallery.R

import java.io.File
import java.util.ArrayList
import kotlin.reflect.KClass

/**
 * mColumns sets both the span count and the thumbnail decode width. router switches pages and is
 * called with null by the back button and after a true ack. singleSelect and multiSelect each get
 * a completion that receives that ack, crop is asked on every tap, and delete is given each
 * deleted path.
 */
class GalleryGridController(private val parent: ViewGroup,
                            private val uiShareData: BrowseState,
                            private val router: (KClass<out GalleryPage>?) -> Unit,
                            private val singleSelect: (MediaItem, View, (Boolean) -> Unit) -> Unit,
                            private val multiSelect: (Int, List<MediaItem>, (Boolean) -> Unit) -> Unit,
                            private val crop: () -> Boolean,
                            private val showPhotoSelectIcon: Boolean,
                            private val mColumns: Int,
                            private val delete: (String) -> Boolean) : GalleryPage {

    companion object

    /**
     * Null until the first show. refreshData uses it to tell whether the page has been built, and
     * dismiss and animateAlpha work on it.
     */
    private var gridLayout: View? = null

    /**
     * Assigned during the first show, so reload must not run before then; refreshData avoids this
     * by checking gridLayout first.
     */
    private lateinit var adapter: RecyclerView.Adapter<GridItemHolder>

    /**
     * Assigned during the first show. Passing true enters multi-select; passing false leaves it
     * and clears every selection list and the count text.
     */
    lateinit var switchMode: (Boolean) -> Unit

    /**
     * Bound to the main looper so the delete results come back to the main thread, the only thread
     * allowed to touch views.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Incremented by every animated dismiss and by every show of an existing layout. A pending
     * fade-out removes the view only if the number it captured is still the current one.
     */
    private var dismissGeneration = 0

    /**
     * Looks up the four child views once, when the holder is created; the !! makes a missing id
     * fail at creation rather than at bind.
     */
    class GridItemHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val imageView: FuImageView = v.findViewById<View>(R.id.iv_grid_item_image)!! as FuImageView

        private val selectImage: ImageView = v.findViewById<View>(R.id.iv_grid_item_select)!! as ImageView
        private val videoIcon: ImageView = v.findViewById<View>(R.id.iv_grid_item_video)!! as ImageView
        private val selectMask: View = v.findViewById<View>(R.id.iv_grid_select_mask)!!

        fun getImageView(): FuImageView {
            return imageView
        }

        fun getSelectImage(): ImageView {
            return selectImage
        }

        fun getVideoIcon(): ImageView {
            return videoIcon
        }

        fun getSelectMask(): View {
            return selectMask
        }
    }

    /**
     * When true, a tap opens the preview and a long press enters multi-select. When false, a tap
     * goes to crop or singleSelect and a long press is not consumed.
     */
    var isClickEnabled = true
    set(value) {
        field = value
    }

    /**
     * onBindViewHolder reads this to choose the select-mode binding; switchMode sets it before
     * rebinding the rows.
     */
    var isSelectMode = false
    set(value) {
        field = value
    }

    // ===== 多选状态下已选中的位置 =====
    private val selectedIndices = ArrayList<Int>()
    /**
     * These two lists split selectedIndices by item type, and they supply the two numbers in the
     * count text. An item of any other type is kept only in selectedIndices.
     */
    private val selectedType0Indices = mutableListOf<Int>()
    private val selectedType1Indices = mutableListOf<Int>()

    override fun onEnter(from: KClass<out GalleryPage>?) {

    }

    override fun onExit(to: KClass<out GalleryPage>?) {

    }

    /**
     * Does nothing before the first show; after that it rebinds every row, but only when
     * doUpdateState is true.
     */
    fun refreshData(doUpdateState: Boolean) {
        if(gridLayout == null) return

        if (doUpdateState) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun reload() {
        adapter.notifyDataSetChanged()
    }

    /**
     * With no target, the layout is removed at once with no animation. Otherwise finish runs
     * immediately rather than after the 200 ms fade, and the image pipeline is resumed in case a
     * fling left it paused.
     */
    override fun dismiss(to: KClass<out GalleryPage>?, finish: () -> Unit) {

        if (to == null) {
            parent.removeView(gridLayout)

            finish()
            return
        }

        // The fade-out scales the grid only when heading to GridPage. The view is removed when the
        // animation ends, unless the page is shown again first.
        val generation = ++dismissGeneration
        // Example: this dismiss raises the counter to 3. If show runs before the fade ends, it
        // raises the counter to 4, so the end callback compares 3 with 4 and leaves the view
        // attached.
        animateAlpha(false, to == GridPage::class) {
            if (generation == dismissGeneration) parent.removeView(gridLayout)
        }

        finish()

        GalleryUtils.resumeImagePipeline()

    }

    /**
     * Either branch ends in a fade-in, scaled when arriving from GridPage, and finish runs only
     * when that fade ends.
     */
    override fun show(from: KClass<out GalleryPage>?, layoutParams: ViewGroup.LayoutParams?, finish: () -> Unit) {

        // Reads gridLayout, so both branches call it only once the layout exists.
        val updateTitle = {
            val tvTitle = gridLayout!!.findViewById<TextView>(R.id.tv_header_title)
            tvTitle.text = uiShareData.currentFolderName
        }

        if (gridLayout == null) {
            val inflater = LayoutInflater.from(parent.context)
            // Inflated with attachToRoot set to false and added by hand, so the same view can
            // later be removed and added back.
            gridLayout = inflater.inflate(R.layout.grid_layout, parent, false)

            parent.addView(gridLayout)

            val grid = gridLayout!!

            // Shared by the title and the arrow: it routes to GridPage when showPhotoSelectIcon is
            // true and closes with router(null) otherwise.
            val jumpToGalleryList = View.OnClickListener {
                if (showPhotoSelectIcon) {
                    router(GridPage::class)
                } else {
                    router(null)
                }
            }

            val headerLayout = grid.findViewById<ConstraintLayout>(R.id.header_layout)
            grid.findViewById<TextView>(R.id.tv_header_title).setOnClickListener(jumpToGalleryList)
            grid.findViewById<ImageView>(R.id.iv_header_arrow).apply {
                this.setImageResource(R.drawable.arrow_up)
                this.setOnClickListener(jumpToGalleryList)
            }

            grid.findViewById<ImageView>(R.id.iv_header_back).apply {
                describeView(this,"close")
            }.setOnClickListener { router(null) }

            val selectHeaderLayout = grid.findViewById<FrameLayout>(R.id.select_header_layout)
            val selectHeaderCancel = grid.findViewById<TextView>(R.id.select_header_cancel)
                    .apply { this.setText(GalleryText.cancelText) }
            val selectHeaderSelect = grid.findViewById<TextView>(R.id.select_header_select)
                    .apply { this.setText(GalleryText.selectAllText) }
            // Shows zero for both counts until selectionChanged fills them in.
            val selectHeaderCount = grid.findViewById<TextView>(R.id.select_header_count).apply {
                this.text = context.resources.getString(GalleryText.picOrVideoSelectedText, 0, 0)
            }

            val selectBottomLayout = grid.findViewById<FrameLayout>(R.id.select_bottom_layout)
            // Delete and share start disabled and are enabled only while at least one item is
            // selected.
            val selectBottomDelete = grid.findViewById<ImageView>(R.id.select_bottom_delete).apply {
                isEnabled = false
            }
            val selectBottomShare = grid.findViewById<ImageView>(R.id.select_bottom_share).apply {
                isEnabled = false
            }

            val rvGrid = grid.findViewById<RecyclerView>(R.id.rv_grid)
            describeView(rvGrid, "gallery_grid")

            val layoutManager = GridLayoutManager(grid.context, mColumns)
            rvGrid.layoutManager = layoutManager
            // The spacing of 4 is the same gap that onBindViewHolder subtracts once per column
            // boundary when it works out the thumbnail width.
            rvGrid.addItemDecoration(GridSpacingDecoration(mColumns, 4))
            rvGrid.itemAnimator = null // 禁用默认动画

            // Entering shows the selection header and bottom bar and gives the list a bottom
            // margin. Leaving restores the normal header, clears the three index lists and the
            // count, and sets the margin back to 0. Both directions rebind every row, because the
            // row binding depends on isSelectMode.
            switchMode = {
                operating  ->
                if (operating) {
                    isSelectMode = true
                    // 进入选择模式
                    headerLayout.visibility = View.GONE
                    selectHeaderLayout.visibility = View.VISIBLE
                    selectBottomLayout.visibility = View.VISIBLE

                    // This cast needs the parent of rv_grid to be a FrameLayout.
                    val rvGridLp = rvGrid.layoutParams as FrameLayout.LayoutParams
                    rvGridLp.bottomMargin = GalleryUtils.dp2px(grid.context, 60)
                    rvGrid.requestLayout()
                    adapter.notifyDataSetChanged()
                } else {
                    isSelectMode = false
                    // 退出选择模式
                    headerLayout.visibility = View.VISIBLE
                    selectHeaderLayout.visibility = View.GONE
                    selectBottomLayout.visibility = View.GONE

                    selectedIndices.clear()
                    selectedType0Indices.clear()
                    selectedType1Indices.clear()
                    selectHeaderCount.text = grid.context.resources.getString(GalleryText.picOrVideoSelectedText, 0, 0)

                    val rvGridLp = rvGrid.layoutParams as FrameLayout.LayoutParams
                    rvGridLp.bottomMargin = 0
                    rvGrid.requestLayout()

                    adapter.notifyDataSetChanged()
                }
            }
            // Records what the header button does next: true selects everything and false clears
            // everything. It is flipped only when the selection becomes full or empty.
            var selectAll = true

            // checked says whether to add or remove. A negative position means every item, and the
            // header button passes -1 for that.
            val selectionChanged: (Boolean, Int) -> Unit = {
                checked, position ->
                val selectedItems = uiShareData.currentFolderItems

                if (checked) {
                    // Adds the position to selectedIndices and to the list for its type. Lists
                    // accept duplicates, so callers add only unselected positions: the tap handler
                    // checks contains first, and select-all clears the lists first.
                    val addItem: (Int) -> Unit = { pos: Int ->
                        val item = selectedItems[pos]
                        selectedIndices.add(pos)
                        if (item.type == 0) selectedType0Indices.add(pos)
                        else if (item.type == 1) selectedType1Indices.add(pos)
                    }

                    // Select-all clears the lists, then adds 0 through size-1 in order, so no
                    // index ends up listed twice.
                    if (position < 0) {
                        selectedIndices.clear()
                        selectedType0Indices.clear()
                        selectedType1Indices.clear()
                        for (i in selectedItems.indices) {
                            addItem(i)
                        }
                    } else {
                        addItem(position)
                    }
                } else {
                    if (position < 0) {
                        selectedIndices.clear()
                        selectedType0Indices.clear()
                        selectedType1Indices.clear()
                    } else {
                        val item = selectedItems[position]
                        // With an Int argument, this remove treats it as an element value rather
                        // than an index, so it deletes the entry equal to position wherever that
                        // entry sits.
                        selectedIndices.remove(position)
                        if (item.type == 0) selectedType0Indices.remove(position)
                        else if (item.type == 1) selectedType1Indices.remove(position)
                    }
                }

                when {
                    // The label changes only at the two ends. Example: with 5 items all selected,
                    // it reads unselect-all and selectAll is false. Deselecting one leaves 4
                    // selected, neither branch matches, and a header tap still clears everything.
                    selectedIndices.size == selectedItems.size -> {
                        selectHeaderSelect.setText(GalleryText.unselectAllText)
                        selectAll = false
                    }
                    selectedIndices.size == 0 -> {
                        selectHeaderSelect.setText(GalleryText.selectAllText)
                        selectAll = true
                    }
                }

                // 更新底部按钮
                selectBottomDelete.isEnabled = selectedIndices.size != 0
                selectBottomShare.isEnabled = selectedIndices.size != 0

                // 更新已选数量
                selectHeaderCount.text = grid.context.resources.getString(
                        GalleryText.picOrVideoSelectedText,
                        selectedType0Indices.size,
                        selectedType1Indices.size
                )

                // 通知适配器更新
                if (position < 0) {
                    // A change to the whole list rebinds every row; the else branch rebinds only
                    // the tapped row.
                    adapter.notifyDataSetChanged()
                }
                else {
                    adapter.notifyItemChanged(position)
                }
            }

            // Maps the selected positions to items in the order they were selected, not in grid
            // order, so every position must still be valid in currentFolderItems.
            val getSelectedItems = {
                selectedIndices.map { idx -> uiShareData.currentFolderItems[idx] }
            }

            // Sends the selection to multiSelect with mode 0. Once it calls back, a true ack first
            // calls router(null); then the work handed to GalleryUtils.execute deletes each file
            // and passes its path to delete.
            selectBottomDelete.setOnClickListener {
                // Captured before the callback, so the same list drives both the file deletion and
                // the later removeAll, even after the index lists have been cleared.
                val items = getSelectedItems()
                multiSelect(0,items) {
                    ack ->
                    if(ack) {
                        router(null)
                    }
                    GalleryUtils.execute(Runnable {
                        for (i in items) {
                            val path = i.path
                            // Items with no path are skipped; onBindViewHolder clears the path of
                            // any file that no longer exists.
                            if(path != null){
                                File(path).delete()
                                delete(path)
                            }
                        }
                        // Posted to the main looper, so the selection reset, the list removal and
                        // the rebind run on the main thread whichever thread did the deletion.
                        handler.post(Runnable {
                            selectHeaderSelect.setText(GalleryText.selectAllText)
                            selectAll = true
                            selectHeaderCount.text = grid.context.resources.getString(GalleryText.picOrVideoSelectedText, 0, 0)
                            selectedIndices.clear()
                            selectedType0Indices.clear()
                            selectedType1Indices.clear()
                            // Removes the deleted items by value rather than by position, then
                            // resets all selection state so no stale index points at a shifted
                            // row.
                            uiShareData.currentFolderItems.removeAll(items)
                            selectBottomDelete.isEnabled = false
                            selectBottomShare.isEnabled = false
                            adapter.notifyDataSetChanged()
                        })
                    })
                }
            }

            // Mode 1 is used here; the selection is kept, and only a true ack closes the page.
            selectBottomShare.setOnClickListener {
                multiSelect(1,getSelectedItems()) {
                    ack ->
                    if(ack) {
                        router(null)
                    }
                }
            }

            selectHeaderSelect.setOnClickListener {
                // selectAll decides between selecting everything and clearing everything, and -1
                // marks the whole list.
                selectionChanged(selectAll, -1)
            }

            selectHeaderCancel.setOnClickListener {
                switchMode(false)
            }

            // Pauses image loading while a fling settles and resumes it on any other scroll state.
            rvGrid.addOnScrollListener(ScrollStateListener())

            adapter = object : RecyclerView.Adapter<GridItemHolder>() {

                override fun onCreateViewHolder(container: ViewGroup, viewType: Int): GridItemHolder {
                    val v = inflater.inflate(R.layout.grid_item_layout, container, false)
                    return GridItemHolder(v)
                }

                // Every branch sets the image, the video icon, the selection marker, the mask and
                // both click listeners, because holders are reused for other items.
                override fun onBindViewHolder(holder: GridItemHolder, position: Int) {
                    // Bind data
                    val item = uiShareData.currentFolderItems[position]
                    // 预览已经删除的媒体文件，改为默认占位图
                    if(item.path != null && !File(item.path!!).exists()){
                        // This changes the shared item, so from here on every branch treats the
                        // file as gone: placeholder image, no video icon, dim mask and no tap
                        // handler.
                        item.path = null
                    }

                    if(item.path != null) {
                        holder.getImageView().hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)

                        item.path?.let { path ->
                            val uri = UriUtil.getUriForFile(File(path))
                            // Each thumbnail is decoded at about one cell width: the screen width
                            // minus 4 for each gap between columns, divided by mColumns. Example:
                            // a width of 1080 with 3 columns gives (1080 - 8) / 3 = 357.
                            val width = holder.getImageView().context.let { context ->
                                (GalleryUtils.getScreenWidth(context) - (mColumns - 1) * 4) / mColumns
                            }

                            val fetchImageFrame =  ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).setResizeOptions(ResizeOptions(width, width))
                            val imageRequest = Fresco.newDraweeControllerBuilder().setImageRequest(fetchImageFrame.build()).setAutoPlayAnimations(true).build()

                            holder.getImageView().hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                            holder.getImageView().hierarchy.setPlaceholderImage(R.drawable.faceu_loading)
                            holder.getImageView().controller = imageRequest
                        }

                    } else {
                        holder.getImageView().setImageResource(R.drawable.select_delete_empty)
                    }

                    // The video icon appears only for type 1 items whose file still exists.
                    if (item.type == 1) {
                        if(item.path != null) {
                            holder.getVideoIcon().visibility = View.VISIBLE
                        } else {
                            holder.getVideoIcon().visibility = View.GONE
                        }
                    } else {
                        holder.getVideoIcon().visibility = View.GONE
                    }

                    if (isSelectMode) {
                        if(item.path != null){
                            holder.getSelectImage().visibility = View.VISIBLE
                            // Selection is looked up by adapter position, so selectedIndices must
                            // stay in step with the positions in currentFolderItems.
                            if (selectedIndices.contains(position)) {
                                holder.getSelectImage().setImageResource(R.drawable.circle_selected)
                                holder.getSelectMask().visibility = View.VISIBLE
                                holder.getSelectMask().setBackgroundColor(0x80000000.toInt())
                            } else {
                                holder.getSelectImage().setImageResource(R.drawable.circle_optional)
                                holder.getSelectMask().visibility = View.GONE
                            }

                            // The listener keeps the position from this bind. selectionChanged
                            // then rebinds this row, which installs a fresh listener that reflects
                            // the new state.
                            holder.itemView.setOnClickListener {
                                val b = !selectedIndices.contains(position)
                                selectionChanged(b, position)
                                playPressAnimation(holder)
                            }
                        } else {
                            holder.getSelectImage().visibility = View.GONE
                            holder.getSelectImage().setImageResource(0)
                            holder.getSelectMask().visibility = View.VISIBLE
                            holder.getSelectMask().setBackgroundColor(0x80000000.toInt())
                            holder.itemView.setOnClickListener(null)
                        }
                        // A long press does nothing while already in select mode.
                        holder.itemView.setOnLongClickListener(null)
                    } else {
                        holder.getSelectImage().visibility = View.GONE
                        holder.getSelectImage().setImageResource(0)

                        if (item.path != null) {
                            holder.getSelectMask().visibility = View.GONE
                            holder.itemView.setOnClickListener {
                                // itemIndex is written to the shared state before routing,
                                // whichever branch is taken.
                                uiShareData.itemIndex = position
                                if (isClickEnabled) {
                                    router(PreviewPresenter::class)
                                } else if(crop()){
                                    router(CropPage::class)
                                }
                                else {
                                    singleSelect(item,holder.itemView) {
                                        ack ->
                                        if(ack) {
                                            router(null)
                                        }
                                    }
                                }

                            }
                        } else {
                            holder.getSelectMask().visibility = View.VISIBLE
                            holder.getSelectMask().setBackgroundColor(0x80000000.toInt())
                            holder.itemView.setOnClickListener(null)

                        }
                        // When isClickEnabled is true, this enters select mode, selects the
                        // pressed item and returns true to consume the press; otherwise it returns
                        // false.
                        holder.itemView.setOnLongClickListener { v ->

                            if (isClickEnabled) {
                                switchMode(true)

                                selectionChanged(true, position)

                                true
                            } else {
                                false
                            }
                        }
                    }
                }

                override fun getItemCount(): Int {
                    return uiShareData.currentFolderItems.size
                }
            }

            rvGrid.adapter = adapter

            updateTitle()

        } else {
            dismissGeneration++
            if (gridLayout!!.parent == null) parent.addView(gridLayout)

            adapter.notifyDataSetChanged()

            updateTitle()
        }

        animateAlpha(true, from == GridPage::class, FinishCallback(finish))
    }

    private fun describeView(view: View?, desc: String) {
        view?.let {
            it.contentDescription = desc
        }
    }

    /**
     * Splits the horizontal gap so every column gets the same total inset and the outer edges get
     * none. Example with spacing 4 and 3 columns: the first column gets 0 and 2, the middle 1 and
     * 1, the last 2 and 0, each adding up to 2 under integer division; top and bottom get 2 each.
     */
    class GridSpacingDecoration(private val spanCount: Int, private val spacing: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // A view being removed can report NO_POSITION, which is -1, and -1 % spanCount is -1,
            // so such a view falls into the middle-column branch.
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount

            if (column == 0) {
                outRect.left = 0
                outRect.right = spacing*2/3
            } else if (column == spanCount - 1) {
                outRect.left = spacing*2/3
                outRect.right = 0
            } else {
                outRect.left = spacing/3
                outRect.right = spacing/3
            }

            outRect.top = spacing/2
            outRect.bottom = spacing/2
        }
    }

    /**
     * Fades only rv_grid, not the header, over 200 ms, while the arrow is shown or hidden at once.
     * onEnd runs when the animator ends, and gridLayout must already be set.
     */
    private fun animateAlpha(show: Boolean, scalingEffect: Boolean, onEnd: () -> Unit) {
        val start = if (show) 0f else 1f
        val end = if (show) 1f else 0f
        val animator = ValueAnimator.ofFloat(start, end)
        animator.addUpdateListener(AlphaUpdateListener(gridLayout!!.findViewById<View>(R.id.rv_grid),scalingEffect))
        val headArrowView = gridLayout!!.findViewById<View>(R.id.iv_header_arrow)
        headArrowView.visibility = if(show){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
        animator.addListener(AnimationEndListener(onEnd))
        animator.setDuration(200).start()
    }

    /**
     * Runs two animator sets back to back: a 100 ms shrink to 95%, then a grow back that is
     * delayed by 100 ms so it starts just as the shrink ends.
     */
    private fun playPressAnimation(holder: GridItemHolder) {
        val scaleOutX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 1.0f, 0.95f)
        val scaleOutY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 1.0f, 0.95f)
        val animSetXY = AnimatorSet()
        animSetXY.playTogether(scaleOutX, scaleOutY)
        animSetXY.duration = 100
        animSetXY.start()

        val scaleBackX = ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.95f, 1.0f)
        val scaleBackY = ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.95f, 1.0f)
        val animSetYX = AnimatorSet()
        animSetYX.playTogether(scaleBackX, scaleBackY)
        animSetYX.duration = 100
        animSetYX.startDelay = 100
        animSetYX.start()
    }

}
