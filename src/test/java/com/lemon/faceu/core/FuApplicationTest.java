package com.lemon.faceu.core;

import android.app.Application;
import android.content.BroadcastReceiver;

import com.lemon.faceu.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other version's Application: its onCreate runs its start chain. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FuApplicationTest {

    @Test
    public void startsAndRunsItsStartChain() {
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
    }
}
