/*
 * Shows one picture, loaded by path into an ImageView when the view is created. Its cancel and OK
 * buttons emit on two subjects for the host to act on. Neither subject carries the path, so the
 * host has to keep it.
 */
package com.ss.android.eyeu.camera.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseScreen;
import com.ss.android.eyeu.image.ImageLoader;

import rx.subjects.PublishSubject;

public class PhotoShowScreen extends BaseScreen {
    @BindView(R.id.photo_view)
    ImageView mPhotoView;

    /**
     * Both subjects only ever emit null, so subscribers should treat each emission as a bare
     * signal.
     */
    public PublishSubject<Void> cancelSubject = PublishSubject.create();
    public PublishSubject<Void> okSubject = PublishSubject.create();

    Activity activity;
    String imagePath;

    public PhotoShowScreen(Activity activity, View rootView, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
        ButterKnife.bind(this,rootView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The path given to the constructor is loaded once here. Changing imagePath after
        // onViewCreated does not reload the view.
        ImageLoader.with(activity).load(imagePath).into(mPhotoView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(2131755362)
    void onCancelClick() {
        cancelSubject.onNext(null);
    }

    @OnClick(R.id.ok)
    void onOKClick() {
        okSubject.onNext(null);
    }
}
