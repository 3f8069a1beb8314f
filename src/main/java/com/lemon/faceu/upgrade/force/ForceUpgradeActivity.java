/*
 * Shows a mandatory upgrade prompt that the back key cannot dismiss. When the content is ready, it
 * copies the picture URL and download URL from the launching intent into a Bundle and starts
 * UpdateVersionFragment under request code 1. When that fragment returns a result for code 1, the
 * activity may broadcast a forced-offline action and then finishes.
 */
package com.lemon.faceu.upgrade.force;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;

/**
 * 强制升级
 */
public class ForceUpgradeActivity extends BaseFuActivity {
    /**
     * Only a "cleartoken" extra equal to 1 makes this true; a missing extra reads as 0 and leaves
     * it false.
     */
    boolean clearToken = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_force_update;
    }

    @Override
    protected void onContentReady(FrameLayout container, Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putString(UpdateVersionFragment.ARG_PICURL, getIntent().getStringExtra("pic_url"));
        bundle.putString(UpdateVersionFragment.ARG_JUMPURL, getIntent().getStringExtra("downloadurl"));
        bundle.putString(UpdateVersionFragment.ARG_OKTEXT, getString(R.string.str_ok));
        clearToken = getIntent().getIntExtra("cleartoken", 0) == 1;
        startFragmentByClass(1, UpdateVersionFragment.class, bundle);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Code 1 is the request code passed to startFragmentByClass in onContentReady.
        if (requestCode == 1){
            if (clearToken){
                Intent intent = new Intent();
                intent.setAction("com.lemon.faceu.action.force_offline");
                intent.putExtra("logout_from", 1);
                sendOrderedBroadcast(intent, null);
            }
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user can leave only through the fragment's
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
