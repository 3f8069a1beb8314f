/*
 * Reads a downloaded package path from the launching intent, asks the user to confirm installing
 * it, and on confirmation hands the file to the system installer through a view intent. Confirm,
 * cancel and any other dismissal all close the activity. Install failures are only logged, and the
 * activity is then closed.
 */
package com.lm.share.hotsoon;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lemon.faceu.common.R;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.ConfirmActionDialog;

import java.io.File;

public class HotSoonInstallConfirmActivity extends Activity {

    /**
     * Filled from the "key_file_path" extra that HotSoonInstaller puts on the intent.
     */
    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("key_file_path");
        }

        if (TextUtils.isEmpty(filePath)) {
            finish();
        }

        showConfirmDialog(filePath);
    }

    private void showConfirmDialog(final String  filePath) {
        ConfirmActionDialog dialog = new ConfirmActionDialog(this);
        dialog.setContentText("确认安装火山小视频？");
        dialog.setPositiveText(getString(R.string.str_confirm));
        // Dismissing here also fires the dismiss listener below, so each handler checks
        // isFinishing before calling finish.
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installApk(HotSoonInstallConfirmActivity.this, filePath);
                dialog.dismiss();
                if (!isFinishing()) {
                    finish();
                }

            }
        });
        dialog.setNegativeText(getString(R.string.str_cancel));
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!isFinishing()) {
                    finish();
                }

            }
        });
        // Covers dismissal by back press or touching outside, so the activity never stays open
        // without its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
                Logger2.d("HotSoonInstallConfirmActivity", "dismiss, finish");
            }
        });

        // This later call replaces the cancel label set above with this module's own string
        // resource.
        dialog.setNegativeText(getString(com.lm.share.R.string.str_cancel));

        dialog.show();
    }

    private void installApk(Context context, String path) {
        Intent intent;

        try {
            intent = new Intent(Intent.ACTION_VIEW);
            // From API 24, passing a file URI to another app throws FileUriExposedException, so a
            // FileProvider content URI is built instead; the authority must match a FileProvider
            // registered for the app and the path must fall inside its configured roots.
            if (Build.VERSION.SDK_INT >= 24) {
                Uri fileProvide = FileProvider.getUriForFile(AppSettings.getInstance().getContext(),
                        "com.ss.android.eyeu.provider",
                        new File(path));
                intent.setDataAndType(fileProvide, "application/vnd.android.package-archive");

            } else {
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            }
            // Without this read grant the installer could not open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.e("CompleteCallBack", e.getMessage());
            finish();
        }

    }
}
