package com.ss.android.eyeu;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.facebook.soloader.SoLoader;
import com.lemon.faceu.AppStartTest;
import com.ss.android.eyeu.account.AccountPasswordLoginActivity;
import com.ss.android.eyeu.common.main.EyeUApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older app's start: Robolectric makes its Application (EyeUApplication), then the welcome
 * screen runs. Logged out, it loops its background video and opens the login page once playback
 * starts. Prints what ran and what the login page that the user then sees shows, and writes it to
 * app/target/eyeu-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EyeUStartTest {

    @Test
    public void bootsIntoTheWelcomeScreen() throws Exception {
        // the host has no native library folder for Fresco's loader to scan (as in AppStartTest)
        SoLoader.setInTestMode();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof EyeUApplication);
        System.out.println("START application " + app.getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.WARN) {
                System.out.println("START log " + item.tag + ": " + item.msg + (item.throwable != null ? " (" + item.throwable + ")" : ""));
            }
        }
        // the device's media decoder: any clip is one second long and ready at once
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull("logged out: the background video plays", welcome.mediaPlayer);
        // the device makes the surface and reports the clip prepared
        for (SurfaceHolder.Callback callback : shadowOf(welcome.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(welcome.surfaceView.getHolder());
        }
        shadowOf(welcome.mediaPlayer).invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull("the login page opens after playback starts", next);
        assertEquals(AccountPasswordLoginActivity.class.getName(), next.getComponent().getClassName());

        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = login.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        AppStartTest.dump(root, "", tree);
        System.out.println("START screen " + welcome.getClass().getName() + " -> " + login.getClass().getName() + "\n" + tree);
        AppStartTest.writePng(root, new File("target/eyeu-start.png"));
    }
}
