/*
 * Builds a decoration bitmap for picture taking on a background thread and lets callers block
 * until it is ready. init stores the source and clears the ready flag. loadContent posts the
 * worker, which reads the source bitmap, crops it to a circle when the grid is circular, then sets
 * the flag and wakes waiters. getTakePictureBitmap waits on that flag after init and otherwise
 * hands out a blank screen-sized bitmap. A separate bitmap and pending id are plain holders that
 * release clears.
 */
package com.lemon.faceu.plugin.camera.decorate;

import android.graphics.Bitmap;

import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridStruct;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.BitmapComposeUtils;
import com.lm.fucamera.display.BitmapSource;

public class DecorateManager {
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    static volatile DecorateManager instance;
    Bitmap mBitmap;

    private int pendingId = -1;
    Bitmap decorBitmap;
    BitmapSource bitmapSource;
    private final Object lock = new Object();
    /**
     * The worker sets this true inside the lock before notifyAll, and waitFinish reads it under
     * the same lock, so a waiter cannot miss the signal. Only init sets it back to false.
     */
    private volatile boolean bitmapReady = false;
    boolean initialized = false;
    public static DecorateManager getInstance() {
        if (instance == null) {
            synchronized (DecorateManager.class) {
                if (instance == null) {
                    instance = new DecorateManager();
                }
            }
        }
        return instance;
    }

    public void init(BitmapSource bitmapSource) {
        initialized = true;
        bitmapReady = false;
        this.bitmapSource = bitmapSource;
    }

    public void loadContent() {
        if (initialized) {
            // Removing before posting keeps at most one queued load, so a second call before the
            // first has run replaces it rather than adding another.
            ThreadHelper.removeTask(mRunnable);
            ThreadHelper.post(mRunnable, "init bitmap holder");
        } else {
            Logger2.i("DecorateManager", "start load content, but init failed");
        }
    }

    /**
     * Returns at once if the bitmap is already ready, otherwise blocks until the worker notifies.
     * An interrupt is logged and the method returns with the bitmap possibly not ready.
     */
    void waitFinish() {
        synchronized (lock) {
            if (!bitmapReady) {
                try {
                    Logger2.i("DecorateManager", "get take picture, waiting");
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger2.e("DecorateManager", "interrupt when wait finish");
                }
            }
        }
    }

    /**
     * Before init there is no source, so a blank ARGB_4444 screen-sized bitmap is made once and
     * reused. After init the call blocks in waitFinish, then returns whatever the worker stored,
     * which may be the circle-cropped version.
     */
    public Bitmap getTakePictureBitmap() {
        if (!initialized) {
            if (decorBitmap == null) {
                decorBitmap = Bitmap.createBitmap(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight(), Bitmap.Config.ARGB_4444);
            }
            Logger2.i("DecorateManager", "get take picture bitmap before init");
            return decorBitmap;
        } else {
            waitFinish();
            Logger2.i("DecorateManager", "waitFinish finish");
            return decorBitmap;
        }
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            decorBitmap = bitmapSource.getBitmap();
            GridStruct gridStruct = GridCameraManager.getInstance().getGridStruct();
            if (gridStruct != null && gridStruct.isCircular()) {
                BitmapComposeUtils.GravityOffset offset = new BitmapComposeUtils.GravityOffset(0, 0, 16);
                // Half the bitmap width is passed as the radius, so a 720-pixel-wide bitmap gives
                // 360.
                decorBitmap = BitmapComposeUtils.cropToCircle(decorBitmap, offset, decorBitmap.getWidth() / 2, -1, true);
            }
            // The flag is set only after decorBitmap holds its final value, so a woken waiter
            // reads the finished bitmap.
            synchronized (lock) {
                bitmapReady = true;
                lock.notifyAll();
            }
        }
    };

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getPendingId() {
        return pendingId;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public void clearBitmaps() {
        // Leaves bitmapReady and initialized unchanged, so getTakePictureBitmap after this returns
        // null without waiting.
        decorBitmap = null;
        mBitmap = null;
    }

    public void release() {
        clearBitmaps();
        // -1 is the value the field starts with.
        pendingId = -1;
    }
}
