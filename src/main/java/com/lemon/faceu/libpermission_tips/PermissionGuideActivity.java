/*
 * Hosts the permission guide and hands view building, refresh and back-key handling to a
 * PermissionGuideView. If that presenter builds no view, the activity finishes at once. The view
 * is refreshed on each resume and after each activity result, so coming back from system settings
 * re-checks the grants. The package-wide visible flag is set on resume and cleared in finish.
 */
package com.lemon.faceu.libpermission_tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

public class PermissionGuideActivity extends Activity{
    static boolean visible = false;
    private PermissionGuidePresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PermissionGuideView();
        View view = presenter.createView(this, getIntent());
        if (view == null) {
            finish();
        } else {
            setContentView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.updateView(this);
        visible = true;
    }

    @Override
    public void finish() {
        super.finish();
        visible = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.updateView(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter sees each key first, and a true result consumes the event.
        if (presenter.handleKeyDown(this, keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }
}
