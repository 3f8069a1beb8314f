/*
 * Hosts the gallery-path settings. On start it adds a CurrentGalleryPathFragment to the content
 * container, and it passes key events to that fragment before handling them itself. The
 * ChangeGalleryPathFragment screen is opened from inside that fragment, not from here.
 */
package com.lemon.faceu.setting.general.gallery;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lemon.faceu.setting.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;

public class ConfigGalleryPathActivity extends BaseFuActivity {
    private CurrentGalleryPathFragment fragment;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_config_gallery_path;
    }

    @Override
    protected void onContentReady(FrameLayout viewRoot, Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        // The container is checked first so that a fragment restored by the fragment manager is
        // reused instead of adding a second one.
        fragment = (CurrentGalleryPathFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        if (fragment == null) {
            fragment = new CurrentGalleryPathFragment();
            fragment.setInScreen(true);
            fragment.setFragmentVisible();
            fragment.setBackPressable(false);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_container, fragment);
            transaction.commit();
        }
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment field stays null until onStart has run, so earlier key events go straight
        // to the back handling below.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
