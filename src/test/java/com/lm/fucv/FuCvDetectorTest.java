package com.lm.fucv;

import android.app.Application;

import com.lm.camerabase.common.Request;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.source.Detectable;
import com.lm.camerabase.utils.SizeHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FuCvDetectorTest {

    @Test
    public void pictureWithoutFaceReachesListenersAsNoFace() throws Exception {
        FuCvDetector detector = FuCvDetector.getInstance();
        detector.waitUntilReady();

        final FaceDetectResult result = new FaceDetectResult();
        result.faceCount = 2;
        final FaceDetectResult[] seen = new FaceDetectResult[1];
        DetectCallbacks.DetectListener listener = new DetectCallbacks.DetectListener() {
            @Override
            public void onResult(FaceDetectResult r) {
                seen[0] = r;
            }
        };
        detector.addDetectListener(listener);

        final Detectable picture = new Detectable() {
            @Override
            public int getDirection() {
                return 1;
            }

            @Override
            public ByteBuffer toBuffer(SizeHolder.Dimension size) {
                size.width = 8;
                size.height = 8;
                return ByteBuffer.allocate(8 * 8 * 4);
            }

            @Override
            public FaceDetectResult getResult() {
                return result;
            }
        };
        final CountDownLatch handled = new CountDownLatch(1);
        detector.submitRequest(new Request<Detectable>() {
            @Override
            public Detectable getDetectable() {
                return picture;
            }

            @Override
            public boolean handled(Detectable detectable) {
                handled.countDown();
                return false;
            }
        });

        assertTrue(handled.await(5, TimeUnit.SECONDS));
        detector.removeDetectListener(listener);
        assertSame(result, seen[0]);
        assertEquals(0, result.faceCount);
        assertEquals(8, result.imageWidth);
        // No face from either detector: no face centers at all.
        assertNull(detector.getFaceCenters(1080, 1920));
    }
}
