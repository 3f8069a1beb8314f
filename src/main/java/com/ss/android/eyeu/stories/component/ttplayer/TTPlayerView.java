package com.ss.android.eyeu.stories.component.ttplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;

/**
 * The stories' video view: plays one URL at a time on its own surface, as TTPlayerViewManager's
 * commands ask.
 */
public class TTPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "TTPlayerView";

    private MediaPlayer player;
    private String url;
    /** the surface while it exists */
    private SurfaceHolder surface;

    public TTPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void play(String url) {
        shutdown();
        this.url = url;
        player = new MediaPlayer();
        try {
            player.setDataSource(url);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play " + url, e);
            shutdown();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void shutdown() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** position in milliseconds */
    public void seekTo(double position) {
        if (player != null) {
            player.seekTo((int) position);
        }
    }

    public WritableMap getPlaybackInfo() {
        WritableMap info = Arguments.createMap();
        info.putString("url", url);
        info.putBoolean("playing", player != null && player.isPlaying());
        info.putInt("currentTime", player == null ? 0 : player.getCurrentPosition());
        info.putInt("duration", player == null ? 0 : player.getDuration());
        return info;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
