/*
 * Shows a simulated save-progress bar with a percentage label. startProgress runs a main-looper
 * timer every 100 ms that adds a random 0 or 1 to progress and stops at 99. completeCompile(true)
 * replaces it with a second timer that climbs to 100 in equal steps, showing the finish text at
 * the end, while completeCompile(false) jumps straight to the red failure text. Both timers write
 * the shared progress field, so each is cancelled before a new one starts and when the view is
 * detached.
 */
package com.lemon.faceu.decorate.view

import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.libdecorate.R
import com.lm.components.thread.TimerHandler
import com.lm.share.view.ShareProgressView
import java.util.Random

class VideoCompileLayout : RelativeLayout {

    companion object {

        //每次随机增加 0 或 1
        private const val INCREMENT_FACTOR = 2

        //处理进度，每间隔 100 ms 改变一次
        private const val COMPILE_PERIOD = 100L

        private const val COMPLETE = 100
        /**
         * Ceiling for the random phase, so 100, the value that shows the finish text, is reached
         * only after completeCompile(true).
         */
        private const val WEAK_COMPLETE = 99

    }

    private var progressView: ShareProgressView? = null
    private var progressTimer: TimerHandler? = null
    private var finishTimer: TimerHandler? = null

    private var rootLayout: RelativeLayout? = null
    private var contentView: TextView? = null

    /**
     * Step added on each finish-phase tick; it is set in completeCompile from the progress still
     * remaining.
     */
    private var index = 0
    private var progress = 0
    private val random: Random = Random()

    var textProcessing: String = ""
    var textFinish: String = ""
    var textFailed: String = ""

    constructor(ctx: Context) : this(ctx, null)
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        init()
    }

    fun init() {

        LayoutInflater.from(context).inflate(R.layout.layout_video_compile, this)
        rootLayout = findViewById(R.id.rl_video_compile_root)
        contentView = findViewById(R.id.tv_video_compile_content)
        progressView = findViewById(R.id.pb_video_compile_progress)

        // An empty listener still makes the root clickable, so the root takes the touches that
        // land on it.
        rootLayout?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

            }

        })

        textProcessing = context.getString(R.string.str_video_saving)
        textFinish = context.getString(R.string.str_video_save_success)
        textFailed = context.getString(R.string.str_video_save_failed)

    }

    fun updateTextFinish(textFinish : String){
        this.textFinish = textFinish
    }

    fun updateTextProcessing(textProcessing : String){
        this.textProcessing = textProcessing
    }

    fun startProgress() {

        progress = 0

        // Cancel both timers so that a restart does not leave an older timer still writing
        // progress.
        progressTimer?.cancel()
        finishTimer?.cancel()

        progressTimer = TimerHandler(Looper.getMainLooper(),progressListener)
        progressTimer?.scheduleRepeating(0, COMPILE_PERIOD)

    }


    fun completeCompile(success: Boolean) {

        progressTimer?.cancel()
        finishTimer?.cancel()

        if (success) {

            // The +1 keeps the step at least 1 so the finish phase always ends. From 45 the step
            // is 55/10+1 = 6, reaching 99 after 9 ticks and clamping 105 to 100 on the 10th; from
            // 99 it is 1, finishing in one tick.
            index = (COMPLETE - progress) / 10 + 1

            finishTimer = TimerHandler(Looper.getMainLooper(),finishListener)
            finishTimer?.scheduleRepeating(0, COMPILE_PERIOD)

        } else {

            showFailure()
        }

    }

    private fun setProgress(progress: Int) {

        this.progress = progress
        progressView?.setUpProgress(progress)
        // The colour is reset on every call, which undoes the red left by an earlier failure.
        contentView?.text = if (progress == 100)  textFinish else textProcessing + "$progress%"
        contentView?.setTextColor(ContextCompat.getColor(context,R.color.share_video_dialog_content_color))

    }

    private fun showFailure() {

        // setProgress(100) sets the finish text and the normal colour, so the red colour and
        // failure text must be applied after it.
        setProgress(100)
        contentView?.setTextColor(Color.RED)
        contentView?.text = textFailed
    }

    override fun onDetachedFromWindow() {

        super.onDetachedFromWindow()

        finishTimer?.cancel()
        progressTimer?.cancel()

    }

    private val progressListener = object : TimerHandler.TickListener{
        override fun onTick() {
            val nextInt = random.nextInt(INCREMENT_FACTOR)
            progress += nextInt
            if (progress >= WEAK_COMPLETE) {
                progress = WEAK_COMPLETE
                progressTimer?.cancel()
            }
            setProgress(progress)
        }

    }

    private val finishListener = object : TimerHandler.TickListener{
        override fun onTick() {
            progress += index
            if (progress >= COMPLETE) {
                progress = COMPLETE
                finishTimer?.cancel()
            }
            setProgress(progress)
        }

    }
}
