/*
 * Shows the about screen with the app version, an update check, a privacy link and a hidden panel
 * of account and device ids. The update check shows a non-cancelable progress dialog, runs the
 * version query on a background thread, and posts one of three message codes to a MessageHandler.
 * handleMsg then dismisses the progress dialog and shows the outcome. The handler is created in
 * initViews, which must run before any update check can post to it.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.collection.MessageHandler;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.utils.DialogUtils;
import com.ss.baselibrary.widget.AlertDialog2;
import com.ss.update.UpdateManager;

import java.lang.ref.WeakReference;

public class AboutActivity extends BaseActivity implements View.OnClickListener, MessageHandler.HandlerCallback {
    /**
     * Codes posted from the update thread to handleMsg; despite the names, the first two lead to
     * dialogs, with UPDATE_TOAST meaning the check failed while offline.
     */
    private static final int UPDATE_TOAST = 1;
    private static final int NO_UPDATE_VERSION_TOAST = 2;
    private static final int SHOW_UPDATE_DIALOG = 3;

    @Bind(R.id.back_btn)
    ImageView backBtn;
    @Bind(R.id.about_version)
    TextView version;
    @Bind(R.id.about_update)
    TextView update;
    @Bind(R.id.hide_info)
    TextView hideInfo;
    @Bind(R.id.hide_click)
    View hideClick;
    @Bind(R.id.about_url_text)
    View urlText;

    private MessageHandler handler = null;
    /**
     * Held weakly so a pending result does not keep the progress dialog alive; it may be null or
     * cleared by the time handleMsg runs.
     */
    private WeakReference<AlertDialog2> progressDialogRef = null;

    /**
     * Counts taps on the hidden area; it is never reset, so every tap from the fifth on rewrites
     * the id text.
     */
    private int hideClickCount = 0;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        // Binding must precede initViews and bindListeners, which both dereference the bound
        // fields.
        ButterKnife.bind(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        handler = new MessageHandler(this);

        // The version shown is a fixed string passed into the formatted resource.
        version.setText(getString(R.string.setting_about_version, "1.0"));
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
        update.setOnClickListener(this);
        hideClick.setOnClickListener(this);
        urlText.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.about_update:
                checkUpdate();
                break;
            case R.id.about_url_text:
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://app.example/privacy/")));
                break;
            case R.id.hide_click:
                // five taps reveal the user, device and install ids
                hideClickCount++;
                // Below the threshold the panel is forced hidden, so taps one to four never show
                // it.
                if (hideClickCount >= 5) {
                    hideInfo.setVisibility(View.VISIBLE);
                    hideInfo.setText("userId: " + appSession.getUserId() +
                            "\n\rdeviceId: " + AppLog.getServerDeviceId() +
                            "\n\rinstallId: " + AppLog.getInstallId());
                } else {
                    hideInfo.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    }

    public void checkUpdate() {
        final UpdateManager updateManager = UpdateManager.getInstance();

        // An ongoing download short-circuits the check: an info dialog is shown and no thread
        // starts.
        if (updateManager.isDownloading()) {
            DialogUtils.createLoader(this)
                    .setTitleRes(R.string.tip)
                    .setMessage(R.string.info_downloading)
                    .setPositiveButtonRes(R.string.confirm, null)
                    .createAndShow();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.createLoader(this)
                    .setTitleRes(R.string.tip)
                    .setMessage(R.string.network_unavailable)
                    .setPositiveButtonRes(R.string.confirm, null)
                    .createAndShow();
        } else {
            AlertDialog2 dialog = DialogUtils.createLoader(this)
                    .setTitleRes(R.string.tip)
                    .setMessage(R.string.checking_update)
                    .setCancelable2(false)
                    .createAndShow();
            // Stored before the thread starts so handleMsg can find and dismiss this dialog.
            progressDialogRef = new WeakReference<>(dialog);
            new AbsApiThread("CheckVersionUpdate") {
                @Override public void run() {
                    // A failed query is split by a second network test: still offline reports a
                    // network error, otherwise it counts as no update; a successful query with no
                    // newer version also reports no update.
                    if (!updateManager.checkVersion()) {
                        if (!NetworkUtils.isNetworkAvailable(AboutActivity.this)) {
                            handler.sendEmptyMessage(UPDATE_TOAST);
                        } else {
                            handler.sendEmptyMessage(NO_UPDATE_VERSION_TOAST);
                        }
                    } else if (!updateManager.hasNewVersion()) {
                        handler.sendEmptyMessage(NO_UPDATE_VERSION_TOAST);
                    } else {
                        handler.sendEmptyMessage(SHOW_UPDATE_DIALOG);
                    }
                }
            }.start();
        }
    }

    @Override public void handleMsg(Message msg) {
        // Results arriving after the activity is no longer alive are dropped, including the
        // progress dialog dismissal.
        if (isAlive()) {
            AlertDialog2 dialog = null;
            if (progressDialogRef != null) {
                dialog = progressDialogRef.get();
            }

            // The progress dialog is dismissed for every code, before any result dialog is shown.
            if (dialog != null) {
                dialog.dismiss();
            }

            switch (msg.what) {
            case UPDATE_TOAST:
                DialogUtils.createLoader(this)
                        .setTitleRes(R.string.tip)
                        .setMessage(R.string.network_error)
                        .setPositiveButtonRes(R.string.confirm, null)
                        .createAndShow();
                break;
            case NO_UPDATE_VERSION_TOAST:
                DialogUtils.createLoader(this)
                        .setTitleRes(R.string.tip)
                        .setMessage(R.string.no_update_version)
                        .setPositiveButtonRes(R.string.confirm, null)
                        .createAndShow();
                break;
            case SHOW_UPDATE_DIALOG:
                // Showing the update prompt is left to UpdateManager, given this activity as
                // context.
                UpdateManager.getInstance().showUpdateDialog(this);
                break;
            default:
                break;
            }
        }
    }
}
