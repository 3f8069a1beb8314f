/*
 * Shows a list of tracks as round covers and drives one selection through them. A tap on an
 * unselected item calls selectMusic, which marks it loading, redraws, and asks
 * RecommendMusicHelper for a local file. The SelectionDownloadListener created for that request
 * posts the result to the main thread and switches the item to playing or clears the selection. A
 * tap on the selected item deselects it instead. selectedPosition and loading are the shared state
 * that bind reads, and every change redraws the whole list with notifyDataSetChanged.
 */
package com.lemon.faceu.editor.panel.music

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.android.maya_faceu_android.record.music.Music
import com.facebook.drawee.generic.RoundingParams
import com.lemon.faceu.editor.R
import com.lemon.faceu.uimodule.image.FuImageView
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.makeInvisible
import com.lemon.ltui.visibility.show

class ChooseMusicAdapter(
    val context: Context,
    private val itemWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list, replaced as a whole only by setItems.
     */
    private val musics = mutableListOf<Music>()
    /**
     * Download results are posted through this handler, so state changes and redraws run on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Index of the chosen item, or -1 for none. It starts at 0 with loading false, so item 0 is
     * drawn in the playing state before any tap.
     */
    private var selectedPosition = 0
    /**
     * True from selectMusic until a result for the still-selected item arrives; bind shows the
     * spinner only while it is set.
     */
    private var loading = false
    /**
     * Picks the title color in bind: white when true, app_text otherwise.
     */
    private var highlighted = false

    var listener: MusicSelectionListener? = null

    /**
     * Green 2-unit circular border, applied only in the playing state.
     */
    private val selectedBorderParams = RoundingParams().apply {
        setBorder(
            ContextCompat.getColor(
                context,
                R.color.app_green
            ), roundToPixelInt(2f).toFloat()
        )
        setRoundAsCircle(true)
    }
    /**
     * Faint 0.5-unit circular border for the idle and loading states.
     */
    private val normalBorderParams = RoundingParams().apply {
        setBorder(
            Color.parseColor("#10303333"), roundToPixelInt(
                0.5f
            ).toFloat()
        )
        setRoundAsCircle(true)
    }

    override fun getItemCount(): Int {
        return musics.size
    }

    /**
     * Ids equal positions, so an item's id changes whenever the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without a parent, so the layout params are set explicitly on the next line.
        val itemView = View.inflate(context, R.layout.item_choose_music, null)
        // Width comes from the constructor; height is roundToPixelInt(80).
        itemView.layoutParams = RecyclerView.LayoutParams(itemWidth, roundToPixelInt(80).toInt())

        return MusicViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val musicViewHolder = holder as MusicViewHolder
        musicViewHolder.setIsRecyclable(false)
        musicViewHolder.bind(position)
    }

    /**
     * The position must be within musics. State is set and redrawn before the request, so the
     * spinner shows first. Even a cached file, reported synchronously by prepareMusic, goes
     * through mainHandler.post.
     */
    fun selectMusic(position: Int) {
        selectedPosition = position
        loading = true

        notifyDataSetChanged()

        val music = musics[position]
        RecommendMusicHelper.prepareMusic(
            music,
            SelectionDownloadListener(position, music.title, music.author, music.musicId)
        )
    }

    /**
     * Replaces the list and redraws it; a null list leaves it empty.
     */
    fun setItems(items: List<Music>?) {
        musics.clear()
        items?.let { musics.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * The listener hears every click before selection changes. With item 2 selected, tapping 2
     * gives onMusicDeselected(2, id); tapping 3 runs selectMusic(3).
     */
    fun onItemClick(v: View?, position: Int) {
        listener?.onItemClicked(position)

        if (position != selectedPosition) {
            selectMusic(position)
        } else {
            selectedPosition = -1

            listener?.onMusicDeselected(position, musics[position].musicId)

            notifyDataSetChanged()
        }
    }

    inner class MusicViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val iconView: FuImageView = view.findViewById(R.id.iv_choose_music_icon)
        private val titleView: TextView = view.findViewById(R.id.tv_choose_music_name)
        private val playingView: LottieAnimationView =
            view.findViewById(R.id.lt_choose_music_playing)
        private val loadingView: ProgressBar = view.findViewById(R.id.pb_choose_music_loading)
        private val shadowView: View = view.findViewById(R.id.view_choose_music_shadow)

        fun bind(position: Int) {
            val music = musics[position]
            iconView.hierarchy.setPlaceholderImage(R.drawable.ic_choose_music_placeholder)
            // The tag holds the last cover URL set on this view, so setImageURI runs only when the
            // URL differs.
            val tag = iconView.getTag(R.id.choose_music_item)
            if (tag == null || tag != music.coverUrl) {
                iconView.setImageURI(music.coverUrl)
            }
            iconView.setTag(R.id.choose_music_item, music.coverUrl)

            titleView.text = music.title
            val color = if (this@ChooseMusicAdapter.highlighted) {
                ContextCompat.getColor(this@ChooseMusicAdapter.context, R.color.white)
            } else {
                ContextCompat.getColor(this@ChooseMusicAdapter.context, R.color.app_text)
            }
            titleView.setTextColor(
                color
            )

            // Selected and loading shows the spinner, selected and ready shows the animation, and
            // anything else is idle.
            if (position == selectedPosition) {
                if (loading) {
                    showLoadingState()
                } else {
                    showPlayingState()
                }
            } else {
                showIdleState()
            }

            // The click handler captures the position this holder was bound to.
            view.setOnClickListener {
                onItemClick(it, position)
            }
        }

        private fun showLoadingState() {
            loadingView.show()
            playingView.makeInvisible()
            shadowView.hide()
            iconView.hierarchy.setRoundingParams(normalBorderParams)
        }

        private fun showIdleState() {
            loadingView.makeInvisible()
            playingView.makeInvisible()
            shadowView.hide()
            iconView.hierarchy.setRoundingParams(normalBorderParams)
        }

        private fun showPlayingState() {
            loadingView.hide()
            shadowView.show()
            playingView.show()
            playingView.playAnimation()
            iconView.hierarchy.setRoundingParams(selectedBorderParams)
        }
    }

    /**
     * Both callbacks drop results for a position that is no longer selected. For example, after
     * tapping 1 and then 4, the late result for 1 is ignored.
     */
    inner class SelectionDownloadListener(
        val position: Int,
        private val musicName: String,
        private val author: String,
        private val duration: Long
    ) :
        MusicDownloadListener {
        override fun onDownloadFailed() {
            mainHandler.post {
                if (position != selectedPosition) {
                    return@post
                }

                // A failure clears the selection, so no item stays highlighted.
                loading = false
                selectedPosition = -1

                notifyDataSetChanged()

                listener?.onMusicUnavailable()
            }
        }

        override fun onDownloadSuccess(filePath: String) {
            mainHandler.post {
                if (position != selectedPosition) {
                    return@post
                }

                loading = false
                notifyDataSetChanged()

                listener?.onMusicReady(
                    position,
                    filePath,
                    musicName,
                    author,
                    duration
                )
            }
        }

    }

    /**
     * Callbacks all arrive on the main thread, except onItemClicked, which runs wherever the click
     * does.
     */
    interface MusicSelectionListener {
        fun onMusicReady(
            position: Int,
            useFilePath: String,
            title: String,
            author: String,
            duration: Long
        )

        fun onMusicUnavailable()

        fun onMusicDeselected(position: Int, musicId: Long)

        fun onItemClicked(position: Int)
    }
}
