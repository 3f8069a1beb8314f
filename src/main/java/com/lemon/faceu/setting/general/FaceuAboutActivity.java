package com.lemon.faceu.setting.general;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lemon.faceu.version.VersionConfig;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.LocaleUtils;
import com.lm.components.utils.ToastUtils;

public class FaceuAboutActivity
        extends BaseFuActivity {
    /**
     * Taps counted since the last reset; written both by the click listener and by the timer tick,
     * both on the main thread.
     */
    private int clickCount = 0;

    private TimerHandler.TickListener resetClickCountCallback = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            clickCount = 0;
        }
    };
    /**
     * Built on the main looper so the reset runs on the same thread as the clicks and needs no
     * locking.
     */
    private TimerHandler clickHandler = new TimerHandler(Looper.getMainLooper(), resetClickCountCallback);

    /**
     * Reports the about-click event before launching; the extras bundle put on the intent is
     * empty.
     */
    public static void startAboutActivity(Activity activity) {
        ReportManager.getInstance().reportEvent("click_about", StatsPltf.TOUTIAO, StatsPltf.UM);
        Intent intent = new Intent();
        intent.setClass(activity, FaceuAboutActivity.class);
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }

    private TextView versionView;
    private TextView copyrightView;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_faceu_about;
    }

    @Override
    protected void onContentReady(FrameLayout rootView, Bundle b) {
        MaterialTilteBar bar = findViewById(R.id.title_bar);
        versionView = findViewById(R.id.tv_version);
        copyrightView = findViewById(R.id.tv_copy_right);
        if (VersionConfig.isOverseas()) {
            copyrightView.setText("\u00a9\ufe0f2018 Sample Corp.");
        }
        bar.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
        versionView.setText(getVersionText());
        ImageView imageView = findViewById(R.id.iv_icon);
        // The overseas and default branches use the same image; only a Japan locale on a
        // non-overseas build gets the separate image.
        if (VersionConfig.isOverseas()) {
            imageView.setBackgroundResource(R.drawable.faceu_about_top);
        } else if (LocaleUtils.isJapan()) {
            imageView.setBackgroundResource(R.drawable.faceu_about_top_jp);
        } else {
            imageView.setBackgroundResource(R.drawable.faceu_about_top);
        }
        // Ten quick taps on the icon enable developer mode
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
                // Cancelling first means taps that each come within 300 ms of the last keep the
                // count growing, while a longer pause lets the tick zero it. For example, ten taps
                // 200 ms apart reach 10 and turn on the flag, but a 400 ms gap after the fifth tap
                // starts the count over.
                clickHandler.cancel();
                if (clickCount >= 10) {
                    // Resets and returns without rescheduling, so another full run of ten taps is
                    // needed to set the flag and show the toast again.
                    clickCount = 0;
                    AppSettings.getInstance().setForceFlag(true);
                    ToastUtils.makeText(getBaseContext(), getString(R.string.open_developer_mode), Toast.LENGTH_LONG).show();
                    return;
                }
                clickHandler.schedule(300L);
            }
        });
    }

    String getVersionText() {
        String version = "";

        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The dot is escaped because split takes a regular expression.
        String[] splits = version.split("\\.");

        StringBuilder builder = new StringBuilder();
        if (splits.length >= 3) {
            builder.append(getString(R.string.version)).append(splits[0]).append(".").append(splits[1]).append(".").append(splits[2]);
        }
        return builder.toString();
    }
}
