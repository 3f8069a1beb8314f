package com.ss.android.eyeu.camera.qrScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.soloader.SoLoader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The QR scanner as the notification toolbar opens it: the back camera's preview frames are decoded;
 * a frame without a code changes nothing, a frame with a link opens the link (here a chat deeplink).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class QrCodeScannerTest {

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @After
    public void tearDown() {
        ((UserAccountStore) UserAccountStore.getInstance()).clearLogin();
    }

    /** An NV21 frame of size x size: the code's modules dark, the rest light. */
    private static byte[] frame(String text, int size) throws Exception {
        byte[] nv21 = new byte[size * size * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        BitMatrix code = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                nv21[y * size + x] = code.get(x, y) ? (byte) 16 : (byte) 235;
            }
        }
        return nv21;
    }

    @Test
    public void aScannedLinkOpens() throws Exception {
        Profile me = new Profile();
        me.user_id = 42;
        me.token = "t-42";
        ((UserAccountStore) UserAccountStore.getInstance()).saveProfile(me);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QrCodeScannerActivity.class)
                        .putExtra("send_event", "notification_qr").putExtra("from", "notification")).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.qr_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Field field = QrCodeScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);

        shadowOf(camera).invokePreviewCallback(frame(null, 240));
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame("snssdk1138://chat?uid=7", 240));
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("snssdk1138://chat?uid=7", opened.getDataString());
        assertTrue(scanner.isFinishing());
    }
}
