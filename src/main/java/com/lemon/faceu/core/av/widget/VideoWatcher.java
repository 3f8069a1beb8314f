/*
 * Plays a local video file inside a TextureView that it adds to the given container, scaled to fit
 * the view while keeping the frame's aspect ratio. showVideo opens the file, then
 * showVideoInternal attaches the view, probes the frame size and rotation, sets a scale transform
 * and registers the surface listener. The MediaPlayerWrapper is created later, in openVideo on the
 * main thread, once the surface becomes available. After preparation, playback either loops or
 * ends in reset on completion. The player, stream, surface, listener, loop flag and mute flag are
 * fields shared by these callbacks, and reset releases them and detaches the view.
 */
package com.lemon.faceu.core.av.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.media.MediaCodecUtils;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.sdk.audio.MediaPlayerWrapper;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.RebuildTextureView;
import com.lm.camerabase.utils.StackTraceUtils;

import java.io.FileInputStream;

public class VideoWatcher {
    private static final String TAG = "Movie.VideoWatcherWrap";

    /**
     * Wraps the view's SurfaceTexture; it is created when the texture becomes available and is
     * released and cleared when the texture is destroyed.
     */
    Surface mSurface;
    RebuildTextureView textureView;
    MediaPlayerWrapper mediaPlayer;
    RelativeLayout container;
    /**
     * Its file descriptor becomes the player's data source, so it must stay open until release
     * closes it.
     */
    FileInputStream videoStream;
    Listener listener;

    /**
     * Read in onPrepared to choose between setLooping and the completion listener.
     */
    boolean mLooping = false;
    /**
     * Default to the screen size, but the constructor always overwrites both with its arguments.
     */
    int viewWidth = ViewUtils.getScreenWidth();
    int viewHeight = ViewUtils.getScreenHeight();

    /**
     * Only builds the TextureView; the view is not added to the container until showVideoInternal
     * runs.
     */
    public VideoWatcher(RelativeLayout container, int viewWidth, int viewHeight) {
        this.container = container;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        this.textureView = new RebuildTextureView(this.container.getContext());
        this.textureView.setLayoutParams(layoutParams);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Returns silently on an empty path. If the file can't be opened, the null stream makes
     * showVideoInternal return as well, so the listener hears nothing.
     */
    public void showVideo(String videoPath, Listener listener, boolean looping) {
        Logger2.d("performance", "VideoWatcherWrap showVideo");
        if (StackTraceUtils.isEmpty(videoPath)) {
            return;
        }

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(videoPath);
        } catch (Exception e) {
            Logger2.e(TAG, "can't get fd from videoPath: " + videoPath);
        }
        showVideoInternal(videoPath, stream, listener, looping);
    }

    void showVideoInternal(final String videoPath, final FileInputStream videoStream, final Listener listener, final boolean looping) {
        Logger2.d("performance", "showVideoInternal start");
        // A null stream means the file could not be opened; the view stays detached and no fields
        // change.
        if (null == videoStream) {
            return;
        }

        PointF videoScale = null;
        this.videoStream = videoStream;
        this.listener = listener;
        this.mLooping = looping;

        Logger2.d(TAG, "width start");

        // 视频适配
        container.addView(this.textureView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // probeVideoInfo fills width, height and rotation, in that order, into the three slots.
        int[] videoInfo = new int[3];
        MediaCodecUtils.probeVideoInfo(videoPath, videoInfo);
        int width = videoInfo[0];
        int height = videoInfo[1];
        int rotation = videoInfo[2];
        Logger2.d(TAG, "width = %d , height = %d", width, height);

        // A 90 or 270 degree rotation shows the frame on its side, so width and height swap; for
        // example, a 1920x1080 stream rotated 90 is fitted as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }

        // The view stretches the frame to fill itself, so dividing the fitted size by the view
        // size restores the aspect ratio around the view centre. For example, a 1080x1920 view and
        // a 1920x1080 frame fit to 1080x607.5, which gives sx 1 and sy about 0.316.
        videoScale = computeFitSize(viewWidth, viewHeight, width, height);
        Matrix trans = new Matrix();
        float sx = videoScale.x / viewWidth;
        float sy = videoScale.y / viewHeight;
        trans.setScale(sx, sy, viewWidth / 2, viewHeight / 2);
        this.textureView.setTransform(trans);

        // Registering this listener is what later leads to openVideo; without it no player is ever
        // created.
        this.textureView.setSurfaceTextureListener(surfaceListener);

        Logger2.d("performance", "showVideoInternal end");
    }

    /**
     * Compares aspect ratios by cross-multiplying instead of dividing. If the view is relatively
     * taller than the frame, the width fills the view and the height shrinks; otherwise the height
     * fills. Either way the result fits inside the view. Zero frame dimensions give a zero or NaN
     * size.
     */
    static PointF computeFitSize(int viewWidth, int viewHeight, int frameWidth, int frameHeight) {
        PointF ret = new PointF();
        if (viewHeight * frameWidth > frameHeight * viewWidth) {
            // 宽度撑满view
            ret.x = viewWidth;
            ret.y = ret.x * 1.f * frameHeight / frameWidth;
        } else {
            // 高度撑满view
            ret.y = viewHeight;
            ret.x = ret.y * 1.f * frameWidth / frameHeight;
        }
        return ret;
    }

    /**
     * Releases the player and stream before detaching the view. Any exception is printed and
     * swallowed, so callers such as the completion listener carry on.
     */
    public void reset() {
        try {
            release();
            removeTextureView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before openVideo has created the player; an IllegalStateException from a player
     * in the wrong state is only printed.
     */
    public void pausePlayback() {
        if (null != this.mediaPlayer) {
            try {
                this.mediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a player; state errors are printed and ignored.
     */
    public void resumePlayback() {
        if (null != this.mediaPlayer) {
            try {
                this.mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used to move openVideo from the surface callback onto the main thread.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());
    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Stored before openVideo runs, because openVideo hands this surface to the player.
            mSurface = new Surface(surface);
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    openVideo();
                }
            });
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the surface is released. Returning true tells the
            // TextureView it may release the SurfaceTexture itself.
            if (null != mediaPlayer) {
                mediaPlayer.setSurface(null);
            }
            if (null != mSurface) {
                mSurface.release();
            }
            mSurface = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * The first call creates, configures and asynchronously prepares the player. Later calls, such
     * as after the surface is recreated, only attach the new surface and start playback. Once
     * release has cleared the stream, it returns early.
     */
    void openVideo() {
        Logger2.d("performance", "openVideo start");
        if (null == videoStream) {
            return;
        }

        if (null == this.mediaPlayer) {
            // Wrapper callbacks are forwarded to the listener; a pause state also pauses the
            // player.
            this.mediaPlayer = new MediaPlayerWrapper(new MediaPlayerWrapper.PlayerCallback() {
                @Override
                public void onStateChanged(boolean pause) {
                    if (pause) {
                        pausePlayback();
                        if (null != listener) {
                            listener.onPaused();
                        }
                    }
                }

                @Override
                public void onStarted() {
                    if (null != listener) {
                        listener.started();
                    }
                }

                @Override
                public void onReleased() {
                    if (null != listener) {
                        listener.released();
                    }
                }
            });
            try {
                Logger2.d(TAG, "mMediaPlayer.setDataSource --> 1");
                // MediaPlayer accepts a data source only before preparation starts, so the source,
                // surface and prepared listener are all set before prepareAsync.
                this.mediaPlayer.setDataSource(videoStream.getFD());
                Logger2.d(TAG, "mMediaPlayer.setDataSource --> 2");
                this.mediaPlayer.setSurface(mSurface);
                Logger2.d(TAG, "mMediaPlayer.setDataSource --> 3");
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                Logger2.d(TAG, "mMediaPlayer.setDataSource --> 4");
                this.mediaPlayer.prepareAsync();
                Logger2.d(TAG, "mMediaPlayer.setDataSource --> 5");
                // Applies a mute that was requested before the player existed.
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
                Logger2.d("performance", "openVideo end");
                Logger2.d(TAG, "init MediaPlayer");
            } catch (Exception e) {
                // On any setup failure the half-built player is released and cleared, so a later
                // openVideo call builds a fresh one.
                Logger2.e(TAG, "MediaPlayer init failed, " + e.getMessage());
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } else {
            try {
                this.mediaPlayer.setSurface(mSurface);
                this.mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looping is set only after preparation. Non-looping playback instead gets the completion
     * listener, which tears everything down at the end.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mLooping) {
                VideoWatcher.this.mediaPlayer.setLooping(true);
            } else {
                VideoWatcher.this.mediaPlayer.setOnCompletionListener(completionListener);
            }
            VideoWatcher.this.mediaPlayer.start();
            if (null != VideoWatcher.this.listener) {
                listener.onStart();
            }
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // reset normally detaches the view before onStop is reported, so isReleased already
            // returns true inside onStop.
            reset();
            if (null != VideoWatcher.this.listener) {
                listener.onStop();
            }
        }
    };

    /**
     * stop comes before release. The stream is closed even when no player exists, and clearing it
     * makes a later openVideo return early.
     */
    void release() {
        Logger2.d(TAG, "release");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            Logger2.d(TAG, "release MediaPlayer");
        }

        StackTraceUtils.safeClose(this.videoStream);
        this.videoStream = null;
    }

    void removeTextureView() {
        Logger2.d(TAG, "removeTextureView");

        // 移除Texture
        if (null != this.textureView) {
            // The listener is cleared first, so surface callbacks raised during removal no longer
            // reach this watcher.
            this.textureView.setSurfaceTextureListener(null);
            this.container.removeView(this.textureView);
        }
    }

    /**
     * Remembered so that openVideo can apply it to a player created later; setVolume does not
     * change it.
     */
    boolean muted = false;

    public void mute() {
        muted = true;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    public void unmute() {
        muted = false;
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(1, 1);
        }
    }

    /**
     * Affects only an existing player. A later mute or unmute, or a newly created player, sets the
     * volume back to 0 or 1.
     */
    public void setVolume(float volume) {
        if (null != mediaPlayer) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isAvailable() {
        return this.textureView.isAvailable();
    }

    /**
     * True before showVideoInternal attaches the view, as well as after reset detaches it.
     */
    public boolean isReleased() {
        return this.textureView.getParent() == null;
    }

    /**
     * Any error thrown by isPlaying is logged and reported as not showing.
     */
    public boolean isShowing() {
        try {
            return null != this.mediaPlayer && this.mediaPlayer.isPlaying();
        }
        catch (Throwable e) {
            Logger2.e(TAG, "isShowing", e);
        }
        return false;
    }

    public void setRotation(float rotation) {
        if (null != this.textureView) {
            this.textureView.setRotation(rotation);
        }
    }

    /**
     * onStart comes from preparation, onStop from completion, and onPaused, started and released
     * come from the wrapper's callbacks.
     */
    public interface Listener {
        public void onStart();

        public void onStop();

        public void onPaused();

        public void started();

        public void released();
    }
}
