package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.RectF;
import android.hardware.Camera;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.fucamera.beautify.BeautifyController;
import com.lm.fucamera.camera.CameraParams;
import com.lm.fucamera.capture.CaptureAction;
import com.lm.fucamera.controller.CameraResult;
import com.lm.fucamera.transition.RatioTransition;
import com.lm.fucamera.transition.TransitionListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FuCameraViewTest {
    private FuCameraView view;

    @Before
    public void setUp() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setDeviceConfigurationInfo(gles);
        view = new FuCameraView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.release();
        }
        ShadowCamera.clearCameraInfo();
    }

    private CameraResult open(boolean front) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<CameraResult> result = new AtomicReference<>();
        view.getFuCameraCore().getBeautifier().openCamera(new CameraParams(front, 1280, 720, 30, false),
                new BeautifyController.OpenCallback() {
                    @Override
                    public void onSuccess(CameraResult cameraResult) {
                        result.set(cameraResult);
                        latch.countDown();
                    }

                    @Override
                    public void onFailed() {
                        latch.countDown();
                    }
                });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void opensFrontThenSwitchesToBack() throws Exception {
        assertTrue(open(true).frontCamera);
        assertTrue(view.getFuCameraCore().getBeautifier().isOpened());
        CameraResult back = open(false);
        assertEquals(false, back.frontCamera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureHandsThePictureToTheListenerThenEndsTheAnimation() throws Exception {
        open(true);
        final CountDownLatch captured = new CountDownLatch(1);
        final CountDownLatch animationEnded = new CountDownLatch(1);
        final AtomicReference<CapturedBitmap> picture = new AtomicReference<>();
        CaptureAction action = new CaptureAction(CaptureAction.FLAG_FRONT, null, new RenderContext.OnCaptureListener() {
            @Override
            public void onCaptured(CapturedBitmap bitmap, FaceDetectResult faceDetectResult) {
                picture.set(bitmap);
                assertEquals(0, faceDetectResult.faceCount);
                captured.countDown();
            }
        });
        action.animationListeners.add(new RecordThread.AnimationListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationUpdate(float progress) {
            }

            @Override
            public void onAnimationEnd() {
                // the front shot's animation ends only after the picture was handed on
                assertEquals(0, captured.getCount());
                animationEnded.countDown();
            }
        });
        view.getFuCameraCore().getBeautifier().applyCaptureAction(action);
        assertTrue(captured.await(5, TimeUnit.SECONDS));
        assertTrue(animationEnded.await(5, TimeUnit.SECONDS));
        assertNotNull(picture.get().getBitmap());
    }

    @Test
    public void ratioTransitionTellsItsListenerWhenTheAreaIsSet() {
        final boolean[] ended = new boolean[1];
        RatioTransition transition = new RatioTransition.Builder()
                .setRect(new RectF(0, 0, 1080, 1920), new RectF(0, 180, 1080, 1260))
                .setCropSquare(true)
                .setListener(new TransitionListener() {
                    @Override
                    public void onTransitionEnd() {
                        ended[0] = true;
                    }
                })
                .build();
        view.getFuCameraCore().startRatioTransition(transition);
        ShadowLooper.idleMainLooper();
        assertTrue(ended[0]);
        assertEquals(new RectF(0, 180, 1080, 1260), view.getFuCameraCore().getRatioTransition().to);
    }
}
