/*
 * Produces the final video from a recorded clip in one of three ways: an FFmpeg-based composer,
 * the OpenGL MovieEncoder, or a plain file copy with optional FFmpeg rotation. composeVideo picks
 * the way from the device record config and the copyDirectly flag, and keeps the chosen
 * MovieRecorder in composer so that stop can cancel it. Results reach the caller through
 * MovieRecorder.Listener as onFinished with the output path or onFailed, sent by the composer, by
 * the background copy task, or by the FFmpeg rotation callback.
 */
package com.lemon.faceu.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lemon.faceu.common.ffmpeg.FFmpegCommandBuilder;
import com.lemon.faceu.common.ffmpeg.FFmpegVideoComposer;
import com.lemon.faceu.common.filter.WatermarkFilter;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.openglfilter.movie.MovieEncoder;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;

public class VideoComposer {
    private final String TAG = "VideoComposerHelper";
    /**
     * The recorder currently running; null before any compose call and after the direct-copy path
     * is chosen.
     */
    MovieRecorder composer;

    public VideoComposer() {
    }

    public void composeVideo(final MovieRecorder.Listener listener, String videoPath, File faceOffFolder, Bitmap map, String audioPath, boolean isFrontCamera, boolean needResize, int watermarkType, int orientation, boolean copyDirectly) {
        // On FFmpeg devices there is no plain copy; copyDirectly only swaps
        // WaterMarkManager.selectedId for the fixed id 99.
        if (SvrDeviceInfo.recordConfig.useFFmpeg) {
            if (copyDirectly) {
                composer = new FFmpegVideoComposer(videoPath, faceOffFolder.getAbsolutePath(), map, audioPath, isFrontCamera, needResize, 99, watermarkType, orientation);
            } else {
                composer = new FFmpegVideoComposer(videoPath, faceOffFolder.getAbsolutePath(), map, audioPath, isFrontCamera, needResize, WaterMarkManager.selectedId, watermarkType, orientation);
            }
        } else {
            // Built on every non-FFmpeg path, but only the plain MovieEncoder gets it; the
            // copyDirectly encoder is given null.
            WatermarkFilter watermarkFilter = new WatermarkFilter(WaterMarkManager.selectedId, watermarkType);
            if (copyDirectly) {
                // The copy needs no overlay bitmap, no audio and the rear camera; otherwise the
                // clip is re-encoded through MovieEncoder without a watermark.
                if (canCopyDirectly(copyDirectly, map, audioPath, isFrontCamera)) {
                    // The folder path is passed as the destination. On this path composer is
                    // cleared, so stop() cannot cancel the copy.
                    composer = null;
                    saveVideo(listener, faceOffFolder.getAbsolutePath(), videoPath, orientation);
                } else {
                    composer = new MovieEncoder(videoPath, map, audioPath, faceOffFolder.getAbsolutePath(), isFrontCamera, needResize, null, orientation);
                }
            } else {
                composer = new MovieEncoder(videoPath, map, audioPath, faceOffFolder.getAbsolutePath(), isFrontCamera, needResize, watermarkFilter, orientation);
            }
        }

        // Only a created recorder gets the listener here; the copy path reports through saveVideo
        // instead.
        if (composer != null) {
            composer.setListener(listener);
            composer.start();
        }
    }

    private boolean canCopyDirectly(boolean copyDirectly, Bitmap map , String audioPath, boolean isFrontCamera) {
        //满足视频无信息叠加、无音频合并、不需要翻转时可直接保存，无需后处理
        boolean c = copyDirectly || 99 == WaterMarkManager.selectedId;
        return c && (map == null) && TextUtils.isEmpty(audioPath) && !isFrontCamera;
    }

    public void saveVideo(final MovieRecorder.Listener listener, final String dstVideoPath, final String srcVideoPath, final int orientation) {
        // An empty source path reports onFailed at once on the calling thread; otherwise the copy
        // and its callbacks run in a ThreadHelper task.
        if (!TextUtils.isEmpty(srcVideoPath)) {

            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    // Example: an orientation that maps to 90 degrees goes to copyAndRotate, while
                    // 0 copies the file and reports the copied path.
                    int degree = StringUtils2.orientationToDegree(orientation);
                    if (degree != 0) {
                        Logger2.i(TAG, "copy and rotate video with ffmpeg, degree = " + degree);
                        copyAndRotate(listener, dstVideoPath, degree, srcVideoPath);
                    } else {
                        Logger2.i(TAG, "copy video directly");
                        String videoPath = copyVideo(dstVideoPath, srcVideoPath);
                        if (null == listener) {
                            return;
                        }

                        if (TextUtils.isEmpty(videoPath)) {
                            listener.onFailed();
                        } else {
                            listener.onFinished(videoPath);
                        }
                    }
                }
            }, "automatic save video");
        } else {
            if (null != listener) {
                listener.onFailed();
            }
            Logger2.w(TAG, "saveVideo: mVideoPath is Empty");
        }
    }

    /**
     * The listener may be null, in which case no result is reported. If the FFmpeg
     * rotation fails, an unrotated copy is made so that output still exists.
     */
    void copyAndRotate(final MovieRecorder.Listener listener, final String dstPath, int degree, final String srcPath) {
        // Non-positive degrees fall back to a plain copy; saveVideo calls this only with a
        // non-zero degree, so a negative degree is copied without rotation.
        if (degree <= 0) {
            String videoPath = copyVideo(dstPath, srcPath);
            if (null == listener) {
                return;
            }
            if (!TextUtils.isEmpty(videoPath)) {
                listener.onFinished(dstPath);
            } else {
                listener.onFailed();
            }
            return;
        }

        FFmpegCommandBuilder.ResultCallback callback = new FFmpegCommandBuilder.ResultCallback() {
            @Override
            public void onSuccess() {
                if (null != listener) {
                    listener.onFinished(dstPath);
                }
            }

            @Override
            public void onFailed() {
                String videoPath = copyVideo(dstPath, srcPath);
                if (null == listener) {
                    return;
                }
                if (!TextUtils.isEmpty(videoPath)) {
                    listener.onFinished(dstPath);
                } else {
                    listener.onFailed();
                }
            }
        };

        // The result arrives later through callback; if the rotation fails, dstPath is written
        // again by a plain copy of the source.
        FFmpegCommandBuilder.getInstance().rotateVideo(srcPath, dstPath, degree, callback);
    }

    /**
     * Returns dstPath on success, or null when dstPath is null or the copy fails.
     */
    String copyVideo(String dstPath, String srcPath) {
        if (null == dstPath) {
            Logger2.w(TAG, "copyVideo: dstPath == null");
            return null;
        }
        // When FileUtils.copyFile reports false, null is returned, and callers turn that into
        // onFailed.
        if (!FileUtils.copyFile(new File(srcPath), new File(dstPath))) {
            return null;
        }
        return dstPath;
    }

    /**
     * Forwards to the active recorder; it does nothing before composeVideo has run.
     */
    public void stop() {
        if (composer != null) {
            composer.stop();
        }
    }
}
