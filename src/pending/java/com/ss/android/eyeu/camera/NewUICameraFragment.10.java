package com.ss.android.eyeu.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.BindDimen;
import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.Tracker;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.Accelerometer;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.common.view.ViewUtils;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.EditGifActivity;
import com.ss.android.eyeu.edit.activity.EditDirectActivity;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.dialog.DialogUtils;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.GlideImageListener;
import com.ss.android.eyeu.image.GlideLoader;
import com.ss.android.eyeu.popup.LoadingPopup;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {
    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    @BindView(R.id.fragment_camera_root)
    RelativeLayout mRoot;
    @BindView(R.id.rv_classify)
    AutoHorizontalCenterRecycleView mStickerClassifyRecycleView;
    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;
    ClassifyAdapter classifyAdapter;
    private List<String> mClassifyTitles = new ArrayList<>();
    private List<String> classifyNames = new ArrayList<>();
    @BindView(R.id.ll_scene)
    View mSceneLayout;

    @BindDimen(R.dimen.camera_fragment_classify_text_item_margin)
    int mClassifyTextItemMargin;

    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;

    private int edgeMargin;

    ClassifyAdapter beautyAdapter;


    @BindView(R.id.gallery)
    View mGalleryBtn;
    @BindView(R.id.gallery_image)
    ImageView mGalleryImage;
    @BindView(R.id.iv_big_gallery)
    ImageView mBigGalleryButton;
    @BindView(R.id.gallery_border)
    ImageView mGalleryBorder;

    @BindView(R.id.tv_filter)
    TextView mFilterText;
    @BindView(R.id.tv_text_tips)
    TextView mTipsTextView;

    private int mScreenHeight;
    private int mCurrentScene;
    private int mCurrentMask;
    private boolean isPanelLocked;
    private boolean isRenderPaused = false;

    private AppInfoHelper cameraPresenter;

    private CameraController mCameraController = null;

    private GifRecorder gifRecorder;

    private VideoRecorder videoRecorder;

    private Accelerometer mAccelerometer = null;

    private boolean isMaskPanelShown = false;

    @BindDimen(R.dimen.camera_fragment_focus_size)
    int mFocusSize;
    @BindDimen(R.dimen.camera_fragment_focus_width)
    int mFocusWidth;

    private int currentClassifyIndex;
    private int classifyPosition;
    private int mFilterPosition;
    private boolean isPreviewReady = false;

    private float smoothLevel = 0.2f;
    private float toneLevel = 0.4f;

    private float faceSlimLevel = 0.4f;
    private float eyeBigLevel = 0.2f;
    private float contrastValue = 0.0f;
    private float mSaturationValue = 0.0f;
    private float highlightValue = 0.0f;

    private int cameraMode = 0;

    private boolean mFlashOn;
    private long mCameraOpenTime;

    private boolean praiseShown = false;

    private Handler mHandler;

    private EffectManager effectManager;
    private LoadingPopup beautyConfig;
    EffectAdapter adapter;

    private HandlerThread filterThread = null;
    private Handler mCameraHandler = null;

    private boolean autoSave;
    private Scene currentScene = Scene.NONE;

    private Window mWindow = null;

    long mLastClickTime = -1L;

    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.setVisible(mFilterText, false);
        }
    };

    boolean isShooting = false;

    private String currentFilterName = "";

    private String currentFilterName2;
    private String lastFilterName;

    boolean isRecording = false;

    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mTipsTextView.setVisibility(View.GONE);
        }
    };

    // Logs the preview event only when the sticker or the filter has changed since the last log.
    private void saveStickerEvent() {
        // currentFilterName2 and lastFilterName start out null, so the first call always logs.
        // After that, an event is sent only when the sticker name or the filter name differs from
        // the last logged pair.
        if (effectManager.currentSticker.name.equals(currentFilterName2) && effectManager.currentFilter.name.equals(lastFilterName)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("sticker_name", TextUtils.isEmpty(effectManager.currentSticker.name) ? "none" : effectManager.currentSticker.name);
            obj.put("sticker_tag", classifyNames.get(currentClassifyIndex));
            obj.put("sticker_position", classifyPosition);
            obj.put("filter_name", TextUtils.isEmpty(effectManager.currentFilter.name) ? "none" : effectManager.currentFilter.name);
            obj.put("filter_position", mFilterPosition);
            obj.put("filter_tag", TextUtils.isEmpty(effectManager.currentFilter.name) ? "none" : FilterUtils.toTag(effectManager.currentFilter.name));
            obj.put("source", "sticker");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IndexOutOfBoundsException e) {
            ThrowableExtension.printStackTrace(e);
        }
        EventLogger.logEvent("camera_preview", obj);
        // The remembered pair is updated even if building the JSON failed, so the same combination
        // is not logged twice.
        currentFilterName2 = effectManager.currentSticker.name;
        lastFilterName = effectManager.currentFilter.name;
    }

    private void applyEffectParams() {
        effectManager.beautyParams.smoothLevel = smoothLevel;
        effectManager.beautyParams.toneLevel = toneLevel;

        effectManager.beautyEffect.setEyeLevel(eyeBigLevel);
        effectManager.beautyEffect.setFaceLevel(faceSlimLevel);
        effectManager.beautyEffect.setWhitenLevel(contrastValue);
        effectManager.beautyEffect.setHighlightLevel(highlightValue);
        effectManager.beautyEffect.setSaturationLevel(mSaturationValue);
        // Pushing the beauty levels also resets the current filter to the default.
        effectManager.currentFilter = EffectManager.createDefaultFilter();
    }

    private void applySticker(Sticker sticker) {
        effectManager.setSticker(sticker);

        // The callback is rebound after every sticker change so the controller works with the
        // updated effect manager.
        bindEffectCallback();
    }

    private void bindEffectCallback() {
        mCameraController.applyEffect(effectManager, new CameraController.ActionListener() {
            @Override
            public void onAction() {
                // The effect callback's thread is not fixed here, so view work is moved to the UI
                // thread. The activity is checked again inside because the fragment may detach
                // before the runnable runs.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                showTips(effectManager.currentSticker.actionType);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showTips(String actionType) {
        // The literal string "null" is treated like an empty action type and hides the tip.
        if (TextUtils.isEmpty(actionType) || actionType.equals("null")) {
            mTipsTextView.setVisibility(View.GONE);
        } else {
            // Removing before posting leaves at most one pending run of each hider. The beauty
            // panel and the filter text are cleared so the tip is not shown on top of them.
            mSceneLayout.removeCallbacks(beautyPanelHider);
            mSceneLayout.post(beautyPanelHider);

            mFilterText.removeCallbacks(hideFilterTextRunnable);
            mFilterText.post(hideFilterTextRunnable);

            mTipsTextView.setVisibility(View.VISIBLE);

            // An unmatched action type leaves the tip view visible with whatever text it held
            // before.
            if (actionType.equals("try_rear_camera")) {
                mTipsTextView.setText(getString(R.string.try_rear_camera));
            } else if (actionType.equals("eye_blink")) {
                mTipsTextView.setText(getString(R.string.try_blinking_eye));
            } else if (actionType.equals("mouth_ah")) {
                mTipsTextView.setText(getString(R.string.try_open_mouth));
            } else if (actionType.equals("head_yaw")) {
                mTipsTextView.setText(getString(R.string.try_shaking_head));
            } else if (actionType.equals("head_pitch")) {
                mTipsTextView.setText(getString(R.string.try_nodding_head));
            } else if (actionType.equals("brow_jump")) {
                mTipsTextView.setText(getString(R.string.try_raising_eyebrows));
            } else if (actionType.equals("face_double")) {
                mTipsTextView.setText(getString(R.string.face_double));
            } else if (actionType.equals("face_cat")) {
                mTipsTextView.setText(getString(R.string.face_cat));
            }

            // Each tip restarts one 2000 ms hide timer, so the latest tip always gets the full two
            // seconds.
            if (mTipsTextView.getVisibility() == View.VISIBLE) {
                mTipsTextView.removeCallbacks(hideTipsRunnable);
                mTipsTextView.postDelayed(hideTipsRunnable, 2000);
            }
        }
    }


    private void showFocusAt(float x, float y) {
        Logger.d(TAG, "setFocus [" + x + "," + y + "]");
        if (getActivity() == null) {
            return;
        }
        // The root's tag is 1 while a focus animation is running.
        int state = mRoot.getTag() == null ? 0 : (int) mRoot.getTag();
        // A tap while the focus animation runs is ignored. It neither refocuses nor draws a second
        // indicator.
        if (state != 1) {
            // The indicator is drawn only when the controller accepts the focus request.
            if (mCameraController.focusAt(x, y)) {
                final ImageView focusImg = new ImageView(getActivity());
                focusImg.setImageResource(R.mipmap.photo_focus);
                focusImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mFocusWidth, mFocusWidth);
                // The view is centred on the tap using mFocusSize. For example, a tap at (500,
                // 800) with mFocusSize 120 gives margins (440, 740).
                lp.leftMargin = (int) x - mFocusSize / 2;
                lp.topMargin = (int) y - mFocusSize / 2;

                // The margins are clamped so the mFocusWidth square stays fully on screen. The
                // right and bottom limits are applied first, so if the screen is smaller than the
                // square the margin ends at 0.
                if (lp.leftMargin > ToastUtils2.getScreenWidth(getActivity()) - mFocusWidth) {
                    lp.leftMargin = ToastUtils2.getScreenWidth(getActivity()) - mFocusWidth;
                }
                if (lp.leftMargin < 0) {
                    lp.leftMargin = 0;
                }
                if (lp.topMargin > ToastUtils2.getScreenHeight(getActivity()) - mFocusWidth) {
                    lp.topMargin = ToastUtils2.getScreenHeight(getActivity()) - mFocusWidth;
                }
                if (lp.topMargin < 0) {
                    lp.topMargin = 0;
                }
                focusImg.setLayoutParams(lp);
                mRoot.addView(focusImg);
                // The tag is set to 1 before the animation starts and goes back to 0 only in
                // animatorX's end listener. Both animators share the 800 ms duration, so this one
                // end covers both.
                mRoot.setTag(1);
                // The scale goes 1 → 1.1 → 0.95, a short overshoot and settle.
                ObjectAnimator animatorX = ObjectAnimator.ofFloat(focusImg, "scaleX", 1f, 1.1f, 0.95f);
                ObjectAnimator animatorY = ObjectAnimator.ofFloat(focusImg, "scaleY", 1f, 1.1f, 0.95f);
                animatorX.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        focusImg.setVisibility(View.GONE);
                        mRoot.removeView(focusImg);
                        mRoot.setTag(0);
                    }
                });

                animatorX.setInterpolator(new FocusInterpolator());
                animatorY.setInterpolator(new FocusInterpolator());
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorX, animatorY);
                set.setDuration(800).start();
            }
        }
    }

    private void showLoading() {
        // The popup needs a live activity window. It is created once and then reused.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (beautyConfig == null) {
                beautyConfig = new LoadingPopup(getActivity());
            }

            if (!beautyConfig.isShowing()) {
                beautyConfig.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
            }
        }
    }

    private void hideLoading() {
        if (beautyConfig != null) {
            beautyConfig.dismiss();
        }
    }

    private class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);
        }

        /**
         * The result is an offset from point0, not an absolute point. x moves linearly with
         * fraction and y with fraction², which traces a parabola. Example: from (0,0) to (100,200)
         * at fraction 0.5 this gives (50, 50).
         */
        public Point interpolatePoint(float fraction, Point point0, Point point1) {
            float x = point1.x - point0.x;
            int tx = (int) (x * fraction);
            int ty = (int) ((point1.y - point0.y) * fraction * fraction);
            return new Point(tx, ty);
        }
    }

    public void setStartTime(long startTime) {
        mCameraOpenTime = startTime;
    }

    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);

            // The first item gets edgeMargin on its left and the last gets it on its right. The
            // gaps between items use mClassifyTextItemMargin. A single item gets edgeMargin on
            // both sides.
            if (position == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }

            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }

    FrontCollageImageView collageView = null;

    static class RefreshTask extends AsyncTask {
        /**
         * A weak reference lets the fragment be collected while the task runs. Every step
         * re-checks it.
         */
        private final WeakReference<NewUICameraFragment> fragmentRef;

        public RefreshTask(NewUICameraFragment activity) {
            fragmentRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return null;
            }
            // The stickers load on the background thread. Views are touched only in onPostExecute,
            // and only while the activity is alive.
            fragment.loadStickers();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                // The sticker is selected before the adapters refresh, so the lists redraw with
                // the current selection.
                fragment.selectStickerAt(fragment.currentClassifyIndex);
                fragment.adapter.notifyDataSetChanged();
                fragment.classifyAdapter.setItems(fragment.mClassifyTitles);
                fragment.classifyAdapter.notifyDataSetChanged();
                if (fragment.isMaskPanelShown) {
                    fragment.mStickerClassifyRecycleView.scrollToCenter();
                    fragment.resetMaskRecycler();
                }
            }
        }
    }


    static class GifSaveTask extends AsyncTask {

        WeakReference<NewUICameraFragment> fragmentRef;
        private Dialog dialog;
        private String fromSource;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadResult(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyResult((Boolean) o);
        }

        GifSaveTask(NewUICameraFragment fragment, String fromSource) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.fromSource = fromSource;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                dialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        protected Boolean loadResult(Object[] objects) {
            Boolean result = false;
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.gifRecorder != null) {
                // The recorder is cleared after one save, so this task saves a GIF at most once.
                // Without a recorder it reports false and nothing is opened.
                result = fragment.gifRecorder.saveGif();
                fragment.gifRecorder = null;
            }

            return result;
        }

        protected void applyResult(Boolean result) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                // The loading dialog is dismissed only when the activity is still alive.
                DialogUtils.dismissDialog(dialog);
                if (result) {
                    fragment.cameraPresenter.recordShoot();
                    fragment.prependEmptySticker();
                    MediaInfo info = fragment.buildMediaInfo();
                    info.type = 3;
                    // A GIF is always square, GIF_SIZE on each side.
                    info.width = GifRecorder.GIF_SIZE;
                    info.height = GifRecorder.GIF_SIZE;

                    try {
                        JSONObject object = info.toAppLogParams();
                        object.put("from", fromSource);
                        Analytics.logEvent("camera_shoot", object);
                    } catch (Exception e) {
                        Analytics.logEvent("camera_shoot", info.toAppLogParams());
                    }
                    Tracker.track(fragment.getActivity(), "camera_shoot");
                    Intent intent = new Intent(fragment.getContext(), EditGifActivity.class);
                    intent.putExtra("NORMAL_GIF_PATH", FileUtils.getNormalGifPath(fragment.getContext()));
                    intent.putExtra("FAST_GIF_PATH", FileUtils.getFastGifPath(fragment.getContext()));
                    intent.putExtra("media_param", info);

                    fragment.getActivity().startActivity(intent);
                }
            }
        }
    }

    private static class VideoSaveTask extends AsyncTask {

        private Dialog loadingDialog;
        private WeakReference<NewUICameraFragment> fragmentRef;
        private String videoPath;
        private long videoDuration;
        private float videoFps;
        private boolean hasWaterMark;
        private String fromSource;

        @Override
        protected Object doInBackground(Object[] objects) {
            return captureVideo(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyVideoResult((Boolean) o);
        }

        VideoSaveTask(NewUICameraFragment fragment, boolean hasWaterMark, String fromSource) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.hasWaterMark = hasWaterMark;
            this.fromSource = fromSource;
        }

        @Override
        protected void onPreExecute() {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                loadingDialog = DialogUtils.showLoadingDialog(fragment.getActivity());
            }
        }

        protected Boolean captureVideo(Object[] objects) {
            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            long startTime = SystemClock.elapsedRealtime();
            Boolean rst = false;
            int frameCount = 0;
            if (fragment.videoRecorder != null) {
                // The frame count is read right after stop() and before the recorder is dropped. A
                // second run of this task finds no recorder and returns false.
                rst = fragment.videoRecorder.stop();
                frameCount = fragment.videoRecorder.getFrameCount();
                fragment.videoRecorder = null;
            }

            try {
                if (rst) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // On this path currentFilterName is read as the path of the recorded video
                    // file.
                    retriever.setDataSource(fragment.currentFilterName);

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A null or non-numeric duration throws NumberFormatException here. The catch
                    // below then turns the whole result into false.
                    videoDuration = Long.parseLong(duration);
                    float vt = videoDuration / 1000f;
                    // Example: 90 frames over a duration of "3000" ms gives 3.0 s and 30.0 fps. A
                    // zero duration makes this float division yield Infinity rather than throw,
                    // and the later (int) cast turns that into Integer.MAX_VALUE.
                    videoFps = frameCount / vt;

                    if (fragment.autoSave) {
                        videoPath = FileUtils.createSingleVideoPath("eyeu_single_", fragment.currentFilterName);
                        // The elapsed time is measured from before stop(), so it includes stopping
                        // the recorder as well as copying to the new path.
                        int elapsed = (int) (SystemClock.elapsedRealtime() - startTime);
                        Analytics.logEvent("camera_video_save", "duration", elapsed);
                    } else {
                        videoPath = fragment.currentFilterName;
                    }
                }
            } catch (Exception e) {
                rst = false;
            }
            return rst;
        }

        protected void applyVideoResult(Boolean result) {

            NewUICameraFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
                if (result) {
                    // The zero checks keep the division defined. The mode switches to 3 only for
                    // an exact 1:2 width-to-height ratio, for example a mask of 360 against a
                    // scene of 720.
                    if (fragment.mCurrentScene != 0
                            && fragment.mCurrentMask != 0
                            && (((float) fragment.mCurrentMask) / ((float) fragment.mCurrentScene) == 0.5F)) {
                        fragment.cameraMode = 3;
                    }
                    fragment.prependEmptySticker();
                    MediaInfo info = fragment.buildMediaInfo();

                    info.path = videoPath;
                    info.type = 2;
                    // Width comes from mCurrentMask and height from mCurrentScene. This matches
                    // the ratio test above.
                    info.width = fragment.mCurrentMask;
                    info.height = fragment.mCurrentScene;
                    info.videoDuration = videoDuration;
                    info.videoFps = (int) videoFps;
                    info.hasWaterMark = hasWaterMark;
                    try {
                        JSONObject object = info.toAppLogParams();
                        object.put("from", fromSource);
                        Analytics.logEvent("camera_shoot", object);
                    } catch (Exception e) {
                        Analytics.logEvent("camera_shoot", info.toAppLogParams());
                    }
                    Tracker.track(fragment.getActivity(), "camera_shoot");
                    if (fragment.autoSave) {
                        // The shoot count is raised and persisted before the gallery save
                        // completes.
                        int count = fragment.cameraPresenter.getShootCount() + 1;
                        fragment.cameraPresenter.setShootCount(count);
                        fragment.cameraPresenter.saveShootInfo();
                        GalleryManager.getInstance().saveMedia(info, media -> {
                            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                return;
                            }
                            Logger.d(TAG, media.path + " saved!");

                            String path = GalleryManager.getInstance().getLastPath();
                            // The gallery callback hands view work to mHandler instead of touching
                            // views directly.
                            fragment.mHandler.post(() -> {
                                // Shows the saved video large, then shrinks it into the gallery button.
                                GlideLoader.with(fragment.getContext()).load(path).listener(new GlideImageListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                            return false;
                                        }

                                        // On the auto-save path the loading dialog stays up until
                                        // the thumbnail has loaded.
                                        DialogUtils.dismissDialog(loadingDialog);

                                        fragment.mBigGalleryButton.setVisibility(View.VISIBLE);
                                        fragment.mGalleryBtn.setVisibility(View.INVISIBLE);

                                        // The big preview shrinks to the gallery image's width.
                                        // For example, 120 px against 600 px gives a scale of 0.2.
                                        final float galleryScaleX = fragment.mGalleryImage.getWidth() / (float) fragment.mBigGalleryButton.getWidth();

                                        // The starting translation is saved so the preview can be
                                        // put back for the next shot.
                                        float y = fragment.mBigGalleryButton.getTranslationY();
                                        // Both halves use integer division. For example, a 100 px
                                        // button and a 1920 px screen give 50 − 960 = −910.
                                        float dis = fragment.mGalleryBtn.getHeight() / 2 - fragment.mScreenHeight / 2;
                                        ViewCompat.animate(fragment.mBigGalleryButton).translationY(dis).scaleX(galleryScaleX).scaleY(galleryScaleX).setDuration(300)
                                                .setInterpolator(new DecelerateInterpolator())
                                                .withEndAction(() -> {
                                                    if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                                                        return;
                                                    }
                                                    // The big preview's translation and scale are reset
                                                    // before it is hidden, so the next animation starts
                                                    // from the same state.
                                                    fragment.mBigGalleryButton.setVisibility(View.GONE);
                                                    fragment.mBigGalleryButton.setTranslationY(y);
                                                    fragment.mBigGalleryButton.setScaleX(1);
                                                    fragment.mBigGalleryButton.setScaleY(1);
                                                    fragment.refreshGalleryBadge();
                                                    fragment.mGalleryBtn.setVisibility(View.VISIBLE);

                                                    GlideLoader.with(fragment.getContext()).load(resource).centerCrop().into(fragment.mGalleryImage);
                                                }).start();
                                        return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                                    }
                                }).centerCrop().into(fragment.mBigGalleryButton);
                                // The border is shown once there is at least one saved item.
                                if (fragment.mGalleryBorder.getVisibility() == View.GONE) {
                                    fragment.mGalleryBorder.setVisibility(View.VISIBLE);
                                }
                            });
                        });
                    } else {
                        DialogUtils.dismissDialog(loadingDialog);
                        EditDirectActivity.start(fragment.getContext(), info, fragment.getFromSource());
                    }
                } else {
                    // On a failed save the shutter flashes and no screen is opened.
                    DialogUtils.dismissDialog(loadingDialog);
                    fragment.flashShutter();
                }
            }
        }
    }
}
