package com.lemon.faceu.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.os.Looper;

import com.bytedance.crash.ICommonParams;
import com.bytedance.crash.Npth;
import com.lemon.faceu.AppStartTest;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's Application: its onCreate runs its start chain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FuApplicationTest {

    @Test
    public void startsAndRunsItsStartChain() throws InterruptedException {
        ICommonParams before = Npth.getCommonParams();
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, FuApplication.getContext());

        // the full path registered its receivers on the application context
        boolean netReceiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            netReceiver |= r instanceof NetworkChangeReceiver;
        }
        assertTrue(netReceiver);
        // and the start-up modules ran
        boolean shareModule = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ModuleInit")) {
            shareModule |= item.msg.contains("module name = ShareModule");
        }
        assertTrue(shareModule);

        // the crash reporter started with this start's build
        assertNotSame(before, Npth.getCommonParams());
        assertTrue(Npth.isInitialized());
        assertEquals("5212", Npth.getCommonParams().getCommonParams().get("version_code"));
        // and, the SDKs up, the installed-app list is reported five seconds later
        boolean appList = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 250 && !appList; i++) {
            Thread.sleep(20);
            for (JSONObject e : AppLog.getEvents()) {
                appList |= e.toString().contains("\"installed_app_list\"");
            }
        }
        assertTrue(appList);
    }
}
