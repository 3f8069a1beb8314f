/*
 * Plays one media source at a time through the TT media player onto this SurfaceView's holder.
 * play stores the URL and posts startPlayback onto the view's message queue. startPlayback closes
 * any previous player, releases it on a new thread, and then creates, configures and prepares a
 * fresh one; PreparedListener starts it once it is ready. On completion the current player is
 * released, the crash file is reported if the player flags an exception, and the
 * PlayStatusListener is told. stop hands off the current player the same way, clearing the field
 * first so that later callbacks find no player.
 */
package com.ss.android.eyeu.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ss.ttm.player.MediaPlayer;
import com.ss.ttm.player.TTMediaPlayer;
import com.ss.ttm.player.TTPlayerConfiger;
import com.ss.ttm.utils.AVCrashUtil;
import com.ss.ttm.utils.AVErrorInfo;

import java.util.HashMap;

public class MagicExpressView extends SurfaceView implements TextureView.SurfaceTextureListener {
    /**
     * onCompletion calls this directly, so it has to be set before any playback completes.
     */
    private PlayStatusListener playStatusListener;

    public MagicExpressView(Context context) {
        super(context);
        init();
    }

    public MagicExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public MagicExpressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Keeps the surface behind the window; with the transparent format, pixels the player
        // leaves empty show what lies beneath.
        this.setZOrderOnTop(false);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * While empty, setDataSource gets the raw path; once entries exist, the path is parsed as a
     * Uri and sent with these headers.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Reads the crash file from the configured path, then deletes it so the same content is not
     * read again. If nothing was read, it builds a generic error record from the player's data
     * source instead. Either way the result is only logged.
     */
    private void reportCrash(MediaPlayer mMediaPlayer) {
        StringBuilder sb = new StringBuilder();
        Context context = getContext();
        String crashinfo = AVCrashUtil.getCrashFileContext(context, TTPlayerConfiger.getAppCrashFilePath(context), sb);
        AVCrashUtil.deleteCrashFile(context, TTPlayerConfiger.getAppCrashFilePath(context));

        if (crashinfo == null) {
            sb = new StringBuilder();
            String crashStack = "ttplayer simple crash";
            AVErrorInfo.setupErrorInfo(context, sb, "crash", crashStack, mMediaPlayer.getDataSource());
            crashinfo = sb.toString();
        }

        Log.i("ttmn", "player is crash:" + crashinfo);
    }

    public void setPlayStatusListener(PlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    /**
     * The URL is stored before posting, so a run reads the latest value; play(a) then play(b)
     * before either run starts both playbacks with b.
     */
    public void play(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        this.post(new Runnable() {
            @Override
            public void run() {
                startPlayback(MagicExpressView.this.sourceUrl);
            }
        });
    }

    public void stop() {
        // The field is cleared before closing, so later callbacks and startPlayback calls no
        // longer see this player; release happens on its own thread, off the caller's thread.
        final MediaPlayer stopped = player;
        if (stopped != null) {
            player = null;
            stopped.prevClose();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopped.release();
                }
            }).start();
        }
    }

    private void startPlayback(String path) {
        // A null or empty path leaves the current player running untouched.
        if (!TextUtils.isEmpty(path)) {
            try {
                MediaPlayer previous = this.player;

                // The old player is handed off the same way as in stop: closed now and released on
                // a background thread.
                if (previous != null) {
                    previous.prevClose();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            previous.release();
                        }
                    }).start();
                }

                TTPlayerConfiger.setValue(1, true);

                this.player = TTMediaPlayer.create(getContext().getApplicationContext());
                this.player.setOnCompletionListener(new CompletionListener());
                // 装载完毕回调
                this.player.setOnPreparedListener(new PreparedListener());
                //准备错误回调
                this.player.setOnErrorListener(new ErrorListener());
                // 加载进度回调
                this.player.setOnBufferingUpdateListener(new BufferingListener());

                if (headers.size() == 0) {
                    this.player.setDataSource(path);
                } else {
                    this.player.setDataSource(getContext(), Uri.parse(path), headers);
                }

                // The player draws onto this view's surface holder, so this view must own a
                // surface when prepare starts playback.
                this.player.setDisplay(getHolder());
                this.player.setWakeMode(getContext(), 1);
                this.player.setScreenOnWhilePlaying(false);
                // Once prepared, the player starts in PreparedListener. Any exception during setup
                // is printed and swallowed, so play never reports a failure to its caller.
                this.player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private boolean playPending = false;
    private MediaPlayer player;
    private String sourceUrl;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Restarts only while playPending is true, always from the last stored URL.
        if (playPending) {
            startPlayback(sourceUrl);
        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public interface PlayStatusListener {
        void onPlaybackFinished();
    }

    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparation finishes, with no other check.
            mp.start();
        }
    }

    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        public CompletionListener() {
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player field is checked, not mp; if stop has already cleared it, release is
            // skipped and only the listener is notified.
            if (player != null) {
                // Option 5000 is read with a default of 0, and a nonzero value triggers a crash
                // report before the release.
                int oriExceptionType = player.getIntOption(5000, 0);
                if (oriExceptionType != 0) {
                    reportCrash(mp);
                }

                player.release();
                player = null;
            }

            playStatusListener.onPlaybackFinished();
        }
    }

    public class ErrorListener implements MediaPlayer.OnErrorListener {

        public ErrorListener() {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // No recovery is attempted; the error is left for the player to handle and false is
            // returned.
            return false;
        }
    }

    public class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        public BufferingListener() {
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Buffering progress, as a percent, is only logged and does not affect playback.
            Log.i("ttmj", "percent:" + percent);
        }
    }
}
