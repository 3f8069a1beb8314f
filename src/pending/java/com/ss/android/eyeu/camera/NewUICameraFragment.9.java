package com.ss.android.eyeu.camera;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import butterknife.BindDimen;
import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils2;
import com.bytedance.common.utility.NetworkUtils;
import com.ss.android.eyeu.EventReporter;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.controller.FrameCallback;
import com.ss.android.eyeu.camera.controller.SceneInfo;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.FileUtils;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.ui.ViewUtils;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.medialib.illustrator.ratio.AspectRatioUtils;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.GlideImageListener;
import com.ss.android.eyeu.image.GlideLoader;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.popup.LoadingPopup;
import com.ss.android.eyeu.util.DisplayUtils;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener {

    private static final String TAG = NewUICameraFragment.class.getSimpleName();
    @BindView(com.ss.android.eyeu.R.id.collageTipView)
    CollageTipView mCollageTipView;
    @BindView(com.ss.android.eyeu.R.id.iv_big_gallery)
    ImageView mBigGalleryButton;
    @BindView(com.ss.android.eyeu.R.id.gallery_image)
    ImageView mGalleryImage;
    @BindView(com.ss.android.eyeu.R.id.gallery_border)
    ImageView mGalleryBorder;
    @BindView(com.ss.android.eyeu.R.id.gallery)
    View mGalleryBtn;
    private int mCaptureMode = 1;
    private boolean mFlashOn;
    private boolean autoSave;
    private AppInfoHelper cameraPresenter;
    @BindView(com.ss.android.eyeu.R.id.gl_surface)
    GLSurfaceView mGlSurfaceView;
    private CameraController mCameraController = null;
    private EffectManager effectManager;

    // video
    private VideoRecorder videoRecorder;
    private GifRecorder gifRecorder;
    private boolean isGalleryPending = false;
    private int mCurrentMask; //当前摄像机的视频宽
    private int mCurrentScene; // 当前摄像机的视频高;
    private Handler mHandler;

    private float filterValue = 0.5f;
    private float smoothLevel = 0.2f;
    private float toneLevel = 0.4f;
    private float faceSlimLevel = 0.4f;
    private float eyeBigLevel = 0.2f;
    EffectAdapter adapter;
    private int currentClassifyIndex;
    private int classifyPosition;
    private List<String> classifyNames = new ArrayList<>();
    ClassifyAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;

    ClassifyAdapter beautyAdapter;
    private int mFilterPosition;
    FilterAdapter beautyAdapter2;
    SpeedyScrollCenterLinearLayoutManager beautyLayoutManager;
    BeautyClassifyAdapter beautyClassifyAdapter;

    private int mScreenHeight;
    private float contrastValue = 0.0f;
    private float mSaturationValue = 0.0f;
    private float highlightValue = 0.0f;
    private int cameraMode = 0;

    private boolean isBeautyEnabled;
    // 是否为前置摄像头
    private boolean filterEnabled = true;
    private boolean praiseShown = false;
    private String appliedFilterName;
    SceneInfo cameraController;
    private String currentFilterName = "";
    Rect[] faceRects;
    private boolean isPanelLocked;
    private int beautyLevelMode = 0;

    private LoadingPopup beautyConfig;

    private boolean collageActive = false;
    private int collageType = -1;

    @BindDimen(com.ss.android.eyeu.R.dimen.camera_fragment_top_shelter_height)
    int topShelterHeight;
    @BindView(com.ss.android.eyeu.R.id.rv_mask)
    AutoHorizontalCenterRecycleView mMaskRecyclerView;

    private Scene appliedScene = Scene.NONE;

    long lastFrameTime = -1L;
    @BindView(com.ss.android.eyeu.R.id.fl_preview)
    View mPreviewFrameLayout;
    RefreshTask activeEffectTask = null;
    boolean featureHidden = false;
    private int cameraOrientation;

    private class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            // Non-Point values throw ClassCastException.
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;

            return interpolatePoint(fraction, startPoint, endPoint);
        }

        /**
         * The result is the displacement from startPoint, not an absolute point. x moves linearly
         * and y with the square of the fraction: fraction 0.5 over (100, 200) gives (50, 50).
         */
        public Point interpolatePoint(float fraction, Point startPoint, Point endPoint) {
            int x = (int) ((endPoint.x - startPoint.x) * fraction);
            int y = (int) ((endPoint.y - startPoint.y) * fraction * fraction);

            return new Point(x, y);
        }
    }

    /**
     * 保存拍照的图片到磁盘上
     */
    private MediaInfo saveCapturedPhoto(Bitmap bitmap) {

        MediaInfo result = null;
        // A null bitmap yields null and nothing is written.
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        String fileName;
        if (autoSave) {
            fileName = FileUtils.saveBitmapWithPrefix(bitmap, "eyeu_single_");
        } else {
            fileName = FileUtils.newPhotoPath();
            FileUtils.saveBitmap(bitmap, fileName);
        }
        // The bitmap is recycled here, so callers must not touch it after this call. The width and
        // height were read before it.
        bitmap.recycle();
        Logger.i(TAG, "save photo success : " + w + "x" + h + ", imagePath=" + fileName);
        result = buildMediaInfo();
        result.type = 1;
        result.path = fileName;
        result.width = w;
        result.height = h;
        // This overrides the default of 2 set in buildMediaInfo when a collage is being shot.
        result.mediaSource = (collageActive ? 3 : 2);
        result.hasWaterMark = autoSave;
        try {
            JSONObject object = result.toAppLogParams();
            object.put("from", getFromSource());
            Analytics.onEvent("camera_shoot", object);
            EventReporter.onEvent(getContext(), "camera_shoot");
            cameraPresenter.recordCameraShoot();
            prependEmptySticker();
        } catch (Exception e) {
            Analytics.onEvent("camera_shoot", result.toAppLogParams());
        }
        return result;
    }

    private boolean shareAndShowThumbnail(MediaInfo mediaInfo) {
        // The badge count is raised before the save finishes, and the method always returns true.
        int galleryCount = cameraPresenter.getNewGalleryCount() + 1;
        cameraPresenter.setNewGalleryCount(galleryCount);
        GalleryManager.getInstance().saveMedia(mediaInfo, savedInfo -> {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Logger.d(TAG, savedInfo.path + " saved!");
            final String photoPath = GalleryManager.getInstance().getLatestPath();
            // View work is posted to mHandler rather than done in the save callback.
            mHandler.post(() -> {

                // 大图飞入图库按钮
                if (getActivity() == null) {
                    return;
                }

                if (collageActive) {
                    mCollageTipView.stopAnimation();
                    mCollageTipView.setVisibility(View.GONE);
                }
                GlideLoader.with(getActivity())
                        .load(photoPath)
                        .listener(new GlideImageListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.a.h<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (getActivity() == null) {
                                    return false;
                                }
                                mBigGalleryButton.setVisibility(View.VISIBLE);

                                ViewUtils.lockClicks(mGalleryBtn, true);
                                // The big preview shrinks to the thumbnail's width and moves from
                                // the screen centre to the gallery button. Clicks on the button
                                // stay locked for the 300 ms flight.
                                float scale = (float) mGalleryImage.getWidth() / mBigGalleryButton.getWidth();
                                final float oldY = mBigGalleryButton.getTranslationY();
                                float y = mGalleryBtn.getHeight() / 2 - mScreenHeight / 2;
                                ViewCompat.animate(mBigGalleryButton)
                                        .translationY(y)
                                        .scaleX(scale)
                                        .scaleY(scale).setDuration(300L)
                                        .setInterpolator(new DecelerateInterpolator())
                                        .withEndAction(() -> {
                                            if (getActivity() == null || getActivity().isFinishing()) {
                                                return;
                                            }

                                            // The end action restores the original translation and
                                            // scale, so the next capture animates from the same
                                            // start.
                                            mBigGalleryButton.setVisibility(View.GONE);
                                            mBigGalleryButton.setTranslationY(oldY);
                                            mBigGalleryButton.setScaleX(1.0f);
                                            mBigGalleryButton.setScaleY(1.0f);
                                            refreshGalleryBadge();
                                            ViewUtils.unlockClicks(mGalleryBtn);
                                            // 更新缩略图
                                            GlideLoader.with(getContext()).load(photoPath)
                                                    .centerCrop().into(mGalleryImage);
                                            if (collageActive) {
                                                showCollageTip();
                                            }
                                        }).start();
                                return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
                            }
                        })
                        .centerCrop().into(mBigGalleryButton);

                // 显示图库新增标志。
                if (mGalleryBorder.getVisibility() == View.GONE) {
                    mGalleryBorder.setVisibility(View.VISIBLE);
                }
            });
        });
        return true;
    }

    void startVideoRecording() {
        // A non-null recorder means video recording has already started.
        if (videoRecorder != null) {
            Logger.e(TAG, "recording video already started!");
            return;
        }

        isGalleryPending = true;
        // 视频宽度和相机捕捉的一致。
        final int videoWidth = mCameraController.getPreviewWidth();
        int videoHeight = mCameraController.getPreviewHeight();
        // Returns without a recorder while the preview size is still unknown.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }

        int width = ToastUtils2.getScreenWidth(getContext());
        int height = ToastUtils2.getScreenHeight(getContext()) + DisplayUtils.getNavigationBarSize(getContext()).y;
        float scale = 1.0f;
        float topOffset = 0.0f;

        // 根据不同的模式进行裁剪视频
        switch (cameraMode) {

            case 1:
                // The 4:3 mode crops the height from the width: 720 wide gives 960 high.
                videoHeight = videoWidth * 4 / 3;
                topOffset = -mPreviewFrameLayout.getTranslationY();
                // This is the ratio of the 4:3 area's bottom edge to the full height including the
                // navigation bar. With width 1080, no translation and height 2160 it is 1440 /
                // 2160 ≈ 0.67.
                scale = (-mPreviewFrameLayout.getTranslationY() + width * 4.0f / 3.0f) / height;
                break;

            case 2:
                // The square mode starts below the top shelter and uses a height equal to the
                // width.
                topOffset = topShelterHeight - mPreviewFrameLayout.getTranslationY();
                scale = (topShelterHeight - mPreviewFrameLayout.getTranslationY() + width) / height;
                videoHeight = videoWidth;
                break;
        }
        mCurrentMask = videoWidth;
        // 保证高度为偶数
        mCurrentScene = (videoHeight / 2) * 2;
        // 裁剪起始行，同样取偶数
        int offsetScene = (int) (topOffset / ToastUtils2.getScreenWidth(getContext()) * videoWidth) / 2 * 2;

        currentFilterName = FileUtils.newVideoPath();
        videoRecorder = new VideoRecorder(mCurrentMask, mCurrentScene, new File(currentFilterName));

        mCameraController.setFlashOn(mFlashOn);

        mCameraController.startFrameCapture(new FrameCallback() {

            @Override
            public void onFrame(ByteBuffer buffer) {
                if (videoRecorder != null) {
                    // Each row is mCurrentMask pixels at 4 bytes each, so the copy keeps rows
                    // offsetScene to offsetScene + mCurrentScene. With width 720, offset 100 and
                    // height 720 that is bytes 288000 to 2361600.
                    videoRecorder.encodeFrame(Arrays.copyOfRange(buffer.array(), offsetScene * mCurrentMask * 4, (offsetScene + mCurrentScene) * mCurrentMask * 4));
                }
            }

        }, scale);
    }

    /**
     * isGalleryPending makes repeated stops a no-op. The save runs on the thread pool, not the
     * serial AsyncTask executor.
     */
    private void stopVideoRecording() {
        if (isGalleryPending) {
            isGalleryPending = false;
            mCameraController.setFlashOn(false);
            mCameraController.stopFrameCapture();
            new VideoSaveTask(this, autoSave, getFromSource()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void startGifRecording() {
        if (gifRecorder != null) {
            Logger.e(TAG, "recording gif already started!");
            return;
        }
        int videoWidth = mCameraController.getPreviewWidth();
        int videoHeight = mCameraController.getPreviewHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        EventLogger.onEvent("gif", "step", "shot");
        isGalleryPending = true;
        gifRecorder = new GifRecorder(
                getActivity(), videoWidth, videoHeight,
                FileUtils.getGifWorkDir(getContext()), FileUtils.getGifOutputDir(getContext()));
        setGifRecordListener();

        mCameraController.setFlashOn(mFlashOn);

        // The offset uses the same screen-to-preview scaling as video, but it is not rounded to an
        // even row.
        int heightOffset = (int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY()) / ToastUtils2.getScreenWidth(getContext()) * videoWidth);

        mCameraController.startFrameCapture(new FrameCallback() {

            long fpsComputation = -1;
            int frameDetain = -1;

            @Override
            public void onFrame(ByteBuffer buffer) {
                // The first frame only records a timestamp and is not added. The gap to the second
                // frame sets the sampling step once for the whole recording.
                if (fpsComputation == -1) {
                    fpsComputation = System.currentTimeMillis();
                } else {
                    if (frameDetain == -1 && fpsComputation != -1) {
                        float fps = 1000f / (System.currentTimeMillis() - fpsComputation);
                        Logger.d(TAG, "startRecordingGif: frame rate per second is " + fps);
                        // The step aims at about five GIF frames per second. A 33 ms gap gives
                        // about 30 fps and a step of 6. Slow cameras are clamped to every frame.
                        frameDetain = Math.round(fps / 5.0f);
                        if (frameDetain < 1) {
                            frameDetain = 1;
                        }
                        Logger.d(TAG, "startRecordingGif: frame sample internal is " + frameDetain);
                    }
                    if (gifRecorder != null) {
                        gifRecorder.addFrame(buffer, heightOffset, frameDetain);
                    }
                }
            }

        }, 1.0f);
    }

    /**
     * Capture stops and the GIF is saved only when the recorder reports it has finished.
     * stopGifRecording just asks it to stop.
     */
    private void setGifRecordListener() {
        gifRecorder.setRecordCallback(new GifRecorder.RecordCallback() {
            @Override
            public void onRecordFinished() {
                isGalleryPending = false;
                mCameraController.setFlashOn(false);
                mCameraController.stopFrameCapture();
                new GifSaveTask(NewUICameraFragment.this, getFromSource()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Does nothing when no GIF recording is pending.
     */
    private void stopGifRecording() {
        if (isGalleryPending && gifRecorder != null) {
            gifRecorder.stop();
        }
    }

    /**
     * 生成获取图片的参数
     */
    private MediaInfo buildMediaInfo() {

        MediaInfo info = new MediaInfo();
        try {
            info.mediaSource = 2;
            info.stickerName = TextUtils.isEmpty(effectManager.sticker.name)
                    ? "none"
                    : effectManager.sticker.name;
            // In every group except the first, item 0 jumps to the previous group (see
            // switchFace), so the reported position is shifted down by one. With no sticker the
            // position is 0.
            info.stickerPos = currentClassifyIndex == 0
                    ? (TextUtils.isEmpty(effectManager.sticker.name) ? 0 : classifyPosition)
                    : (TextUtils.isEmpty(effectManager.sticker.name) ? 0 : classifyPosition - 1);
            // Requires currentClassifyIndex to be a valid index into classifyNames; otherwise the
            // catch below ends filling early.
            info.stickerTag = classifyNames.get(currentClassifyIndex);

            info.filterName = TextUtils.isEmpty(effectManager.filter.name)
                    ? "none" : effectManager.filter.name;
            info.filterPos = TextUtils.isEmpty(effectManager.filter.name) ? 0 : mFilterPosition;
            info.filterTag = TextUtils.isEmpty(effectManager.filter.name)
                    ? "none" : FilterTagUtils.getTag(effectManager.filter.name);

            // Levels in 0..1 are reported as whole tenths: 0.45 becomes 45, then 4.
            info.beautySmoothLevel = (int) (smoothLevel * 100.0f) / 10;
            info.beautyWhitenLevel = (int) (toneLevel * 100.0f) / 10;
            info.faceLevel = (int) (faceSlimLevel * 100.0f) / 10;
            info.eyeLevel = (int) (eyeBigLevel * 100.0f) / 10;
            info.eyeCornerLevel = (int) (contrastValue * 100.0f) / 10;
            info.noseNarrowLevel = (int) (highlightValue * 100.0f) / 10;
            info.noseLongLevel = (int) (mSaturationValue * 100.0f) / 10;

            // A rotation that is a multiple of 180 counts as vertical.
            info.orientation = cameraOrientation % 180 == 0
                    ? "vertical"
                    : "horizontal";
            info.cameraDirection = filterEnabled
                    ? "front"
                    : "rear";

            if (collageActive) {
                info.aspectRatio = AspectRatioUtils.collageRatio(collageType);
            } else {
                info.aspectRatio = AspectRatioUtils.previewRatio(cameraMode);
            }
            info.previewModeSize = cameraMode;
            info.cameraTimer = beautyLevelMode;
            info.scene = appliedScene.toString();

            // Face attributes are filled only for a person scene with a non-zero age. With no face
            // rectangles the count falls back to 1.
            if (appliedScene.isPerson() && cameraController != null && cameraController.age != 0.0f) {
                info.isPerson = true;
                info.gender = cameraController.gender == 0 ? "female" : "male";
                info.age = (int) cameraController.age;
                info.beautiful = (int) cameraController.beautyScore;
                info.expression = cameraController.expression;
                if (faceRects != null) {
                    info.faceCount = faceRects.length;
                } else {
                    info.faceCount = 1;
                }
            }
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }
        return info;
    }

    /**
     * 重置摄像头面具。
     */
    private void resetMaskRecycler() {
        mMaskRecyclerView.reset();
    }

    private void switchFace(final int position) {
        // getActivity() may return null here
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        isBeautyEnabled = NetworkUtils.isWifi(getActivity());
        int size = adapter.getItemCount();
        if (position < 0 || position > size - 1) {
            return;
        }

        Logger.i(TAG, "switchFaceId " + position);
        showTips(null);
        // 点击首尾项时切换到相邻分类
        if (position == size - 1 && currentClassifyIndex != classifyAdapter.getItemCount() - 1) {
            selectClassify(currentClassifyIndex + 1);
            return;
        }
        if (position == 0 && currentClassifyIndex != 0) {
            selectClassify(currentClassifyIndex - 1);
            return;
        }
        final Sticker sticker = adapter.getData().get(position);
        if (sticker == null) {
            return;
        }
        if (sticker.isDownloaded(true)) {
            applySticker(sticker);
        } else {
            // The empty sticker shows until the download finishes.
            applySticker(new Sticker());
            downloadSticker(sticker, sticker.getDownloadZipPath(true), currentClassifyIndex, position);
        }

        // 只有在wifi或者只有本地文件的情况下预下载可视区域的资源
        if (!isBeautyEnabled && hasCloudFiles()) {
            return;
        }

        Logger.d(TAG, "network is wifi or only has local sticker");
        int lastPos = classifyLayoutManager.findLastVisibleItemPosition();
        int firstPos = classifyLayoutManager.findFirstVisibleItemPosition();
        int count = adapter.getData().size();
        // Prefetch runs only when the tapped item is inside the visible range. It stops at the
        // first null entry.
        if (position < firstPos || position > lastPos) {
            // 只处理可视区域
            return;
        }
        while (firstPos <= lastPos && firstPos < count) {
            final Sticker preSticker = adapter.getData().get(firstPos);
            if (preSticker == null) {
                break;
            }
            if (!preSticker.isDownloaded(true)) {
                try {
                    downloadSticker(preSticker, preSticker.getDownloadZipPath(true), currentClassifyIndex, firstPos);
                } catch (Exception e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
            }
            firstPos++;
        }
    }

    /**
     * 滤镜点击。
     */
    private void selectFilter(final int position) {
        try {
            // An unknown name or a bad position leaves the filter null and falls back to the
            // default.
            effectManager.filter = FileUtils.filterMap.get(beautyAdapter2.getData().get(position).name);
        } catch (Exception e) {
            com.google.a.a.a.a.a.a_2.a(e);
        }

        if (effectManager.filter == null) {
            effectManager.filter = EffectManager.defaultFilter();
        }
        effectManager.filter.intensity = filterValue;
        appliedFilterName = effectManager.filter.name;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter());
        // The filter update is queued on the GL thread now and once more 100 ms later.
        mGlSurfaceView.postDelayed(() -> mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter()), 100L);
    }

    /**
     * 设置滤镜强度。
     */
    private void setFilterIntensity(float value) {
        filterValue = value;
        effectManager.filter.intensity = filterValue;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateFilter());
    }

    boolean reportedBeautyFilter = false;
    boolean reportedBeautySmooth = false;

    /**
     * Each level is stored in its field before being pushed to the renderer, so buildMediaInfo
     * reports the value in use.
     */
    private void setSmoothLevel(float value) {
        smoothLevel = value;
        effectManager.beauty.smoothLevel = smoothLevel;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateBeauty());
    }

    private void setWhitenLevel(float value) {
        toneLevel = value;
        effectManager.beauty.whitenLevel = toneLevel;
        mGlSurfaceView.queueEvent(() -> mCameraController.updateBeauty());
    }

    boolean isCapturing = false;
    boolean isRecording = false;
    boolean isSceneTransitioning = false;
    boolean isFocusLocked = false;

    private void setFaceLevel(float value) {
        faceSlimLevel = value;
        effectManager.reshape.setFaceSlim(faceSlimLevel);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setEyeLevel(float value) {
        eyeBigLevel = value;
        effectManager.reshape.setEyeBig(eyeBigLevel);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setEyeCornerLevel(float value) {
        contrastValue = value;
        effectManager.reshape.setEyeCorner(contrastValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setNoseNarrowLevel(float value) {
        highlightValue = value;
        effectManager.reshape.setNoseNarrow(highlightValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    private void setNoseLongLevel(float value) {
        mSaturationValue = value;
        effectManager.reshape.setNoseLong(mSaturationValue);
        mGlSurfaceView.queueEvent(() -> mCameraController.updateReshape());
    }

    boolean reportedBeautyNoseNarrow = false;
    boolean reportedBeautyNoseLong = false;

    // 每个美颜选项只上报一次切换事件
    private void reportBeautyTabChange() {
        int position = beautyClassifyAdapter.getSelectedPosition();
        if (position == 0) {
            if (!reportedBeautyFilter) {
                EventLogger.onEvent("camera_change_beauty_filter");
                reportedBeautyFilter = true;
            }
        } else if (position == 1) {
            if (!reportedBeautySmooth) {
                EventLogger.onEvent("camera_change_beauty_smooth");
                reportedBeautySmooth = true;
            }
        } else if (position == 2) {
            if (!isCapturing) {
                EventLogger.onEvent("camera_change_beauty_tone");
                isCapturing = true;
            }
        } else if (position == 3) {
            if (!isRecording) {
                EventLogger.onEvent("camera_change_beauty_face_slim");
                isRecording = true;
            }
        } else if (position == 4) {
            if (!isSceneTransitioning) {
                EventLogger.onEvent("camera_change_beauty_eye_big");
                isSceneTransitioning = true;
            }
        } else if (position == 5) {
            if (!isFocusLocked) {
                EventLogger.onEvent("camera_change_beauty_eye_corner");
                isFocusLocked = true;
            }
        } else if (position == 6) {
            if (!reportedBeautyNoseNarrow) {
                EventLogger.onEvent("camera_change_beauty_nose_narrow");
                reportedBeautyNoseNarrow = true;
            }
        } else if (position == 7) {
            if (!reportedBeautyNoseLong) {
                EventLogger.onEvent("camera_change_beauty_nose_long");
                reportedBeautyNoseLong = true;
            }
        }
    }

    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            // The outer edges get edgeMargin and the gaps get the text margin, so a single item
            // gets edgeMargin on both sides.
            if (pos == 0) {
                outRect.left = edgeMargin;
            } else {
                outRect.left = mClassifyTextItemMargin;
            }
            if (pos == parent.getAdapter().getItemCount() - 1) {
                outRect.right = edgeMargin;
            } else {
                outRect.right = 0;
            }
        }
    }
}
