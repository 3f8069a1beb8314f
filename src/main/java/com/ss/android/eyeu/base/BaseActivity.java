/*
 * Base activity that every screen extends, handling app-wide concerns through local broadcasts and
 * shared static state. Each instance registers two receivers in onCreate and unregisters them in
 * onDestroy: one finishes the activity on the exit action, and one turns a request-failure
 * broadcast into a toast, an error dialog, or a forced logout. A resumed flag, kept by onResume,
 * onPause and onStop, makes only the visible activity react to failures, and a static flag plus a
 * per-instance owner flag keep a single error dialog on screen. The class also holds one lazily
 * built progress dialog, a login gate in onStart, and empty hooks that subclasses override for
 * results, progress dismissal and request cancellation.
 */
package com.ss.android.eyeu.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.WelcomeActivity;
import com.ss.android.eyeu.notification.NotificationHelper;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.common.utils.DialogUtils;
import com.ss.baselibrary.permission.PermissionHelper;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.permission.PermissionRequester;

public class BaseActivity extends AppCompatActivity
        implements PermissionRequester.RequestCodeValidator,
        PermissionHelper.PermissionResultListener {
    /**
     * True only between onResume and the next onPause or onStop; failure broadcasts are shown only
     * while it is set.
     */
    private boolean resumed = false;
    protected UserAccountStore appSession;
    protected boolean destroyed = false;
    private ProgressDialog progressDialog;
    private BroadcastReceiver exitReceiver;
    private BroadcastReceiver responseFailReceiver;

    /**
     * Static, so it is shared by every activity. At most one error dialog shows app-wide, and the
     * flag clears when that dialog is dismissed or the activity showing it is destroyed.
     */
    private static boolean dialogShowing;
    /**
     * Marks this instance as the one that set dialogShowing, so only it clears the shared flag on
     * dismiss or destroy.
     */
    private boolean errorDialogOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSession = (UserAccountStore) UserAccountStore.getInstance();
        // Every live BaseActivity registers this receiver, so a single exit broadcast finishes the
        // whole stack; the isFinishing check skips ones already closing.
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                exitReceiver, new IntentFilter("com.ss.android.common.app.action.exit_app"));

        // Every registered activity gets this broadcast, but each one dismisses its own progress
        // dialog, and only a resumed, non-finishing one shows the failure, so background
        // activities in the stack do not each pop a dialog.
        responseFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra("response_exception_title");
                String message = intent.getStringExtra("response_exception_message");
                int code = intent.getIntExtra("response_exception_code", 0);
                // Missing extras default to code 0 and show type -1, which take the toast path in
                // handleRequestFailure.
                int showType = intent.getIntExtra("response_show_type", -1);
                dismissProgress();
                if (!isFinishing() && isActivityResumed()) {
                    handleRequestFailure(title, message, code, showType);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                responseFailReceiver, new IntentFilter("com.ss.android.common.app.action.request_fail"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // App settings see every result first; then RESULT_OK goes to onResultOk and every other
        // code, custom ones included, goes to onResultCanceled.
        BaseAppSettings.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onResultOk(requestCode, data);
        } else {
            onResultCanceled(requestCode, data);
        }
    }

    public boolean isBackEnabled() {
        return true;
    }

    public boolean isAlive() {
        return !destroyed;
    }

    @Override
    public boolean isDestroyed() {
        // Below API 17 the platform method does not exist, so the flag set in onDestroy answers; a
        // throwing platform call also falls back to it.
        if (Build.VERSION.SDK_INT < 17) {
            return destroyed;
        }
        try {
            return super.isDestroyed();
        } catch (Throwable t) {
            return destroyed;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy but before destroyed is set, so a subclass's cancelRequests
        // still sees isAlive() return true.
        cancelRequests();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseFailReceiver);
        destroyed = true;
        // Releases the app-wide dialog slot if this activity held it; otherwise its dialog dies
        // with it and the static flag would block every later error dialog.
        if (errorDialogOwner) {
            errorDialogOwner = false;
            dialogShowing = false;
        }
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        BaseAppSettings.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        BaseAppSettings.getInstance().onActivityPaused(this);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected void onResultOk(int requestCode, Intent data) {
    }

    /**
     * Runs in onDestroy: a screen cancels here the callbacks of its pending requests.
     */
    protected void cancelRequests() {
    }

    protected void onResultCanceled(int requestCode, Intent data) {
    }

    /**
     * Reuses one dialog per activity; the dismiss hook is attached only when the dialog is first
     * built here, not when showProgressNonCancelable built it.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onProgressDismissed();
                }
            });
        }
        progressDialog.show();
    }

    protected void showProgressNonCancelable() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false); //设置点击屏幕，progressDialog不消失
        }
        progressDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bits 8 to 15 of the request code hold a permission level, and only level 0 goes to
        // PermissionManager; for example 0x0005 gives level 0 and is forwarded, while 0x0105 gives
        // level 1 and is not.
        int permissionLevel = (requestCode >> 8) & 0xFF;
        if (permissionLevel == 0) {
            PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
        }
    }

    protected void onProgressDismissed() {
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Code 2 means the session is invalid: login is cleared and a dialog is shown; any other code
     * shows a dialog when showType is 1 and a toast otherwise.
     */
    private void handleRequestFailure(String title, final String message, int code, int showType) {
        switch (code) {
            case 2:
                appSession.clearLogin();
                showErrorDialog(title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Screens that do not require login just close the dialog; the rest
                        // restart at WelcomeActivity in a cleared task so no logged-in screen
                        // remains behind it.
                        if (!isLoginRequired()) {
                            dialog.cancel();
                        } else {
                            Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                });
                break;
            default:
                if (showType == 1) {
                    showErrorDialog(title, message, null);
                } else {
                    showToast(message, code);
                }
                break;
        }
    }

    private void showErrorDialog(String title, String message, DialogInterface.OnClickListener listener) {
        // If another activity already shows an error dialog, this one is dropped rather than
        // queued.
        if (!dialogShowing) {
            dialogShowing = true;
            errorDialogOwner = true;
            DialogUtils.createLoader(this).setMessageText(message).
                    setTitle(title)
                    .setPositiveButtonRes(R.string.confirm, listener)
                    .setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (errorDialogOwner) {
                                errorDialogOwner = false;
                                dialogShowing = false;
                            }
                        }
                    })
                    .setNegativeButtonRes(0, null)
                    .setCancelable2(false).show();
        }
    }

    private void showToast(String message, int type) {
        // An empty or null message shows nothing; the type argument is not read.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On every start a login-required screen with no user id (0 or below) clears the fixed-id
        // login notification and restarts at WelcomeActivity in a cleared task.
        if (isLoginRequired() && appSession != null) {
            long uid = appSession.getUserId();
            if (uid <= 0) {
                NotificationHelper.getInstance().cancelNotification();
                Intent intent = new Intent(BaseActivity.this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    protected boolean isLoginRequired() {
        return true;
    }
}
