/*
 * Plays a media source by pulling decoded audio and video frames from a FrameReader and passing
 * them to up to two FrameRender instances, paced against a position clock in the same units as
 * frame pts. The public methods take the object's lock and mostly just post messages to a
 * PlayerHandler on its own HandlerThread, which owns decoding, rendering and the state machine.
 * prepare must come first; setPlaying, seek and destroy then act through that thread. The handler
 * waits for data through an Rx prefetch subscription observed on its own looper, and it reports
 * state changes, errors and completion to an optional PlayerListener. If a NativeFrameLoader
 * cannot decode before playback starts, the listener may switch playback to a software FFmpeg
 * decoder, and the tracks are then reopened.
 */
package com.lemon.faceu.decorate.mediaplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lemon.faceu.common.ffmpeg.FFmpegBaseDecoder;
import com.lemon.faceu.common.ffmpeg.FFmpegFrameDecoder;
import com.lemon.faceu.common.media.NativeFrameLoader;
import com.lemon.faceu.common.media.NoAbilityDecodeException;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameReader;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class FuFramePlayer {

    private static final String TAG = "FuFramePlayer";

    private PlayerListener listener;

    private FrameRender videoRender;
    private FrameRender audioRender;

    private FrameReader loader;

    private HandlerThread playerThread;
    private PlayerHandler handler;

    // 当前时间
    private AtomicLong position = new AtomicLong(0);
    // 丢帧阈值
    private int dropThresholdUs = 60000;


    /**
     * The same 15 MB size is passed to the initial decoder and to any decoder built on software
     * fallback.
     */
    public int bufferSize;

    private String dataSource;
    private Throwable error;

    /**
     * Volatile because it is written under the lock on caller threads and read without the lock on
     * the player thread.
     */
    private volatile boolean playing;

    /**
     * Used only when building the fallback decoder through setSize.
     */
    private int width = -1;
    private int height = -1;

    public FuFramePlayer(String dataSource,
                         int width,
                         int height,
                         FrameRender audioRender,
                         FrameRender videoRender
    ) {
        this.dataSource = dataSource;
        this.width = width;
        this.height = height;
        this.videoRender = videoRender;
        this.audioRender = audioRender;

        // At least one render is required; when a render is null, tracks of that type are never
        // opened.
        if (this.videoRender == null && this.audioRender == null) {
            throw new IllegalArgumentException("需要提供render!");
        }
        bufferSize = 15 * 1024 * 1024;
        // Only constructed here; init, track selection and open happen later on the player thread
        // in openTracks.
        loader = new FFmpegFrameDecoder(this.dataSource, 500000, bufferSize);
    }

    /**
     * The flag changes at once. MSG_RESUME then makes the player thread render or pause. Before
     * prepare only the flag is stored, and openTracks reads it.
     */
    synchronized public void setPlaying(boolean playing) {
        this.playing = playing;
        if (handler != null) {
            handler.sendEmptyMessage(PlayerHandler.MSG_RESUME);
        }
    }

    synchronized public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A second call only logs and returns, so at most one player thread exists per prepare/destroy
     * cycle; MSG_OPEN is the first message that thread handles.
     */
    synchronized public void prepare() {
        if (handler != null) {
            Log.e(TAG, "重复prepare!!");
            return;
        }
        playerThread = new HandlerThread("fuplayer");
        playerThread.start();
        handler = new PlayerHandler(playerThread.getLooper());
        handler.sendEmptyMessage(PlayerHandler.MSG_OPEN);
    }

    /**
     * Before prepare the value only goes into position, and openTracks turns it into a delayed
     * MSG_SEEK. Afterwards it is queued behind MSG_OPEN, and doSeek ignores it if the tracks never
     * opened.
     */
    synchronized public void seek(long newPosition) throws FrameLoadException {
        if (handler == null) {
            // 在prepare之前的seek
            position.set(newPosition);
            return;
        }
        Message message = handler.obtainMessage(PlayerHandler.MSG_SEEK);
        message.obj = newPosition;
        handler.sendMessage(message);
    }

    /**
     * Pending messages are removed so that MSG_QUIT runs next. The join happens outside the lock
     * because the player thread takes the same lock in the notify methods, and holding it here
     * would deadlock.
     */
    public void destroy() {
        HandlerThread playerThread;
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessage(PlayerHandler.MSG_QUIT);
            }
            playerThread = this.playerThread;
        }
        if (playerThread != null) {
            try {
                playerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The fields are cleared only after the thread has ended, so a later prepare can start a
        // fresh thread.
        synchronized (this) {
            handler = null;
            this.playerThread = null;
        }
    }


    /**
     * Read without locking from any thread; only the player thread advances the value.
     */
    public long getPosition() {
        return position.get();
    }


    /**
     * Like the other notify methods, this reads the listener under the lock and invokes it outside
     * the lock, on the player thread.
     */
    private void notifyError(Throwable error) {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void notifyPlaying() {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onPlaying();
        }
    }

    private void notifyCompleted() {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onCompleted();
        }
    }

    private boolean shouldFallback(NoAbilityDecodeException e) {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        // With no listener set, a decode failure always falls back to software.
        return listener != null ? listener.onHardDecodeFailed(e) : true;
    }

    private void notifyStateChanged(int newState, int lastState) {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onStateChanged(newState, lastState);
        }
    }

    private void notifyPaused() {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onPaused();
        }
    }

    private void notifyBuffering() {
        PlayerListener listener;
        synchronized (this) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onBuffering();
        }
    }


    /**
     * Runs on the player thread. Every message goes through handleMessage, and any exception
     * thrown while handling one becomes STATE_ERROR.
     */
    private class PlayerHandler extends Handler {

        public static final int MSG_OPEN = 1;
        public static final int MSG_RENDER = 2;
        public static final int MSG_QUIT = 3;
        public static final int MSG_RESUME = 4;
        public static final int MSG_SEEK = 5;
        public static final int MSG_RENDER_CURRENT = 6;

        /**
         * These values reach the listener through onStateChanged.
         */
        private static final int STATE_PREPARE = 0;
        private static final int STATE_PAUSED = 1;
        private static final int STATE_BUFFERING = 2;
        private static final int STATE_PLAYING = 3;
        private static final int STATE_COMPLETED = 4;
        private static final int STATE_ERROR = 5;
        private static final int STATE_DESTROYED = 6;

        // 当前的状态
        private int mState = STATE_PREPARE;
        /**
         * At most one video track and one audio track are chosen in openTracks; null means that
         * type is not played.
         */
        private TrackInfo videoTrackInfo;
        private TrackInfo audioTrackInfo;

        /**
         * At most one prefetch subscription is live at a time; disposeWait cancels it before a new
         * wait or a render pass.
         */
        private Disposable pendingWait;

        /**
         * Set only for tracks actually opened, so quit and resetRenders skip a render whose track
         * was not chosen.
         */
        private FrameRender audioRender;
        private FrameRender videoRender;

        /**
         * Becomes true once the tracks are open; resume and doSeek do nothing until then, and quit
         * clears it.
         */
        private boolean prepared;
        /**
         * Wall-clock microseconds at the previous render pass; the time elapsed since then is
         * added to position.
         */
        private long lastTickMicros;
        private int lastTrack = -1;

        public PlayerHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_OPEN:
                        openTracks();
                        break;
                    case MSG_QUIT:
                        quit();
                        break;
                    case MSG_RESUME:
                        resume();
                        break;
                    case MSG_RENDER:
                        renderFrames();
                        break;
                    case MSG_SEEK:
                        doSeek(((Long) msg.obj));
                        break;
                    case MSG_RENDER_CURRENT:
                        renderCurrentFrame();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            } catch (Exception e) {
                // Routing the exception through STATE_ERROR lets a decode failure before playback
                // trigger the software fallback.
                setState(STATE_ERROR, e);
            }
        }

        private void onStateChanged(int newState) {
            setState(newState, null);
        }

        /**
         * Listener callbacks and onStateChanged fire only on a real change, but mState is always
         * updated. For example, going from PLAYING to PAUSED resets the renders, calls onPaused,
         * then calls onStateChanged(1, 3). Going from BUFFERING to PAUSED only calls
         * onStateChanged.
         */
        private void setState(int newState, Object arg) {
            if (mState != newState) {
                switch (newState) {
                    case STATE_BUFFERING:
                        notifyBuffering();
                        break;
                    case STATE_PLAYING:
                        notifyPlaying();
                        break;
                    case STATE_PAUSED:
                        if (mState == STATE_PLAYING) {
                            resetRenders();
                            notifyPaused();
                        }
                        break;
                    case STATE_COMPLETED:
                        notifyCompleted();
                        break;
                    case STATE_ERROR:
                        Throwable error = (Throwable) arg;
                        // Fallback is tried only when not yet playing, when the error is
                        // NoAbilityDecodeException and when the loader is a NativeFrameLoader. The
                        // early return skips the state notification, because fallbackToSoftware
                        // has already reset mState and reopened the tracks.
                        if (mState != STATE_PLAYING && error != null && error instanceof NoAbilityDecodeException
                                && loader instanceof NativeFrameLoader) {
                            boolean shouldFallback = shouldFallback((NoAbilityDecodeException) error);
                            if (shouldFallback) {
                                fallbackToSoftware();
                                return;
                            }
                        }
                        FuFramePlayer.this.error = error;
                        notifyError(error);
                        break;
                }
                notifyStateChanged(newState, mState);
            }
            mState = newState;
        }


        /**
         * Close errors on the old loader are only logged. The new decoder gets the stored size,
         * the track choices and error are cleared, and mState is set to PREPARE without any
         * notification before openTracks runs again on this thread.
         */
        private void fallbackToSoftware() {
            try {
                loader.close();
                loader.uninit();
            } catch (Exception e) {
                Log.w(TAG, "failed to release loader!", e);
            }
            FFmpegBaseDecoder decoder = new FFmpegFrameDecoder(dataSource, 500000, bufferSize);
            decoder.setSize(width, height);
            loader = decoder;
            videoTrackInfo = null;
            audioTrackInfo = null;
            prepared = false;
            mState = STATE_PREPARE;
            error = null;
            Log.w(TAG, "硬解失败，切换软解：" + dataSource);
            openTracks();
        }

        /**
         * Scans the frame ids and picks the first supported video track and the first supported
         * audio track, stopping once both are found, and configures each chosen render. It then
         * seeks to 0, reads the chosen tracks and opens the loader. If the stored position is 0,
         * it starts buffering when playing or shows the current frame when paused; otherwise it
         * schedules a seek to the stored position.
         */
        private void openTracks() {
            loader.init();

            // Two slots are enough because at most one video track and one audio track are chosen.
            int[] trackToOpen = new int[2];
            lastTrack = -1;
            int[] frameIds = loader.getFrameIds();
            int opened = 0;

            for (int i = 0; i < frameIds.length && (videoTrackInfo == null || audioTrackInfo == null); i++) {
                TrackInfo info = loader.getTrackInfo(frameIds[i]);
                if (info.isVideoType) {
                    if (videoTrackInfo == null && FuFramePlayer.this.videoRender != null && FuFramePlayer.this.videoRender.isSupported(info)) {
                        videoTrackInfo = info;
                        trackToOpen[opened++] = info.trackIndex;
                        videoRender = FuFramePlayer.this.videoRender;
                        videoRender.configure(info);
                    }
                } else {
                    if (audioTrackInfo == null && FuFramePlayer.this.audioRender != null && FuFramePlayer.this.audioRender.isSupported(info)) {
                        audioTrackInfo = info;
                        trackToOpen[opened++] = info.trackIndex;
                        audioRender = FuFramePlayer.this.audioRender;
                        audioRender.configure(info);
                    }
                }
            }

            if (opened <= 0) {
                // Thrown into handleMessage's catch, which turns it into STATE_ERROR.
                throw new NoSupportedRenderException(dataSource);
            }

            loader.seek(0);
            loader.readFrames(trackToOpen, 0, opened);
            loader.open();
            prepared = true;

            if (position.get() == 0) {
                if (playing) {
                    onStateChanged(STATE_BUFFERING);
                    // When both tracks exist, the prefetch waits on both of their indexes;
                    // otherwise no source indexes are passed.
                    if (videoTrackInfo != null && audioTrackInfo != null && videoTrackInfo.trackIndex != -1 && audioTrackInfo.trackIndex != -1) {
                        waitForFrames(this.obtainMessage(MSG_RENDER), -1, videoTrackInfo.trackIndex, audioTrackInfo.trackIndex);
                    } else {
                        waitForFrames(this.obtainMessage(MSG_RENDER), -1);
                    }
                } else {
                    renderCurrentFrame();
                }
            } else {
                // handler is the outer field, which refers to this same handler.
                Message seekMessage = handler.obtainMessage(MSG_SEEK);
                seekMessage.obj = position.get();
                sendMessageDelayed(seekMessage, 100);
            }
        }

        /**
         * Cancels any earlier wait, and turns -1 into a 10000 ms timeout. When frames arrive, the
         * message is sent. A timeout also sends it, so the pass simply retries. Other errors
         * recycle the message and set STATE_ERROR, and completion of the prefetch reports
         * STATE_COMPLETED.
         */
        private void waitForFrames(final Message message, long timeToWait, int... sources) {
            Log.d(TAG, "wait loader!! time = " + timeToWait + (message != null ? message.what : "null"));
            disposeWait();
            long timeout = timeToWait == -1 ? 10000 : timeToWait;
            pendingWait = loader.prefetch(sources)
                    .timeout(timeout, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.from(getLooper()))
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer sources) throws Exception {
                            Log.d(TAG, "frames available:" + sources);
                            disposeWait();
                            sendMessage(message);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            disposeWait();
                            if (e instanceof TimeoutException) {
                                sendMessage(message);
                            } else {
                                message.recycle();
                                setState(STATE_ERROR, e);
                            }
                        }
                    }, new Action() {
                        @Override
                        public void run() throws Exception {
                            message.recycle();
                            disposeWait();
                            onStateChanged(STATE_COMPLETED);
                        }
                    });
        }

        private void disposeWait() {
            if (pendingWait != null) {
                pendingWait.dispose();
                pendingWait = null;
            }
        }

        /**
         * Stops both renders and closes the loader, logging any failure, then reports DESTROYED
         * and quits the looper; ending the thread is what lets the join in destroy return.
         */
        private void quit() {
            if (audioRender != null) {
                try {
                    audioRender.stop();
                } catch (Exception e) {
                    Log.w(TAG, "failed to quit audio render!", e);
                }
            }
            if (videoRender != null) {
                try {
                    videoRender.stop();
                } catch (Exception e) {
                    Log.w(TAG, "failed to quit video render!", e);
                }
            }
            disposeWait();
            try {
                loader.close();
                loader.uninit();
            } catch (Exception e) {
                Log.w(TAG, "failed to quit loader!", e);
            }
            prepared = false;
            onStateChanged(STATE_DESTROYED);
            getLooper().quit();
        }

        /**
         * Before the tracks open this does nothing; openTracks reads the playing flag itself once
         * opening finishes.
         */
        private void resume() {
            if (!prepared) {
                return;
            }
            if (playing) {
                renderFrames();
            } else {
                disposeWait();
                removeMessages(MSG_RENDER);
                onStateChanged(STATE_PAUSED);
            }
        }

        /**
         * Handles one frame per track per pass and then schedules the next pass. When the loader
         * is not ready, it reports buffering and waits.
         */
        private void renderFrames() {
            if (!playing) {
                return;
            }
            disposeWait();
            if (!loader.isReady()) {
                onStateChanged(STATE_BUFFERING);
                waitForFrames(this.obtainMessage(MSG_RENDER), -1);
                return;
            }

            if (mState != STATE_PLAYING) {
                // Restarting the tick on entering PLAYING keeps time spent paused or buffering out
                // of position.
                lastTickMicros = System.nanoTime() / 1000;
                onStateChanged(STATE_PLAYING);
            }

            // Adds the wall time elapsed since the last pass; for example, a last tick of
            // 1,000,000 µs and a now of 1,033,000 µs moves position forward by 33,000.
            long currentPosition = position.addAndGet((System.nanoTime() / 1000) - lastTickMicros);
            long aDelay = 0;
            long vDelay = 0;

            // Frames more than 60000 behind position are dropped, frames within ±60000 are written
            // now, and later frames stay queued with aDelay holding the wait. For example, at
            // position 1,000,000 a pts of 1,030,000 is written, while a pts of 1,100,000 leaves
            // aDelay at 100,000.
            if (audioTrackInfo != null) {
                FrameInfo info = loader.getFrameInfo(audioTrackInfo.trackIndex);
                if (info != null) {
                    aDelay = info.pts - currentPosition;
                    if (aDelay < -dropThresholdUs) {
                        Log.e(TAG, "音轨丢帧了, pts:" + info.pts + ", cur:" + currentPosition + ", size:" + info.len);
                        loader.remove(audioTrackInfo.trackIndex);
                        aDelay = 0;
                    } else if (aDelay < dropThresholdUs) {
                        // 在阈值内的音频全部播放
                        audioRender.writeFrame(info, info.pts);
                        loader.remove(audioTrackInfo.trackIndex);
                        aDelay = 0;
                    }
                }
            }
            // Uses the same drop, write or wait rule as the audio track.
            if (videoTrackInfo != null) {
                FrameInfo info = loader.getFrameInfo(videoTrackInfo.trackIndex);
                if (info != null) {
                    vDelay = info.pts - currentPosition;
                    if (vDelay < -dropThresholdUs) {
                        Log.e(TAG, "视频轨丢帧了, pts:" + info.pts + ", cur:" + currentPosition + ", size:" + info.len);
                        loader.remove(videoTrackInfo.trackIndex);
                        vDelay = 0;
                    } else if (vDelay < dropThresholdUs) {
                        // 在阈值内的视频全部播放
                        videoRender.writeFrame(info, info.pts);
                        loader.remove(videoTrackInfo.trackIndex);
                        vDelay = 0;
                    }
                }

            }
            // The tick is taken after the writes, so the time spent writing counts toward the next
            // pass's advance.
            lastTickMicros = System.nanoTime() / 1000;
            removeMessages(MSG_RENDER);
            // Each delay ends as 0 or at least 60000. If both are positive, for example 80000 and
            // 65000, the next pass comes after 65 ms. If both are 0, the next pass runs at once.
            // Otherwise the minimum is 0, so the wait gets a 0 ms timeout.
            if (vDelay > 0 && aDelay > 0) {
                sendEmptyMessageDelayed(MSG_RENDER, Math.min(vDelay, aDelay) / 1000);
            } else if (vDelay <= 0 && aDelay <= 0) {
                sendEmptyMessage(MSG_RENDER);
            } else {
                waitForFrames(this.obtainMessage(MSG_RENDER), Math.min(vDelay, aDelay) / 1000);
            }
        }

        /**
         * The loader and position get the same value. While playing, a fresh render pass runs;
         * while paused, the state goes to buffering and MSG_RENDER_CURRENT shows a frame at the
         * new point.
         */
        private void doSeek(long ms) {
            if (!prepared) {
                return;
            }
            disposeWait();
            loader.seek(ms);
            position.set(ms);
            if (playing) {
                removeMessages(MSG_RENDER);
                sendEmptyMessage(MSG_RENDER);
            } else {
                onStateChanged(STATE_BUFFERING);
                removeMessages(MSG_RENDER_CURRENT);
                sendEmptyMessage(MSG_RENDER_CURRENT);
            }
        }

        /**
         * Called only on a change from PLAYING to PAUSED.
         */
        private void resetRenders() {
            if (videoRender != null) {
                videoRender.reset();
            }
            if (audioRender != null) {
                audioRender.reset();
            }
        }

        /**
         * Shows the next queued video frame without removing it, passing position as its
         * timestamp. With no video track this does nothing; with no frame yet it waits and retries
         * through MSG_RENDER_CURRENT.
         */
        private void renderCurrentFrame() {
            final int videoId;
            if (videoTrackInfo != null) {
                videoId = videoTrackInfo.trackIndex;
            } else {
                videoId = -1;
            }
            if (videoId >= 0) {
                FrameInfo info = loader.getFrameInfo(videoId);
                if (info != null) {
                    onStateChanged(STATE_PAUSED);
                    if (videoRender != null) {
                        videoRender.writeFrame(info, position.get());
                    }
                } else {
                    onStateChanged(STATE_BUFFERING);
                    waitForFrames(this.obtainMessage(MSG_RENDER_CURRENT), -1);
                }
            }
        }
    }


    /**
     * Every callback runs on the player thread. Returning true from onHardDecodeFailed switches to
     * software decoding, and onStateChanged receives the handler's STATE_ values.
     */
    public interface PlayerListener {

        void onPlaying();

        void onCompleted();

        boolean onHardDecodeFailed(NoAbilityDecodeException e);
        
        void onError(Throwable error);

        void onBuffering();

        void onPaused();

        void onStateChanged(int newState, int lastState);
    }

}
