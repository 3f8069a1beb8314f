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

import static org.junit.Assert.assertFalse;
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

        ShellApplication app = new ShellApplication();
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, host));
        app.onCreate();

        // the main process registers its network receiver; a push process does not
        ShadowApplication shadow = shadowOf(host);
        for (ShadowApplication.Wrapper wrapper : shadow.getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof NetworkChangeReceiver);
        }
    }
}
