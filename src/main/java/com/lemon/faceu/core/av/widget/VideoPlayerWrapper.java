/*
 * Plays a local video file with MediaPlayer into a TextureView that it adds to a caller's
 * container. Playback starts only when three flags are all set: prepared by onPrepared,
 * surfaceReady when the texture surface exists, and playWhenReady when the caller wants playback.
 * Each event that can complete that set calls startWhenReady. savedPosition carries the position
 * across pauses, surface loss and seeks made before preparation, and start then seeks to it. The
 * subclassed MediaPlayer reports start and pause to PlayerCallback and drives a progress update
 * aligned to whole seconds on the main thread. open leads to openStream, then reset, then
 * initMediaPlayer, and reset tears everything down again.
 */
package com.lemon.faceu.core.av.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class VideoPlayerWrapper {

    public interface PlayerCallback {
        void onPrepared();

        void onStart();

        void onPause();

        void onStop();

        void onCompleted();

        void onProgress(int current, int max);
    }

    static final String TAG = "Movie.SimpleVideoWatcherWrap";

    RelativeLayout container;
    TextureView textureView;
    Surface surface;

    /**
     * Kept open while the player uses its descriptor; closed in release.
     */
    FileInputStream fileStream;
    MediaPlayer mMediaPlayer;
    boolean mLooping = false;
    /**
     * Whether playback is requested.
     */
    boolean playWhenReady = true; // 是否播放
    boolean prepared = false;
    boolean surfaceReady = false;
    /**
     * Set after a non-looping video ends, so a second completion event is ignored; cleared on the
     * next start.
     */
    boolean completed;
    /**
     * Position in milliseconds that startWhenReady seeks to after each start.
     */
    int savedPosition;

    PlayerCallback callback;

    public VideoPlayerWrapper(Context context) {
        textureView = new TextureView(context);
        // openStream sets this listener again, since removeTextureView clears it.
        textureView.setSurfaceTextureListener(surfaceListener);
    }

    public void open(RelativeLayout container, String videoPath, PlayerCallback callback, boolean loop) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(videoPath);
        } catch (Exception e) {
            Logger2.e(TAG, "can't get fd from videoPath: " + videoPath);
        }
        openStream(container, inputStream, callback, loop);
    }

    void openStream(RelativeLayout container, FileInputStream fileInputStream, PlayerCallback callback, boolean loop) {
        if (fileInputStream == null) {
            return;
        }

        // Tears down the previous view and player first; release clears callback and
        // playWhenReady, so they are assigned after it.
        reset();
        // setup view
        playWhenReady = true;
        this.container = container;
        this.fileStream = fileInputStream;
        this.callback = callback;
        this.mLooping = loop;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureView.setLayoutParams(layoutParams);
        // Once the view is attached and drawn, the texture listener receives a surface and calls
        // setSurface.
        container.addView(textureView);

        textureView.setSurfaceTextureListener(surfaceListener);
        initMediaPlayer();
    }

    public void reset(){
        removeTextureView();
        release();
    }

    public void pause(){
        playWhenReady = false;
        // Before preparation only the flag changes, which keeps startWhenReady from starting
        // later.
        if (mMediaPlayer != null && prepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            savedPosition = mMediaPlayer.getCurrentPosition();
        }
    }

    public boolean togglePlayback() {
        playWhenReady = !playWhenReady;
        boolean play = playWhenReady;
        if (play) {
            startWhenReady();
        } else if (mMediaPlayer != null && prepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            savedPosition = mMediaPlayer.getCurrentPosition();
        }
        return play;
    }

    public void play(){
        playWhenReady = true;
        startWhenReady();
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger2.d(TAG, "onPrepared:" + mp);
            // Events from a player replaced by a later open are ignored.
            if (mp != mMediaPlayer) {
                return;
            }
            prepared = true;
            if (callback != null) {
                callback.onPrepared();
            }
            // Starts at once if the surface is already ready and playback is requested.
            startWhenReady();
        }
    };

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mMediaPlayer) {
                return;
            }
            if (!prepared || completed) {
                return;
            }

            if (callback != null) {
                // Pushes a final full-progress update, e.g. duration 5000 gives onProgress(5000,
                // 5000).
                callback.onProgress(mMediaPlayer.getDuration(), mMediaPlayer.getDuration());
                callback.onCompleted();
            }

            // The next play restarts from the beginning and waits for an explicit play request.
            savedPosition = 0;
            playWhenReady = false;
            completed = true;
        }
    };

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            setSurface(new Surface(surfaceTexture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The old surface is detached from the player before it is released; returning true
            // lets TextureView release the SurfaceTexture.
            Surface oldSurface = surface;
            setSurface(null);
            if (oldSurface != null) {
                oldSurface.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !prepared) {
                return;
            }
            int current = mMediaPlayer.getCurrentPosition();
            int max = mMediaPlayer.getDuration();
            if (callback != null) {
                callback.onProgress(current, max);
            }
            long now = SystemClock.uptimeMillis();
            // next update on the following full second
            long next = now + (1000 - now % 1000);
            // The loop ends when playback stops, and each start() begins it again.
            if (mMediaPlayer.isPlaying()) {
                mUiHandler.postAtTime(this, next);
            }
        }
    };

    void initMediaPlayer() {
        // Overriding start and pause makes every start or pause, including those from
        // startWhenReady and setSurface, notify the callback.
        mMediaPlayer = new MediaPlayer() {
            @Override
            public void start() {
                Logger2.d(TAG, "start：");
                super.start();
                // Clears any pending update so only one loop runs, then reports progress at once.
                mUiHandler.removeCallbacks(progressRunnable);
                progressRunnable.run();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void pause() {
                super.pause();
                if (callback != null) {
                    callback.onPause();
                }
            }
        };
        try {
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setDataSource(fileStream.getFD());
            mMediaPlayer.setOnPreparedListener(preparedListener);
            // The surface may still be null here; setSurface attaches it when the texture becomes
            // available.
            mMediaPlayer.setSurface(surface);
            // Preparation ends in preparedListener, which sets prepared and may start playback.
            mMediaPlayer.prepareAsync();
            if(muted){
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
            // The completion listener is only set when not looping, so a looping video never
            // reports onCompleted.
            if (mLooping) {
                mMediaPlayer.setLooping(true);
            } else {
                mMediaPlayer.setOnCompletionListener(completionListener);
            }
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mp != mMediaPlayer) {
                        return false;
                    }
                    return false;
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mp != mMediaPlayer) {
                        return;
                    }
                    TextureView view = textureView;
                }
            });
            Logger2.d(TAG, "init MediaPlayer");
        } catch (IOException e) {
            Logger2.e(TAG, "MediaPlayer init failed, " + e.getMessage());
        }
    }

    void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            if (callback != null) {
                // onStop fires before callback is cleared below, so the fragment's
                // listener.released runs.
                callback.onStop();
            }
        }
        IOUtils.safeClose(fileStream);
        fileStream = null;
        callback = null;
        playWhenReady = false;
        prepared = false;
        surfaceReady = false;
        completed = false;
        savedPosition = 0;
    }

    void removeTextureView() {
        Logger2.d(TAG, "removeTextureView");
        if (textureView != null) {
            // The listener is cleared before the view is removed, so the surface-destroy callback
            // does not reach setSurface.
            textureView.setSurfaceTextureListener(null);
            if (container != null) {
                container.removeView(textureView);
            }
        }
    }

    boolean muted = false;
    public void mute(){
        if (mMediaPlayer != null) {
            // Muting only sticks when a player exists; initMediaPlayer reads muted for each new
            // player.
            muted = true;
            mMediaPlayer.setVolume(0, 0);
        }
    }

    public boolean isShowing(){
        try {
            // isPlaying can throw IllegalStateException on a player in an invalid state; that
            // counts as not playing.
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Progress updates are posted on the main looper so callbacks can touch views.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    private void setSurface(Surface mySurface){
        Logger2.d(TAG, "setupSurface:" + mySurface);
        surface = mySurface;
        surfaceReady = surface != null;
        if (mMediaPlayer != null) {
            if (surfaceReady) {
                seekTo(completed ? savedPosition-500: savedPosition);
            }
            mMediaPlayer.setSurface(mySurface);
        }
        if (surfaceReady) {
            startWhenReady();
        } else {
            if(mMediaPlayer.isPlaying()){
                // When the surface goes away, the position is remembered and playback pauses until
                // a new surface arrives.
                savedPosition = mMediaPlayer.getCurrentPosition();
                mMediaPlayer.pause();
            }
        }
    }

    private void startWhenReady(){
        Logger2.d(TAG, "playWhenReady, surfaceReady:" + surfaceReady + ", playReady:" + prepared + ",playwhenready:" + playWhenReady);
        if (mMediaPlayer == null) {
            return;
        }
        // All three conditions must hold; each of onPrepared, setSurface and play calls this, so
        // the last one to arrive starts playback.
        if (prepared && surfaceReady && playWhenReady) {
            if (completed) {
                completed = false;
            }

            Logger2.d(TAG, "playWhenReady："+savedPosition);


            mMediaPlayer.start();
            // Seeks after starting, e.g. paused at 3200 ms it resumes at 3200, and after
            // completion it resumes at 0.
            mMediaPlayer.seekTo(savedPosition);


        }
    }

    public void seekTo(int progress){
        if (mMediaPlayer != null) {
            savedPosition = progress;
            // Before preparation the position is only stored and startWhenReady applies it.
            if (prepared) {
                mMediaPlayer.seekTo(progress);
            }
        }
    }

    public int getDuration() {
        // Returns 0 until prepared; the fragment relies on this to keep its seek bar non-seekable.
        return (mMediaPlayer != null && prepared) ? mMediaPlayer.getDuration() : 0;
    }

    public boolean isPlayWhenReady() {
        return playWhenReady;
    }
}
