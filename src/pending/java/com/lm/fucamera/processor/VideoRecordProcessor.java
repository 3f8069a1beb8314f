/*
 * Feeds each frame to a video recorder: the frame is drawn into a pooled framebuffer, and its
 * texture is handed to the recorder with a timestamp. The texture is then returned to the pool
 * along with the semaphore the recorder gives back. Recording starts in the constructor at the
 * render output size, and destroy stops and releases both recorder and pool.
 */
package com.lm.fucamera.processor;

import android.os.SystemClock;
import android.util.Pair;

import com.lm.camerabase.common.FrameBufferPool;
import com.lm.camerabase.utils.SizeUtils;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.RenderContext;
import com.lm.fucamera.recorder.VideoRecorderListener;

import java.util.concurrent.Semaphore;

public class VideoRecordProcessor extends BeautifyController {

    private VideoRecorderListener recorder;
    private FrameBufferPool bufferPool;
    private Pair<Integer, Integer> lastPair;

    public VideoRecordProcessor(RenderContext renderContext, VideoRecorderListener recorderListener) {
        super(renderContext);
        recorder = recorderListener;
        recorder.startRecord();
        SizeUtils.Size size = renderContext.getOutputSize();
        recorder.onOutputSizeChanged(size.width, size.height);
        bufferPool = new FrameBufferPool();
        bufferPool.init(size.width, size.height);
    }

    @Override
    public int process(IImageProvider.FrameInfo frameInfo) {
        // Milliseconds times 1,000,000 give nanoseconds at millisecond resolution: 1500 ms becomes
        // 1,500,000,000 ns.
        long timeStamp = SystemClock.uptimeMillis() * 1000000;
        int oesTextureId = frameInfo.getTextureId();
        lastPair = bufferPool.obtain();
        renderContext.drawFrame(lastPair.first, oesTextureId, frameInfo.getFaceResult());
        Semaphore syncLock = recorder.onFrameAvailable(lastPair.second, timeStamp, true);
        bufferPool.recycle(lastPair.second, syncLock);
        // The next stage gets the same frame, but its result is ignored; this stage always returns
        // its own recorded texture.
        if (nextProcessor != null) {
            nextProcessor.process(frameInfo);
        }
        return lastPair.second;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (recorder != null) {
            recorder.stopRecord();
            recorder.release();
            recorder = null;
        }
        if (bufferPool != null) {
            bufferPool.destroy();
            bufferPool = null;
        }
        lastPair = null;
    }
}
