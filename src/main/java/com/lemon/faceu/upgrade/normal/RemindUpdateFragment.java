/*
 * Full-screen reminder that shows a new version's title, number and changelog, then either hands
 * the install to its host or downloads and installs the APK itself. initContent binds the views
 * and then calls initArguments, which parses the "upgrade_arg" JSON into AppUpgradeInfo and sets
 * forceUpgrade and showNoTips. Those two flags choose the path the confirm button takes. In the
 * self-download path, the fragment registers as AppUpgradeUtils' UpgradeListener and receives
 * onProgress and onFinished, posting their UI work to the main looper through mUiHandler.
 * AppUpgradeUtils' downloading flag is shared, so a fragment opened during a running download
 * shows progress instead of starting a second one.
 */
package com.lemon.faceu.upgrade.normal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.upgrade.R;
import com.lemon.faceu.upgrade.AppUpgradeInfo;
import com.lemon.faceu.upgrade.AppUpgradeUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.ConnectionUtils;

import java.io.File;
import java.util.HashMap;

public class RemindUpdateFragment extends FullScreenFragment implements AppUpgradeUtils.UpgradeListener {
    public static final String TAG = "a";
    /**
     * Set once a cancel path has run; handleCancel calls finish only while this is still false.
     */
    private boolean finishHandled = false;

    private TextView titleView;
    private TextView versionView;
    private TextView contentView;

    // 更新日志
    private RelativeLayout updateContentContainer;
    private LinearLayout updateContentLayout;

    // 下载更新布局
    private RelativeLayout downloadContainer;
    private NumberProgressBar progressBar;
    private TextView upgradeErrorTips;

    // 隐藏升级
    private LinearLayout checkboxContainer;
    private ImageButton privateCheckBox;
    /**
     * The parity holds the checkbox state: an odd count means selected and an even count means
     * unselected. reportClick reads it the same way.
     */
    private int checkClickCount = 0;

    private Button cancelButton;
    private Button sureButton;

    private AppUpgradeInfo upgradeInfo = null;
    private String upgradeArg = "";
    private boolean forceUpgrade = false;
    private InstallListener installListener;

    /**
     * Bound to the application context's main looper so that callbacks from the download can
     * update views.
     */
    private Handler mUiHandler = new Handler(AppSettings.getInstance().getContext().getMainLooper());

    // true 时隐藏"不再提醒"勾选框
    private boolean showNoTips = false;

    public interface InstallListener {
        /**
         * bBackgroundFlag is false for force-type updates and true otherwise, as the call sites in
         * this class pass it.
         */
        void onInstallReady(String apkPath, String md5Path, boolean bBackgroundFlag);
    }

    public void setInstallListener(InstallListener l) {
        installListener = l;
    }

    /**
     * Last percentage (0–100) received in onProgress, applied again when confirm is pressed while
     * a download is running.
     */
    private int progress = 0;
    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_remind_update_layout;
    }

    @Override
    protected void initContent(View container, Bundle savedInstanceState) {
        titleView = (TextView) container.findViewById(R.id.tv_update_title);
        progressBar = (NumberProgressBar) container.findViewById(R.id.update_number_progress_bar);
        downloadContainer = (RelativeLayout) container.findViewById(R.id.rl_download_container);
        versionView = (TextView) container.findViewById(R.id.tv_version_number);
        contentView = (TextView) container.findViewById(R.id.tv_update_content);
        checkboxContainer = (LinearLayout) container.findViewById(R.id.update_checkbox_container);
        privateCheckBox = (ImageButton) container.findViewById(R.id.btn_check_private);
        cancelButton = (Button) container.findViewById(R.id.btn_update_cancel);
        sureButton = (Button) container.findViewById(R.id.btn_update_sure);
        updateContentContainer = (RelativeLayout) container.findViewById(R.id.rl_update_content_container);
        updateContentLayout = (LinearLayout) container.findViewById(R.id.rl_fragment_update_content);
        upgradeErrorTips = (TextView) container.findViewById(R.id.tv_upgrade_error_tips);

        // initArguments sets text and visibility on the views, so the views must be bound first.
        initArguments();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClick("cancel");
                handleCancel();
            }
        });

        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates the selection on each tap: taps 1, 3, 5 select and taps 2, 4
                // deselect.
                if (checkClickCount % 2 == 0) {
                    privateCheckBox.setSelected(true);
                } else {
                    privateCheckBox.setSelected(false);
                }
                checkClickCount++;
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows the redownload text only after showDownloadError(true). With no
                // network (type 0) the tap does nothing; otherwise the error view is cleared
                // before the retry.
                if (TextUtils.equals(sureButton.getText(), getResources().getString(R.string.upgrade_redownload_apk))) {
                    if (ConnectionUtils.getNetworkType(getContext()) == 0) {
                        return;
                    }
                    showDownloadError(false);
                }

                // If a download is already running, this only attaches the fragment as listener
                // and shows the current progress, without starting another download.
                if (AppUpgradeUtils.getDownloadingFlag().get()) {
                    AppUpgradeUtils.setUpgradeListener(RemindUpdateFragment.this);
                    showDownloading();
                    progressBar.setProgress(progress);
                } else {

                    sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));

                    reportClick("upgrade");
                    final String apk = AppUpgradeUtils.buildApkPath(upgradeArg);
                    // An empty derived path closes the prompt without downloading.
                    if (TextUtils.isEmpty(apk)) {
                        finish();
                        return;
                    }

                    // For a plain reminder (not forced, checkbox shown), this records show type 5
                    // and returns the path and MD5 to the caller through launchInstall, without
                    // downloading here.
                    if (!forceUpgrade && !showNoTips) {
                        AppUpgradeUtils.setDialogShowType(5);
                        launchInstall(apk, upgradeInfo.md5Apk);
                    } else {
                        AppUpgradeUtils.setUpgradeListener(RemindUpdateFragment.this);
                        AppUpgradeUtils.ensureCacheDir();

                        // The download starts only when the APK is not already on disk; an
                        // existing file goes straight to install.
                        if (!(new File(apk)).exists()) {
                            showDownloading();
                            AppUpgradeUtils.startUpgrade(upgradeInfo, apk, upgradeArg);
                        } else {
                            if (installListener != null) {
                                if (AppUpgradeUtils.isForceUpdateType(upgradeInfo)) {
                                    installListener.onInstallReady(apk, upgradeInfo.md5Apk, false);
                                } else {
                                    installListener.onInstallReady(apk, upgradeInfo.md5Apk, true);
                                }
                            } else {

                                AppUpgradeUtils.installApk(AppSettings.getInstance().isRenderReady(), apk, upgradeInfo.md5Apk);

                                sureButton.setTextColor(getResources().getColor(R.color.app_color));

                                // When there is no listener, a showNoTips prompt closes after
                                // starting the install, while a forced prompt stays open with the
                                // button restored.
                                if (showNoTips) {
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void reportClick(String click) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("click", click);
        // do_not_notice_again is reported only for non-forced prompts with a visible checkbox. For
        // example, a count of 3 is odd and reports 1, while a count of 2 reports 0.
        if (!forceUpgrade && checkboxContainer.getVisibility() == View.VISIBLE) {
            int doNotNoticeAgain = (checkClickCount > 0 && (checkClickCount % 2 != 0)) ? 1 : 0;
            params.put("do_not_notice_again", doNotNoticeAgain);
        }
        ReportManager.getInstance().reportEvent("click_upgrade_notice_popup_page_option", params, StatsPltf.TOUTIAO, StatsPltf.UM);
    }

    private void handleCancel() {
        if (!isAdded()) return;
        // Non-forced with the box checked: records type 4 and deletes the local APK. Unchecked but
        // visible: records type 5. A forced upgrade instead ends the app process.
        if (!forceUpgrade) {
            if (null != privateCheckBox && privateCheckBox.isSelected()) {
                // 不再提醒，删除本地apk
                AppUpgradeUtils.setDialogShowType(4);
                final File apk = new File(AppUpgradeUtils.buildApkPath(upgradeArg));
                FileUtils.safeDeleteFileOrDir(apk);
            } else if (checkboxContainer != null && checkboxContainer.getVisibility() == View.VISIBLE) {
                AppUpgradeUtils.setDialogShowType(5);
            }
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        if (!finishHandled) {
            finishHandled = true;
            finish();
        }
    }

    private void initArguments() {
        ReportManager.getInstance().reportEvent("show_upgrade_notice_popup_page", StatsPltf.TOUTIAO, StatsPltf.UM);
        Bundle bundle = getArguments();
        //参数预检查
        boolean hasNew = (bundle != null && !TextUtils.isEmpty(bundle.getString("upgrade_arg")));

        // hasPending can hold only when there are no arguments and this instance already has a
        // non-empty upgradeArg; that case always uses showNoTips.
        boolean hasPending = (bundle == null && !TextUtils.isEmpty(upgradeArg));
        if (hasNew || hasPending) {
            if (hasNew) {
                upgradeArg = (String) bundle.get("upgrade_arg");
                showNoTips = bundle.getBoolean("upgrade_msg_show_no_tips", false);
                upgradeInfo = new AppUpgradeInfo();
                upgradeInfo.parseJson(upgradeArg);
            } else {
                showNoTips = true;
                upgradeInfo = new AppUpgradeInfo();
                upgradeInfo.parseJson(upgradeArg);
            }

            versionView.setText(getResources().getString(R.string.upgrade_new_version, upgradeInfo.version));
            contentView.setText(upgradeInfo.content);
            // This flag and showNoTips decide between handing off the install and downloading
            // inside this fragment.
            forceUpgrade = AppUpgradeUtils.isForceUpdateType(upgradeInfo);

            if (!forceUpgrade) {
                // The record code is saved only for non-forced upgrades.
                AppUpgradeUtils.saveUpgradeRecordCode(1);
            }

            titleView.setText(upgradeInfo.title);
            // The "do not remind" checkbox is hidden for forced upgrades and whenever showNoTips
            // is set.
            if ((forceUpgrade && checkboxContainer != null) ||
                    showNoTips) {
                if (checkboxContainer != null)
                    checkboxContainer.setVisibility(View.GONE);
            }
        } else {
            // Without usable arguments the prompt closes, but the downloading check below still
            // runs.
            finish();
        }

        // Reopening during a download attaches this fragment to the running download and shows the
        // progress state at once.
        if (AppUpgradeUtils.getDownloadingFlag().get()) {
            AppUpgradeUtils.setUpgradeListener(RemindUpdateFragment.this);
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            showDownloading();
        }
    }

    private void showDownloading() {
        if (!isAdded()) return;
        // Confirm stays disabled while downloading; showDownloadError(true), or a successful
        // self-install, makes it clickable again.
        sureButton.setClickable(false);
        sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_unselector));
        if (updateContentContainer != null) {
            updateContentContainer.setVisibility(View.GONE);
        }
        if (checkboxContainer != null) {
            checkboxContainer.setVisibility(View.GONE);
        }
        if (downloadContainer != null) {
            titleView.setText("正在下载中！");
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            downloadContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(final float progressValue) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.d(TAG, "onProgress progress = %.2f ", progressValue);
                // progressValue is a fraction and is truncated to a percentage, so 0.456 becomes
                // 45.
                int progress = (int)(progressValue * 100);
                RemindUpdateFragment.this.progress = progress;
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    public void onFinished(boolean succ) {
        if (succ) {
            // Only the forced and showNoTips flows act on success here; a plain reminder already
            // handed the path to its host before any download.
            if (forceUpgrade || showNoTips) {
                // A host listener, such as NormalUpgradeActivity's, takes over the install;
                // otherwise the fragment installs directly and restores the confirm button.
                if(showNoTips && installListener != null){
                    if (AppUpgradeUtils.isForceUpdateType(upgradeInfo)) {
                        installListener.onInstallReady(AppUpgradeUtils.buildApkPath(upgradeArg), upgradeInfo.md5Apk, false);
                    } else {
                        installListener.onInstallReady(AppUpgradeUtils.buildApkPath(upgradeArg), upgradeInfo.md5Apk, true);
                    }
                } else {
                    AppUpgradeUtils.installApk(AppSettings.getInstance().isRenderReady(), AppUpgradeUtils.buildApkPath(upgradeArg), upgradeInfo.md5Apk);
                    // The install has already started, so only the button restore is skipped if
                    // the fragment is no longer attached.
                    if(!isAdded()) return;

                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sureButton.setClickable(true);
                            sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_selector));
                            sureButton.setTextColor(getResources().getColor(R.color.app_color));
                        }
                    });
                }
            }
        } else {
            // The error UI appears only for flows that download here, but the upgrade directory is
            // deleted on every failure.
            if (forceUpgrade || showNoTips) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDownloadError(true);
                    }
                });
            }

            FileUtils.safeDeleteFileOrDir(Constants.upgradeDir);
            Logger2.d(TAG, "download apk failed!");
        }
    }

    private void launchInstall(String path, String md5) {
        Bundle bundle = new Bundle();
        bundle.putString("upgrade_install_path", path);
        bundle.putString("upgrade_install_md5", md5);
        // The host reads the path and MD5 from the result under these keys, with RESULT_OK.
        setResultWithData(Activity.RESULT_OK, bundle);
        finish();
    }

    //下载失败
    public void showDownloadError(boolean visible) {
        // true hides the progress bar, shows the error tip, resets progress to 0 and makes the
        // button clickable, with the redownload text in the app color. false reverses this, using
        // the download text in the secondary color, and leaves the button not clickable.
        if (!isAdded()) return;
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (upgradeErrorTips != null) {
            upgradeErrorTips.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        if (sureButton != null) {
            sureButton.setClickable(visible);
            int downStrId = R.string.upgrade_download;
            int  downColorId = R.color.text_color_sub;
            if (visible) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                downColorId = R.color.app_color;
                downStrId = R.string.upgrade_redownload_apk;
            }

            sureButton.setTextColor(getResources().getColor(downColorId));
            sureButton.setText(downStrId);
        }
    }

    @Override
    protected String getName() {
        return "NormalUpgradeFragment";
    }

    @Override
    public void finish() {
        // Inside NormalUpgradeActivity, finishing goes through the activity's onBackPressed, which
        // closes the whole activity.
        if (getActivity() != null && getActivity() instanceof NormalUpgradeActivity) {
            getActivity().onBackPressed();
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackKey() {
        super.onBackKey();
        // Only the first back key runs the cancel handling; later back keys return here.
        if (finishHandled) {
            return;
        }
        finishHandled = true;
        handleCancel();
    }

    @Override
    protected void applyBackground() {
        // 设置背景无效
    }

    @Override
    protected boolean isTransparent() {
        return true;
    }
}
