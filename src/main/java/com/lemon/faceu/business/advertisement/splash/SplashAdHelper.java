/*
 * Sets up the splash-ad SDK once the app log has both a server device id and an install id, and
 * supplies the SDK's callbacks. Those callbacks are an event listener that forwards every SDK
 * event to the app log and reports show, click and skip, a network layer that loads ad JSON,
 * downloads files and sends track URLs through two HTTP clients, and a resource loader that puts
 * GIFs or cached bitmaps into an ImageView. initSdk holds a lock and checks the initialized flag,
 * so the startup task and the app-log listener together set the SDK up at most once. If the ids
 * are missing on the first try, the listener subscribed in the constructor retries on a worker
 * thread when AppLogConfigUpdateEvent arrives, and after a successful retry it tells the lifecycle
 * handler that the app is in the foreground.
 */
package com.lemon.faceu.business.advertisement.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lemon.faceu.business.advertisement.http.HttpSplashAdClient;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.report.service.AppLogService;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;
import com.lm.components.utils.DeviceInfo;
import com.lm.components.utils.StringUtils2;
import com.ss.android.ad.splash.CommonParams;
import com.ss.android.ad.splash.DownloadExtras;
import com.ss.android.ad.splash.SplashAdEventListener;
import com.ss.android.ad.splash.SplashAdFactory;
import com.ss.android.ad.splash.SplashAdImageLoadedCallBack;
import com.ss.android.ad.splash.SplashAdInitServiceBuilder;
import com.ss.android.ad.splash.SplashAdLifecycleHandler;
import com.ss.android.ad.splash.SplashAdManager;
import com.ss.android.ad.splash.SplashAdNative;
import com.ss.android.ad.splash.SplashAdResourceLoader;
import com.ss.android.ad.splash.SplashAdResponse;
import com.ss.android.ad.splash.SplashNetWork;
import com.ss.android.ad.splash.event.SplashAdV3EventModel;
import com.ss.android.ad.splash.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class SplashAdHelper {
    private static final String TAG = "FuSplashAdHelper";
    /**
     * Set true only as the last step of a successful initSdk, while initLock is held; once true,
     * later initSdk calls and update events return early.
     */
    private boolean initialized;

    // Retries the init once the app log ids have been updated
    private EventListener appLogListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if(!initialized){
                // The init runs on a worker thread rather than on the thread that delivered the
                // event.
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.i(TAG, "get applog data, init sdk");
                        initSdk(AppSettings.getInstance().getContext());

                        // initSdk can still return without initializing if either id is still
                        // empty, so the foreground notice is sent only when the flag actually
                        // became true.
                        if(initialized){
                            notifyAppForeground(AppSettings.getInstance().getContext());
                            Logger2.i(TAG, "after init success, start request Ad");
                        }
                    }
                }, "lsn_fu_ad_init");
            }
        }
    };

    /**
     * Non-fair lock that makes the startup task and the listener's worker take turns in initSdk,
     * so neither sees a half-configured SDK.
     */
    private Lock initLock = new ReentrantLock(false);

    SplashAdHelper(){
        // Subscribing here puts the retry path in place before the startup task's first init
        // attempt, which may fail for lack of ids.
        EventBus.getInstance().subscribe("AppLogConfigUpdateEvent", appLogListener);
    }

    private SplashAdManager getSplashAdManager(@NonNull Context context){
        return SplashAdFactory.getSplashAdManager(context);
    }

    private SplashAdLifecycleHandler getSplashAdLifecycleHandler(@NonNull Context context){
        return SplashAdFactory.getSplashAdLifeCycleHandler(context);
    }

    /**
     * Readiness is checked before the initialized flag; while the ids are missing the call returns
     * without side effects. After that, the factory is initialized, the manager gets its listener,
     * loader, network and settings, the UI is configured, and only then is the flag set.
     */
    void initSdk(Context context){
        try {
            initLock.lock();
            if(!isReadyToInit()){
                Logger2.i(TAG, "no ready To Init , return");
                return;
            }

            if(initialized){
                Logger2.i(TAG, "already init , return");
                return;
            }

            long currenTime = SystemClock.uptimeMillis();
            // The common params read the app-log ids at this moment, which is why isReadyToInit
            // must pass first.
            SplashAdFactory.init(context, new SplashAdInitServiceBuilder.Builder()
                    .setCommonParams(buildCommonParams(context))
                    .build());
            SplashAdManager splashAdManager = SplashAdFactory.getSplashAdManager(context);

            splashAdManager.setEventListener(new SplashAdEventListener() {
                @Override
                public void onEvent(String tag, String label, long adId, long extValue,
                                    JSONObject extJson) {
                    // Every event goes to the app log first, whatever its label.
                    AppLogService.getInstance().onEvent(context, "umeng", tag, label,
                            adId, extValue, extJson);

                    Map<String, String> values = new HashMap<>();
                    values.put("ad_id", String.valueOf(adId));
                    // Both "show" and "play" count as a show; any label other than these four is
                    // only forwarded and logged.
                    if (label.equals("show") || label.equals("play")) {
                        ReportManager.getInstance().reportEvent(
                                "show_splash_ad",
                                values,
                                StatsPltf.TOUTIAO
                        );
                    } else if (label.equals("click")) {
                        ReportManager.getInstance().reportEvent(
                                "click_splash_ad",
                                values,
                                StatsPltf.TOUTIAO
                        );
                    } else if (label.equals("skip")) {
                        ReportManager.getInstance().reportEvent(
                                "skip_splash_ad",
                                values,
                                StatsPltf.TOUTIAO
                        );
                    }

                    Logger2.d(TAG, "onEvent tag = " + tag + " label = " + label);
                }

                @Override
                public void onV3Event(SplashAdV3EventModel v3EventModel) {

                }
            });
            splashAdManager.setResourceLoader(new SplashResourceLoader(context));
            splashAdManager.setNetWork(new SplashNetWorkImpl());
            splashAdManager.setSupportFirstRefresh(false).setSplashAdCacheExpireTime(691200000L)
                    .setSplashAdLocalCachePath(getSplashCachePath(), true)
                    .isSupportSdkMonitor(true)
                    .isSupportAdViewOnPreDrawTimeOut(true)
                    .setLoggerLevel(6)
                    .setTestMode(false);

            // UI configuration
            SplashAdFactory.getSplashAdUiConfigure(context)
                    .setLogoDrawableId(R.drawable.splash_logo)
                    .setSplashTheme(R.style.Theme_AdSplash)
                    .setWifiLoadedResourceId(true, R.string.str_ad_wifi_loaded)
                    .setSkipLoadingResourceId(R.drawable.splash_new_loading)
                    .setSkipPositionStyle(0)
                    .setSkipResourceId(R.string.str_ad_skip)
                    .setBottomBannerHeight(121)
                    .setSplashImageScaleType(1)
                    .setSplashVideoScaleType(1);

            // Set only after every configuration call has returned; if any of them throws, the
            // finally block still releases the lock and the flag stays false, so a later update
            // event can try again.
            initialized = true;

            Logger2.d(TAG, "init total time: " +(SystemClock.uptimeMillis() - currenTime));
            Logger2.i(TAG, "init ad success!");
        }
        finally {
            initLock.unlock();
        }
    }

    /**
     * Combines the device IMEI, the app-log client, install and server device ids, the channel and
     * fixed app name and version values into the params the SDK sends with its requests.
     */
    private CommonParams buildCommonParams(Context context){
        CommonParams.Builder builder = new CommonParams.Builder();

        String deviceImei = DeviceInfo.getImei();
        // Keeps at most 16 characters: a 17-character IMEI loses its last character, while a null
        // or shorter value passes through unchanged.
        if (deviceImei != null && deviceImei.length() > 16) {
            deviceImei = deviceImei.substring(0, 16);
        }
        Logger2.d(TAG, "deviceIMEI = " + deviceImei);

        builder.aid("YOUR_APP_ID").UUID(deviceImei).openUdid(AppLogInfoService.getInstance().getClientId());

        builder.appName("faceu").channel(ChannelUtils.getChannel(context)).installId(AppLogInfoService.getInstance().getInstallId())
                .deviceId(AppLogInfoService.getInstance().getServerDeviceId());


        builder.versionCode(String.valueOf(5212)).versionName("5.2.1");
        CommonParams params = new CommonParams(builder);
        Logger2.i(TAG, params.toString());

        return params;
    }

    private String getSplashCachePath(){
        // The trailing slash yields a directory path, for example sdAppDataDir followed by
        // "/splashCache/".
        return Constants.sdAppDataDir + "/splashCache/";
    }

    /**
     * Does not check initialization itself; SplashAdSingleton.getSplashAdNative checks
     * isInitialized before calling it.
     */
    SplashAdNative getSplashAdNative2(Context context){
        return getSplashAdManager(context).getSplashAdNative();
    }

    void notifyAppForeground(Context context){
        getSplashAdLifecycleHandler(context).onAppForeground();
    }

    /**
     * Both ids must be non-empty: an install id with an empty server device id still returns
     * false.
     */
    private boolean isReadyToInit(){
        if(StringUtils2.isEmpty(AppLogInfoService.getInstance().getServerDeviceId())
                || StringUtils2.isEmpty(AppLogInfoService.getInstance().getInstallId())){
            return false;
        }

        return true;
    }

    boolean isInitialized() {
        return initialized;
    }

    /**
     * Uses one client for ad JSON and file downloads and a separate one for track URLs.
     */
    private class SplashNetWorkImpl implements SplashNetWork{
        private volatile HttpSplashAdClient adRequester;
        private volatile HttpSplashAdClient trackRequester;

        SplashNetWorkImpl(){
            adRequester = new HttpSplashAdClient();
            trackRequester = new HttpSplashAdClient();
        }

        @Override
        public SplashAdResponse loadAdMessage(@NonNull String url) {
            // An empty path returns null without a request, the same result as a failed load.
            if (StringUtils2.isEmpty(url)) {
                return null;
            }
            try {
                Logger2.i(TAG, "start loadAdMessage ");
                // The SDK passes only a path, which is appended to a fixed base address.
                String realUrl = "https://api.example" + url;
                JSONObject jsonObject = adRequester.loadAdJson(realUrl);
                // A null JSON result and any thrown exception both end in the null return below,
                // so the SDK sees only success or null.
                if(jsonObject != null){
                    Logger2.i(TAG, "success at loadAdMessage ");
                    Logger2.d(TAG, "ad json : " + jsonObject.toString());
                    return new SplashAdResponse(new SplashAdResponse.Builder()
                            .isSuccessFul(true)
                            .data(jsonObject));
                }
            } catch (Exception exception) {
                Logger2.e(TAG, "error at loadAdMessage :" + exception.getMessage());
            }
            return null;
        }

        @Override
        public boolean downloadFile(@NonNull String url, @NonNull String savePath, @NonNull DownloadExtras extras) {
            if (StringUtils.isEmpty(url)) {
                return false;
            }

            // Returns the client's result unchanged; an empty url gives false without any request.
            boolean success = adRequester.downloadFile(url, savePath);
            Logger2.d(TAG, "download file url : " + url + ", success = " + success);

            return success;
        }

        @Override
        public boolean sendTrackUrl(@NonNull String trackUrl) {
            if (TextUtils.isEmpty(trackUrl)) {
                return false;
            }

            try {
                // Exceptions from the track client are logged and turned into false, just like an
                // empty URL.
                boolean success = trackRequester.sendTrackUrl(trackUrl);
                Logger2.d(TAG, "trackUrl = " + trackUrl + ", success = " + success);
                return success;
            } catch (Exception exception) {
                Logger2.e(TAG, "error at sendTrackUrl :" + exception.getMessage());
            }

            return false;
        }

        @Override
        public boolean downloadAdExtra(@NonNull DownloadExtras extras) {
            return false;
        }

        @Override
        public SplashAdResponse sendSplashAckUrl(@NonNull String sendUrl, int requestMethod, HashMap<String, String> params, JSONObject postBody) {
            return null;
        }
    }

    /**
     * Loads the SDK's splash image from a local file path into the given ImageView, using the
     * context given at construction.
     */
    private class SplashResourceLoader implements SplashAdResourceLoader{
        Context mContext;
        SplashResourceLoader(Context context){
            mContext = context;
        }

        @Override
        public void setSplashAdImageDrawable(@NonNull final ImageView imageView, String imagePath,
                                             final int adType,
                                             @NonNull final SplashAdImageLoadedCallBack loadedCallBack) {
            // An empty path returns without touching the view or calling the callback.
            if(StringUtils2.isEmpty(imagePath)){
                return;
            }
            // Ad type 1 is decoded straight from the file as an animated GIF; every other type
            // goes through the image cache as a bitmap.
            if(adType == 0x01L){
                long beforeDecode = SystemClock.uptimeMillis();
                GifDrawable drawable;
                try{
                    drawable = new GifDrawable(imagePath);
                    // In the GIF library a loop count of 0 makes the animation repeat endlessly.
                    drawable.setLoopCount(0);
                    imageView.setImageDrawable(drawable);
                }catch (Exception exception){
                    Logger2.e(TAG, "error at play gif : " + exception.getMessage());
                    // Decode failures, such as an unreadable file, are reported to the SDK through
                    // error().
                    loadedCallBack.error();
                }
            }else{
                ImageCache.INSTANCE.loadString(mContext, imagePath, new ImageCache.ImageLoadListener() {
                    @Override
                    public void onLoaded(@NotNull String imagePath, @NotNull Bitmap bitmap) {
                        // The view gets its own immutable ARGB_8888 copy rather than the bitmap
                        // instance handed out by the cache.
                        imageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888,false));
                    }

                    @Override
                    public void onFailed() {
                        Logger2.e(TAG, "error at show image");
                        // A failed cache load is reported to the SDK the same way as a failed GIF
                        // decode.
                        loadedCallBack.error();
                    }
                });
            }
        }
    }
}
