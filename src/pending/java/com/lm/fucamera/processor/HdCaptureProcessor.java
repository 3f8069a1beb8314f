/*
 * Capture processor that turns a full-resolution bitmap frame into a processed texture and then
 * shows it through a gradient blended by recording progress. A frame of data type 19 is drawn once
 * into captureBuffer and kept as captureTexture. A frame of type 18 pauses the render pipeline and
 * runs renderCapture on RGBA source data and an optional face texture. It then creates a
 * GradientRender mixing captureTexture and processedTexture into resultBuffer and starts a
 * RecordThread. After that, every call redraws the gradient at the thread's current progress and
 * returns resultTexture, until destroy resets all four fields to their empty state.
 */
package com.lm.fucamera.processor;

import android.opengl.EGL14;
import android.os.Build;

import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.common.FrameBuffer;
import com.lm.camerabase.data.BitmapData;
import com.lm.camerabase.data.ImageData;
import com.lm.camerabase.face.FaceDetectResult;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.camerabase.utils.SizeUtils;
import com.lm.fucamera.config.CaptureConfig;
import com.lm.fucamera.config.PipelineConfig;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.ImageSource;
import com.lm.fucamera.display.ProcessorConfig;
import com.lm.fucamera.display.RecordThread;
import com.lm.fucamera.display.RenderContext;
import com.lm.fucamera.filter2.GradientRender;
import com.lm.fucamera.filter2.RenderPipeline;

import java.nio.ByteBuffer;

public class HdCaptureProcessor extends BaseCaptureProcessor {

    private int captureTexture = -1;

    private FrameBuffer captureBuffer = null;

    private int resultTexture = -1;

    private FrameBuffer resultBuffer = null;

    private RecordThread recordThread;

    private GradientRender gradientRender;

    public HdCaptureProcessor(RenderContext renderContext, CaptureConfig config,
                              PipelineConfig pipelineConfig, ProcessorConfig processorConfig) {
        super(renderContext, config, pipelineConfig, processorConfig);
    }

    @Override
    public int process(IImageProvider.FrameInfo frameInfo) {
        // EGL14 exists only from API 17, so older devices keep whatever eglContext already holds.
        if (Build.VERSION.SDK_INT >= 17) {
            eglContext = EGL14.eglGetCurrentContext();
        }
        // 按录制进度重新绘制结果纹理
        if (recordThread != null && gradientRender != null) {
            float degree = recordThread.getProgress();
            gradientRender.setProgress(degree);
            gradientRender.draw(resultBuffer.getFrameBufferId(), processedTexture, cubeBuffer, textureBuffer);
        }
        // 结果纹理已生成则直接返回
        if (resultTexture != -1) {
            return resultTexture;
        }
        ImageData.Frame dxYuvData = frameInfo.getImageData();
        // The type 18 branch casts the frame to BitmapFrame, so frames of this type must be bitmap
        // frames.
        if (frameInfo.valid() && dxYuvData.getDataType() == 18) {
            imageWidth = dxYuvData.getWidth();
            imageHeight = dxYuvData.getHeight();
            RenderPipeline renderJni = renderContext.getRenderPipeline();
            // The pipeline is paused and labelled CAPTURE only around renderCapture and resumed
            // with NORMAL right after; an exception inside renderCapture would leave it paused.
            renderJni.pause();
            renderJni.onSceneUpdated("CAPTURE");

            float[] transformMatrix = ((BitmapData.BitmapFrame) dxYuvData).getTransformMatrix();
            FaceDetectResult faceDetectResult = frameInfo.getFaceResult();
            ImageSource.Data yuvData = generateSourceData(captureConfig, dxYuvData);
            int smallTextureId;
            // A face texture is tried only with faces enabled and at least one face; a result of
            // -1 falls back to the frame's own texture.
            if (faceEnabled && faceDetectResult.faceCount > 0) {
                smallTextureId = generateFaceTexture(dxYuvData, frameInfo.getFaceResult());
            } else {
                smallTextureId = -1;
            }
            if (smallTextureId == -1) {
                smallTextureId = frameInfo.getTextureId();
            }

            processedTexture = renderCapture(captureConfig, yuvData, smallTextureId,
                    transformMatrix, faceDetectResult, imageWidth, imageHeight);
            renderJni.resume();
            renderJni.onSceneUpdated("NORMAL");

            SizeUtils.Size previewSize = renderContext.getOutputSize();
            // Sized to the render output and created once, then reused by each later redraw.
            if (resultBuffer == null) {
                resultBuffer = new FrameBuffer(previewSize.width, previewSize.height).create();
            }
            resultTexture = resultBuffer.getTextureId();

            // The previous gradient renderer is torn down before a new one is built; the new one
            // starts at progress 0, and its first draw fills resultBuffer before the texture is
            // returned.
            if (gradientRender != null) {
                gradientRender.releaseNoGLESRes();
                gradientRender.destroy();
            }
            gradientRender = new GradientRender(captureTexture, processedTexture);
            gradientRender.init();
            gradientRender.onOutputSizeChanged(previewSize.width, previewSize.height);
            gradientRender.setProgress(0);
            gradientRender.draw(resultBuffer.getFrameBufferId(), processedTexture, cubeBuffer, textureBuffer);

            // Any running record thread is stopped so only one writes to recordTarget, reporting
            // to the capture config's callback.
            if (recordThread != null) {
                recordThread.stop();
            }
            recordThread = new RecordThread(recordTarget);
            recordThread.setCallback(captureConfig.getRecordCallback());
            recordThread.start();
            return resultTexture;
        }
        // Once a type 19 frame was drawn, frames that are not type 18 keep returning that frozen
        // texture.
        if (captureTexture != -1) {
            return captureTexture;
        }
        if (frameInfo.valid() && dxYuvData.getDataType() == 19) {
            // Buffer sized to the render output and created only on the first type 19 frame.
            if (captureBuffer == null) {
                SizeUtils.Size previewSize = renderContext.getOutputSize();
                captureBuffer = new FrameBuffer(previewSize.width, previewSize.height).create();
            }
            renderContext.drawFrame(captureBuffer.getFrameBufferId(), frameInfo.getTextureId(), frameInfo.getFaceResult());
            captureTexture = captureBuffer.getTextureId();
            return captureTexture;
        }
        // Frames matching neither type go to the base class.
        return super.process(frameInfo);
    }

    @Override
    public void destroy() {
        super.destroy();

        if (captureBuffer != null) {
            captureBuffer.destroy();
            captureBuffer = null;
        }
        // Texture ids go back to -1 so the next process call starts the capture sequence again.
        captureTexture = -1;

        if (resultBuffer != null) {
            resultBuffer.destroy();
            resultBuffer = null;
        }
        resultTexture = -1;

        if (gradientRender != null) {
            gradientRender.releaseNoGLESRes();
            gradientRender.destroy();
            gradientRender = null;
        }

        if (recordThread != null) {
            recordThread.stop();
            recordThread = null;
        }
    }

    @Override
    protected ImageSource.Data generateSourceData(CaptureConfig config, ImageData.Frame dxYuvData) {
        RenderContext.CaptureOption context = config.getCaptureOption();
        if (!config.hasFlag(8) || context == null) {
            return null;
        }
        BitmapData.BitmapFrame bitmapData = (BitmapData.BitmapFrame) dxYuvData;
        BitmapInfo bitmapInfo = bitmapData.getBitmapInfo();
        ByteBuffer rgbaBuffer;
        try {
            // A native pointer is read as width*height*3 bytes and expanded to four bytes per
            // pixel; without one, an unrecycled Bitmap is copied instead.
            if (bitmapInfo.getNativePtr() != 0) {
                rgbaBuffer = ByteBuffer.allocateDirect(bitmapInfo.getWidth() * bitmapInfo.getHeight() * 4);
                JniYuvEntry.convertRgbPtrToRgba(bitmapInfo.getNativePtr(), bitmapInfo.getWidth() * bitmapInfo.getHeight() * 3,
                        rgbaBuffer);
            } else if (bitmapInfo.getBitmap() != null && !bitmapInfo.getBitmap().isRecycled()) {
                rgbaBuffer = ByteBuffer.allocateDirect(bitmapInfo.getWidth() * bitmapInfo.getHeight() * 4);
                bitmapInfo.getBitmap().copyPixelsToBuffer(rgbaBuffer);
            } else {
                return null;
            }
        } catch (Throwable t) {
            LogUtils.e("HDCaptureProcessor", "generateSourceData error", t);
            return null;
        }
        ImageSource.Data data = new ImageSource.Data(bitmapInfo.getWidth(), bitmapInfo.getHeight(),
                bitmapData.getRotation());
        data.sourceInfo = bitmapData.getSourceInfo();
        data.data = rgbaBuffer;
        data.format = 1;
        return data;
    }

    @Override
    protected int generateFaceTexture(ImageData.Frame dxYuvData, FaceDetectResult faceDetectResult) {
        BitmapData.BitmapFrame bitmapData = (BitmapData.BitmapFrame) dxYuvData;
        float[] transformMatrix = bitmapData.getFaceTransformMatrix();
        BitmapInfo bitmapInfo = bitmapData.getBitmapInfo();
        if (bitmapInfo == null) {
            return -1;
        }
        int textureId = -1;
        if (processFace(bitmapInfo, faceDetectResult, transformMatrix, bitmapData.getRotation())) {
            textureId = bitmapInfo.getNativePtr() == 0 ?
                        OpenGlUtils.loadTexture(bitmapInfo.getBitmap(), -1)
                        : JniEntry.loadTexture(bitmapInfo.getNativePtr(), bitmapInfo.getWidth(), bitmapInfo.getHeight(), bitmapInfo.getFormat(), false);
        }
        // The bitmap info is recycled on every path past the null check, which is why process
        // builds the source data before calling this.
        bitmapInfo.recycle();
        return textureId;
    }
}
