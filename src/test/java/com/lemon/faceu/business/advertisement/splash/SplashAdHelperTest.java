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
}
