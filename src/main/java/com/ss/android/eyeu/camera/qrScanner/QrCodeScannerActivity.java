package com.ss.android.eyeu.camera.qrScanner;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.video.CameraHelper;

/**
 * Scans a QR code with the back camera (started by the camera screen's scan button and the
 * notification toolbar, with "from" and "send_event"). Each preview frame is decoded until a code is
 * found: a link opens in the app that takes it, other text shows on the page.
 */
public class QrCodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scanner);
        resultText = (TextView) findViewById(R.id.qr_result);
        ((SurfaceView) findViewById(R.id.qr_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = new CameraHelper().openBackCamera();
        if (camera == null) {
            ToastUtils.showToast(this, R.string.permission_camera_tip);
            finish();
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            releaseCamera();
            showResult(text);
        }
    }

    /** The text of the QR code in an NV21 preview frame, or null when the frame holds none. */
    String decode(byte[] frame, int width, int height) {
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void showResult(String text) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
        if (Uri.parse(text).getScheme() != null && view.resolveActivity(getPackageManager()) != null) {
            startActivity(view);
            finish();
        } else {
            resultText.setText(text);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }
}
