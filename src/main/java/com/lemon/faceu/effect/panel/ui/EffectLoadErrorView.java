/*
 * Shows a loading indicator while effects load and replaces it with an error tip that has a retry
 * link, which calls reload() from EffectStateView. startLoading records the start time and arms a
 * 35-second timeout. updateErrorVisibility is called from outside or by that timeout: past the
 * timeout it shows the error at once, otherwise no sooner than 500 ms after loading began. hideAll
 * and detaching from the window cancel both pending runnables, and every post goes through one
 * Handler.
 */
package com.lemon.faceu.effect.panel.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lemon.faceu.libeffect.R;

public class EffectLoadErrorView extends EffectStateView {
    private View errorTipView;
    private TextView errorTextView;
    private View loadingView;
    /**
     * Shortest time the loading indicator stays up before the error tip may replace it, counted
     * from startLoading.
     */
    private final int errorDelayMs = 500;
    private final int timeoutMs = 35000 * 1;

    /**
     * Set from SystemClock.uptimeMillis, the same clock Handler delays use, so elapsed times
     * compare directly with posted delays.
     */
    private long loadStartTime = 0;
    private Runnable showErrorRunnable;
    /**
     * Fires 35 seconds after startLoading when nothing has cancelled it, and then takes the
     * timeout branch of updateErrorVisibility.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateErrorVisibility();
        }
    };

    private Handler mHandler;

    public EffectLoadErrorView(Context context) {
        this(context, null);
    }

    public EffectLoadErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectLoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass constructor inflates the layout from getContentLayout, so the
        // findViewById calls below can find the child views.
        super(context, attrs, defStyleAttr);
        // Posts run on the looper of the thread that constructs the view.
        mHandler = new Handler(Looper.myLooper());
        errorTipView = findViewById(R.id.error_tip);
        errorTextView = (TextView) findViewById(R.id.tv_error_tip);
        TextView reloadButton = findViewById(R.id.tv_try_again);
        reloadButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        loadingView = findViewById(R.id.error_loading);
    }

    public void setErrorText(String text){
        errorTextView.setText(text);
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_effect_load_error_tip;
    }

    @Override
    public void updateErrorVisibility() {
        long deltaTime = SystemClock.uptimeMillis() - loadStartTime;

        // Example: if updateErrorVisibility runs 35000 ms or more after startLoading, the error
        // tip shows at once with no 500 ms wait.
        if(deltaTime >= timeoutMs) {
            errorTipView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        } else {
            if(showErrorRunnable == null){
                showErrorRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(errorTipView != null) {
                            errorTipView.setVisibility(VISIBLE);
                            loadingView.setVisibility(GONE);
                        }
                    }
                };
            }
            // Waits for whatever is left of the 500 ms: with loading started 200 ms ago the error
            // shows 300 ms later. Past 500 ms the delay is negative, which Handler treats as zero.
            mHandler.postDelayed(showErrorRunnable, errorDelayMs - deltaTime);
        }

        // The error result has been decided, so the pending timeout is dropped; this is harmless
        // when the timeout itself made the call.
        if(timeoutRunnable != null) {
            mHandler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void startLoading() {
        errorTipView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadStartTime = SystemClock.uptimeMillis();
        if(showErrorRunnable != null) {
            mHandler.removeCallbacks(showErrorRunnable);
        }
        // Removing before posting means repeated startLoading calls restart the 35-second window
        // instead of stacking timeouts.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.postDelayed(timeoutRunnable, timeoutMs);
    }

    @Override
    public void hideAll() {
        errorTipView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        if(showErrorRunnable != null) {
            mHandler.removeCallbacks(showErrorRunnable);
        }
        if(timeoutRunnable != null) {
            mHandler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending posts so that neither runnable changes this view after it leaves the
        // window.
        if(showErrorRunnable != null) {
            mHandler.removeCallbacks(showErrorRunnable);
        }
        if(timeoutRunnable != null) {
            mHandler.removeCallbacks(timeoutRunnable);
        }

        super.onDetachedFromWindow();
    }
}
