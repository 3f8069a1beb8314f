/* Stand-in for the TT player SDK's TTMediaPlayer (com.ss.ttm.player; see MediaPlayer): its
 * player, here Android's own MediaPlayer playing the clip into the given surface. */
package com.ss.ttm.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

public class TTMediaPlayer implements MediaPlayer {
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private String dataSource;

    public static MediaPlayer create(Context context) {
        return new TTMediaPlayer();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        dataSource = uri.toString();
        player.setDataSource(context, uri, headers);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        player.setWakeMode(context, mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepare() throws IOException {
        player.prepare();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void prevClose() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }

    /**
     * Android's player keeps no numbered options: the default is returned (5000, the crash
     * type, is then 0: no crash).
     */
    @Override
    public int getIntOption(int key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(TTMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(TTMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(TTMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(TTMediaPlayer.this, percent);
            }
        });
    }
}
