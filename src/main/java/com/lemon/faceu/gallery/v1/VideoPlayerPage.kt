/*
 * Plays the browse state's current item full-screen inside the parent layout, with a seek bar,
 * elapsed and total time labels, and control bars that slide in and out. show inflates and wires
 * the layout once, then on every call sets the item's path as the player's data source and adds a
 * fresh SurfaceView. When that surface is created the player is prepared, and onPrepared starts
 * playback and a progress loop on the main handler. stop resets the player and ends the loop, so
 * it must run before show loads another item. Playback completion and the back button both stop
 * and route to PreviewPresenter.
 */
package com.lemon.faceu.gallery.v1

import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.GalleryPage
import com.lemon.faceu.gallery.GalleryUtils
import com.lemon.faceu.gallery.R
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass

class VideoPlayerPage(private val parentLayout: FrameLayout,
                      private val shareData: BrowseState,
                      private val router: (KClass<out GalleryPage>) -> Unit) : GalleryPage {

    override fun reload() { }

    /**
     * Stays null until the first show; onVisibilityChanged treats null as never shown.
     */
    private var videoLayout: FrameLayout? = null
    private lateinit var surfaceView: SurfaceView
    private lateinit var seekBar: SeekBar
    private lateinit var tvTotalTime: TextView
    private lateinit var tvTime: TextView
    private lateinit var updateProgress: Runnable

    /**
     * Bound to the main looper so the progress loop can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Formats millisecond positions as clock time, for example 75000 ms as 00:01:15.
     */
    private val dateFormat = SimpleDateFormat("HH:mm:ss")
    private val mediaPlayer = MediaPlayer()
    private val playerListener = PlayerListener()
    private val surfaceCallback = SurfaceCallback()
    /**
     * Holds the user's play or pause choice: the play button flips it, show resets it to true, and
     * onSeekComplete reads it to decide whether to resume.
     */
    private var isPlaying = true

    init {
        // GMT keeps the local zone offset out of durations formatted as times.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (videoLayout == null) {
            return;
        }

        if (visible) {
            // Re-running show attaches a new surface and reloads the current item.
            show(VideoPlayerPage::class, null, {})
        } else {
            stop()
        }
    }

    override fun dismiss(page: KClass<out GalleryPage>?, finish: () -> Unit) {
        // Stopping first resets the player and ends the progress loop before the views leave the
        // hierarchy.
        stop()
        parentLayout.removeView(videoLayout)
        finish()
    }

    override fun show(page: KClass<out GalleryPage>?, params: ViewGroup.LayoutParams?, finish: () -> Unit) {

        // Detaches any attached layout so the reuse branch can add it back without adding it
        // twice.
        parentLayout.removeView(videoLayout)
        if (videoLayout == null) {
            videoLayout = LayoutInflater.from(parentLayout.context).inflate(R.layout.video_layout, parentLayout, false) as FrameLayout
            parentLayout.addView(videoLayout)
            seekBar = videoLayout!!.findViewById(R.id.sb_video_progress)
            tvTime = videoLayout!!.findViewById(R.id.tv_video_current_time)
            tvTotalTime = videoLayout!!.findViewById(R.id.tv_video_total_time)
            val backView: ImageView = videoLayout!!.findViewById(R.id.iv_back_view)
            val bottomLayout: ConstraintLayout = videoLayout!!.findViewById(R.id.cc_video_controller_layout)
            val playButton: ImageView = videoLayout!!.findViewById(R.id.iv_video_controller)
            // With isShow true it animates the offset from 90dp to 0 over 200 ms, and false does
            // the reverse. The back view moves up and the bottom bar moves down by the same
            // amount.
            val toggleBars:(Boolean) -> Unit = {
                    isShow: Boolean ->
                val height = GalleryUtils.dp2px(videoLayout!!.context, 90)
                val valueAnimator = ValueAnimator.ofFloat((if (isShow) height else 0).toFloat(), (if (isShow) 0 else height).toFloat())
                with(valueAnimator) {
                    duration = 200
                    addUpdateListener {
                        value:ValueAnimator ->
                        val curHeight = value.animatedValue as Float
                        backView.translationY = -curHeight
                        bottomLayout.translationY = curHeight
                    }
                    start()
                }
            }
            // A shared holder, so the click toggler and the seek listener both see the current bar
            // visibility.
            val barsFlag = Ref.BooleanRef()
            barsFlag.element = false;
            videoLayout!!.setOnClickListener(ToggleClickListener(barsFlag, toggleBars))
            backView.setOnClickListener {
                stop()
                router(PreviewPresenter::class)
            }

            playButton.setOnClickListener {
                if (isPlaying) {
                    mediaPlayer.pause()
                    playButton.setImageResource(R.drawable.video_player)
                }
                else {
                    mediaPlayer.start()
                    playButton.setImageResource(R.drawable.video_player_pause)
                }
                isPlaying = !isPlaying
            }
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                // Pausing and removing the loop keeps progress updates from overwriting the thumb
                // while the user drags.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    mediaPlayer.pause()
                    handler.removeCallbacks(updateProgress)
                }

                // Hides the bars and records that in the flag; seekTo then leads to
                // onSeekComplete, which resumes playback and restarts the loop.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    toggleBars(false);
                    barsFlag.element = false;
                    mediaPlayer.seekTo(seekBar!!.progress)
                }

            })
            // A single listener object handles every player event.
            mediaPlayer.setOnCompletionListener(playerListener)
            mediaPlayer.setOnErrorListener(playerListener)
            mediaPlayer.setOnInfoListener(playerListener)
            mediaPlayer.setOnPreparedListener(playerListener)
            mediaPlayer.setOnSeekCompleteListener(playerListener)
            mediaPlayer.setOnVideoSizeChangedListener(playerListener)
        }
        else {
            parentLayout.addView(videoLayout)
            // Drops the old surface; a new one is created below for the reloaded item.
            videoLayout!!.removeView(surfaceView)
            isPlaying = true
            videoLayout!!.findViewById<ImageView>(R.id.iv_video_controller).setImageResource(R.drawable.video_player_pause)
        }

        val mediaItem = shareData.currentItem
        // MediaPlayer accepts a data source only in its idle state, which a fresh player or the
        // reset in stop provides.
        mediaPlayer.setDataSource(mediaItem.path)
        surfaceView = SurfaceView(parentLayout.context)
        surfaceView.setZOrderOnTop(false)
        surfaceView.holder.addCallback(surfaceCallback)
        // Index 0 keeps the video behind the controls; creating this surface triggers prepare in
        // SurfaceCallback.
        videoLayout!!.addView(surfaceView, 0)

        // The runnable re-posts itself, so it runs on every main-loop pass rather than at a fixed
        // interval; progress and max are both in milliseconds.
        updateProgress = object : Runnable {
            override fun run() {
                seekBar.progress = mediaPlayer.currentPosition
                seekBar.max = mediaPlayer.duration
                tvTime.text = dateFormat.format(mediaPlayer.currentPosition.toLong())
                handler.post(this)
            }
        }
        finish()
    }

    /**
     * Needs show to have run once, since seekBar and updateProgress are lateinit.
     */
    fun stop() {
        seekBar.progress = 0
        // reset returns the player to idle, so the next show can set a new data source.
        mediaPlayer.reset()
        handler.removeCallbacks(updateProgress)
    }


    override fun onEnter(page: KClass<out GalleryPage>?) {
    }

    override fun onExit(page: KClass<out GalleryPage>?) {
    }

    inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder?) {
            mediaPlayer.setDisplay(holder)
            // Preparing runs synchronously here, only once the surface exists to draw into.
            mediaPlayer.prepare()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
        }

        override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        }
    }

    inner class PlayerListener : MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnVideoSizeChangedListener {
        // Fits the video inside the layout while keeping its aspect ratio
        override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
            // Scales by the larger of the two ratios. For example, a 1920x1080 video in a
            // 1080x1920 layout gives width ratio 1.78 and height ratio 0.56, so the surface
            // becomes 1080 by 607 and is centred.
            val videoWidthF = width.toFloat()
            val layoutWidthF = videoLayout!!.width.toFloat()
            val videoHeightF = height.toFloat()
            val layoutHeightF = videoLayout!!.height.toFloat()
            val widthRatio = videoWidthF / layoutWidthF
            val heightRatio = videoHeightF / layoutHeightF
            val layoutParams:FrameLayout.LayoutParams
            if (widthRatio > heightRatio) {
                layoutParams = FrameLayout.LayoutParams(videoLayout!!.width, (videoHeightF / widthRatio).toInt())
            } else {
                layoutParams = FrameLayout.LayoutParams((videoWidthF / heightRatio).toInt(), videoLayout!!.height)
            }
            layoutParams.gravity = Gravity.CENTER
            surfaceView.layoutParams = layoutParams
            surfaceView.requestLayout()
        }

        override fun onSeekComplete(mp: MediaPlayer?) {
            // Resumes only if the user had not paused; run restarts the loop removed when the drag
            // began.
            if (isPlaying) {
                mediaPlayer.start()
            }
            updateProgress.run()
        }

        override fun onPrepared(mp: MediaPlayer?) {
            // Starts playback, then the progress loop, then shows the total length taken from
            // duration.
            mediaPlayer.start()
            updateProgress.run()
            tvTotalTime.text = dateFormat.format(mp!!.duration.toLong())
        }

        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            return false;
        }

        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            // Returning false makes MediaPlayer call the completion listener, which stops and
            // leaves the page.
            return false
        }

        override fun onCompletion(mp: MediaPlayer?) {
            // After reaching the end, the player is reset and the router returns to the preview
            // page.
            stop()
            router(PreviewPresenter::class)
        }
    }

    class ToggleClickListener(private val flag: Ref.BooleanRef, private val callback: (Boolean) -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Flips the shared flag before calling back, so with the flag starting false the first
            // tap shows the bars.
            flag.element = !flag.element
            callback(flag.element)
        }
    }
}
