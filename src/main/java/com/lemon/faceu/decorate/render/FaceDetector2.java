/*
 * Runs face detection on a still RGBA frame. setInputFrame scales the caller's frame down to a
 * detection size and keeps it, and detect runs the cvlib detector on a copy, then converts the raw
 * result into a FaceDetectResult through FaceBridge using the current config. The raw result is
 * cached in lastResult and reused until setInputFrame, setConfig or setMaxFaceCount clears it, so
 * repeated detect calls on an unchanged frame run the detector only once. The detector is created
 * on first use by setConfig or detect.
 */
package com.lemon.faceu.decorate.render;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.detect.DetectConfig;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.ImageSizeUtils;
import com.lm.camerabase.common.Sizes;
import com.lm.camerabase.utils.ImageConverter;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.fucv.FaceBridge;

import java.nio.ByteBuffer;

public class FaceDetector2 {
    private CvlibManager detector;
    private FrameSource.Frame inputFrame;
    private TTDetectResult lastResult;
    private int mMaxFaceCount = 10;
    private DetectConfig config;

    public FaceDetector2() {
        config = new DetectConfig();
    }

    public boolean isCreated() {
        return detector != null;
    }

    public void create() {
        detector = new CvlibManager.Builder()
                .context(AppContextProvider.getContext())
                .detectFace()
                .detectImage()
                .create();
    }

    public void destroy() {
        if (null != detector) {
            detector.destroy();
            detector = null;
        }
        inputFrame = null;
        lastResult = null;
    }

    public void setInputFrame(FrameSource.Frame frame) {
        inputFrame = new FrameSource.Frame();
        Sizes.Size s = ImageSizeUtils.getDetectSize(frame.width,frame.height);
        inputFrame.width = s.width;
        inputFrame.height = s.height;
        // Four bytes per pixel for RGBA at the downscaled size.
        inputFrame.buffer = ByteBuffer.allocate(inputFrame.width * inputFrame.height * 4);
        // Reads and writes through array(), so both the source and the target buffers must be
        // heap-backed.
        new ImageConverter().rgbaRotateAndScale(
                frame.buffer.array(), frame.width, frame.height, 0, false,
                inputFrame.buffer.array(), inputFrame.width, inputFrame.height);
        lastResult = null;
    }

    public boolean setConfig(DetectConfig config) {
        if (!isCreated()) {
            create();
        }
        // The new config is adopted, and the cache cleared, only when FaceBridge reports that the
        // update took effect; otherwise the old config stays.
        if (FaceBridge.updateConfig(this.config, config, detector)) {
            this.config = config;
            lastResult = null;
            return true;
        }
        return false;
    }

    public boolean setMaxFaceCount(int maxFaceCount) {
        // Zero, negative or unchanged counts are rejected and keep the cached result.
        if (maxFaceCount > 0 && mMaxFaceCount != maxFaceCount) {
            lastResult = null;
            mMaxFaceCount = maxFaceCount;
            return true;
        }
        return false;
    }

    /**
     * setInputFrame must be called first, or inputFrame is null. width and height describe the
     * caller's frame; the result's imageWidth and imageHeight describe the downscaled one.
     */
    public FaceDetectResult detect(int width, int height) {
        if (detector == null) {
            create();
        }
        inputFrame.buffer.position(0);
        FrameSource.Frame frame = new FrameSource.Frame();
        frame.buffer = ByteBuffer.allocate(inputFrame.buffer.capacity());
        // The detector works on a fresh copy, so the stored input frame is never passed to it.
        System.arraycopy(inputFrame.buffer.array(), 0, frame.buffer.array(), 0, frame.buffer.capacity());
        frame.width = inputFrame.width;
        frame.height = inputFrame.height;
        frame.buffer.position(0);
        // A null detector result is returned as null and leaves the cache empty, so the next call
        // tries again.
        if (lastResult == null) {
            TTDetectResult result = detector.doDetect(frame.buffer.array(), 0, 0, frame.width, frame.height);
            if (result == null) {
                return null;
            } else {
                lastResult = result;
            }
        }
        frame.buffer.position(0);
        FaceDetectResult result = new FaceDetectResult();
        result.imageWidth = frame.width;
        result.imageHeight = frame.height;
        FaceBridge.fillResult(result, lastResult, config);
        return result;
    }
}
