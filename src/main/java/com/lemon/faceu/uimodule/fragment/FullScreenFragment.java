/*
 * Wraps a subclass's layout in a shared full-screen frame and ties that frame to FuFragment's
 * visibility callbacks. onCreateView inflates the frame, adds the content from getContentLayout
 * and hands it to initContent. It also gives the frame the container id that
 * FuFragment.startFragmentMaybeDeferred adds child fragments into. When FuFragment reports the
 * fragment visible or covered, the content view is shown or hidden, and the notification callback
 * is registered or removed. Tips go to the owning activity when it can show them; otherwise they
 * go into a queue view or a centered text built lazily inside the frame, and each lifecycle step
 * is logged under getName.
 */
package com.lemon.faceu.uimodule.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.common.notify.NotifyHelper;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lemon.faceu.uimodule.view.QueueTopTipView;
import com.lm.components.log.AppLogger;
import com.lm.components.utils.DimenUtils;

/**
 * FullScreen Fragment
 * <p>
 * provide:
 * 1) internal onCreateView
 * 2) auto add tip
 * <p>
 * Inherits this class, invoke {@link #getContentView} to get content child root view
 */
abstract public class FullScreenFragment extends FuFragment {
    /**
     * Set in onCreateView and nulled in onDestroyView, so null means the view is gone (see
     * isContentDestroyed).
     */
    View contentView;
    FrameLayout rootView;

    // Tip view
    QueueTopTipView tipView;
    FrameLayout tipContainer;
    ViewStub tipStub;
    TextView tipText;

    protected DialogTipsTextView dialogTips;

    /**
     * 通知相关的方法
     */
    NotifyHelper.Callback2 notifyCallback = new NotifyHelper.Callback2() {

        @Override
        public boolean show(String tip, int length, int durationInterval, int gravity) {
            AppLogger.d("msg_notify", "FullScreenFragment notify");

            // Returns false without an activity, reporting that the tip was not shown. Otherwise
            // it shows the tip through the activity when that is a BaseFuActivity, or else on this
            // fragment's own queue view.
            if (getActivity() == null) {
                return false;
            }

            if (getActivity() instanceof BaseFuActivity) {
                ((BaseFuActivity) getActivity()).showCommonTipsInternal(tip, length, durationInterval, gravity, false);
            } else {
                showTipOnView(tip, length, durationInterval, gravity, false);
            }
            return true;
        }
    };

    /**
     * 通知消失的方法
     */

    Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            // tipText is nulled in onDestroyView, and getContext is null once the fragment is
            // detached, so a run posted before either happens is skipped.
            if (tipText == null || getContext() == null) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            tipText.setVisibility(View.INVISIBLE);
            tipText.startAnimation(animation);
        }
    };

    public View getRootView() {
        return rootView;
    }


    protected void applyBackground() {
        int id = getBackgroundColor();
        if (rootView != null) {
            rootView.setBackgroundResource(id);
        }
    }

    /**
     * Subclasses override this to change the frame's background; the value is a resource id passed
     * to setBackgroundResource.
     */
    protected int getBackgroundColor() {
        return R.color.bg_app_color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Host root view
        rootView = (FrameLayout) inflater.inflate(R.layout.layout_full_screen_fragment, container, false);

        // applyBackground does nothing while rootView is null, so it must follow the inflate
        // above.
        applyBackground();

        // Content child view
        contentView = inflater.inflate(getContentLayout(), rootView, false);
        // add tip view
        tipContainer = (FrameLayout) rootView.findViewById(R.id.fl_popup_tips_container);

        // add content child view to root view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootView.addView(contentView, params);

        RelativeLayout container2 = new RelativeLayout(inflater.getContext());

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // FuFragment adds child fragments into R.id.fl_fragment_content_container through
        // getChildFragmentManager, so this id makes child fragment views land in this frame, above
        // the content.
        rootView.setId(R.id.fl_fragment_content_container);

        rootView.addView(container2, params2);

        // Moves the tip container above the content and the empty RelativeLayout added just
        // before, so tips stay on top.
        tipContainer.bringToFront();

        // initContent runs once the content is attached to the frame, but before the center-tip
        // stub is added.
        initContent(contentView, savedInstanceState);

        AppLogger.e("fufragment", "this is " + this.toString() + ", rootView is " + rootView + ", id is " + rootView.getId());
        AnalyticsManager.getInstance().getLogger().i(getName(), "onCreateView");
        // center tip view

        tipStub = new ViewStub(getContext());
        // The stub is a wrap-width, 42 dp high slot centered in the frame; showCenterTip inflates
        // it on first use.
        FrameLayout.LayoutParams paramsPlus = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                DimenUtils.dpToPx(42.0F));
        paramsPlus.gravity = Gravity.CENTER;
        tipStub.setInflatedId(R.id.tv_common_center_tip);
        tipStub.setLayoutResource(R.layout.vs_layout_network_tip);
        rootView.addView(tipStub, paramsPlus);

        return rootView;
    }

    @Override
    protected void onFragmentVisible() {
        // super runs first, dispatching to visibility listeners and running pending fragment
        // actions; then the content hidden by onFragmentInvisible is shown again.
        super.onFragmentVisible();
        contentView.setVisibility(View.VISIBLE);
        // 注册通知
        if (shouldRegisterNotify()) {
            // Added here and removed in onFragmentInvisible, so the callback is held only between
            // a visible and an invisible report.
            AppSettings.getInstance().getAppStateHelper().addCallback(notifyCallback);
            AppSettings.getInstance().getAppStateHelper().tryStartShow();
        }
        AnalyticsManager.getInstance().getLogger().i(getName(), "onFragmentVisible");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references makes isContentDestroyed return true. The tip helpers then
        // skip their views or rebuild them instead of touching destroyed ones.
        contentView = null;
        tipText = null;
        tipView = null;
        AnalyticsManager.getInstance().getLogger().i(getName(), "onDestroyView");
    }

    protected boolean isContentDestroyed() {
        return contentView == null;
    }

    @Override
    protected void onFragmentInvisible(FuFragment childFrag, boolean trans) {
        super.onFragmentInvisible(childFrag, trans);

        // hide content view
        if (childFrag != null && childFrag.isTransparent() == false) {
            // Only a child that is not transparent hides the content. Calls with a null child, as
            // from onPause, doFinish or setFragmentInvisible, leave the content as it is.
            contentView.setVisibility(View.GONE);
        }

        // 取消注册通知
        if (shouldRegisterNotify()) {
            AppSettings.getInstance().getAppStateHelper().removeCallback(notifyCallback);
        }
        AnalyticsManager.getInstance().getLogger().i(getName(), "onFragmentInvisible");
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().getLogger().i(getName(), "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.getInstance().getLogger().i(getName(), "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().getLogger().i(getName(), "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().getLogger().i(getName(), "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.getInstance().getLogger().i(getName(), "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsManager.getInstance().getLogger().i(getName(), "onDestroy");
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle resultData) {
        // super looks up the callback registered for the request code, runs it and removes it
        // before this log.
        super.onFragmentResult(requestCode, resultCode, data, resultData);
        AnalyticsManager.getInstance().getLogger().i(getName(), "onFragmentFinish");
    }

    public void showTipOnView(String s,
                              int showTime,
                              int maxLine,
                              int gravity,
                              boolean posterior) {

        if (getContext() == null) {
            return;
        }

        // The queue view is created and added to the tip container once; later calls only enqueue
        // onto it.
        if (tipView == null) {
            tipView = QueueTipFactory.INSTANCE.createQueueTip(getContext(), false);
            tipContainer.addView(tipView);
        }
        tipView.enqueue(s, showTime, maxLine, gravity, posterior);
    }

    /**
     * Takes down the tip that showTip put up (the saving one, say): the owner's queue moves on to
     * its next tip, or this view's own does.
     */
    public void hideTip() {
        if (tipListener != null) {
            tipListener.onNotifyDismiss();
        } else if (tipView != null) {
            tipView.showNextTip();
        }
    }

    public void showCenterTip(String s) {

        // A ViewStub inflates only once. The inflated view takes the id tv_common_center_tip, so
        // it is found by that id and kept in tipText, and later calls skip this block.
        if (tipText == null && tipStub != null) {
            tipStub.inflate();
            tipText = (TextView) rootView.findViewById(R.id.tv_common_center_tip);
        }

        if (tipText == null || getContext() == null) {
            return;
        }

        // Removing the pending hide first restarts the timer, so the tip stays 1800 ms after the
        // latest call. For example, two calls 1000 ms apart hide it 2800 ms after the first.
        mUiHandler.removeCallbacks(hideTipRunnable);
        tipText.setText(s);
        tipText.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        tipText.startAnimation(animation);
        mUiHandler.postDelayed(hideTipRunnable, 1800);
    }

    /**
     * Subclasses return false to skip both adding and removing notifyCallback.
     */
    protected boolean shouldRegisterNotify() {
        return true;
    }

    /**
     * Called from onCreateView with the inflated content view, after it is attached to the frame.
     */
    protected abstract void initContent(View container, Bundle savedInstanceState);

    /**
     * Layout resource that onCreateView inflates as the content view.
     */
    protected abstract int getContentLayout();

    /**
     * Tag under which each lifecycle event is logged to analytics.
     */
    protected abstract String getName();

}
