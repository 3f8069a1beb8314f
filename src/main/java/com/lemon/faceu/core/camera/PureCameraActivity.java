/*
 * Activity that hosts a single PureCameraFragment in its root container and hands the launching
 * intent's extras to the fragment as arguments.
 */
package com.lemon.faceu.core.camera;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;

public class PureCameraActivity extends BaseFuActivity {
    public static String TAG = "PureCameraActivity";

    PureCameraFragment cameraFragment;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_pure_camera;
    }

    @Override
    protected void onContentReady(FrameLayout contentLayout, Bundle savedInstanceState) {
        // A fragment already in the container, for example after the activity is recreated, is
        // reused, so a second camera fragment is never added.
        cameraFragment = (PureCameraFragment) getSupportFragmentManager().findFragmentById(R.id.rl_pure_camera_activity_root);
        if (cameraFragment == null) {
            cameraFragment = new PureCameraFragment();
            // Without extras, the fragment is created with no arguments.
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle arguments = getIntent().getExtras();

                cameraFragment.setArguments(arguments);
            }
            cameraFragment.setInScreen(true);
            cameraFragment.setFragmentVisible();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.rl_pure_camera_activity_root, cameraFragment);
            // commit is asynchronous, so the fragment attaches after this method returns.
            fragmentTransaction.commit();
        }
    }
}
