/*
 * Hosts the decorate screen for a single picture or video. onContentReady resolves the file path
 * and EditData from the intent or from saved state, and finishes when either is missing. onStart
 * then adds a video or picture fragment, unless the fragment manager already restored one. A
 * static weak PublishListener, registered through setCallback before launch, is wrapped by
 * DecorateCallbackProxy so callbacks are skipped once it is collected. Entry-source labels for
 * reporting and sharing are set when the fragment is added and reset to "publisher" in onDestroy.
 */
package com.lemon.faceu.decorate;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.FeatureSwitch;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.decorate.listener2.PublishListener;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.report.DecoratePageReportUtils;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.libdecorate.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lm.components.utils.CameraModeUtils;
import com.lm.share.ShareEnterFrom;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public class ActivityDecorateGalleryBase extends BaseFuActivity {

    /**
     * Static and weak, so the registered listener is shared by every instance of this screen and
     * is not kept alive by it. It must be set before onCreate, because the proxy captures this
     * reference there.
     */
    private static WeakReference<PublishListener> callbackRef;

    public static void setCallback(PublishListener callback) {
        ActivityDecorateGalleryBase.callbackRef = new WeakReference<>(callback);
    }

    private String mFilePath = "";
    private DecorateGalleryBaseFragment contentFragment;

    private DecorateCallbackProxy callbackProxy;
    private boolean immersiveEnabled = true;
    private EditData editData = null;
    private String imFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The proxy is built and bound before super.onCreate, so the listener gets the activity
        // before content setup begins.
        callbackProxy = new DecorateCallbackProxy(callbackRef);
        callbackProxy.bindActivity(this);
        // For API 19 and below, the compatibility theme is applied before super.onCreate so it is
        // in effect when the base class creates the content.
        if (Build.VERSION.SDK_INT <= 19) {
            setTheme(R.style.AppCompatGalleryTheme);
            Logger2.i("ActivityDecorateGallery", "use compat theme");
        }

        Logger2.i("ActivityDecorateGallery", "on create");
        super.onCreate(savedInstanceState);
        if (isImmersiveMode()) {
            CameraModeUtils.enterImmersive(this);
        }
        AppSettings.getInstance().setStatisticsEnabled(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isImmersiveMode()) {
            CameraModeUtils.onWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * Immersive mode is on when either the global feature switch or this instance's flag is true.
     * It also decides shouldFitSystemWindows and focus handling.
     */
    private boolean isImmersiveMode() {
        return FeatureSwitch.isEnabled() || immersiveEnabled;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_decorate_gallery_base;
    }

    /**
     * The file path comes from the intent and falls back to saved state. EditData is looked up the
     * same way, and when found, its own file path replaces that value. With no EditData, the
     * screen finishes even if a path was found.
     */
    @Override
    protected void onContentReady(FrameLayout contentContainer, Bundle savedInstanceState) {
        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("file_path");
        if (TextUtils.isEmpty(mFilePath)) {
            if (savedInstanceState != null) {
                mFilePath = savedInstanceState.getString("file_path");
            }
        }
        EditData intentEditData = intent.getParcelableExtra("edit_data");
        if (intentEditData == null && savedInstanceState != null) {
            intentEditData = savedInstanceState.getParcelable("edit_data");
        }
        if (intentEditData != null) {
            editData = intentEditData;
            mFilePath = editData.getFilePath();
        }

        if (TextUtils.isEmpty(mFilePath) || editData == null) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looking the fragment up by container id means that after recreation the restored
        // fragment is reused instead of a second one being added.
        contentFragment = (DecorateGalleryBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content_container);
        if (contentFragment == null) {
            boolean restore = getIntent().getBooleanExtra("is_im_enter", false);
            Bundle args = new Bundle();
            args.putString("file_path", mFilePath);
            args.putParcelable("edit_data", editData);
            args.putBoolean("is_im_enter", restore);
            // imFilePath is only filled for an "is_im_enter" launch. Otherwise setPageTag receives
            // null.
            if (restore) {
                imFilePath = mFilePath;
            }
            // The choice is only by an ".mp4" suffix, ignoring case. For example, "/x/A.MP4" opens
            // the video fragment, and "/x/a.jpg" or "/x/a.mov" opens the picture fragment.
            if (isVideoPath(mFilePath)) {
                contentFragment = new DecorateGalleryVideoFragment();
                contentFragment.setInScreen(true);
                contentFragment.setFragmentVisible();
                contentFragment.setBackPressable(false);
                contentFragment.setArguments(args);
            } else {
                contentFragment = new DecorateGalleryPictureFragment();
                contentFragment.setInScreen(true);
                contentFragment.setFragmentVisible();
                contentFragment.setBackPressable(false);
                contentFragment.setArguments(args);
            }
            // The raw listener from the weak reference is passed here, not the proxy, so the
            // fragment gets null if it was never set or has been collected.
            contentFragment.setPageEditor(callbackProxy.ref.get());
            contentFragment.setPageTag(imFilePath);
            contentFragment.setPendingRestore(restore);
            contentFragment.setEnterFrom(editData.getEnterFrom());
            // The fromCamera flag is true only when the entry source is exactly "camera".
            CaptureSettings.setFromCamera("camera".equals(editData.getEnterFrom()));
            reportEnterFrom();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_content_container, contentFragment);
            ft.commit();
        }
    }

    /**
     * "import_album" maps to "album_edit". Every other source, including null, maps to
     * "take_edit". The same label is given to both the page report and the share helper.
     */
    private void reportEnterFrom() {
        if ("import_album".equals(editData.getEnterFrom())) {
            DecoratePageReportUtils.setEnterFrom("album_edit");
            ShareEnterFrom.setEnterFrom("album_edit");
        } else {
            DecoratePageReportUtils.setEnterFrom("take_edit");
            ShareEnterFrom.setEnterFrom("take_edit");
        }
    }

    /**
     * Saves the path and EditData so onContentReady can rebuild them when the intent lacks them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file_path", mFilePath);
        outState.putParcelable("edit_data", editData);
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        return !isImmersiveMode();
    }

    /**
     * The fragment gets first chance at every key. An unhandled back key lets the fragment react,
     * then closes with the exit animation and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (contentFragment != null && contentFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentFragment != null) {
                contentFragment.onBackKey();
            }
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isVideoPath(String path) {
        return path.toLowerCase().endsWith(".mp4");
    }

    /**
     * Forwards each PublishListener call to the weakly held listener. When that listener is gone,
     * it does nothing, except that onPublishData logs the lost data.
     */
    private class DecorateCallbackProxy implements PublishListener {

        /**
         * A null reference is replaced with a weak reference to null, so later ref.get() calls
         * return null instead of throwing.
         */
        private DecorateCallbackProxy(WeakReference<PublishListener> ref) {
            if (ref == null) {
                this.ref = new WeakReference<>(null);
            } else {
                this.ref = ref;
            }
        }

        private WeakReference<PublishListener> ref;

        @Override
        public void bindActivity(@NotNull FragmentActivity activity) {
            PublishListener callback = ref.get();
            if (callback != null) {
                callback.bindActivity(activity);
            }
        }

        @Override
        public void onPublishData(@NotNull FaceuPublisherData publishData) {
            PublishListener callback = ref.get();
            if (callback != null) {
                callback.onPublishData(publishData);
            } else {
                Logger2.i("ActivityDecorateGallery", "IDecorateCallback ref is empty!!!");
            }
        }

        @Override
        public void onConfirm() {
            PublishListener callback = ref.get();
            if (callback != null) {
                callback.onConfirm();
            }
        }
    }

    /**
     * The screen below stays in place while this one leaves: downward when entered from "camera",
     * and to the right for any other source.
     */
    public void finishWithAnimation() {
        finish();
        int stayResId = R.anim.anim_stay;
        final int animResId;
        String enterFrom = editData.getEnterFrom();
        if ("camera".equals(enterFrom)) {
            animResId = R.anim.anim_down_out;
        } else {
            animResId = R.anim.anim_right_out;
        }
        overridePendingTransition(stayResId, animResId);
    }

    /**
     * Resets both entry-source labels to "publisher" so later reports do not inherit this screen's
     * label.
     */
    @Override
    protected void onDestroy() {
        DecoratePageReportUtils.setEnterFrom("publisher");
        ShareEnterFrom.setEnterFrom("publisher");
        super.onDestroy();
    }

    @Override
    protected int getStatusBarColor() {
        return android.R.color.background_dark;
    }
}
