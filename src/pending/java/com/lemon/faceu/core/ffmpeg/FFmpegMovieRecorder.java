/*
 * Records a movie by pulling rendered textures from a FrameSource, reading them back as RGBA
 * through a FrameEncoder, and passing the pixels plus the audio it receives to an FFmpegEncoder.
 * startRecord registers with the frame source, and the reader is created lazily on the first
 * frame. stopRecord flushes and stops the reader, unregisters, and stops the encoder. Audio is
 * ignored until the first video frame sets firstTimestamp.
 */
package com.lemon.faceu.core.ffmpeg;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.EGL14;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.filter.WatermarkFilter;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.openglfilter.encoder.FrameEncoder;
import com.lemon.faceu.openglfilter.encoder.PboEncoder;
import com.lemon.faceu.openglfilter.encoder.SyncEGLImageReader;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.movie.BaseAudioRecorder;
import com.lemon.faceu.openglfilter.movie.FrameSource;
import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lemon.faceu.sdk.utils.GlUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.common.Rotation;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

@TargetApi(18)
public class FFmpegMovieRecorder extends BaseAudioRecorder implements FrameEncoder.FrameListener, IVideoRecorder {
    private final FrameSource frameSource;
    private File outputFile;
    private int videoWidth;
    private int videoHeight;
    private final boolean softwareOnly;
    private FFmpegEncoder encoder;
    private FrameEncoder frameRenderer;
    private long firstTimestamp = -1;

    private int gpuMode;

    public FFmpegMovieRecorder(File path, Rotation orientation, int preWidth, int preHeight, int videoWidth, int videoHeight, int videoFrameRate,
                               int previewType, boolean softwareOnly, @NonNull FrameSource frameSource) throws IOException {
        Logger2.d("FFmpegMovieRecorder", "output file :%s", path);

        this.outputFile = path;
        this.gpuMode = previewType;

        if ((orientation == Rotation.ROTATION_90) || (orientation == Rotation.ROTATION_270)) {
            int tmp = preHeight;
            preHeight = preWidth;
            preWidth = tmp;
        }

        // Crop the preview size to the video aspect ratio
        int tempWidth = preWidth;
        int tempHeight = preHeight;
        // Keeps the full preview dimension on the side that limits the video aspect ratio.
        // Example: preview 1080x1440 with video 720x1280 gives 1280/720 > 1440/1080, so tempWidth
        // = 1440*720/1280 = 810.
        if (videoHeight * 1.0f / videoWidth > preHeight * 1.0f / preWidth) {
            tempWidth = (int) (preHeight * videoWidth * 1.0f / videoHeight);
        } else {
            tempHeight = (int) (preWidth * videoHeight * 1.0f / videoWidth);
        }

        tempWidth = tempWidth & ~1;
        tempHeight = tempHeight & ~1;
        // The & ~15 also clears the low bit, so both sizes are rounded down to a multiple of 16;
        // 810 becomes 800, while 1440 stays.
        tempWidth = tempWidth & ~15;
        tempHeight = tempHeight & ~15;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.softwareOnly = softwareOnly;
        this.frameSource = frameSource;

        // The scaler's source is the read-back videoWidth x videoHeight frame, and its destination
        // is the cropped size.
        encoder = new FFmpegEncoder(outputFile.getAbsolutePath(), videoFrameRate, this.videoWidth, videoHeight, tempWidth, tempHeight, 44100, 3);
    }

    @Override
    public void onAudioData(byte[] bytes, int length, long timestamp, int byteOffset) {
        // Audio is dropped until the first video frame sets firstTimestamp, and any chunk stamped
        // before that frame is dropped as well.
        if (timestamp < firstTimestamp || -1 == firstTimestamp) {
            return;
        }

        encoder.pushAudioData(bytes, length, timestamp, byteOffset);
    }

    @Override
    public void setFilter(BaseFilter baseFilter) {
    }

    @Override
    public void prepareRecord() {
    }

    @Override
    public File getOutputFile() {
        return outputFile;
    }

    @Override
    public void startRecord() {
        // Resetting here makes audio wait again for the first video frame of this recording.
        firstTimestamp = -1;
        frameSource.addRecorder(this);
    }

    @Override
    public void stopRecord() {
        Logger2.d("FFmpegMovieRecorder", "stopRecorder");
        // The reader is flushed and stopped before the encoder, then set to null so that a later
        // onFrameAvailable builds a new one.
        if (frameRenderer != null) {
            frameRenderer.flushPendingFrames();
            frameRenderer.stopRecording();
            frameRenderer = null;
        }
        frameSource.removeRecorder(this);
        encoder.stop();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

    }

    @Override
    public Semaphore onFrameAvailable(int textureId, long timeStamp, boolean flipVertical) {
        // The reader is built on the first frame, on the calling thread, because it is started
        // with that thread's current EGL context. The watermark filter is used only with PBO
        // support, the watermark on, and softwareOnly false.
        if (frameRenderer == null) {
            Context currentContext = AppSettings.getInstance().getContext();
            if (GlUtils.isPboSupported(currentContext)) {
                if (WaterMarkManager.isWatermarkOn() && !softwareOnly) {
                    frameRenderer = new PboEncoder(new WatermarkFilter(WaterMarkManager.selectedId, gpuMode));
                } else {
                    frameRenderer = new PboEncoder(new BaseFilter());
                }
            } else {
                frameRenderer = new SyncEGLImageReader();
            }

            frameRenderer.startRecording2(EGL14.eglGetCurrentContext(), videoWidth, videoHeight);
            frameRenderer.setFrameListener(this);
        }

        return frameRenderer.requestFrame(textureId, timeStamp, flipVertical);
    }

    @Override
    public void onFrameAvailable2(long ptsNanos, ByteBuffer rgbaBuffe, int rgbastride, int height, int byteOffset, Rotation rotation) {
        rgbaBuffe.position(0);
        // firstTimestamp is kept in ptsNanos/1000 units, while the encoder receives
        // ptsNanos/1000/1000.
        if (-1 == firstTimestamp) {
            firstTimestamp = ptsNanos / 1000;
        }

        encoder.pushVideoFrame(rgbaBuffe, height, rgbastride, byteOffset, ptsNanos / 1000 / 1000);
    }

}
