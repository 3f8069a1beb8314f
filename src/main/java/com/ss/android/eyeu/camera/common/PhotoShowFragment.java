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
 * The picture page of CommonCameraActivity: shows the taken picture in PhotoShowScreen and passes
 * on its cancel and OK with the picture's path.
 */
public class PhotoShowFragment extends Fragment {

    /** The id that PhotoShowScreen binds its cancel click to, a number kept from the app's own build. */
    static final int CANCEL_BUTTON_ID = 2131755362;

    public PublishSubject<String> cancelSubject = PublishSubject.create();
    public PublishSubject<String> okSubject = PublishSubject.create();

    private String imagePath;
    private PhotoShowScreen screen;
    private Subscription cancelSubscription;
    private Subscription okSubscription;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_show, container, false);
        view.findViewById(R.id.photo_cancel).setId(CANCEL_BUTTON_ID);
        screen = new PhotoShowScreen(getActivity(), view, imagePath);
        final String path = imagePath;
        cancelSubscription = screen.cancelSubject.subscribe(aVoid -> cancelSubject.onNext(path));
        okSubscription = screen.okSubject.subscribe(aVoid -> okSubject.onNext(path));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screen.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelSubscription.unsubscribe();
        okSubscription.unsubscribe();
        screen.onDestroyView();
        screen = null;
    }
}
