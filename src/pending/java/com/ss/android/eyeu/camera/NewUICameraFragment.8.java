package com.ss.android.eyeu.camera;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindArray;
import butterknife.BindDimen;
import butterknife.BindView;
import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.StatsAgent;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.camera.effect.EffectManager;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.record.CaptureCallback;
import com.ss.android.eyeu.camera.GifRecorder;
import com.ss.android.eyeu.collage.view.CollageTipView;
import com.ss.android.eyeu.common.CollageComposer;
import com.ss.android.eyeu.common.MediaTypeNames;
import com.ss.android.eyeu.common.download.FileDownloader;
import com.ss.android.eyeu.common.main.AppInfoHelper;
import com.ss.android.eyeu.common.main.MainPageListener;
import com.ss.android.eyeu.common.main.MainStateHolder;
import com.ss.android.eyeu.common.service.ServiceManager;
import com.ss.android.eyeu.common.service.provider.DownloadedStickerProvider;
import com.ss.android.eyeu.common.service.provider.StickerConfigProvider;
import com.ss.android.eyeu.edit.ClassifyAdapter;
import com.ss.android.eyeu.edit.activity.EditDirectActivity;
import com.ss.android.eyeu.edit.medialib.illustrator.collage.CollageRatio;
import com.ss.android.eyeu.event.Analytics;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.model.CloudFile;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.upload.api.NetworkError;
import com.ss.android.eyeu.utils.NavigationBarUtils;
import com.ss.android.eyeu.view.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.view.FrontCollageImageView;
import com.ss.android.eyeu.view.SpeedyScrollCenterLinearLayoutManager;
import com.ss.android.eyeu.widget.LoadingPopup;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class NewUICameraFragment extends BaseFragment implements MainPageListener
{
    private static final String[] DEFAULT_STICKER_NAMES =
    {
            "chipmunk",
            "xiangsushuiguo",
            "xiha",
            "tuzierduoxin",
            "zuanshihudiejie"
    };

    @BindArray(R.array.classify_arrays) String[] classifyArrayDataList;
    @BindView(R.id.gl_surface) GLSurfaceView mGlSurfaceView;
    @BindView(R.id.rv_mask) AutoHorizontalCenterRecycleView mMaskRecyclerView; //贴纸
    @BindView(R.id.rv_classify) AutoHorizontalCenterRecycleView mStickerClassifyRecycleView; //贴纸分类按钮
    @BindView(R.id.ll_mask_panel) View mMaskSelectorPanel; //贴纸选择面版
    @BindView(R.id.scene_filter_image) ImageView mSceneFilterImage;
    @BindView(R.id.scene_filter_text) TextView mSceneFilterText;
    @BindView(R.id.rv_filter) RecyclerView mFilterRecycleView; //滤镜选择面版
    @BindView(R.id.shutter_effect_mask) View shutterEffectMask; //快门速度的伪动画
    @BindDimen(R.dimen.camera_fragment_recorder_button_size) int mRecordButtonInPx; //快门的大小
    @BindDimen(R.dimen.camera_fragment_top_shelter_height) int topShelterHeight; //顶部面板的高度
    private int mCenterOffset;
    StickerAdapter adapter;
    private boolean mFlashOn;

    ClassifyAdapter beautyAdapter;
    FilterAdapter beautyAdapter2;
    @BindView(R.id.collageTipView) CollageTipView mCollageTipView; //消息提示文字(以拼接类型提示)
    private LoadingPopup loadingPopup;
    private EffectManager dbs;
    private boolean autoSave;
    private int mFilterPosition;

    private SceneHelper sceneHelper;
    private Handler mHandler;

    private HashMap<String, List<Sticker>> mStickerMap = new HashMap<>();

    private static final String TAG = NewUICameraFragment.class.getSimpleName();

    RefreshTask activeEffectTask = null;
    ClassifyAdapter classifyAdapter;
    SpeedyScrollCenterLinearLayoutManager classifyLayoutManager;

    private int currentClassifyIndex;

    private int mCurrentScene;
    private int mCurrentMask;

    private boolean isRenderPaused = false;

    private CameraController mCameraController = null;
    private boolean isPendingRefresh = false;

    private float eyeBigLevel = 0.2f;
    private float contrastValue = 0.0f;
    private boolean isPanelLocked;

    private FileDownloader mDownloader = null;

    private int classifyPosition;
    private List<String> mClassifyTitles = new ArrayList<>();

    private int mCaptureMode = 1;
    private int cameraMode = 0;
    private boolean filterEnabled = true;

    private Handler mCameraHandler = null;
    private AppInfoHelper cameraPresenter;

    @BindView(R.id.fl_preview) View mPreviewFrameLayout;

    FrontCollageImageView mCollageImageView;
    GifRecorder gifRecorder;
    Rect[] areaRects;

    private Window mWindow = null;

    private boolean collageActive = false;
    private CollageComposer collageTipTimer = null;
    private int collageType = -1;
    private List<String> classifyNames = new ArrayList<>();

    boolean isRecording = false;
    boolean isCaptureRequested = false;

    public class ClassifyItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view);
            // 首尾项与边沿保持固定间距
            if (position == 0)
            {
                // The first item gets edgeMargin on the left, and the others get the text item
                // margin. A list with one item gets edgeMargin on both sides.
                outRect.left = NewUICameraFragment.this.edgeMargin;
            } else
            {
                outRect.left = NewUICameraFragment.this.mClassifyTextItemMargin;
            }
            if (position == parent.getAdapter().getItemCount() - 1)
            {
                outRect.right = NewUICameraFragment.this.edgeMargin;
            } else
            {
                outRect.right = 0;
            }
        }
    }

    private void loadStickers()
    {
        List<CloudFile> listCloudFiles = ((StickerConfigProvider) ServiceManager.getInstance()
                .getService(StickerConfigProvider.class)).getCloudFiles();
        synchronized (mLock)
        {
            // Guards against re-entry. The flag is cleared at the end of this block.
            if (isRenderPaused)
                return;

            isRenderPaused = true;
            mStickerMap.clear();

            // 重置本地的粘贴资源列表
            MainStateHolder.stickerPaths.clear();
            // 如果没有资源信息，直接用内置的素材
            if (listCloudFiles == null || listCloudFiles.isEmpty())
            {
                // With no cloud files, all built-in stickers go under "hot".
                for (String s : DEFAULT_STICKER_NAMES)
                {
                    List<Sticker> list = mStickerMap.get("hot");
                    if (list == null)
                    {
                        list = new ArrayList<>();
                        mStickerMap.put("hot", list);
                    }
                    list.add(new Sticker(s));
                }
            } else
            {
                Sticker sticker = null;

                for (CloudFile cloudFile : listCloudFiles)
                {
                    try
                    {
                        sticker = new Sticker(cloudFile);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        sticker = null;
                    }
                    if (sticker != null)
                    {
                        MainStateHolder.stickerPaths.add(cloudFile.path);
                        // A sticker with several tags is the same instance in each list. Tags are
                        // not trimmed, so "a, b" gives the key " b".
                        String[] tags = cloudFile.tag.split(",");
                        for (String tag : tags)
                        {
                            List<Sticker> list = mStickerMap.get(tag);
                            if (list == null)
                            {
                                list = new ArrayList<>();
                                mStickerMap.put(tag, list);
                            }
                            list.add(sticker);
                        }
                    }
                }
            }

            // 将Download的资源添加进来
            // 获取下载过的
            DownloadedStickerProvider downLoadStatusLoader = (DownloadedStickerProvider) (ServiceManager.getInstance()
                    .getService(DownloadedStickerProvider.class));
            // A missing provider or list leaves the cloud lists unchanged.
            if (downLoadStatusLoader != null)
            {
                List<Sticker> downloadStickers = downLoadStatusLoader.getStickers();
                if (downloadStickers != null)
                {
                    // Replaces any cloud list already stored under stickerTags[0], so cloud
                    // stickers with that tag are dropped whenever the downloaded list is not null.
                    mStickerMap.put(MediaTypeNames.stickerTags[0], downloadStickers);
                }
            }

            classifyNames.clear();
            mClassifyTitles.clear();
            final String[] classifyList = MediaTypeNames.stickerTags;
            // classifyArrayDataList is indexed by the same i as stickerTags, so both arrays must
            // be in the same order. Only non-empty categories are listed, and classifyNames and
            // mClassifyTitles stay parallel.
            for (int i = 0; i < classifyList.length; i ++)
            {
                List<Sticker> list = mStickerMap.get(classifyList[i]);
                if (list != null && list.size() > 0)
                {   classifyNames.add(classifyList[i]);
                    mClassifyTitles.add(classifyArrayDataList[i]);
                }
            }

            // 加入空特征
            for (int i = 0; i < classifyNames.size(); i++)
            {
                List<Sticker> list = mStickerMap.get(classifyNames.get(i));
                if (i < classifyNames.size() - 1)
                {
                    list.add(new Sticker());
                }
                if (i > 0)
                {
                    list.add(0, new Sticker());
                }
            }
            isRenderPaused = false;
        }
    }

    private void prependEmptySticker()
    {
        try
        {
            final DownloadedStickerProvider downLoadStatusLoader = (DownloadedStickerProvider) (ServiceManager.getInstance()
                    .getService(DownloadedStickerProvider.class));
            if (downLoadStatusLoader == null || dbs.currentSticker == null || TextUtils.isEmpty(dbs.currentSticker.name))
                return;

            // Read before addSticker, so the empty check reflects the state before the current
            // sticker joins.
            List<Sticker> stickerList = downLoadStatusLoader.getStickers();
            downLoadStatusLoader.addSticker(dbs.currentSticker);
            synchronized (mLock)
            {
                if (stickerList == null || stickerList.size() == 0)
                {
                    // The downloaded category had no items, so it was not listed. It is inserted
                    // at index 0, and currentClassifyIndex and classifyPosition are shifted by one
                    // to keep pointing at the same items. This runs later on the UI thread,
                    // outside mLock.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String key = classifyNames.get(0);
                            List<Sticker> list = mStickerMap.get(key);
                            if (list == null)
                            {
                                list = new ArrayList<>();
                                mStickerMap.put(key, list);
                            }
                            list.add(0, new Sticker());

                            if (currentClassifyIndex == 0)
                            {
                                adapter.addSticker(0, new Sticker());
                                adapter.notifyStickersChanged();
                                classifyPosition++;
                            }

                            classifyAdapter.addItem(0, classifyArrayDataList[0]);
                            mClassifyTitles.add(0, classifyArrayDataList[0]);
                            classifyNames.add(0, MediaTypeNames.stickerTags[0]);
                            currentClassifyIndex++;
                            mStickerClassifyRecycleView.scrollToCenter(currentClassifyIndex);
                        }
                    });
                }
            }

            // Read again after addSticker, so this list includes the current sticker and gets a
            // trailing blank.
            stickerList = downLoadStatusLoader.getStickers();
            synchronized (mLock)
            {
                if (stickerList != null)
                {
                    stickerList.add(new Sticker());
                    mStickerMap.put(MediaTypeNames.stickerTags[0], stickerList);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Guards mStickerMap, classifyNames and mClassifyTitles while they are rebuilt or extended.
     */
    Object mLock = new Object();

    private void downloadSticker(final Sticker sticker, final String str, final int index, final int position)
    {
        // A negative position starts no download.
        if (position >= 0)
        {
            final String gUrl = sticker.getDownLoadUrl(true);
            final String md5 = sticker.getDownLoadMd5(true);

            Logger.d(TAG, "download zip: " + sticker.name + " position: " + position);
            Logger.d(TAG, "download zip: url --> " + gUrl + " md5: " + md5 + " path: " + str);
            // Only NOT_DOWNLOADED moves to DOWNLOADING. Other states are kept.
            if (sticker.getStatus() == Sticker.NOT_DOWNLOADED)
            {
                sticker.setStatus(Sticker.DOWNLOADING);
            }
            adapter.updateSticker(sticker, position);
            mDownloader.download(getContext(), str, gUrl, md5, new FileDownloader.DownloadListener()
            {
                @Override
                public void onProgress(float progress)
                {

                }

                @Override
                public void onSuccess(String str)
                {
                    Logger.d(TAG, "download zip file success: " + str);
                    // The download can finish after the activity is gone. UI work is posted to the
                    // view's thread.
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    mMaskRecyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The status depends on which URL was fetched. The primary URL gives
                            // DOWNLOAD_SUCCESS and down_grade_url gives DOWNLOAD_ALMOST_SUCCESS.
                            if (gUrl.equals(sticker.name) || gUrl.equals(sticker.cloudFile.url))
                            {
                                sticker.setStatus(Sticker.DOWNLOAD_SUCCESS);
                            } else if (sticker.cloudFile != null && gUrl.equals(sticker.cloudFile.down_grade_url))
                            {
                                sticker.setStatus(Sticker.DOWNLOAD_ALMOST_SUCCESS);
                            }

                            refreshSticker(sticker);
                            adapter.updateSticker(sticker, position);

                            // Applied only if the user is still on the same category and item and
                            // the panel is shown.
                            if (currentClassifyIndex == index && classifyPosition == position && mMaskSelectorPanel.getVisibility() == View.VISIBLE)
                            {
                                applySticker(sticker);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception ex)
                {
                    Logger.e(TAG, "download zip file failed: " + ex);
                    if (getActivity() == null || getActivity().isFinishing())
                    {
                        return;
                    }
                    // Only a NetworkError reports R.string.sticker_download_failed. Other failures
                    // are logged only.
                    if (ex instanceof NetworkError)
                    {
                        com.bytedance.article.common.utility.d.a(getContext(), R.string.sticker_download_failed);
                    }
                    mMaskRecyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Reverted only while still downloading, so a status set in the
                            // meantime is kept.
                            if (sticker.isDownloading())
                            {
                                sticker.setStatus(Sticker.NOT_DOWNLOADED);
                            }
                            adapter.updateSticker(sticker, position);
                        }
                    });
                }
            }, "sticker");
        }
    }

    private void refreshSticker(Sticker sticker)
    {
        // Stickers without a cloud file are set directly. Cloud ones are applied on the camera
        // handler thread.
        if (sticker.cloudFile == null)
        {
            cameraPresenter.setSticker(sticker);
        } else
        {
            mCameraHandler.post(new ApplyStickerRunnable(sticker));
        }
    }

    private String currentFilterName = "";

    private void resetFilter()
    {
        mCameraController.resetEffects();

        if (!cameraPresenter.isEffectEnabled())
        {
            cameraPresenter.setEffectEnabled(true);
        }

        // Each call flips filterEnabled. The GL filter is switched on, through the GL thread's
        // queue, only when the flip lands on true.
        filterEnabled = !filterEnabled;

        mFilterPosition = 0;
        mFilterRecycleView.scrollToPosition(mFilterPosition);
        beautyAdapter2.setSelectedPosition(mFilterPosition);
        selectFilter(mFilterPosition);

        boolean lighter = true;
        // Needs at least two items, with item 1 being a SceneItem.
        Scene scene = ((FilterAdapter.SceneItem) beautyAdapter2.getItems().get(1)).scene;
        // In modes 1 and 2, or capture mode 2, the icon and text switch to the darker variant.
        if (cameraMode == 2 || cameraMode == 1 || mCaptureMode == 2)
        {
            lighter = false;
        }

        mSceneFilterImage.setImageResource(scene.getSmallIcon(lighter));

        // As ARGB ints, -1 is opaque white and -16777216 is opaque black.
        mSceneFilterText.setTextColor(lighter ? -1 : -16777216);
        mSceneFilterText.setText(scene.toFilterDisplayString(getContext()));
        mSceneFilterImage.setTag(scene);

        if (filterEnabled)
        {
            mGlSurfaceView.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    mCameraController.setFilterEnabled(true);
                }
            });
        }
    }

    private class PointEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {

            return interpolatePoint(fraction, (Point) startValue, (Point) endValue);

        }

        /**
         * x moves linearly with fraction and y with its square. At fraction 0.5 that is half the x
         * distance and a quarter of the y distance.
         */
        public Point interpolatePoint(float fraction, Point p1, Point p2) {

            int newX = (int) ((p2.x - p1.x) * fraction);
            int newY = (int) ((p2.y - p1.y) * fraction * fraction);

            return new Point(newX, newY);

        }
    }

    private void scrollClassifyToCenter(int classifyIndex)
    {
        // Item 0 uses minus half the record button size as its offset. Every other item uses
        // mCenterOffset.
        if (classifyIndex == 0)
        {
            classifyLayoutManager.scrollToPositionWithOffset(classifyIndex, -mRecordButtonInPx / 2);
        } else
        {
            classifyLayoutManager.scrollToPositionWithOffset(classifyIndex, mCenterOffset);
        }
    }

    private void selectClassify(int classifyIndex)
    {
        // Out-of-range indexes are ignored. mClassifyTitles must match the adapter's items one for
        // one.
        if (classifyIndex >= 0 && classifyIndex < classifyAdapter.getItemCount())
        {
            mStickerClassifyRecycleView.scrollToCenter(classifyIndex);

            try
            {
                JSONObject object = new JSONObject();
                object.put("sticker_tag", mClassifyTitles.get(classifyIndex));
                object.put("action", "slide_sticker");

                EventLogger.log("camera_select_sticker_tag", object);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void flashShutter()
    {
        boolean highLight = false;
        clearPhotoState();

        if (mFlashOn && filterEnabled)
        {
            highLight = true;
        }

        boolean finalFlash = highLight;
        try
        {
            shutterEffectMask.setVisibility(View.VISIBLE);

            if (mWindow == null)
            {
                mWindow = getActivity().getWindow();
            }
            WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
            float oldBrightness = layoutParams.screenBrightness;

            if (finalFlash)
            {
                layoutParams.screenBrightness = 1.0f;
                mWindow.setAttributes(layoutParams);
            }

            // With the flash, brightness is set to 1.0 at once. The mask fade starts at 300 ms and
            // ends at 600 ms, and then the old brightness is restored. The capture below is posted
            // at 200 ms, inside that bright window. Without the flash, both start at 0.
            ViewCompat.animate(shutterEffectMask).alpha(0).setDuration(300)
                    .setStartDelay(!finalFlash ? 0 : 300)
                    .setInterpolator(new AccelerateInterpolator()).withEndAction(() ->
                    {
                            shutterEffectMask.setVisibility(View.GONE);
                            shutterEffectMask.setAlpha(1.0f);
                            if (finalFlash)
                            {
                                layoutParams.screenBrightness = oldBrightness;
                                mWindow.setAttributes(layoutParams);
                            }
                    }).start();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Posted even when the animation setup throws.
        mHandler.postDelayed(frameTask, finalFlash ? 200 : 0);
    }

    /**
     * Wrapped in a field so flashShutter can post it with a delay.
     */
    private Runnable frameTask = () -> capturePhoto();

    private void capturePhoto()
    {
        com.bytedance.common.utility.f.c(TAG, "takePhoto");
        // Blocks a second capture until a frame with positive width and height arrives.
        if (isPanelLocked)
        {   return;
        }

        isPanelLocked = true;
        mCameraController.setFlashOn(mFlashOn);

        int w = com.bytedance.article.common.utility.d.a(getContext());
        int h = com.bytedance.article.common.utility.d.b(getContext()) + NavigationBarUtils.getNavigationBarSize(getContext()).y;

        float clipRatio = 1.0f;
        switch (cameraMode)
        {
            case 1:
                // Example for mode 1: w 1080, translation -100, h 1920 gives (1440 + 100) / 1920 ≈
                // 0.80. Mode 0 keeps 1.0.
                clipRatio = (w * 4.0f / 3.0f - mPreviewFrameLayout.getTranslationY()) / h;
                break;
            case 2:
                clipRatio = (w + (topShelterHeight - mPreviewFrameLayout.getTranslationY())) / h;
                break;

        }

        mCameraController.takePicture(new CaptureCallback()
        {
            @Override
            public void onFrame(ByteBuffer bytes, int width, int height)
            {
                if (cameraMode != 0)
                {
                    if (cameraMode == 1)
                    {
                        // Only the first width*4/3 rows of the compacted buffer fill the bitmap.
                        height = width * 4 / 3;
                        // Cuts rows off the top of the RGBA frame, 4 bytes per pixel. The cast
                        // happens before multiplying by width*4, so only whole rows are dropped.
                        // Example: translation -150, divisor 1080, width 720 gives 100 rows, which
                        // is 288000 bytes. compact() moves the rest to the start, and position(0)
                        // below reads from there.
                        bytes.position((int) (-mPreviewFrameLayout.getTranslationY() / com.bytedance.article.common.utility.d.a(getContext()) * width)
                                * width * 4);
                        bytes.compact();
                    } else if (cameraMode == 2)
                    {
                        // In mode 2 the skipped rows come from topShelterHeight minus the
                        // translation. The bitmap then keeps a width-by-width square.
                        bytes.position((int) ((topShelterHeight - mPreviewFrameLayout.getTranslationY()) / com.bytedance.article.common.utility.d.a(getContext()) * width)
                                * width * 4);
                        bytes.compact();
                        height = width;
                    }
                }
                mCameraController.setFlashOn(false);
                if (width > 0 && height > 0)
                {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bytes.position(0);
                    bitmap.copyPixelsFromBuffer(bytes);
                    isPanelLocked = false;

                    if (collageActive)
                    {
                        boolean activeCollage = false;
                        // This local shadows the field collageType. The analytics event below
                        // reads the field.
                        int collageType = 3;

                        // Exactly 1:2 gives type 3, and taller than that gives type 4. Any other
                        // shape leaves the composer as it is.
                        if (width * 2 == height)
                        { // 1:2
                            activeCollage = true;
                        }
                        else if (width * 2 < height)
                        {
                            activeCollage = true;
                            collageType = 4;
                        }

                        // The composer is rebuilt only when one exists with a different type. With
                        // no composer, none is created here.
                        if (activeCollage && collageTipTimer != null && collageTipTimer.getCollageType() != collageType)
                        {
                            if (collageTipTimer != null)
                            {
                                collageTipTimer.release();
                                collageTipTimer = null;
                            }
                            int count = mCollageImageView.getPhotoCount();
                            boolean hasStrokes = mCollageImageView.hasStrokes();
                            collageTipTimer = new CollageComposer(collageType, count, hasStrokes, getActivity(), width, height);
                        }
                        if (collageTipTimer != null)
                        {
                            // A null result sends the shot to the else branch: the selector is
                            // hidden, the shot is logged, and the tip view is reset. A bitmap is
                            // saved, and the composer is reset.
                            bitmap = collageTipTimer.compose(bitmap, autoSave);
                            if (bitmap != null)
                            {
                                onPhotoCaptured(bitmap);
                                collageTipTimer.reset();
                                showFeatureSelector();
                                Analytics.onEvent("camera_shoot_collage", "aspect_ratio", CollageRatio.nameOf(NewUICameraFragment.this.collageType));
                            } else
                            {
                                hideFeatureSelector();
                                MediaInfo mediaInfo = buildMediaInfo();
                                mediaInfo.type = 1;
                                mediaInfo.width = width;
                                mediaInfo.height = height;
                                mediaInfo.hasWaterMark = false;

                                try
                                {
                                    JSONObject jsonObj = mediaInfo.toAppLogParams();
                                    jsonObj.put("from", getFromSource());
                                    Analytics.onEvent("camera_shoot", jsonObj);
                                }
                                catch (Exception ex)
                                {
                                    // If adding "from" fails, the event is still sent without it.
                                    Analytics.onEvent("camera_shoot", mediaInfo.toAppLogParams());
                                }
                                StatsAgent.onEvent(getContext(), "camera_shoot");
                                getActivity().runOnUiThread(() ->
                                {
                                        mCollageTipView.reset();
                                });
                            }
                        }
                    } else
                    {
                        onPhotoCaptured(bitmap);
                    }
                }
            }
        }, clipRatio, collageActive);
    }

    private void onPhotoCaptured(Bitmap bitmap)
    {
        MediaInfo mediaInfo = saveCapturedPhoto(bitmap);
        // A null result ends here. With autoSave the photo is shared. Otherwise the editor opens
        // after 200 ms, unless the activity is gone.
        if (mediaInfo != null)
        {
            if (autoSave)
            {
                shareAndShowThumbnail(mediaInfo);
            } else
            {
                mHandler.postDelayed(() ->
                {
                        // The activity may have closed during the delay.
                        if (getActivity() == null || getActivity().isFinishing())
                        {
                            return;
                        }

                        if (collageActive)
                        {
                            mCollageTipView.reset();
                            mCollageTipView.setVisibility(View.GONE);
                        }

                        EditDirectActivity.start(getContext(), mediaInfo, getFromSource());
                }, 200);
            }
        }
    }
}
