/*
 * Activity base that sets up a shared root layout holding a content area and a popup container,
 * then lets subclasses inflate their content and finish setup in onContentReady. Fragments are
 * added to the popup container on the back stack, but only while the activity is resumed; requests
 * made at other times wait in a task queue that onResume runs again. It also queues top tips and
 * shows a fading center tip over the content. It saves and restores status-bar visibility. It
 * tracks the network type through an event-bus subscription held only between resume and pause,
 * and adds up the time spent resumed. attachBaseContext applies the saved app language.
 */
package com.lemon.faceu.uimodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.common.notify.NotifyHelper;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.uimodule.LocaleUtils;
import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.statusbar.StatusBarHelper;
import com.lemon.faceu.uimodule.view.CommonCenterTip;
import com.lemon.faceu.uimodule.view.FragmentSpec;
import com.lemon.faceu.uimodule.view.QueueTopTipView;
import com.lm.components.log.AppLogger;
import com.lm.components.thread.TaskQueue;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.NotchUtil;

public abstract class BaseFuActivity extends BaseActivity implements TipListener, TipHost {
    /**
     * Parent of both the started fragments and the lazily created tip queue view.
     */
    FrameLayout popupContainer;
    ViewStub centerTipStubNew;
    CommonCenterTip centerTip;
    ViewStub centerTipStub;
    TextView toastText;
    IntentFilter forceOfflineFilter;
    QueueTopTipView commonTipsView;
    Handler mUiHandler;
    /**
     * True only from onResume until onPause or onSaveInstanceState; runWhenResumed checks it to
     * decide whether to run now or queue.
     */
    boolean resumed = false;
    TaskQueue taskQueue = new TaskQueue();
    protected ViewGroup rootLayout;

    int networkType;

    /**
     * Null until the bar is shown or hidden through this class; while null nothing is saved, and
     * the tip view is created with null.
     */
    Boolean statusBarShown = null;

    long mStartTime;
    /**
     * Total milliseconds spent between onResume and onPause, added up over every resume.
     */
    long visibleDuration = 0;

    /**
     * While false, dispatchKeyEvent consumes back-key events.
     */
    private boolean backKeyEnabled = true;

    protected void onFragmentResult(int reqCode, int result, Bundle extras) {
        AppLogger.i("BaseActivity", "onFragmentResult, reqCode: %d, result: %d", reqCode, result);
        // A request code of 100 sends the offline broadcast whatever the result code is.
        if (reqCode == 100) {
            Intent intent = new Intent();
            intent.setAction("com.lemon.faceu.action.offline");
            sendBroadcast(intent);
        }
    }

    /**
     * Registered with the app state helper only while resumed and only if shouldRegisterListeners
     * allows it; returning true reports the message as taken.
     */
    NotifyHelper.Callback2 msgListener = new NotifyHelper.Callback2() {
        @Override
        public boolean show(String message, int displayType, int importance, int flags) {
            AppLogger.d("msg_notify", "FuActivity notify");
            // The flags argument is passed into the slot for the display time.
            showCommonTipsInternal(message, displayType, importance, flags, false);
            return true;
        }
    };

    @Override
    public void onNotifyDismiss() {
        // No tip has been queued yet, so there is nothing to advance.
        if (commonTipsView == null) {
            return;
        }
        commonTipsView.showNextTip();
    }

    @Override
    public void showTip(String message, int displayType, int importance, int flags) {
        showCommonTipsInternal(message, displayType, importance, flags, false);
    }

    protected abstract void onContentReady(FrameLayout contentLayout, Bundle saveInstanceState);

    protected abstract int getContentLayout();

    @Override
    public void onFragmentFinish(int reqCode, int result, Bundle outParams, Bundle extras) {
        onFragmentResult(reqCode, result, extras);
    }

    /**
     * Returning false skips both the registration in onResume and the removal in onPause.
     */
    protected boolean shouldRegisterListeners() {
        return true;
    }

    public void startFragmentByClass(int reqCode, Class<? extends FuFragment> cls, Bundle bundle) {
        FuFragment frag = null;
        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the error is
            // logged and nothing is started.
            frag = cls.newInstance();
        } catch (InstantiationException e) {
            AppLogger.e("BaseActivity", "unable instantiate Fragment, " + e.getMessage());
        } catch (IllegalAccessException e) {
            AppLogger.e("BaseActivity", "unable instantiate Fragment, " + e.getMessage());
        }

        if (frag != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The request code goes into the caller's own bundle, changing it in place, or into a
            // new bundle when none is given.
            bundle.putInt("fufragment:reqcode", reqCode);
            frag.setArguments(bundle);
            startFragment(frag);
        }
    }

    public void startFragmentInstance(int reqCode, FuFragment fragment, Bundle bundle) {
        if (fragment != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("fufragment:reqcode", reqCode);
            fragment.setArguments(bundle);
            startFragment(fragment);
        }
    }

    public void startFragmentFromView(int reqCode, FragmentSpec fragment) {
        // Starts a new instance of the spec's class with the spec's parameters.
        startFragmentByClass(reqCode, fragment.getFragmentClass(), fragment.getParams());
    }

    public void startFragment(final Fragment fragment) {
        // The commit is put off until the activity is resumed, because a commit after the state
        // has been saved throws IllegalStateException.
        runWhenResumed(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.fl_popup_windows_container, fragment, null);
                    // The back-stack entry is named after the fragment, so pressing back removes
                    // this fragment from the container again.
                    fragmentTransaction.addToBackStack(fragment.toString());
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    AppLogger.e("BaseActivity", "start fragment %s exception %s", fragment.toString(), e.getMessage());
                }
            }
        });
    }

    /**
     * 隐藏状态栏
     *
     * @param activity get target activity
     */
    public static void hideStatusBar(BaseFuActivity activity) {
        if (activity != null) {
            activity.applyHiddenStatusBar();
        }
    }

    /**
     * 显示状态显示栏
     *
     * @param activity get target activity
     * @see #hideStatusBar(BaseFuActivity)
     */
    public static void showStatusBar(BaseFuActivity activity) {
        if (activity != null) {
            activity.applyVisibleStatusBar();
        }
    }

    void runWhenResumed(Runnable runnable) {
        if (!resumed) {
            // Runs later, when onResume calls taskQueue.rerun.
            taskQueue.addRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    public void applyHiddenStatusBar() {
        statusBarShown = false;
        // The flags are set in pairs, so the two opposite flags are never both on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void applyVisibleStatusBar() {
        statusBarShown = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.i("BaseActivity", this + " onCreate");
        super.onCreate(savedInstanceState);
        // The root layout must contain every view id looked up below, or the casts and calls that
        // follow fail.
        setContentView(R.layout.activity_root_layout);

        StatusBarHelper.setStatusBarColor(this, getStatusBarColor());
        StatusBarHelper.setLightStatusBar(this, true);

        mUiHandler = new Handler(Looper.getMainLooper());

        rootLayout = (ViewGroup) findViewById(R.id.rl_activity_root);
        popupContainer = (FrameLayout) findViewById(R.id.fl_popup_windows_container);
        centerTipStub = (ViewStub) findViewById(R.id.vs_activity_common_center_tip);

        // 位置进行补正，避开刘海屏
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) centerTipStub.getLayoutParams();
        // Moves the first center-tip stub down by the notch height so it is not covered by a
        // notch.
        params.topMargin += NotchUtil.getNotchHeight(this);
        centerTipStub.setLayoutParams(params);

        // showCenterTip inflates center tips from this second stub; the first stub only receives
        // the notch offset.
        centerTipStubNew = (ViewStub) findViewById(R.id.vs_activity_common_center_tip_new);
        int contentLayoutId = getContentLayout();
        FrameLayout contentContainer = (FrameLayout) findViewById(R.id.fl_content_container);

        // A layout id of 0 inflates nothing, leaving the subclass to fill the container in
        // onContentReady.
        if (contentLayoutId != 0) {
            LayoutInflater.from(this).inflate(contentLayoutId, contentContainer);
        }

        onContentReady(contentContainer, savedInstanceState);
        // Checking for a present key separates "never saved" from a saved false; only a saved
        // value reapplies the window flags.
        if (savedInstanceState != null && savedInstanceState.get("status_bar_showed") != null) {
            statusBarShown = savedInstanceState.getBoolean("status_bar_showed", true);
            if (statusBarShown) {
                applyVisibleStatusBar();
            } else {
                applyHiddenStatusBar();
            }
        }
        forceOfflineFilter = new IntentFilter("com.lemon.faceu.action.force_offline");

        // Immersive mode and fitsSystemWindows are alternatives: the root layout gets
        // fitsSystemWindows only when immersive mode is not used.
        if (usesImmersiveMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyImmersiveUi();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-apply the immersive UI once the immersive flag has been cleared.
                    if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) == 0) {
                        applyImmersiveUi();
                    }
                }
            });
        } else {
            rootLayout.setFitsSystemWindows(shouldFitSystemWindows());
        }
    }

    /**
     * Defaults to fitting system windows on Lollipop and later.
     */
    protected boolean shouldFitSystemWindows() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void applyImmersiveUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // The new flags are OR-ed into the current ones, so any visibility flags already set
            // are kept.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null state is not saved, so a recreated activity leaves the window's status-bar flags
        // alone.
        if (statusBarShown != null) {
            outState.putBoolean("status_bar_showed", statusBarShown);
        }
        // After the state is saved, fragment starts are queued instead of committed.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.i("BaseActivity", this + " onResume");
        resumed = true;
        // Runs the queued work only after resumed is true, so a runnable that starts a fragment
        // commits at once instead of being queued again.
        taskQueue.rerun();
        if (shouldRegisterListeners()) {
            AppSettings.getInstance().getAppStateHelper().addCallback(msgListener);
            AppSettings.getInstance().getAppStateHelper().tryStartShow();
        }
        // The current type is recorded before subscribing, so an event carrying the same type is
        // ignored.
        networkType = ConnectionUtils.getNetworkType(this);
        EventBus.getInstance().subscribe("NetworkStateChangeEvent", networkListener);

        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.i("BaseActivity", this + " onPause");
        resumed = false;
        if (shouldRegisterListeners()) {
            AppSettings.getInstance().getAppStateHelper().removeCallback(msgListener);
        }
        EventBus.getInstance().unsubscribe("NetworkStateChangeEvent", networkListener);
        // E.g. resumed at 1000ms and paused at 4500ms adds 3500ms.
        visibleDuration += System.currentTimeMillis() - mStartTime;
    }

    EventListener networkListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The listener is subscribed only under the "NetworkStateChangeEvent" name, and it
            // casts each event to NetworkStateChangeEvent.
            int networkState = ((NetworkStateChangeEvent) event).networkState;
            if (networkType == networkState) {
                return;
            }
            networkType = networkState;
            // Subclasses are told only of real changes, never of repeated values.
            onNetworkChanged(networkType);
        }
    };

    /**
     * Empty hook for subclasses; it is called on the main event delivery path of networkListener.
     */
    protected void onNetworkChanged(int networkState) {

    }

    Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (toastText != null) {
                Animation anim = AnimationUtils.loadAnimation(BaseFuActivity.this, R.anim.fadeout);
                toastText.setVisibility(View.INVISIBLE);
                toastText.startAnimation(anim);
            }
        }
    };

    Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (centerTip != null) {
                Animation anim = AnimationUtils.loadAnimation(BaseFuActivity.this, R.anim.fadeout);
                // The view is set invisible before the fade-out starts, so it stays hidden once
                // the animation ends.
                centerTip.setVisibility(View.INVISIBLE);
                centerTip.startAnimation(anim);
            }

        }
    };

    void showCommonTipsInternal(String message, int displayType, int importance, int showTimeMs, boolean asFirst) {
        if (commonTipsView == null) {
            // Built on the first tip with the status-bar state at that moment; later changes to
            // the bar do not reach a view that already exists.
            commonTipsView = QueueTipFactory.INSTANCE.createQueueTip(this, statusBarShown);
            popupContainer.addView(commonTipsView);
        }
        // Every caller in this class passes false for asFirst, so tips are added at the end of the
        // queue.
        commonTipsView.enqueue(message, displayType, importance, showTimeMs, asFirst);
    }

    public void showCenterTip(int type, String text) {
        // The stub is inflated only once; after that centerTip is non-null and the inflate is
        // skipped.
        if (centerTip == null && centerTipStubNew != null) {
            centerTipStubNew.inflate();
            centerTip = (CommonCenterTip) findViewById(R.id.rl_common_center_tip);
        }
        if (centerTip != null) {
            // Cancelling the pending hide restarts the 1800ms timer: a tip at 0ms followed by
            // another at 1000ms hides at 2800ms.
            mUiHandler.removeCallbacks(hideTipRunnable);
            centerTip.setTip(type, text);
            centerTip.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
            centerTip.startAnimation(anim);
            mUiHandler.postDelayed(hideTipRunnable, 1800);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the back key as handled, so neither the activity nor its fragments
        // react to it.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && !backKeyEnabled) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return 状态栏的颜色
     */
    @ColorRes
    protected int getStatusBarColor() {
        return R.color.status_bar_color;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the saved language before any resources are loaded through this context.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }

    /**
     * 是否使用沉浸式UI
     */
    protected boolean usesImmersiveMode() {
        // Subclasses return true to hide the navigation bar with the immersive flag on KitKat and
        // later.
        return false;
    }

}
