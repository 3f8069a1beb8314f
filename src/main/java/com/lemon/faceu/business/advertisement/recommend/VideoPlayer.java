/*
 * Wraps a MediaPlayer so its state changes run on a dedicated HandlerThread: public methods post
 * numbered messages, and PlayerHandler dispatches them in arrival order to the matching handle
 * methods. The constructor queues creation of the MediaPlayer, and callers then queue source,
 * looping and prepare. sourceSet gates prepare, and start, pause and volume are ignored until
 * prepare succeeds. Each sender first removes any pending message of its own kind, so only the
 * latest request of that kind stays queued. destroy clears the callback at once and queues
 * release, after which the thread quits.
 */
package com.lemon.faceu.business.advertisement.recommend;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.lemon.faceu.sdk.utils.Logger2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoPlayer {

    private static final String TAG = "a";

    /**
     * onError is invoked from the handlers, so it runs on the player thread.
     */
    public interface PlayerCallback {
        void onError();
        void onCompletion();
    }


    /**
     * Created and released only on the player thread; the size getters read it from other threads
     * under the object's lock, which release also holds.
     */
    private MediaPlayer mediaPlayer = null;
    private HandlerThread playerThread = null;
    private Handler playerHandler = null;

    /**
     * Cleared by destroy before release is queued; each use copies it to a local first, so a
     * concurrent clear cannot lead to a null call.
     */
    private PlayerCallback listener = null;

    private boolean sourceSet = false;
    private boolean prepared = false;
    private volatile boolean surfaceSet = false;

    /**
     * getLooper blocks until the thread's looper exists, so the handler can be built right away;
     * message 1 then creates the MediaPlayer on that thread before any other queued request.
     */
    public VideoPlayer() {
        playerThread = new HandlerThread("player thread");
        playerThread.start();
        Thread.yield();

        playerHandler = new PlayerHandler(playerThread.getLooper(), this);
        playerHandler.sendEmptyMessage(1);
    }

    /**
     * A path replaces any source request that is still queued.
     */
    public void setDataSource(String source) {
        if (playerHandler != null) {
            Message msg = playerHandler.obtainMessage(2);
            msg.what = 2;
            msg.obj = source;
            playerHandler.removeMessages(2);
            playerHandler.sendMessage(msg);
        }
    }

    public void setLooping(boolean looping) {
        if (playerHandler != null) {
            Message msg = playerHandler.obtainMessage(3);
            msg.what = 3;
            msg.obj = looping;
            playerHandler.removeMessages(3);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Also triggers preparation: message 4 prepares the player and then installs the listener.
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (playerHandler != null) {
            Message msg = playerHandler.obtainMessage(4);
            msg.what = 4;
            msg.obj = onPreparedListener;
            playerHandler.removeMessages(4);
            playerHandler.sendMessage(msg);
        }
    }

    public void start() {
        if (playerHandler != null) {
            playerHandler.removeMessages(5);
            playerHandler.sendEmptyMessage(5);
        }
    }

    public void pause() {
        if (playerHandler != null) {
            playerHandler.removeMessages(6);
            playerHandler.sendEmptyMessage(6);
        }
    }

    /**
     * The listener is cleared at once on the calling thread; release, thread quit and handler
     * clearing follow on the player thread, and after that, queueing calls find playerHandler null
     * and do nothing.
     */
    public void destroy() {
        listener = null;
        if (playerHandler != null) {
            playerHandler.removeMessages(7);
            playerHandler.sendEmptyMessage(7);
        }
    }

    public void setVolume(float volume) {
        if (playerHandler != null) {
            Message msg = playerHandler.obtainMessage(8);
            msg.what = 8;
            msg.obj = volume;
            playerHandler.removeMessages(8);
            playerHandler.sendMessage(msg);
        }
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        if (playerHandler != null) {
            Message msg = playerHandler.obtainMessage(9);
            msg.what = 9;
            msg.obj = surface;
            playerHandler.removeMessages(9);
            playerHandler.sendMessage(msg);
        }
    }

    /**
     * Returns 0 while there is no player; synchronized with release, so the player is not freed
     * during the call.
     */
    public synchronized int getVideoWidth() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoWidth();
    }

    public synchronized int getVideoHeight() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getVideoHeight();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                PlayerCallback callback = listener;
                if (callback != null) {
                    callback.onCompletion();
                }
            }
        });
    }

    /**
     * Passes the file's descriptor and closes the stream in the finally once setDataSource
     * returns. A missing file or an IOException reports onError and leaves sourceSet false, so
     * prepare is skipped.
     */
    private void handleSetDataSource(String path) {
        if (mediaPlayer != null) {
            try {
                File f = new File(path);
                if ( !f.exists() ) {
                    Logger2.w(TAG, "handlerSetDataSource: file does not exit!");
                    PlayerCallback callback = listener;
                    if ( callback != null ) {
                        callback.onError();
                    }
                    return;
                }
                FileInputStream fis = new FileInputStream(f);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                sourceSet = true;
            } catch (IOException e) {
                sourceSet = false;
                Logger2.e(TAG, "error:" + e);
                PlayerCallback callback = listener;
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    /**
     * Same as handleSetDataSource, but for a descriptor range; handleMessage chooses it when the
     * source message holds no String.
     */
    private void handleSetFileSection(FileSection source) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(source.fd, source.offset, source.length);
                sourceSet = true;
            } catch (IOException e) {
                sourceSet = false;
                Logger2.e(TAG, "error:" + e);
                PlayerCallback callback = listener;
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    private void handleSetLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Prepares synchronously on the player thread, so the caller is not blocked; the listener is
     * installed only after prepare returns, and a failed prepare leaves prepared false and reports
     * onError.
     */
    private void handlePrepare(MediaPlayer.OnPreparedListener onPreparedListener) {
        if (mediaPlayer != null && sourceSet) {
            try {
                mediaPlayer.prepare();
                prepared = true;
                mediaPlayer.setOnPreparedListener(onPreparedListener);
            } catch (IOException e) {
                Logger2.e(TAG, "error:" + e);
                PlayerCallback callback = listener;
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }

    public void handleStart() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void handlePause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
        }
    }

    /**
     * Runs whenever message 9 arrives, even before prepare.
     */
    public void attachSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            surfaceSet = true;
        }
    }

    /**
     * Clears the flags before stopping, so start, pause and volume do nothing afterwards;
     * synchronized with the size getters.
     */
    public synchronized void release() {
        if (mediaPlayer != null) {
            prepared = false;
            sourceSet = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void handleSetVolume(float volume) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Holds the VideoPlayer weakly; messages for a collected player are ignored.
     */
    private static class PlayerHandler extends Handler {

        private WeakReference<VideoPlayer> ownerRef= null;
        public PlayerHandler(Looper looper, VideoPlayer player) {
            super(looper);
            ownerRef = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer player = ownerRef.get();
            if (player == null) {
                return;
            }
            // Codes: 1 create, 2 source (a String path or a FileSection), 3 looping, 4 prepare, 5
            // start, 6 pause, 7 release and quit, 8 volume, 9 surface.
            switch (msg.what) {
                case 1:
                    player.initPlayer();
                    break;
                case 2:
                    if (msg.obj instanceof String) {
                        player.handleSetDataSource((String)msg.obj);
                    } else {
                        player.handleSetFileSection((FileSection)msg.obj);
                    }
                    break;
                case 3:
                    player.handleSetLooping((Boolean)msg.obj);
                    break;
                case 4:
                    player.handlePrepare((MediaPlayer.OnPreparedListener) msg.obj);
                    break;
                case 5:
                    player.handleStart();
                    break;
                case 6:
                    player.handlePause();
                    break;
                case 7:
                    player.release();
                    if (player.playerThread != null) {
                        // Quitting the looper ends the thread and drops any messages still queued
                        // behind this one.
                        player.playerThread.quit();
                        player.playerThread = null;
                        player.playerHandler = null;
                    }
                    break;
                case 8:
                    player.handleSetVolume((Float)msg.obj);
                    break;
                case 9:
                    player.attachSurface((Surface)msg.obj);
                    break;
            }
        }
    }

    /**
     * A descriptor range, used when the source message carries this object instead of a path.
     */
    private class FileSection {
        FileDescriptor fd;
        long offset;
        long length;
    }
}
