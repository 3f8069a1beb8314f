package com.lm.share.hotsoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.business.web.OldWebViewActivity;
import com.lemon.faceu.uimodule.R;
import com.lm.share.ShareHelper;
import com.lm.share.pojo.ShareAppType;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * HotSoon not installed: its share opens the download page, the APK it downloads leads to the
 * install-confirm screen once the download completes; on a mobile network the confirm says so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotSoonInstallTest {

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDownloadedAppLeadsToTheInstallConfirmScreen() throws Exception {
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue("not shareable without HotSoon", ShareHelper.checkShareAvailable(ShareAppType.HOTSOON, page));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(OldWebViewActivity.class.getName(), web.getComponent().getClassName());

        OldWebViewActivity screen = Robolectric.buildActivity(OldWebViewActivity.class, web).setup().get();
        // on 4G the confirm tells of the mobile network (ConnectionUtils: 1 Wi-Fi, 2-4 mobile)
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        shadowOf(webView(screen.getWindow().getDecorView())).getDownloadListener()
                .onDownloadStart(web.getStringExtra("param2") + "hotsoon.apk", "", "",
                        "application/vnd.android.package-archive", 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView ok = confirm.findViewById(R.id.btn_confirm_dialog_ok);
        TextView message = confirm.findViewById(R.id.textview_confirm_dialog_content);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("当前处于移动网络"));
        assertEquals("OK", ok.getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the shadow counts ids from 0, which the receiver takes for none: another download goes first
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://download.example/other")));
        ok.performClick();

        long id = -1;
        try (Cursor c = downloads.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
            }
        }
        // the system sends the broadcast for failed downloads too: this one succeeded
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(HotSoonInstallConfirmActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("key_file_path"), install.getStringExtra("key_file_path").endsWith("hotsoon.apk"));

        // with no callback left for the download (as after a restart of the app) it goes straight to the installer
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
    }

    /** A download that failed sends the same broadcast; it opens no installer. */
    @Test
    public void aFailedDownloadOpensNoInstaller() throws Exception {
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the shadow counts ids from 0, which the receiver takes for none: another download goes first
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://download.example/other")));
        DownloadManager.Request request = new DownloadManager.Request(android.net.Uri.parse("http://download.example/hotsoon.apk"))
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationUri(android.net.Uri.fromFile(new File(app.getCacheDir(), "hotsoon.apk")));
        long id = downloads.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
