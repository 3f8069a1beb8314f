// Stand-in for the Toutiao share SDK parts that are not served: the app's share callback screen.
// Started by ShareLauncher with the share, it hands the share to Toutiao and reads Toutiao's
// answer (extra "toutiao_share_error_code": 0 success, -2 cancel, other fail), then finishes.
package com.bytedance.wttsharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {
    public static final int REQUEST_SHARE = 2001;
    public static final String EXTRA_ERROR_CODE = "toutiao_share_error_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_ERROR_CODE)) {
            dispatch(intent);
            return;
        }
        Intent send = new Intent("com.ss.android.article.news.action.SHARE");
        send.setPackage(TTSDKUtils.TOUTIAO_PACKAGE);
        if (intent.getExtras() != null) {
            send.putExtras(intent.getExtras());
        }
        startActivityForResult(send, REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        if (data == null || !data.hasExtra(EXTRA_ERROR_CODE)) {
            onShareCancel();
            finish();
            return;
        }
        dispatch(data);
    }

    private void dispatch(Intent data) {
        int code = data.getIntExtra(EXTRA_ERROR_CODE, -1);
        if (code == 0) {
            onShareSuccess();
        } else if (code == -2) {
            onShareCancel();
        } else {
            onShareFail(code);
        }
        finish();
    }

    public void onShareSuccess() {
    }

    public void onShareCancel() {
    }

    public void onShareFail() {
    }

    public void onShareFail(int errorCode) {
        onShareFail();
    }
}
