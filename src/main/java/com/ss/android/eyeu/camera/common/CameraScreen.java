/*
 * Runs the camera preview screen. It binds the GL surface, mask and flip views from a given root
 * view, builds a CameraController on that surface once the view exists, and drives the
 * controller's start, stop and release from the view lifecycle. User actions leave the screen
 * through two subjects: one for cancel and one carrying the saved picture path. onViewCreated must
 * run before onResume, flip or capture, because the controller is only created there.
 */
package com.ss.android.eyeu.camera.common;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.common.utility.LogUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseScreen;

import rx.subjects.PublishSubject;

public class CameraScreen extends BaseScreen {
    private static final String logTag = CameraScreen.class.getSimpleName();

    @BindView(R.id.surface)
    GLSurfaceView mSurfaceView;

    @BindView(R.id.mask)
    ImageView mMaskView;

    @BindView(R.id.flip)
    ImageView mFlipView;

    /**
     * Subscribers must attach before onDestroyView, because that method nulls both subjects.
     */
    public PublishSubject<Void> cancelSubject = PublishSubject.create();
    public PublishSubject<String> takePicSubject = PublishSubject.create();

    Activity activity;
    boolean needMask;
    private CameraController controller;

    public CameraScreen(Activity activity, View rootView, boolean needMask) {
        this.activity = activity;
        this.needMask = needMask;
        ButterKnife.bind(this,rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When needMask is false the mask is removed from layout with GONE, not just hidden; when
        // it is true the mask stays as laid out.
        if (!needMask) {
            mMaskView.setVisibility(View.GONE);
        }

        controller = new CameraController(activity, mSurfaceView);
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // release is called on the live controller before its reference is dropped.
        controller.release();

        controller = null;
        activity = null;
        cancelSubject = null;
        takePicSubject = null;
    }

    @OnClick(R.id.cancel)
    void onCancelClick() {
        cancelSubject.onNext(null);
    }

    @OnClick(R.id.flip)
    void onFlipClick() {
        controller.switchCamera();
    }

    @OnClick(R.id.takepic)
    void onTakePicClick() {
        controller.takePicture(imagePath -> {
            // A null or empty path means no picture was produced, so nothing is emitted.
            if (!TextUtils.isEmpty(imagePath)) {
                LogUtils.debug(logTag, "onTakePicClick imagePath = " + imagePath);
                takePicSubject.onNext(imagePath);
            }
        });
    }
}
