/*
 * Plays 16-bit PCM audio frames through an Android AudioTrack in streaming mode. configure tears
 * down any earlier session, starts a dedicated handler thread, builds and starts the track from
 * the TrackInfo, and creates a byte array pool. writeFrame copies each frame into a pooled array
 * on the caller's thread and posts the track write to the handler thread, which then returns the
 * array to the pool. stop quits and joins that thread before stopping and releasing the track.
 * configure must run before writeFrame, reset or setMuted have any effect.
 */
package com.lemon.faceu.decorate.mediaplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import com.lemon.faceu.common.utlis.ByteArrayPool;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

public class AudioRender implements FrameRender {

    private AudioTrack audioTrack;
    private ByteArrayPool bufferPool;

    private HandlerThread renderThread;
    private Handler renderHandler;

    private int sampleRate;
    private int channelCount;
    private long channelLayout;
    private int bytesPerSecond;
    private int bytesPerSample;

    private boolean released;

    private boolean muted;

    @Override
    public void configure(TrackInfo info) {
        // Stopping first means that calling configure again closes the previous thread, track and
        // pool instead of leaking them.
        stop();

        renderThread = new HandlerThread("audioRenderThread");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());

        bytesPerSecond = info.audioBytesPerS;
        bytesPerSample = info.audioBytesPerSample;
        channelCount = info.audioChannels;
        sampleRate = info.audioSamplesPerS;
        channelLayout = info.audioChannelLayout;
        // Every channel count other than 1 maps to stereo; isSupported only accepts 1 or 2
        // channels, so nothing else reaches here.
        int layout = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // 创建audiotrack
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, layout, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is the platform minimum for this rate and layout, and the encoding is always
        // 16-bit PCM, matching the 2-byte sample check in isSupported.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                layout,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        try {
            // If play() throws, the track is released and marked released, so queued writes are
            // skipped and stop() does not touch it.
            released = false;
            audioTrack.play();
        } catch (IllegalStateException e) {
            audioTrack.release();
            released = true;
            Logger2.e("AudioRender", "AudioRender error : " + e.getMessage());
        }
        bufferPool = new ByteArrayPool(10);
    }

    @Override
    public void reset() {
        // Only the pooled arrays are dropped; the thread and the track keep running. FuFramePlayer
        // calls this when playback goes from playing to paused.
        bufferPool.clear();
    }

    @Override
    public void stop() {
        if (renderHandler != null) {
            // Quitting the looper discards writes that are still queued, and the join then waits
            // for any write already in progress, so the track is not released while a write is
            // running.
            renderHandler.getLooper().quit();
        }
        renderHandler = null;
        if (renderThread != null) {
            try {
                renderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        renderThread = null;

        if (audioTrack != null && !released) {
            try {
                audioTrack.stop();
                audioTrack.release();
                released = true;
            } catch (Exception e) {
                Logger2.w("AudioRender", "exception occured when release!", e);
            }
        }
        if (bufferPool != null) {
            bufferPool.clear();
            bufferPool = null;
        }
    }


    @Override
    public boolean isSupported(TrackInfo info) {
        // Accepts only the formats configure can build: audio tracks with one or two channels and
        // 2-byte samples.
        return !info.isVideoType && info.audioChannels <= 2 && info.audioBytesPerSample == 2;
    }

    @Override
    public void writeFrame(FrameInfo info, long ts) {
        // Muted frames are dropped before any copy, so nothing is queued while muted; the ts
        // argument is not used at all.
        if(muted){
            return;
        }
        final int len = (int) info.len;
        // The bytes are copied into a pooled array so that the posted write never reads from
        // info.data after this method has returned.
        final byte[] buffer = bufferPool.take(len);
        System.arraycopy(info.data, 0, buffer, 0, len);
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    audioTrack.write(buffer, 0, len);
                    bufferPool.release(buffer);
                }
            }
        });
    }

    /**
     * Affects later writeFrame calls only; writes already posted still play.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
