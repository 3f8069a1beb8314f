package com.lemon.faceu.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicInteger;

/** After the start, a connectivity change reaches the app's screens once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkChangeReceiverTest {

    @Test
    public void aConnectivityChangeIsPostedOnce() throws Exception {
        AppStartTest.startApp();
        AtomicInteger changes = new AtomicInteger();
        EventListener counter = event -> changes.incrementAndGet();
        EventBus.getInstance().subscribe("NetworkStateChangeEvent", counter);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, changes.get());
        } finally {
            EventBus.getInstance().unsubscribe("NetworkStateChangeEvent", counter);
        }
    }
}
