/*
 * Hosts RemindUpdateFragment for an ordinary upgrade. On every resume it reads the
 * "APP_UPGRADE_ARG" extra and finishes at once if that extra is empty. Otherwise it starts the
 * fragment under request code 100, passing the upgrade data and a no-tips flag. The activity
 * closes when the fragment returns a result for code 100, or when the fragment's InstallListener
 * reports a ready package; in that case the install is posted to run later on the main looper.
 */
package com.lemon.faceu.upgrade.normal;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.upgrade.R;
import com.lemon.faceu.upgrade.AppUpgradeUtils;

public class NormalUpgradeActivity extends BaseFuActivity {

    /**
     * Created once and reused across resumes, and set back to null after an install has been
     * handed off.
     */
    private RemindUpdateFragment upgradeFragment;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_app_upgrade_layout;
    }

    @Override
    protected void onContentReady(FrameLayout container, Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is requested on every resume; the isAdded check in showUpgradeFragment
        // stops it from being added twice.
        showUpgradeFragment();
    }

    private void showUpgradeFragment() {
        String upgradeData = getIntent().getStringExtra("APP_UPGRADE_ARG");
        if (TextUtils.isEmpty(upgradeData)) {
            finish();
            return;
        }
        if (upgradeFragment == null) {
            upgradeFragment = new RemindUpdateFragment();
        }

        if (upgradeFragment.isAdded()) {
            return;
        }

        upgradeFragment.setInstallListener(upgradeListener);
        Bundle upgradeInfo = new Bundle();
        upgradeInfo.putString("upgrade_arg", upgradeData);
        // Passing true hides the "do not remind" checkbox and makes the fragment download and
        // report through the listener instead of returning a path.
        upgradeInfo.putBoolean("upgrade_msg_show_no_tips", true);
        startFragmentInstance(100, upgradeFragment, upgradeInfo);
        Logger2.d("NormalUpgradeActivity", "have new version = %s ", upgradeData);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Code 100 matches the request code used in startFragmentInstance.
        if (requestCode == 100) {
            Logger2.d("NormalUpgradeActivity", "close upgrade activity ");
            onBackPressed();
        }
    }

    /**
     * Back simply finishes. The fragment's finish also ends up here, so closing the fragment
     * closes the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    RemindUpdateFragment.InstallListener upgradeListener = new RemindUpdateFragment.InstallListener() {
        @Override
        public void onInstallReady(final String path, final String md5, final boolean bBackgroundFlag) {
            if (upgradeFragment != null) {
                Logger2.d("NormalUpgradeActivity", "finish upgrade fragment");
                upgradeFragment.finish();
                upgradeFragment = null;
                onBackPressed();
            }
            // The handler uses the application context's main looper, so the posted install still
            // runs after this activity has finished.
            Handler handler = new Handler(AppSettings.getInstance().getContext().getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread 500 ms after the activity was asked to close, with
                    // the path and MD5 reported by the fragment.
                    AppUpgradeUtils.installApk(AppSettings.getInstance().isRenderReady(), path, md5);
                }
            }, 500);
        }
    };
}
