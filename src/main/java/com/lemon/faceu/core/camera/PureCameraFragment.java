/*
 * Camera screen with only a shutter and a cancel button: releasing the shutter takes one picture,
 * and cancel or back closes the activity with RESULT_CANCELED. initContent wires the buttons and
 * sizes the preview for ratioMode. It also blocks the activity's touch handling until
 * onPrepareCamera has applied the current effects. takePicture blocks touch again, takes the
 * beautify capture lock on the UI handler and requests a captured image; the capture callback
 * releases the lock and unblocks touch. Each early exit in that path also unblocks touch.
 */
package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.util.BigObjectCache;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.core.camera.view.CameraBgView;
import com.lemon.faceu.core.camera.view.ShutterButton;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.plugin.camera.basic.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.controller.BeautifyController;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseActivity;
import com.lemon.faceu.uimodule.view.ImageTextBtn;
import com.lm.components.utils.DimenUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.fucamera.display.CapturedBitmap;
import com.lm.fucamera.display.IImageProvider;

public class PureCameraFragment extends CuteCameraFragment {

    CameraBgView cameraBgView;
    ShutterButton shutterButton;
    ImageTextBtn cancelButton;

    /**
     * Converted to pixels once, when the class loads; it is added to the notch height to form the
     * preview's top margin.
     */
    static final int topMarginBase = DimenUtils.dpToPx(70.0F);

    private int statusBarHeight = NotchUtil.getNotchHeight(getContext());

    // 0: full screen, 1: 3:4, other: 1:1
    private int ratioMode = 1;

    /**
     * onDestroy clears the BigObjectCache entry only when this is non-negative, so -1 means there
     * is nothing to clear.
     */
    int cacheKey = -1;

    @Override
    public void onAttach(Activity context) {
        // Assigned before super.onAttach, so any use of mEffectId during the base class's attach
        // already sees -413.
        mEffectId = -413L;
        super.onAttach(context);
    }

    @Override
    public int getContentLayout() {
        return R.layout.frag_pure_camera;
    }

    public PureCameraFragment() {
        super();
        setCameraEnabled(true);
    }

    @Override
    protected void initContent(View rootView, Bundle savedInstanceState) {
        super.initContent(rootView, savedInstanceState);

        this.cancelButton = (ImageTextBtn) rootView.findViewById(R.id.btn_frag_decorate_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        this.shutterButton = (ShutterButton) rootView.findViewById(R.id.btn_shutter);
        shutterButton.setShutterNormalVideoEventListener(shutterListener);
        shutterButton.setUpClickAble(true);

        this.cameraBgView = (CameraBgView) rootView.findViewById(R.id.view_camera_bg);

        // Depends on shutterButton and cameraBgView being assigned above, because
        // applyLayoutParams and switchMode use them.
        setupCameraLayout();
        // Touch stays blocked until onPrepareCamera calls notifyCaptureState(false) once the
        // camera is ready.
        notifyCaptureState(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
    }

    protected void notifyCaptureState(boolean isCapturing) {
        BaseActivity baseActivity = null;
        // Hosts that are not a BaseActivity are skipped, so touch blocking has no effect there.
        if (getActivity() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getActivity();
        }
        if (baseActivity != null) {
            baseActivity.setInterceptTouchEvent(isCapturing, this);
        }
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult();
        }
    };

    private ShutterButton.NormalVideoEventListener shutterListener = new ShutterButton.NormalVideoEventListener() {
        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onShortPressUp() {

        }

        // The only callback that acts: releasing the shutter takes a picture, since
        // hasPendingAction always returns true.
        @Override
        public void handlePendingAction() {
            takePicture();
        }

        @Override
        public boolean hasPendingAction() {
            return true;
        }

        @Override
        public void onNormalPressDown() {

        }

        @Override
        public void onShutterClick() {

        }

        @Override
        public boolean isShutterBlocked() {
            return false;
        }
    };

    void takePicture() {
        Logger2.i("PureCameraFragment", "take picture begin!");
        notifyCaptureState(true);
        if (shutterButton == null) {
            Logger2.i("PureCameraFragment", "take picture is not clickable, skip");
            notifyCaptureState(false);
            return;
        }

        // Runs on the UI handler. acquire may wait for the capture lock; an interrupt there
        // unblocks touch without capturing.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fuCameraView == null) {
                    notifyCaptureState(false);
                    Logger2.i("PureCameraFragment", "gpuimageview is null!");
                    return;
                }
                try {
                    Logger2.i("PureCameraFragment", "take picture processing!");
                    BeautifyController.INSTANCE.obtainCaptureLock(fuCameraView, false).acquire();
                    // The lock stays held until the capture callback in attachImageProvider
                    // releases it.
                    attachImageProvider();
                } catch (InterruptedException e) {
                    notifyCaptureState(false);
                    Logger2.e("PureCameraFragment", "interruptedException on take pic", e);
                }
            }
        });
    }

    private void setupCameraLayout() {
        applyLayoutParams();
        cameraBgView.switchMode(ratioMode, false, false);
    }

    private void applyLayoutParams() {
        RelativeLayout.LayoutParams cameraGpuParams;
        RelativeLayout.LayoutParams faceSpace;

        if (ratioMode == 0) {
            cameraGpuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            faceSpace = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            shutterButton.setFullMode(true);
        } else {
            // On a 1080 px wide screen, ratioMode 1 gives 1080 x 1440 (1080 * 4/3); any other
            // non-zero mode gives 1080 x 1080.
            double ratio = ratioMode == 1 ? 4.0 / 3 : 1;
            int size = ViewUtils.getScreenWidth();
            int cameraHeight = (int) (size * ratio);

            cameraGpuParams = new RelativeLayout.LayoutParams(size, cameraHeight);
            faceSpace = new RelativeLayout.LayoutParams(size, cameraHeight);
            // A square preview always gets the top margin. A 3:4 preview gets it only when the
            // notch height is above 0; the margin is 70 dp in pixels plus that height.
            if (ratio == 1 || (statusBarHeight > 0 && ratio == 4.0 / 3)) {
                cameraGpuParams.topMargin = topMarginBase + statusBarHeight;
                faceSpace.topMargin = topMarginBase + statusBarHeight;
            }
            shutterButton.setFullMode(false);
        }

        fullScreenContainer.setLayoutParams(cameraGpuParams);
        faceView.setLayoutParams(faceSpace);
    }

    @Override
    protected void onPrepareCamera() {
        super.onPrepareCamera();
        // Re-applies every effect held in effectsByType to the prepared camera before touch is
        // unblocked.
        for (int i = 0; i < effectsByType.size(); ++i) {
            EffectFilter eff = effectsByType.valueAt(i);
            applyEffect(eff);
        }
        notifyCaptureState(false);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle result) {
        super.onFragmentResult(requestCode, resultCode, data, result);
        // Only request code 1 makes the cancel and shutter buttons visible again.
        if (requestCode == 1) {
            cancelButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the fragment is active; otherwise the base class handles the
        // key.
        if (isFragmentActive() && keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getName() {
        return "PureCameraFragment";
    }

    public void finishWithResult() {
        // Both the cancel button and back end up here, so the caller always receives
        // RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void attachImageProvider() {
        fuCameraView.getFuCameraCore().captureImage(new IImageProvider.SimpleImageCallback() {
            @Override
            public void onImageCaptured(CapturedBitmap bitmap) {
                // Releases the lock taken in takePicture and then unblocks touch, closing the
                // capture sequence.
                BeautifyController.INSTANCE.obtainCaptureLock(fuCameraView, false).release();
                notifyCaptureState(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cacheKey >= 0) {
            BigObjectCache.getInstance().clear(cacheKey);
        }
    }
}
