/*
 * Implements MovieRecorder by turning a video into a GIF through FFmpegCommandBuilder.makeGif,
 * with an optional overlay bitmap written to a mask PNG first. start disposes of any earlier run
 * and then subscribes to a new MaskTask. The task's work runs on the RxJava io scheduler, and the
 * listener is called on the Android main thread with the save path or a failure. Runs of one
 * encoder share the same mask and palette paths. The volatile source field marks the newest task,
 * so that only that task deletes the mask.
 */
package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;

import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.RxTask;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lm.components.utils.FileUtils;

import java.io.File;

public class PaletteMaskEncoder implements MovieRecorder {

    private static final String SAVE_DIR = Constants.volatileCacheDir;
    private MovieRecorder.Listener callback;
    private String inputPath;
    private int mWidth;
    private int mHeight;
    private int rotation;
    private String mSavePath;
    private String palettePath;
    private String maskPath;
    private boolean withAudio;
    private Bitmap bitmap;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * Latest MaskTask created by createSource. Older runs compare against this field and leave the
     * shared mask file alone.
     */
    private volatile MaskTask source;

    public PaletteMaskEncoder(String inputPath, Bitmap bitmap, String savePath, boolean withAudio) {
        // Defaults to a 240x240 output and a rotation of -1.
        this(inputPath, bitmap, 240, 240, -1, savePath, withAudio);
    }

    public PaletteMaskEncoder(String inputPath, Bitmap bitmap, int outWidth, int outHeight, int rotation, String savePath, boolean withAudio) {
        this.inputPath = inputPath;
        this.mWidth = outWidth;
        this.mHeight = outHeight;
        this.rotation = rotation;
        this.mSavePath = savePath;
        this.bitmap = bitmap;
        this.withAudio = withAudio;
        // Fixed for the encoder's lifetime, so every run reuses the same two file names.
        palettePath = SAVE_DIR + "/" + StorageUtil.generateFileName() + "_palette.png";
        maskPath = SAVE_DIR + "/" + StorageUtil.generateFileName() + "_mask.png";
    }

    /**
     * One per run, so a run's job id, result and mask cleanup stay its own.
     */
    private class MaskTask extends RxTask<Boolean> {
        /**
         * Id returned by makeGif, which onFinished uses to cancel the FFmpeg job.
         */
        private String taskId;

        @Override
        public void doInBackground() {
            final FFmpegCommandBuilder builder = FFmpegCommandBuilder.getInstance();
            // write the mask bitmap to disk once so ffmpeg can read it
            if (bitmap != null && !FileUtils.exists(maskPath)) {
                // Locks on the encoder and checks again, so overlapping runs write the mask PNG
                // only once.
                synchronized (PaletteMaskEncoder.this) {
                    if (!FileUtils.exists(maskPath)) {
                        BitmapUtils.saveToFile(bitmap, new File(maskPath), Bitmap.CompressFormat.PNG);
                    }
                }
            }
            taskId = builder.makeGif(inputPath, bitmap != null? maskPath : null, 0, -1, mWidth, mHeight, rotation, mSavePath, withAudio, new FFmpegCommandBuilder.ResultCallback() {
                @Override
                public void onSuccess() {
                    // The result is set before the mask is removed; on failure the mask is removed
                    // first. A run replaced by a later start leaves the mask to that run.
                    setResult(true);
                    deleteMaskIfCurrent();
                }

                @Override
                public void onFailed() {
                    deleteMaskIfCurrent();
                    fail(new IllegalStateException("cannot get jpgs from video"));
                }
            });
        }

        @Override
        public void onFinished() {
            final FFmpegCommandBuilder builder = FFmpegCommandBuilder.getInstance();
            builder.cancelTask(taskId);
        }

        private void deleteMaskIfCurrent() {
            if (source == this) {
                FileUtils.safeDeleteFile(maskPath);
            }
        }
    }

    @Override
    public void setListener(MovieRecorder.Listener callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // Disposes of any running pipeline first, so at most one subscription is held in
        // disposable.
        stop();
        runPipeline();
    }

    private void runPipeline() {
        // Removes any mask left from before, so that doInBackground writes it again from the
        // current bitmap.
        FileUtils.safeDeleteFile(maskPath);
        io.reactivex.functions.Consumer<Boolean> onSuccess = new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                deletePalette();
                if (callback != null) {
                    callback.onFinished(mSavePath);
                }
            }
        };
        io.reactivex.functions.Consumer<Throwable> onError = new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                deletePalette();
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };
        io.reactivex.functions.Action onComplete = new io.reactivex.functions.Action() {
            @Override
            public void run() {
                deletePalette();
            }
        };
        // Work is subscribed on the io scheduler and results are delivered on the main thread.
        // doOnDispose deletes the palette when stop cancels the run.
        disposable = createSource()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnDispose(onComplete)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    private void deletePalette() {
        FileUtils.safeDeleteFile(palettePath);
    }

    @Override
    public void stop() {
        // Clearing the field makes a second stop call do nothing.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private io.reactivex.Observable<Boolean> createSource() {
        source = new MaskTask();
        return RxTask.toObservable(source);
    }
}
