/*
 * Shows the splash ad from the shared ad singleton inside a host view and turns its end or click
 * into callbacks on the main thread. showAd installs an action listener, adds the ad view and
 * records load and display times. When there is no ad or no view, it posts the finish message at
 * once. A click opens a deep link or an in-app web page and then posts the finish or click-handled
 * messages through the handler. The host and callback are held weakly, so messages are dropped
 * once the callback is collected.
 */
package com.lemon.faceu.business.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.maya.splash.ad.ISplashAdHolder;
import com.lemon.faceu.business.advertisement.splash.SplashAdSingleton;
import com.lemon.faceu.business.web.webjs.AdBrowserActivity;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.performance.LaunchTimeMonitor;
import com.lemon.faceu.sdk.utils.Logger2;
import com.ss.android.ad.splash.SplashAdActionListener;
import com.ss.android.ad.splash.SplashAdExtraInfo;
import com.ss.android.ad.splash.SplashAdInfo;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.ad.splash.utils.StringUtils;
import com.ss.android.ad.splash.utils.ToolUtils;
import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

import java.lang.ref.WeakReference;

public class SplashAdViewHolder implements ISplashAdHolder {

    /**
     * Held weakly so this holder does not keep a closed activity or callback alive, and each use
     * checks get() for null.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ISplashAdHolder.Callback> listener;
    private SplashAdHandler handler;
    /**
     * Set once a click with a url has been handled, so every later onResume posts the finish
     * message.
     */
    private boolean actionHandled;

    // Message 1: ad finished or unavailable, message 2: click action handled
    class SplashAdHandler extends Handler {
        public SplashAdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each delivered message calls the callback and then stamps the dismiss time. If the
            // callback was collected, nothing runs, not even the timestamp.
            switch (msg.what) {
                case 1:
                    if (listener.get() != null) {
                        listener.get().onAdFinish();
                        markAdDismissed();
                    }
                    break;
                case 2:
                    if (listener.get() != null) {
                        listener.get().onAdClickHandled();
                        markAdDismissed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public SplashAdViewHolder(Activity activity, ISplashAdHolder.Callback activitiesListener) {
        listener = new WeakReference<>(activitiesListener);
        activityRef = new WeakReference<>(activity);

        // Bound to the main looper so the callbacks that finish the activity run on the UI thread
        // even when a message is posted from another thread.
        Looper looper = Looper.getMainLooper();
        handler = new SplashAdHandler(looper);
    }

    @Override
    public boolean showAd(ViewGroup rootView) {
        // Stamped before the singleton lookup, so load time also covers the early exit when no ad
        // exists.
        markAdRequestStart();
        final SplashAdNative splashAdNative = SplashAdSingleton.getInstance().getSplashAdNative();
        if (splashAdNative == null) {
            Logger2.d("SplashAdViewHolder", "splashAdNative = null No Ad");
            handler.sendEmptyMessage(1);
            markAdFinished();
            return false;
        }
        splashAdNative.setActionListener(new SplashAdActionListener() {

            @Override
            public void onSplashAdClick(@NonNull View view, @NonNull SplashAdInfo splashAdInfo) {
                Logger2.i("SplashAdViewHolder", "onSplashAdClick time： " + (SystemClock.uptimeMillis()));
                handleClickAction(splashAdInfo);
            }

            @Override
            public void onSplashAdEnd(@NonNull View view) {
                Logger2.i("SplashAdViewHolder", "onSplashAdEnd time： " + (SystemClock.uptimeMillis()));
                // The end of the ad posts the finish message and records the end time for launch
                // timing.
                handler.sendEmptyMessage(1);
                LaunchTimeMonitor.splashAdEndTime = System.currentTimeMillis();
            }
        });

        // The ad view is built with the app context, not the activity, and it is added to the
        // given root view.
        ViewGroup splashView = splashAdNative.getSplashAdView(AppSettings.getInstance().getContext());
        if (splashView != null) {
            // Window setup runs only when there is a view to show and the activity is still
            // referenced.
            prepareWindow();
            Logger2.i("SplashAdViewHolder", "show ad");
            rootView.addView(splashView);
            // markAdFinished stamps both load end and display end here, and markAdDismissed later
            // overwrites display end when a message reaches the callback.
            markAdFinished();
            return true;
        }

        Logger2.d("SplashAdViewHolder", "splashView = null No Ad");
        handler.sendEmptyMessage(1);
        markAdFinished();
        return false;
    }

    /**
     * urlType picks the action. 0 only finishes, 2 opens the url in the in-app browser, 1, 3 and 4
     * try the url as a deep link and fall back to the extra info's web url, and any other type
     * finishes. An empty url finishes and returns without setting actionHandled.
     */
    private void handleClickAction(SplashAdInfo splashAdInfo) {
        String url = splashAdInfo.getUrl();
        int urlType = splashAdInfo.getUrlType();
        if (TextUtils.isEmpty(url)) {
            handler.sendEmptyMessage(1);
            return;
        }
        Logger2.d("SplashAdViewHolder", "handleClickAction url = " + url);
        switch (urlType) {
            case 0:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                boolean result = openWebActivity(splashAdInfo.getAdId(), splashAdInfo.getUrl(), splashAdInfo.getLogExtra(), splashAdInfo.getWebTitle());
                if (!result) {
                    handler.sendEmptyMessage(1);
                }
                break;
            case 1:
            case 3:
            case 4:
                boolean jumpSuc = tryOpenByScheme(url);
                if (!jumpSuc) {
                    SplashAdExtraInfo adExtraInfo = splashAdInfo.getExtraAdInfo();
                    if (adExtraInfo == null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        if (!openWebActivity(splashAdInfo.getAdId(), adExtraInfo.getAdWebUrl(), splashAdInfo.getLogExtra(), splashAdInfo.getWebTitle())) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
                break;
            default:
                handler.sendEmptyMessage(1);
                break;
        }
        // Reached after every branch of the switch, so message 2 follows even when message 1 was
        // already posted. For example, a type 0 click posts 1 and then 2, and the callback sees
        // onAdFinish and then onAdClickHandled.
        actionHandled = true;
        handler.sendEmptyMessage(2);
    }

    private boolean tryOpenByScheme(final String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String schemeWithoutColon = uri.getScheme();
            if ("sslocal".equals(schemeWithoutColon)) {
                uri = Uri.parse("lemooverseas" + url.substring(schemeWithoutColon.length()));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The intent starts only if the install check passes and the activity is still
            // referenced. Otherwise false lets the caller fall back to the web page.
            if (ToolUtils.isInstalledApp(AppSettings.getInstance().getContext(), intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.startActivity(intent);
                    Logger2.i("SplashAdViewHolder", "open by scheme");
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.e("SplashAdViewHolder", "error at tryOpenByScheme :" + e.getMessage());
        }
        return false;
    }

    private boolean openWebActivity(final long adId, final String url, final String logExtra, final String webTitle) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            Activity activity = activityRef.get();
            if (activity != null) {
                // The ad id, log extra and url go into the browser fragment's arguments, and the
                // title is passed separately to the launch.
                AdBrowserActivity.launch(activity, new AdWebViewBrowserFragment.ArgumentsBuilder(adId, logExtra, url).buildArguments(), webTitle);
                Logger2.i("SplashAdViewHolder", "open to webview");
                return true;
            }
        } catch (Exception e) {
            Logger2.e("SplashAdViewHolder", "error at openWebActivity :" + e.getMessage());
        }
        return false;
    }

    @Override
    public void onResume() {
        if (actionHandled) {
            handler.sendEmptyMessage(1);
        }
    }

    private void prepareWindow() {
        Activity activity = activityRef.get();
        if (activity != null) {
            SplashAdWindowUtils.setupWindow(activity);
        }
    }

    private void markAdRequestStart() {
        LaunchTimeMonitor.loadAdStart = System.currentTimeMillis();
    }

    private void markAdFinished() {
        LaunchTimeMonitor.loadAdEnd = System.currentTimeMillis();
        LaunchTimeMonitor.displayAdEnd = System.currentTimeMillis();
    }

    private void markAdDismissed() {
        LaunchTimeMonitor.displayAdEnd = System.currentTimeMillis();
    }

}
