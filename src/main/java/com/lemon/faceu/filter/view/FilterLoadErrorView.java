/*
 * Panel over the filter list that shows a loading spinner, an error tip with an underlined retry
 * link that calls reload(), or neither. showLoading records when loading began.
 * showErrorTipDelayed keeps the spinner up for at least 500 ms from that moment before swapping in
 * the error tip, posting the swap on mHandler when needed. showLoading and hideAll clear every
 * pending post on that handler, so a queued error tip cannot appear after either call.
 * setFullScreenRatio picks white or black text and a matching spinner drawable.
 */
package com.lemon.faceu.filter.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lemon.faceu.libfilter.R;

public class FilterLoadErrorView extends ReloadableContentLayout {
    private View errorTipView;
    private TextView errorTipText;

    private TextView retryText;

    private View loadingView;
    private ProgressBar progressBar;
    private TextView loadingText;

    private Handler mHandler;
    /**
     * Minimum time the spinner stays visible before an error replaces it, in uptime milliseconds.
     */
    private final int minLoadingMillis = 500;
    /**
     * Stays 0 until showLoading runs; in that case the elapsed time equals the whole uptime, so
     * the error shows at once.
     */
    private long loadStartTime = 0;

    public FilterLoadErrorView(Context context) {
        this(context, null);
    }

    public FilterLoadErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterLoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Bound to the looper of the thread that builds the view; the delayed error-tip post runs
        // there.
        mHandler = new Handler(Looper.myLooper());
        errorTipView = findViewById(R.id.error_tip);
        errorTipText = (TextView) findViewById(R.id.tv_error_tip);
        retryText = (TextView) findViewById(R.id.tv_try_again);
        // setFlags replaces the paint's existing flags with the underline flag alone.
        retryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        loadingView = findViewById(R.id.error_loading);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.pb_filter_loading);
        loadingText = (TextView) loadingView.findViewById(R.id.tv_filter_loading);
    }

    public void setLoadingTips(String tips) {
        loadingText.setText(tips);
    }

    @Override
    public int getContentLayout() {
        return R.layout.layout_filter_load_error_tip;
    }

    public void showErrorTipDelayed() {
        // Example: showLoading at uptime 1000 and this call at 1200 give 200 ms elapsed, so the
        // swap is posted 300 ms later and the tip appears at 1500. A call at 1600 shows the tip
        // immediately.
        long currentMillis = SystemClock.uptimeMillis() - loadStartTime;
        if (currentMillis >= minLoadingMillis) {
            errorTipView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        } else {
            // This pending post is cancelled by a later showLoading or hideAll.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != errorTipView) {
                        errorTipView.setVisibility(VISIBLE);
                        loadingView.setVisibility(GONE);
                    }
                }
            }, minLoadingMillis - currentMillis);
        }
    }

    public void setFullScreenRatio(boolean isFullScreenRatio) {
        // The old spinner's bounds are saved and applied to the new drawable, so its size and
        // position carry over.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        RotateDrawable loadingDrawable;

        // Full-screen ratio uses white text with progress_sticker_loading; otherwise black text
        // with progress_sticker_loading_b.
        if (isFullScreenRatio) {    // 全面屏
            errorTipText.setTextColor(Color.WHITE);
            loadingText.setTextColor(Color.WHITE);
            loadingDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.progress_sticker_loading);
            retryText.setTextColor(getResources().getColor(R.color.color_try_again));
        } else {                    // 普通屏
            errorTipText.setTextColor(Color.BLACK);
            loadingText.setTextColor(Color.BLACK);
            loadingDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.progress_sticker_loading_b);
            retryText.setTextColor(getResources().getColor(R.color.color_try_again_black));
        }
        progressBar.setIndeterminateDrawable(loadingDrawable);
        progressBar.getIndeterminateDrawable().setBounds(bounds);
    }

    public void showLoading() {
        // Drops any pending error-tip post, so it cannot cover the new loading state.
        mHandler.removeCallbacksAndMessages(null);
        errorTipView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        loadStartTime = SystemClock.uptimeMillis();
    }

    public void hideAll() {
        // Same purge as showLoading, then both panels are hidden.
        mHandler.removeCallbacksAndMessages(null);
        errorTipView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
    }

    /**
     * 设置错误提示文案
     */
    public void setErrorTip(String tip) {
        errorTipText.setText(tip);
    }
}
