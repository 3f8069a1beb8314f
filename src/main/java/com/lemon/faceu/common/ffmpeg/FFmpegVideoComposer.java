package com.lemon.faceu.common.ffmpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.annotation.WorkerThread;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.openglfilter.core.ContextHolder;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;

public final class FFmpegVideoComposer implements MovieRecorder {
    String videoPath;
    String outputPath;
    Bitmap bitmap;
    int maskAlpha;
    int waterMarkId;
    String audioPath;
    int bitRateIndex;
    boolean mIsSilent;
    boolean useBitRate;

    /**
     * Checked when the encode starts; without a listener the task runs with no callback.
     */
    MovieRecorder.Listener listener = null;
    Thread bitmapIoThread;
    /**
     * Id of the running encode task, null until onBitmapReady stores it; stop() uses it to cancel.
     */
    String mUUID;

    public FFmpegVideoComposer(String videoPath, String outputPath, Bitmap bitmap, String audioPath,
                               boolean isSilent, boolean useBitRate, int waterMarkId, int maskAlpha) {
        this.videoPath = videoPath;
        this.outputPath = outputPath;
        this.bitmap = bitmap;
        this.audioPath = audioPath;
        this.mIsSilent = isSilent;
        this.useBitRate = useBitRate;
        this.waterMarkId = waterMarkId;
        this.maskAlpha = maskAlpha;
    }

    /**
     * The other constructor leaves bitRateIndex at 0.
     */
    public FFmpegVideoComposer(String videoPath, String outputPath, Bitmap bitmap, String audioPath,
                               boolean isSilent, boolean useBitRate, int waterMarkId, int maskAlpha,
                               int bitRateIndex) {
        this(videoPath, outputPath, bitmap, audioPath, isSilent, useBitRate, waterMarkId, maskAlpha);
        this.bitRateIndex = bitRateIndex;
    }

    @Override
    public synchronized void start() {
        // Cancels any earlier run first; mUUID is cleared so a later stop() cannot cancel the old
        // task again.
        stop();
        mUUID = null;
        bitmapIoThread = new Thread("FFmpegVideoEffectComposer_BitmapIOThread") {
            @Override
            public void run() {
                // The thread holds the composer's monitor for all of its preparation, so a
                // synchronized start() or stop() called meanwhile waits until it is done.
                synchronized (FFmpegVideoComposer.this) {
                    if (audioPath != null && audioPath.startsWith("assets://")) {
                        String assetPath = audioPath.substring(9);
                        File assetFile = new File(Constants.volatileCacheDir + "/tmpAudio.mp3");
                        if (assetFile.exists()) {
                            assetFile.delete();
                        }

                        if (FileUtils.copyFileFromAssets(AppSettings.getInstance().getContext(), assetPath, assetFile.getAbsolutePath())) {
                            FFmpegVideoComposer.this.audioPath = assetFile.getAbsolutePath();
                        } else {
                            com.lemon.faceu.sdk.utils.Logger2.e("FFmpegVideoEffectComposer", "copy mix audio to sdcard failed %s %s", audioPath, assetFile.getAbsolutePath());
                            // On a failed copy the path becomes empty, and the field keeps that
                            // value for later runs.
                            FFmpegVideoComposer.this.audioPath = "";
                        }
                    }

                    int[] size = new int[2];
                    long[] bitRate = new long[1];

                    // generate filter image
                    readVideoMetadata(size, bitRate);
                    // The overlay is sized to the video; a null overlay still starts the encode,
                    // only without an image file.
                    Bitmap bitmapToSave = composeBitmap(size[0], size[1]);
                    if (bitmapToSave == null) {
                        onBitmapReady(null, bitRate[0]);
                        // stop() cannot cancel a task that has not been started yet. So an
                        // interrupt that lands during preparation cancels the task started just
                        // above.
                        if (isInterrupted()) {
                            FFmpegCommandBuilder.getInstance().cancelTask(mUUID);
                        }
                    } else {
                        File savedFile = StorageUtil.createTempFile(Constants.volatileCacheDir, ".png");
                        // If saving fails, no encode starts and only the listener's onFailed
                        // reports it.
                        if (BitmapUtils.saveToFile(bitmapToSave, savedFile, Bitmap.CompressFormat.PNG)) {
                            onBitmapReady(savedFile.getAbsolutePath(), bitRate[0]);
                            if (isInterrupted()) {
                                FFmpegCommandBuilder.getInstance().cancelTask(mUUID);
                            }
                        } else {
                            com.lemon.faceu.sdk.utils.Logger2.e("FFmpegVideoEffectComposer", "save bitmap to file error");
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }
                }
            }
        };
        bitmapIoThread.setPriority(Thread.MAX_PRIORITY);
        bitmapIoThread.start();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * While the thread is alive it is interrupted and any task already started is cancelled; once
     * it has ended, the task in mUUID is cancelled. A stop() before any start() does nothing.
     */
    @Override
    public synchronized void stop() {
        if (null == bitmapIoThread) {
            return;
        }

        if (bitmapIoThread.isAlive()) {
            bitmapIoThread.interrupt();
            if (mUUID != null) {
                FFmpegCommandBuilder.getInstance().cancelTask(mUUID);
            }
        } else {
            FFmpegCommandBuilder.getInstance().cancelTask(mUUID);
        }
    }

    /**
     * Starts the encode with the video's bit rate and stores its task id; the callback exists only
     * when a listener is set and passes outputPath on success.
     */
    private void onBitmapReady(String filterImageFile, long bitRate) {
        mUUID = FFmpegCommandBuilder.getInstance().encodeVideo(videoPath, bitRateIndex, filterImageFile, audioPath, mIsSilent,
                outputPath, bitRate, listener != null ? new FFmpegCommandBuilder.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        listener.onFinished(outputPath);
                    }

                    @Override
                    public void onFailed() {
                        listener.onFailed();
                    }
                } : null);
    }

    /**
     * Picks the base image: a new ARGB_8888 bitmap of the needed size when none was given, a
     * filtered scaled copy when the size differs, or the given bitmap itself. Watermarks load
     * synchronously from resources or the image cache, so this runs off the main thread.
     */
    @WorkerThread
    private Bitmap composeBitmap(int needWidth, int needHeight) {
        Bitmap desBitmap = null;
        if (bitmap == null) {
            desBitmap = Bitmap.createBitmap(needWidth, needHeight, Bitmap.Config.ARGB_8888);
        } else if (bitmap.getWidth() != needWidth || bitmap.getHeight() != needHeight) {
            desBitmap = Bitmap.createScaledBitmap(bitmap, needWidth, needHeight, true);
        } else {
            desBitmap = bitmap;
        }

        Bitmap watermark = null;
        // Id 99 skips the watermark; an id missing from the map is logged and recorded, and the
        // overlay is returned without a watermark.
        if (99 != waterMarkId) {
            WaterMarkEntity waterMarkEntity = WaterMarkManager.getWatermarkMap().get(waterMarkId);
            if (null != waterMarkEntity) {
                if (waterMarkEntity.isLocalRes()) {
                    watermark = BitmapFactory.decodeResource(ContextHolder.getContext().getResources(), waterMarkEntity.getMarkRes());
                } else {
                    watermark = ImageCache.INSTANCE.getBitmapSync(AppSettings.getInstance().getContext(), waterMarkEntity.getMarkUrl());
                }
            } else {
                com.lemon.faceu.sdk.utils.Logger2.w("FFmpegVideoEffectComposer", "composeMask: waterMark id = " + waterMarkId);
                AnalyticsManager.getInstance().recordException(new IllegalArgumentException("composeMask: waterMark id = " + waterMarkId));
            }
        }

        if (watermark != null) {
            // maskAlpha is passed on as the watermark's alpha.
            return BitmapUtils.addWatermark(desBitmap, watermark, maskAlpha);
        } else {
            return desBitmap;
        }
    }

    /**
     * Fills size with width and height, using 720 and 1280 as the parse defaults. With useBitRate
     * the video's own bit rate is used, default 5 * 1024 * 1024 = 5242880; otherwise a fixed 1024
     * * 1024 = 1048576. Any exception resets all three values to 720, 1280 and 5242880, and the
     * retriever is released in every case.
     */
    private void readVideoMetadata(int[] size, long[] bitRate) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoPath);

            int videoWidth = StringUtils2.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 720);
            int videoHeight = StringUtils2.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 1280);

            size[0] = videoWidth;
            size[1] = videoHeight;

            if (useBitRate) {
                // set bit rate
                long bitRateVal = StringUtils2.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 5 * 1024 * 1024);
                bitRate[0] = bitRateVal;
            } else {
                bitRate[0] = 1024 * 1024;
            }

            com.lemon.faceu.sdk.utils.Logger2.i("FFmpegVideoEffectComposer", "compose mask videoWidth %d videoHeight %d bitRate %d",
                    size[0], size[1], bitRate[0]);
        } catch (Exception ex) {
            com.lemon.faceu.sdk.utils.Logger2.e("FFmpegVideoEffectComposer", "compose mask error ", ex);
            size[0] = 720;
            size[1] = 1280;
            bitRate[0] = 5 * 1024 * 1024;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
