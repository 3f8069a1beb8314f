/*
 * Captures 16-bit mono microphone audio at 44.1 kHz on a worker thread and dispatches fixed-size
 * chunks until stop is called. stop sets a volatile flag and then joins the thread, so it returns
 * only after the recorder has been stopped and released. Thread failures are wrapped and sent to
 * the error listeners.
 */
package com.lemon.media.audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

import com.lemon.media.base.util.SimpleThread
import com.lemon.media.recorder.AudioRecorderException

class MicrophoneAudioFetcher : BaseAudioFetcher() {

    /**
     * Written by stop on the caller's thread and read by the capture loop.
     */
    @Volatile
    private var stopped = false

    private val sampleRate = 44100

    // capture buffer time in ms
    private val bufferMs = 10
    /**
     * Integer division gives 44 × 2 = 88 bytes per ms, so a 10 ms chunk is 880 bytes, not the
     * exact 882.
     */
    private val bytePerMs = sampleRate / 1000 * 2

    private val thread = SimpleThread("audio_recorder", {
        // Here bufferMs multiplies a byte count, so the recorder's buffer is ten times the
        // platform minimum.
        val bufferLengthInBytes =
                bufferMs * AudioRecord.getMinBufferSize(
                        sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
                )

        val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferLengthInBytes
        )
        audioRecord.startRecording()

        val byteSize = bufferMs * bytePerMs
        val buffer = ByteArray(byteSize)
        var totalBytes = 0L

        try {
            while (!stopped) {
                val readByteCount = audioRecord.read(buffer, 0, byteSize)
                if (readByteCount > 0) {
                    // The timestamp uses the exact 88200 bytes per second: after one 880-byte
                    // chunk, the next chunk starts at 880 × 1000000 / 88200 ≈ 9977 µs.
                    dispatchDataReceivedEvent(buffer, 0, readByteCount, totalBytes * 1000000L / (sampleRate * 2))
                    // Bytes read so far; converted to µs from the exact sample rate when dispatched
                    // above.
                    totalBytes += readByteCount
                }
            }
        } finally {
            // Errors from stopping or releasing the recorder are swallowed, so they never reach
            // the error listeners.
            try {
                audioRecord.stop()
                audioRecord.release()
            } catch (ignore: Exception){}
        }

    }, { exception ->
        exception?.let {
            dispatchErrorEvent(AudioRecorderException(it))
        }
    })

    override fun start() {
        stopped = false
        thread.start()
    }

    @Throws(InterruptedException::class)
    override fun stop() {
        stopped = true
        // The join waits for any pending read to return before the loop can see the flag.
        thread.join()
    }

}
