package com.ss.android.eyeu.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A list's full-screen state: loading, empty or no network, each with its picture and text (set up
 * once). A tap on the no-network state is a retry, handed to retryClicks.
 */
public class LoadingStateView extends FrameLayout {
    private final PublishSubject<Void> retries = PublishSubject.create();
    public final Observable<Void> retryClicks = retries;

    private final TextView stateView;
    private int textColor;
    private int emptyText;
    private int emptyImage;
    private int errorText;
    private int errorImage;
    private int loadingImage;

    public LoadingStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setup(Context context, int textColorRes, int emptyTextRes, int emptyImageRes,
                      int errorTextRes, int errorImageRes, int loadingImageRes) {
        textColor = ContextCompat.getColor(context, textColorRes);
        emptyText = emptyTextRes;
        emptyImage = emptyImageRes;
        errorText = errorTextRes;
        errorImage = errorImageRes;
        loadingImage = loadingImageRes;
    }

    private void show(int imageRes, int textRes, OnClickListener click) {
        stateView.setTextColor(textColor);
        stateView.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        stateView.setText(textRes == 0 ? "" : getResources().getString(textRes));
        setOnClickListener(click);
        setVisibility(VISIBLE);
    }

    public void showLoading() {
        show(loadingImage, 0, null);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    public void showEmpty() {
        show(emptyImage, emptyText, null);
    }

    public void showNetworkError() {
        show(errorImage, errorText, new OnClickListener() {
            @Override
            public void onClick(View v) {
                retries.onNext(null);
            }
        });
    }
}
