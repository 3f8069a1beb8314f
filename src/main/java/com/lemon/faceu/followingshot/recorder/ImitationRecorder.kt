/*
 * Records filtered GL frames into outputFile through a GifWriter that is fed by a VideoWriter,
 * with timing scaled by an ImitationRate. The constructor fixes an even output size and fills the
 * vertex and texture buffers. It also starts an "imitation_recorder" HandlerThread, whose first
 * message creates the encoder and then blocks until startRecord or stopRecord. onFrameAvailable
 * may drop frames in slow mode and scales each timestamp before FrameRenderer draws the frame.
 * stopRecord queues the release and then the looper quit on that same thread, and the started and
 * stopped flags are guarded by lock.
 */
package com.lemon.faceu.followingshot.recorder

import android.graphics.Point
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lemon.faceu.openglfilter.config.DebugConfig
import com.lemon.faceu.openglfilter.encoder2.FrameRenderer
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates
import com.lemon.faceu.openglfilter.movie.GifWriter
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher
import com.lemon.faceu.openglfilter.movie.SizedVideoRecorder
import com.lemon.faceu.openglfilter.movie.VideoWriter
import com.lemon.ltcommon.util.postToUi
import com.lm.camerabase.common.Rotation
import com.lm.camerabase.utils.CameraOrientationUtils
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.Semaphore

class ImitationRecorder @Throws(IOException::class) constructor(
        private val outputFile: File,
        surfaceWidth: Int, surfaceHeight: Int, outputWidth: Int, outputHeight: Int,
        sizeStrategy: Int,
        rotation: Rotation,
        private val rate: ImitationRate
) : SizedVideoRecorder {
    private val lock = Object()
    private var mStarted: Boolean = false
    private var mStopped: Boolean = false
    private val recordType = RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE
    private val muxer: GifWriter
    private var encoder: VideoWriter? = null
    private val frameRate = 30
    private val mThread: HandlerThread
    private val handler: RecorderHandler
    private var callback: RecordCallback? = null
    private var lastTimeStamp = -1L
    private var outputTimeNs = 0L
    private val renderer: FrameRenderer
    private val mGLCubeBuffer: FloatBuffer
    private val mGLTextureBuffer: FloatBuffer
    private val mGLTextureFlipBuffer: FloatBuffer
    private var mWidth: Int
    private var mHeight: Int
    private val frameIntervalNs: Long

    init {
        // Strategy 0 takes the surface size as is. Otherwise the output size is swapped for 90 and
        // 270 rotations, and one side is shrunk to match the surface aspect. For example, output
        // 1280x720 at ROTATION_90 gives 720x1280. A 1080x2340 surface is taller (2.17 > 1.78), so
        // the width becomes 1080*1280/2340 = 590.
        if (sizeStrategy == 0) {
            mWidth = surfaceWidth
            mHeight = surfaceHeight
        } else {
            when (rotation) {
                Rotation.ROTATION_90, Rotation.ROTATION_270 -> {
                    mWidth = outputHeight
                    mHeight = outputWidth
                }
                else -> {
                    mWidth = outputWidth
                    mHeight = outputHeight
                }
            }
            if ((surfaceHeight * 1.0f) / surfaceWidth > (mHeight * 1.0f) / mWidth) {
                mWidth = (surfaceWidth * mHeight * 1.0f / surfaceHeight).toInt()
            } else {
                mHeight = (surfaceHeight * mWidth * 1.0f / surfaceWidth).toInt()
            }
        }
        // Caps the height at 1280 and then the width at 720, scaling the other side to keep the
        // ratio. For example, 900x1600 becomes 720x1280 through the height cap alone.
        if (mHeight > 1280) {
            mWidth = (1280 * mWidth * 1f / mHeight).toInt()
            mHeight = 1280
        }
        if (mWidth > 720) {
            mHeight = (720 * mHeight * 1.0f / mWidth).toInt()
            mWidth = 720
        }
        // 590x1280 stays 590x1280 here and becomes 576x1280 when alignTo16 is set.
        mWidth = SizeAligner.roundDownToEven(mWidth)
        mHeight = SizeAligner.roundDownToEven(mHeight)
        if (CameraOrientationUtils.alignTo16) {
            mWidth = SizeAligner.roundDownTo16(mWidth)
            mHeight = SizeAligner.roundDownTo16(mHeight)
        }
        muxer = GifWriter(outputFile)
        mThread = HandlerThread("imitation_recorder")
        mThread.start()
        handler = RecorderHandler(mThread.looper)
        handler.start()

        renderer = FrameRenderer()
        renderer.setOutputSize(mWidth, mHeight)

        // These are direct native-order buffers at 4 bytes per float. The position is reset to 0
        // after put so that reads start at the first coordinate.
        mGLCubeBuffer = ByteBuffer.allocateDirect(DebugConfig.CUBE.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        mGLCubeBuffer.put(DebugConfig.CUBE).position(0)
        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDINATES.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        mGLTextureBuffer.put(TextureCoordinates.TEXTURE_COORDINATES).position(0)
        val textureFlipCoords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, true)
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(textureFlipCoords.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        mGLTextureFlipBuffer.put(textureFlipCoords).position(0)

        // 慢速模式下两帧之间的最小间隔，其余模式不丢帧
        val avgFrameLengthNs = (1000f / frameRate * 1000000).toLong()
        // At 30 fps the average frame lasts 33333333 ns, so a speed of 2 would give a minimum gap
        // of 66666666 ns.
        frameIntervalNs = when (rate) {
            ImitationRate.SLOW -> (rate.speed * avgFrameLengthNs).toLong()
            else -> 0L
        }
    }

    fun setCallback(callback: RecordCallback) {
        this.callback = callback
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
    }

    override fun getOutputFile(): File = outputFile

    override fun startRecord() {
        synchronized(lock) {
            mStarted = true
            lock.notifyAll()
        }
        renderer.setRecording(true)
        // Resets the timing so that the first frame after start is written at output time 0.
        lastTimeStamp = -1L
        outputTimeNs = 0L
    }

    override fun onRecordEnd() {
    }

    override fun stopRecord() {
        synchronized(lock) {
            mStopped = true
            lock.notifyAll()
        }
        renderer.setRecording(false)
        // Drops encoder creation if it is still queued, then queues release (2) and looper quit
        // (3), which run in that order. If createEncoder is already waiting, the mStopped flag set
        // above lets it return without recording.
        handler.removeMessages(1)
        handler.sendEmptyMessage(2)
        handler.sendEmptyMessage(3)
    }

    override fun onFrameAvailable(textureId: Int, timeStamp: Long, needFlip: Boolean): Semaphore? {
        val intervalNs = if (lastTimeStamp == -1L) {
            0L
        } else {
            val interval = timeStamp - lastTimeStamp
            // Frames that arrive sooner than frameIntervalNs after the last kept frame return
            // null. lastTimeStamp does not move, so the gap keeps growing until a frame qualifies.
            // With an interval of 0, only frames stamped earlier than the last kept one are
            // dropped.
            if (interval < frameIntervalNs) {
                return null
            }
            interval
        }
        lastTimeStamp = timeStamp
        // Output time advances by the real gap times the speed. For example, a 40 ms gap at speed
        // 0.5 adds 20 ms.
        outputTimeNs += (intervalNs * rate.speed).toLong()
        return renderer.renderFrame(textureId, outputTimeNs, mGLCubeBuffer, if (needFlip) mGLTextureFlipBuffer else mGLTextureBuffer)
    }

    override fun getOutputSize(): Point {
        return Point(mWidth, mHeight)
    }

    override fun setFilter(filter: BaseFilter?) {
        renderer.setFilter(filter)
    }

    private fun createEncoder() {
        // Runs on the recorder thread. An IOException releases the muxer and is rethrown there as
        // a RuntimeException.
        try {
            encoder = VideoWriter(mWidth, mHeight, "video/avc", 5 * 1024 * 1024)
            attachEncoderSurfaces()
        } catch (e: IOException) {
            muxer.release()
            e.printStackTrace()
            throw RuntimeException("create mediacode failed\n$e", e)
        }
    }

    /**
     * Blocks until startRecord or stopRecord. The encoder surface is published and given to the
     * renderer before the muxer starts.
     */
    private fun attachEncoderSurfaces() {
        val started = synchronized(lock) {
            if (!mStarted && !mStopped) {
                try {
                    lock.wait()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            mStarted
        }
        // Reached when stopRecord comes before any start: both writers are released and the
        // surfaces are never attached.
        if (!started) {
            encoder?.release()
            muxer.release()
            return
        }
        RecoderEventPublisher.publishEncoderReady(encoder?.inputSurface)
        renderer.setEncoderSurface(encoder?.inputSurface)
        muxer.addWriter(encoder)
        muxer.start()
    }

    private fun releaseResources() {
        // Clearing mStarted below makes a second call return here.
        if (!mStarted) {
            return
        }
        synchronized(lock) {
            mStarted = false
        }
        renderer.setRecording(false)
        val isSuccess = muxer.release()
        encoder?.release()

        // A successful muxer release is published as an encoder-stop event. Otherwise only the
        // callback's onRecordStopped is posted to the UI thread.
        if (isSuccess) {
            RecoderEventPublisher.publishEncoderStop(recordType)
        } else {
            postToUi { callback?.onRecordStopped() }
        }
    }

    inner class RecorderHandler constructor(looper: Looper) : Handler(looper) {

        fun start() {
            sendEmptyMessage(1)
        }

        override fun handleMessage(msg: Message?) {
            // Code 1 creates the encoder, 2 releases resources and 3 quits the looper, which ends
            // the thread.
            when (msg?.what) {
                1 -> {
                    createEncoder()
                }
                2 -> {
                    releaseResources()
                }
                3 -> {
                    mThread.looper.quit()
                }
                else -> super.handleMessage(msg)
            }
        }
    }
}
