package com.lemon.faceu.upgrade.normal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lemon.faceu.upgrade.DownloadCallback;
import com.lemon.faceu.upgrade.R;
import com.lemon.faceu.upgrade.UpgradeDownloader;
import com.lm.components.localserver.LocalServer;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade prompt, started by its manifest entry with an upgrade: it shows it, downloads it and tells of a failed download. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NormalUpgradeActivityTest {

    @Test
    public void showsTheUpgradeAndDownloadsIt() {
        AppStartTest.startApp();
        final List<String> urls = new ArrayList<>();
        final DownloadCallback[] download = new DownloadCallback[1];
        AppUpgradeUtils.setDownloader(new UpgradeDownloader() {
            @Override
            public void startDownload(@NotNull String url, @NotNull String filePath, @NotNull DownloadCallback callback) {
                urls.add(url);
                download[0] = callback;
            }
        });
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NormalUpgradeActivity.class))
                .putExtra("APP_UPGRADE_ARG", "{\"title\":\"Faster camera\",\"real_version_name\":\"5.3.0\",\"whats_new\":\"New stickers\","
                        + "\"download_url\":\"http://127.0.0.1/app.apk\",\"md5\":\"00\",\"force_update\":\"0\"}");
        NormalUpgradeActivity activity = Robolectric.buildActivity(NormalUpgradeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Faster camera", ((TextView) activity.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("New version 5.3.0", ((TextView) activity.findViewById(R.id.tv_version_number)).getText().toString());
        assertEquals("New stickers", ((TextView) activity.findViewById(R.id.tv_update_content)).getText().toString());

        activity.findViewById(R.id.btn_update_sure).performClick();
        assertEquals("http://127.0.0.1/app.apk", urls.get(0));
        assertTrue(AppUpgradeUtils.getDownloadingFlag().get());
        download[0].onProgress(0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, ((NumberProgressBar) activity.findViewById(R.id.update_number_progress_bar)).getProgress());

        download[0].onFailed("http://127.0.0.1/app.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_upgrade_error_tips).getVisibility());
        assertEquals(activity.getString(R.string.upgrade_redownload_apk), ((Button) activity.findViewById(R.id.btn_update_sure)).getText().toString());
    }

    /** A finished download hands a force upgrade over for a foreground install and a normal one for a background install, as the sure button does. */
    @Test
    public void aFinishedDownloadGoesToTheInstallerInTheUpgradesMode() {
        AppStartTest.startApp();
        for (String force : new String[]{"1", "0"}) {
            Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), NormalUpgradeActivity.class))
                    .putExtra("APP_UPGRADE_ARG", "{\"real_version_name\":\"5.3.2\",\"download_url\":\"http://127.0.0.1/app.apk\",\"md5\":\"00\",\"force_update\":\"" + force + "\"}");
            NormalUpgradeActivity activity = Robolectric.buildActivity(NormalUpgradeActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RemindUpdateFragment fragment = null;
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof RemindUpdateFragment) {
                    fragment = (RemindUpdateFragment) f;
                }
            }
            final List<Boolean> background = new ArrayList<>();
            fragment.setInstallListener(new RemindUpdateFragment.InstallListener() {
                @Override
                public void onInstallReady(String apkPath, String md5Path, boolean bBackgroundFlag) {
                    background.add(bBackgroundFlag);
                }
            });
            fragment.onFinished(true);
            assertEquals(java.util.Collections.singletonList(force.equals("0")), background);
        }
    }

    /** With the app's own downloader the APK counts as downloaded at its end, once, and the installer gets it as a content URI. */
    @Test
    public void theDownloadedApkGoesToTheInstaller() throws Exception {
        AppStartTest.startApp();
        // the device's storage stays where the app found it when its paths were first made (an earlier test's)
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.sdPath));
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = new byte[256 * 1024];
        new Random(7).nextBytes(apk);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        LocalServer server = LocalServer.start();
        try {
            server.answer("/app.apk", 200, "application/octet-stream", apk);
            String arg = "{\"real_version_name\":\"5.3.1\",\"download_url\":\"" + server.url("/app.apk") + "\",\"md5\":\"" + md5 + "\",\"force_update\":\"0\"}";
            File file = new File(AppUpgradeUtils.buildApkPath(arg));
            file.delete();
            Intent intent = new Intent().setComponent(new ComponentName(app, NormalUpgradeActivity.class)).putExtra("APP_UPGRADE_ARG", arg);
            NormalUpgradeActivity activity = Robolectric.buildActivity(NormalUpgradeActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.btn_update_sure).performClick();
            List<Intent> installs = new ArrayList<>();
            for (int i = 0, after = 0; i < 200 && after < 10; i++, after += installs.isEmpty() ? 0 : 1) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (Intent.ACTION_VIEW.equals(started.getAction())) {
                        installs.add(started);
                    }
                }
            }
            assertEquals(1, installs.size());
            Uri uri = installs.get(0).getData();
            assertEquals("content", uri.getScheme());
            assertEquals(app.getPackageName() + ".install.provider", uri.getAuthority());
            assertEquals(file.getName(), uri.getLastPathSegment());
            assertEquals(apk.length, file.length());
            byte[] read = new byte[apk.length];
            new DataInputStream(app.getContentResolver().openInputStream(uri)).readFully(read);
            assertArrayEquals(apk, read);
            file.delete();
        } finally {
            server.close();
        }
    }
}
