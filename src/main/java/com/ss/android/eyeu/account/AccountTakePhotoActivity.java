/*
 * Runs a front-camera preview with a square avatar overlay, and lets the user take a photo or pick
 * one from the media selector; the chosen image path is then passed on. The camera opens in
 * SurfaceCallback.surfaceCreated, or from the permission callback when the surface already exists,
 * and surfaceDestroyed releases it, so the shared camera field is null whenever no camera is open.
 * A shot goes through PhotoTakenCallback to saveAvatarFile, which crops it with cropForRotation
 * using the displayOrientation computed when the camera opened. Album picks arrive through
 * onResultOk, and both paths end in forwardSelectedImage.
 */
package com.ss.android.eyeu.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DimenUtils;
import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.medialib.config.MediaPathConfig;
import com.ss.android.mediaselector.MultiMediaSelectorActivity;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountTakePhotoActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.surfaceView)
    SurfaceView surfaceView;

    @Bind(R.id.take_picture)
    ImageView takePicture;

    @Bind(R.id.album)
    ImageView album;

    @Bind(R.id.take_picture_shelter)
    AvatarShelterView avatarShelterView;

    @Bind(R.id.take_photo_title)
    View photoTitle;

    /**
     * Matched in onResultOk to recognise the result coming back from the media selector.
     */
    private int requestCode = 1000;

    private Camera camera;

    /**
     * Set when the camera opens and read later by cropForRotation, so a capture is cropped with
     * the same rotation the preview uses.
     */
    private int displayOrientation;
    /**
     * Filled by openFrontCamera from CameraInfo; computeDisplayOrientation reads it, so the camera
     * must be opened first.
     */
    private int cameraOrientation;

    /**
     * Chosen by choosePreviewSize and used both as the surface's fixed buffer size and as the
     * camera preview size.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Decides whether forwardSelectedImage opens AccountAvatarActivity (true) or returns the path
     * to the caller (false).
     */
    private boolean isLoginFlow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        if (getIntent() != null) {
            // A missing "is_login" extra keeps the login flow.
            isLoginFlow = getIntent().getBooleanExtra("is_login", true);
        }
        ButterKnife.bind(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The shelter is forced to a square whose side is the screen width.
        DimenUtils.updateLayout(avatarShelterView, screenWidth, screenWidth);
        // If permission is granted after the surface is already valid, surfaceCreated will not
        // fire again, so onGranted calls it directly; a denial closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionManager.getInstance().requestPermissions(this, new String[] {Manifest.permission.CAMERA},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (camera == null && surfaceView.getHolder().getSurface() != null
                                    && surfaceView.getHolder().getSurface().isValid()) {
                                new SurfaceCallback().surfaceCreated(surfaceView.getHolder());
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            AccountTakePhotoActivity.this.finish();
                        }
                    });
        }
        adjustPreviewLayout();
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        takePicture.setOnClickListener(this);
        album.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.take_picture:
                    if (camera != null) {
                        try {
                            // Camera.takePicture throws RuntimeException when the camera rejects
                            // the call; it is only logged, so a failed tap does nothing.
                            camera.takePicture(null, null,  new PhotoTakenCallback());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.album:
                    MultiMediaSelectorActivity.start(this, requestCode);
                default:
                    break;
            }
        }
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Order matters: openFrontCamera sets cameraOrientation before
                // computeDisplayOrientation reads it, and choosePreviewSize must run before the
                // fixed size and preview size are applied.
                camera = openFrontCamera();
                if (camera != null) {
                    choosePreviewSize();
                    surfaceView.getHolder().setFixedSize(previewWidth, previewHeight);
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    displayOrientation = computeDisplayOrientation(AccountTakePhotoActivity.this);
                    camera.setDisplayOrientation(displayOrientation);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.setPreviewSize(previewWidth, previewHeight);
                    // Picks the widest 16:9 picture size using the same slack test as
                    // choosePreviewSize. For example, with 4000x3000 then 3840x2160, the first
                    // size is not 16:9, and the second sets pW=3840, pH=2160. If no size is 16:9,
                    // the picture size falls back to 640x480. An empty list makes get(0) throw,
                    // which the outer catch absorbs.
                    List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
                    int pW = 0;
                    int pH = 0;
                    Camera.Size maxSize = pictureSizes.get(0);
                    for (int i = 0; i < pictureSizes.size(); i++) {
                        Logger.e("TakePhoto", maxSize.width + ", " + maxSize.height);
                        if (pictureSizes.get(i).width > pW) {
                            maxSize = pictureSizes.get(i);
                            if (Math.abs(maxSize.width * 9 - maxSize.height * 16) < 32) {
                                pW = maxSize.width;
                                pH = maxSize.height;
                            }
                        }
                    }
                    if (pH == 0 || pW == 0) {
                        pH = 480;
                        pW = 640;
                    }
                    parameters.setPictureSize(pW, pH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                // Nulling the field stops onClick and onKeyDown from using a released camera and
                // lets onGranted reopen it.
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Sizes the surface to the screen width and a 16:9 portrait height, so a 1080-pixel-wide
     * screen gives a 1920-pixel-tall preview. The enclosing scroll view swallows every touch, so
     * the preview cannot be scrolled even when it is taller than the screen.
     */
    private void adjustPreviewLayout() {
        int screenWidth = DimenUtils.getScreenWidth(this);
        int screenHeight = DimenUtils.getScreenHeight(this);
        int previewHeight = (int) (screenWidth * 16 / 9.0);
        int topMargin = 0;
        if (previewHeight < screenHeight) {
            topMargin = (screenHeight - previewHeight) / 2;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 16 / 9.0));
        params.topMargin = 0;
        surfaceView.setLayoutParams(params);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onResultOk(int requestCode, Intent data) {
        super.onResultOk(requestCode, data);
        // Only the first selected path is used; passing true marks it as coming from the album
        // rather than the camera.
        if (this.requestCode == requestCode && data != null) {
            ArrayList<String> selectedPaths = data.getStringArrayListExtra("image_select_result");
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                forwardSelectedImage(selectedPaths.get(0), true);
            }
        }
    }

    /**
     * A null or empty path, such as saveAvatarFile returns after an IO error, is ignored. In the
     * login flow this activity stays open underneath; otherwise it returns the path as RESULT_OK
     * and finishes.
     */
    private void forwardSelectedImage(String path, boolean selectType) {
        if (!TextUtils.isEmpty(path)) {
            if (isLoginFlow) {
                Intent intent = new Intent(this, AccountAvatarActivity.class);
                intent.putExtra("image_path", path);
                intent.putExtra("image_type_select", selectType);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("image_path", path);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    private final class PhotoTakenCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                String path = saveAvatarFile(data);
                forwardSelectedImage(path, false);
                // The camera stops previewing after a capture, so the preview is restarted here
                // for another shot.
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String saveAvatarFile(byte[] data) {
        // Fixed folder under the media directory.
        String filePath = MediaPathConfig.MEDIA_DIR + "avatar";
        File filePathFile = new File(filePath);
        // Any existing files are deleted, so only the newest avatar stays in this folder.
        if (!filePathFile.exists()) {
            filePathFile.mkdirs();
        } else {
            if (filePathFile.listFiles() != null) {
                File[] files = filePathFile.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
        }
        // A millisecond timestamp keeps each saved name distinct.
        String fileName = System.currentTimeMillis() + "_avatar.jpg";// 照片命名
        File outFile = new File(filePathFile, fileName);// 申请一个文件对象
        FileOutputStream os = null;
        BufferedOutputStream bos;
        try {
            os = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(os);
            // The JPEG bytes are decoded, cropped and rotated, then re-encoded as a JPEG at
            // quality 80.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            bitmap = cropForRotation(bitmap, displayOrientation);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on write failure; forwardSelectedImage then does nothing.
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outFile.getPath();
    }

    /**
     * Crops the square under the avatar shelter out of the picture, rotated and mirrored to match the preview.
     * @param oldBitmap 竖屏形式截取
     * @return */
    private Bitmap cropForRotation(Bitmap oldBitmap, int displayOrientation) {
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        boolean isStaggered = (displayOrientation == 270 || displayOrientation == 90);

        int previewHeight = surfaceView.getHeight();

        // Maps the title's bottom edge and the shelter height from preview pixels onto the picture
        // axis that is vertical on screen, which is the width when rotated 90 or 270. Example: a
        // 1920x1080 picture at 90 degrees, preview height 1920, title bottom 192 and shelter 1080
        // give top=192 and cropSize=1080.
        int top = (int) ((isStaggered ? width : height) * (photoTitle.getBottom() * 1.0f / previewHeight));
        int cropSize = (int) ((isStaggered ? width : height) * (avatarShelterView.getHeight() * 1.0f / previewHeight));
        int left;

        // Moves the offset onto the matching picture edge. At 90 the screen top is the picture's
        // right edge, so the earlier example gives left=1920-1080-192=648 and top=0. At 270 it is
        // the left edge, at 180 the bottom, and at 0 the square is only centred horizontally.
        switch (displayOrientation) {
            case 90:
                left = width - cropSize - top;
                top = (height - cropSize) / 2;
                break;
            case 180:
                left = (width - cropSize) / 2;
                top = height - cropSize - top;
                break;
            case 270:
                left = top;
                top = (height - cropSize) / 2;
                break;
            default:
                left = (width - cropSize) / 2;
                break;
        }

        Matrix matrix = new Matrix();
        // Rotating by 360 minus the display rotation stands the crop upright. The horizontal flip
        // mirrors it the way a front-camera preview appears, and filtering smooths the transform.
        matrix.setRotate(360 - displayOrientation, cropSize / 2, cropSize / 2);
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(oldBitmap, left, top, cropSize, cropSize, matrix, true);
    }

    /**
     * Prefers a 1280x720 preview size, otherwise the tallest 16:9 one.
     */
    private void choosePreviewSize() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int pw = -1;
        int ph = -1;
        // Returns as soon as 1280x720 appears; otherwise a later, taller 16:9 size replaces an
        // earlier one.
        for (Camera.Size size: parameters.getSupportedPreviewSizes()) {
            if (size.width == 1280 && size.height == 720) {
                this.previewWidth = size.width;
                this.previewHeight = size.height;
                return;
            }
            // The 16:9 test allows some slack: 854x480 gives |7686 - 7680| = 6 and passes, while
            // 1920x1088 gives 128 and fails. If no size is 16:9, the camera's current preview size is kept.
            if (Math.abs(size.width * 9 - size.height * 16) < 32 && ph < size.height) {
                pw = size.width;
                ph = size.height;
            }
        }
        if (pw == -1) {
            Camera.Size current = parameters.getPreviewSize();
            pw = current.width;
            ph = current.height;
        }
        this.previewWidth = pw;
        this.previewHeight = ph;
    }

    /**
     * Opens the first front-facing camera that opens without error and records its sensor
     * orientation. If Camera.open throws, the loop tries the next front camera. Returns null when
     * there is none.
     */
    private Camera openFrontCamera() {
        Camera camera = null;
        int numberOfCameras = Camera.getNumberOfCameras();
        int cameraIndex;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    this.cameraOrientation = info.orientation;
                    camera = Camera.open(cameraIndex);
                    if (camera != null) {
                        Camera.Parameters params = camera.getParameters();
                        camera.setParameters(params);
                    }
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return camera;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
                // A zero repeat count means holding the key takes one picture only; the event
                // still reaches the superclass.
                if (camera != null && event.getRepeatCount() == 0) {
                    camera.takePicture(null, null, new PhotoTakenCallback());
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int computeDisplayOrientation(Activity activity) {
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Example: sensor orientation 270 with the display at rotation 0 gives (360-270)%360=90.
        // At rotation 90 the sum is 360, so the result is 0, and the outer modulo turns 360 into
        // 0.
        return (360 - ((cameraOrientation + degrees) % 360)) % 360;
    }

}
