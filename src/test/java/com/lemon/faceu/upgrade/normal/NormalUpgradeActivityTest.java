package com.lemon.faceu.upgrade.normal;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lemon.faceu.upgrade.DownloadCallback;
import com.lemon.faceu.upgrade.R;
import com.lemon.faceu.upgrade.UpgradeDownloader;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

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
}
