package com.lemon.faceu.business.mainpage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.lemon.faceu.analytics.AnalyticsCallback;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;

import java.util.Map;

public class AnalyticsWrapper {
    private Activity mActivity;
    private Handler mUiHandler;
    private String lastAfDeepLinkUrl = "";
    /**
     * Set by the app-open callback before it parses; once true, later install callbacks are
     * dropped, but install data that arrives first is still processed.
     */
    private boolean appOpenHandled;

    public void start(Activity context) {
        mActivity = context;
        // Created without a looper argument, so it posts to the looper of the thread calling
        // start(); FuMainActivity calls start() from onCreate, which puts the delayed deep-link
        // open on the main thread.
        mUiHandler = new Handler();

        //初始化Analytics
        AnalyticsManager.getInstance().initWithCallback(mActivity.getApplicationContext(), new AnalyticsCallback() {
            @Override
            public void onInstallDataReceived(Map<String, String> attributionData) {
                Log.i("AnalyticsWrapper", "onInstallCallback");
                //已经处理过appOpen归因时，就不需要处理了
                if (!appOpenHandled) {
                    parseInstallConversion(attributionData);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.i("AnalyticsWrapper", "onAppOpenAttribution");
                appOpenHandled = true;
                parseAppOpenAttribution(attributionData);
            }

            @Override
            public void onConversionFailure(String errorMessage) {

            }

            @Override
            public void onAppOpenFailure(String errorMessage) {

            }
        });

        AnalyticsManager.getInstance().onResume(mActivity);
    }

    /**
     * 根据数据解析结果：第一次启动app
     */
    private void parseInstallConversion(Map<String, String> attributionData) {
        try {
            Log.i("AnalyticsWrapper", "parseInstallConversion");

            String isFirstLaunch = attributionData.get("is_first_launch");
            // Boolean.parseBoolean yields true only for a case-insensitive "true"; a missing key
            // or any other text skips the jump and goes straight to the attribute dump below.
            if (Boolean.parseBoolean(isFirstLaunch)) {
                String afDeepLinkUrl = attributionData.get("af_dp");
                if (!afDeepLinkUrl.equals(lastAfDeepLinkUrl)) {//同一个deeplink不重复跳转
                    Log.i("AnalyticsWrapper",
                            "first launch app, ready to jump deeplink, afDeepLinkUrl = " + afDeepLinkUrl);
                    DeeplinkRouter.open(mActivity, afDeepLinkUrl);
                    // Kept per wrapper instance, so a later install callback on this wrapper that
                    // carries the same link does not open it again.
                    lastAfDeepLinkUrl = afDeepLinkUrl;
                } else {
                    Log.i("AnalyticsWrapper",
                            "first launch app, deeplink url is same as mLastAfDeepLinkUrl, ignore it");
                }
            }

            for (String key : attributionData.keySet()) {
                Log.i("AnalyticsWrapper", "attribute: " + key + " = " + attributionData.get(key));
            }
        } catch (Exception e) {
            Log.e("AnalyticsWrapper", "parseAfData error, " + e);
        }
    }

    /**
     * 解析appOpen归因数据，拼成uri后延迟跳转
     */
    private void parseAppOpenAttribution(Map<String, String> attributionData) {
        try {
            Log.i("AnalyticsWrapper", "parseAppOpenAttribution");
            final StringBuilder uriBuilder = new StringBuilder();
            if (attributionData.containsKey("scheme")) {
                uriBuilder.append(attributionData.get("scheme"));
            }
            uriBuilder.append("://");
            if (attributionData.containsKey("host")) {
                uriBuilder.append(attributionData.get("host"));
            }
            if (attributionData.containsKey("path")) {
                uriBuilder.append(attributionData.get("path"));
            }

            // The '?' is always appended, so data holding only scheme, host and path yields a URI
            // ending in '?'.
            uriBuilder.append("?");
            // Counts only parameters actually written, not skipped keys, so '&' precedes every
            // parameter except the first one written.
            int index = 0;
            for (String key : attributionData.keySet()) {
                Log.i("AnalyticsWrapper", "attribute: " + key + " = " + attributionData.get(key));

                if (key.equals("scheme") || key.equals("host") || key.equals("path")) {
                    continue;
                }

                if (index == 0) {
                    uriBuilder.append(key);
                    uriBuilder.append("=");
                    uriBuilder.append(Uri.encode(attributionData.get(key)));
                } else {
                    uriBuilder.append("&");
                    uriBuilder.append(key);
                    uriBuilder.append("=");
                    uriBuilder.append(Uri.encode(attributionData.get(key)));
                }
                index++;
            }
            Log.i("AnalyticsWrapper", "parseAppOpenAttribution->parsed uri = " + uriBuilder.toString());

            // The route opens 500 ms later on the handler rather than inside the callback, so
            // anything the router throws at that point is outside this try block.
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeeplinkRouter.open(mActivity, uriBuilder.toString());
                }
            }, 500);
        } catch (Exception e) {
            Log.e("AnalyticsWrapper", "parseAppOpenAttribution error, " + e);
        }
    }


}
