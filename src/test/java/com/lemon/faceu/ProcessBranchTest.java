package com.lemon.faceu;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.lemon.faceu.core.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** ShellApplication in a process other than the main one starts only the light part. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProcessBranchTest {

    @Test
    public void otherProcessSkipsTheMainProcessStart() {
        Application host = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                "com.ss.android.eyeu:push", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(push));

        int declared = networkReceivers(host);
        ShellApplication app = new ShellApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, host));
        app.onCreate();

        // the main process registers its network receiver beside the manifest's; a push process does not
        assertEquals(declared, networkReceivers(host));
    }

    static int networkReceivers(Application host) {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(host).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver) {
                n++;
            }
        }
        return n;
    }
}
