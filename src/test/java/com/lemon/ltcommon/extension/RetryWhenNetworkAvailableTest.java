package com.lemon.ltcommon.extension;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lemon.ltcommon.AppHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetryWhenNetworkAvailableTest {

    private Application app;
    private final AtomicInteger attempts = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppHolder.INSTANCE.initialize(app, "test");
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
    }

    /** Fails the first time only, then gives "ok". */
    private TestObserver<String> subscribe(long delayMillis) {
        return Observable.defer(() -> attempts.incrementAndGet() == 1
                ? Observable.<String>error(new IOException("down"))
                : Observable.just("ok"))
                .retryWhen(errors -> RxExtensionsKtKt.retryWhenNetworkAvailable(errors, false, delayMillis))
                .test();
    }

    @Test
    public void retriesOnceTheNetworkComesBack() {
        setNetwork(null);
        TestObserver<String> observer = subscribe(0);
        observer.assertNoValues().assertNotTerminated();

        setNetwork(wifi());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        observer.assertValue("ok").assertComplete();
        assertEquals(2, attempts.get());
    }

    @Test
    public void errorWhileConnectedIsPassedOn() {
        setNetwork(wifi());
        subscribe(0).assertError(IOException.class);
        assertEquals(1, attempts.get());
    }

    @Test
    public void noNetworkWithinTheDelayFailsWithNoNetworkException() throws InterruptedException {
        setNetwork(null);
        TestObserver<String> observer = subscribe(50);
        observer.await(5, TimeUnit.SECONDS);
        observer.assertError(NoNetworkException.class);
        assertEquals(1, attempts.get());
    }
}
