package com.ss.android.eyeu.camera.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.eyeu.R;

import rx.Subscription;
import rx.subjects.PublishSubject;

/**
 * The camera page of CommonCameraActivity: shows CameraScreen (with the mask when the activity's
 * intent asks for it, extra "needMask") and passes on its cancel and its taken picture's path.
 */
public class CameraFragment extends Fragment {

    public PublishSubject<Void> cancelSubject = PublishSubject.create();
    public PublishSubject<String> takePicSubject = PublishSubject.create();

    private CameraScreen screen;
    private Subscription cancelSubscription;
    private Subscription takePicSubscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_camera, container, false);
        boolean needMask = getActivity().getIntent().getBooleanExtra("needMask", false);
        screen = new CameraScreen(getActivity(), view, needMask);
        cancelSubscription = screen.cancelSubject.subscribe(cancelSubject::onNext);
        takePicSubscription = screen.takePicSubject.subscribe(takePicSubject::onNext);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screen.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        screen.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        screen.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelSubscription.unsubscribe();
        takePicSubscription.unsubscribe();
        screen.onDestroyView();
        screen = null;
    }
}
