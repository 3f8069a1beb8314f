/*
 * Runs a two-step capture flow for a caller that waits for a result: a camera fragment first, then
 * a preview fragment for the taken photo. The activity subscribes to each fragment's subjects when
 * it creates the fragment. A captured path brings in the preview; a preview cancel deletes the
 * photo and pops back to the camera; a preview confirm returns the path. The caller gets RESULT_OK
 * with an "imagePath" extra, or RESULT_CANCELED when the camera is cancelled. Every subscription
 * is kept in one list and undone in onDestroy.
 */
package com.ss.android.eyeu.camera.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.CollectionUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.helper.IllustratorHelper;
import com.ss.android.eyeu.share.utils.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class CommonCameraActivity extends BaseActivity {
    private static final String logTag = CommonCameraActivity.class.getSimpleName();

    /**
     * Each fragment is created once and then reused. The null checks in the init methods stop a
     * repeated init call from creating a second fragment or subscribing twice.
     */
    public CameraFragment cameraFragment;
    public PhotoShowFragment photoShowFragment;

    final String cameraTag = "CAMERA";
    final String photoShowTag = "PHOTO_SHOW";

    /**
     * Set to true when the preview is shown and false when the camera fragment is put in place.
     */
    public boolean isPhotoShowing = false;

    private List<Subscription> subscriptions;

    public CommonCameraActivity() {
        subscriptions = new ArrayList<>();
    }

    /**
     * Opens the activity for a result, and requestCode comes back to the caller's
     * onActivityResult. A null activity throws IllegalArgumentException before any intent is
     * built. The from and needMask values are only passed on as intent extras.
     */
    public static final void start(Activity activity,
                                   boolean needMask,
                                   String from,
                                   int requestCode) throws IllegalArgumentException {
        if (activity == null) {
            throw new IllegalArgumentException("input data Illegal");
        }

        Intent intent = new Intent(activity, CommonCameraActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("needMask", needMask);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_camera);

        // The fragments and their subscriptions must exist before showCameraFragment, which puts
        // cameraFragment into the container.
        initFragments();
        showCameraFragment();
    }

    private void initFragments() {
        initCameraFragment();
        initPhotoShowFragment();
    }

    private void initCameraFragment() {
        Logger.d(logTag, "initCameraFragment");
        if (cameraFragment == null) {
            cameraFragment = new CameraFragment();

            Subscription subscription = cameraFragment.cancelSubject.subscribe(aVoid -> {
                setResult(Activity.RESULT_CANCELED);
                finish();
            });
            subscriptions.add(subscription);

            subscription = cameraFragment.takePicSubject.subscribe(imagePath -> {
                showPhotoShow(imagePath);
            });
            subscriptions.add(subscription);
        }
    }

    private void initPhotoShowFragment() {
        Logger.d(logTag, "initPhotoShowFragment");
        if (photoShowFragment == null) {
            photoShowFragment = new PhotoShowFragment();

            // Popping the back stack undoes the transaction from showPhotoShow, so the camera
            // fragment returns after the discarded photo is deleted.
            Subscription subscription = photoShowFragment.cancelSubject.subscribe(imagePath -> {
                ShareUtils.deleteImage(imagePath);
                getSupportFragmentManager().popBackStack();
            });
            subscriptions.add(subscription);

            subscription = photoShowFragment.okSubject.subscribe(imagePath -> {
                Intent data = new Intent();
                data.putExtra("imagePath", imagePath);
                setResult(Activity.RESULT_OK, data);
                finish();
            });
            subscriptions.add(subscription);
        }
    }

    public void showCameraFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This transaction is not added to the back stack, so pressing back from the camera leaves
        // the activity.
        transaction.replace(R.id.fragment_content, cameraFragment, cameraTag);
        transaction.commitAllowingStateLoss();

        isPhotoShowing = false;
    }

    public void showPhotoShow(String imagePath) {
        photoShowFragment.setImagePath(imagePath);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding this transaction to the back stack lets popBackStack, from the preview's cancel
        // path or the back key, return to the camera fragment.
        transaction.addToBackStack(cameraTag);
        transaction.replace(R.id.fragment_content, photoShowFragment, photoShowTag);
        transaction.commitAllowingStateLoss();

        isPhotoShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each live subscription is unsubscribed so the fragments' subjects stop calling back into
        // a destroyed activity. Null entries and ones already ended are skipped.
        if (!CollectionUtils.isEmpty(subscriptions)) {
            for (Subscription subscription : subscriptions) {
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IllustratorHelper.onActivityResume(this);
    }
}
