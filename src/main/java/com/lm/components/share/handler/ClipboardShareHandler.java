/*
 * Shares by copying text rather than sending files. Every share kind copies the params' share
 * content to the clipboard, shows a toast, and then opens the target app from its launcher intent,
 * so images and videos are never attached.
 */
package com.lm.components.share.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lm.components.share.R;
import com.lm.components.share.pojo.ShareParams;

public abstract class ClipboardShareHandler implements ShareHandler {
    @Override
    public void shareImage(ShareParams params) {
        copyTextAndOpenApp(params);
    }

    @Override
    public void shareVideo(ShareParams params) {
        copyTextAndOpenApp(params);
    }

    @Override
    public void shareText(ShareParams params) {
        copyTextAndOpenApp(params);
    }

    @Override
    public void shareImageFile(ShareParams params) {
        copyTextAndOpenApp(params);
    }

    /**
     * 复制分享文本到剪贴板，然后打开App
     */
    private void copyTextAndOpenApp(ShareParams params) {
        Context activity = params.getActivity();
        if (activity == null) {
            return;
        }
        // Copying and the toast are skipped for empty content, but the app is still launched.
        if (params.getShareContent() != null && !TextUtils.isEmpty(params.getShareContent())) {
            ClipboardManager mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (mClipboardManager != null) {
                mClipboardManager.setText(params.getShareContent());
                Toast.makeText(activity, R.string.str_already_copied, Toast.LENGTH_SHORT).show();
            }
        }
        launchApp(activity);
    }

    private void launchApp(Context context) {
        // A null launch intent, as when the package is not installed or has no launcher activity,
        // means nothing opens; a failure to start is swallowed so the caller sees no error.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }

    public abstract String getPackageName();
}
