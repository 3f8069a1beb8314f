package com.lm.fucamera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.lm.camerabase.core.AppContextProvider;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Camera1Test {
    private Camera1 camera;

    @Before
    public void setUp() {
        AppContextProvider.init(RuntimeEnvironment.getApplication());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        camera = new Camera1();
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private boolean open(boolean front, boolean switching) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        CameraApi.OpenCallback callback = new CameraApi.OpenCallback() {
            @Override
            public void onOpenResult(boolean success) {
                result.set(success);
                latch.countDown();
            }
        };
        CameraParams params = new CameraParams(front, 1280, 720, 30, false);
        if (switching) {
            camera.switchCamera(params, callback);
        } else {
            camera.openCamera(params, callback);
        }
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void opensTheCameraFacingAsAskedAndSwitches() throws Exception {
        assertTrue(open(true, false));
        assertTrue(camera.isFront());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.isPreviewing());
        // front camera: sensor 270 counted back for the mirror
        assertEquals(90, camera.getDisplayRotation());

        assertTrue(open(false, true));
        assertFalse(camera.isFront());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, camera.getDisplayRotation());
        assertFalse(CameraApi.FRONT_CAMERA);
        assertEquals(90, com.lm.camerabase.utils.CameraOrientationUtils.getSensorOrientation());
    }

    @Test
    public void failsWhenNoCameraFacesThatWay() throws Exception {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertFalse(open(true, false));
        assertFalse(camera.isPreviewing());
    }

    @Test
    public void takePictureHandsTheShotToTheCaller() throws Exception {
        assertTrue(open(false, false));
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean fromFront = new AtomicBoolean(true);
        camera.takePicture(new CameraApi.CaptureCallback() {
            @Override
            public void onCaptured(byte[] jpeg, boolean front) {
                fromFront.set(front);
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertFalse(fromFront.get());
        assertNotNull(camera.waitForSurfaceTexture());
    }
}
