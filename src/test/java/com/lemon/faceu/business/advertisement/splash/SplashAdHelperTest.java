package com.lemon.faceu.business.advertisement.splash;

import android.app.Application;

import com.lemon.faceu.common.settings.AppSettings;
import com.lm.components.report.util.ReportContext;
import com.lm.components.report.applog.AppLogCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.utils.UtilsInitializer;
import com.ss.android.common.applog.AppLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdHelperTest {

    /** Splash rule: the ad SDK starts only once the app log has both a device id and an install id. */
    @Test
    public void sdkStartsOnlyWithDeviceAndInstallIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        ReportContext.setContext(app);
        UtilsInitializer.init(app);
        // the app log keeps an install id once it has one; other tests in this JVM may have set one
        Field installId = AppLogInfoService.class.getDeclaredField("installId");
        installId.setAccessible(true);
        installId.set(AppLogInfoService.getInstance(), "");
        AppLogCache.put("applog_info_cache_client_installId", "");
        Field registeredInstallId = AppLog.class.getDeclaredField("sInstallId");
        registeredInstallId.setAccessible(true);
        registeredInstallId.set(null, "");

        SplashAdHelper helper = new SplashAdHelper();
        AppLogCache.put("applog_info_cache_device_id", "12345");
        helper.initSdk(app);
        assertFalse(helper.isInitialized());

        AppLogCache.put("applog_info_cache_client_installId", "67890");
        helper.initSdk(app);
        assertTrue(helper.isInitialized());
        assertNotNull(helper.getSplashAdNative2(app));
    }

    /** A GIF splash ad (type 1) plays in the ad's image view: each frame in turn. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aGifAdShowsItsFramesInTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        ReportContext.setContext(app);
        UtilsInitializer.init(app);
        AppLogCache.put("applog_info_cache_device_id", "12345");
        AppLogCache.put("applog_info_cache_client_installId", "67890");
        new SplashAdHelper().initSdk(app);
        // the ad SDK hands the app's loader the ad's view and file
        Field loaderField = com.ss.android.ad.splash.SplashAdManager.class.getDeclaredField("resourceLoader");
        loaderField.setAccessible(true);
        com.ss.android.ad.splash.SplashAdResourceLoader loader = (com.ss.android.ad.splash.SplashAdResourceLoader)
                loaderField.get(com.ss.android.ad.splash.SplashAdFactory.getSplashAdManager(app));
        java.io.File gif = new java.io.File(app.getCacheDir(), "ad.gif");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=8x8:r=5:d=0.2",
                "-f", "lavfi", "-i", "color=blue:s=8x8:r=5:d=0.2", "-filter_complex", "[0][1]concat=n=2", gif.getPath())
                .inheritIO().redirectInput(new java.io.File("/dev/null")).start();
        assertTrue(p.waitFor() == 0);
        android.app.Activity activity = org.robolectric.Robolectric.setupActivity(android.app.Activity.class);
        android.widget.ImageView view = new android.widget.ImageView(activity);
        activity.setContentView(view);

        loader.setSplashAdImageDrawable(view, gif.getPath(), 1, null);

        android.graphics.drawable.Drawable ad = view.getDrawable();
        assertTrue(String.valueOf(ad), ad instanceof pl.droidsonroids.gif.GifDrawable);
        int first = centre(ad);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        int second = centre(ad);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertTrue(Integer.toHexString(first), android.graphics.Color.red(first) > 200 && android.graphics.Color.blue(first) < 50);
        assertTrue(Integer.toHexString(second), android.graphics.Color.blue(second) > 120 && android.graphics.Color.red(second) < 50);
        assertTrue("and the first again", centre(ad) == first);
    }

    private static int centre(android.graphics.drawable.Drawable drawable) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }
}
