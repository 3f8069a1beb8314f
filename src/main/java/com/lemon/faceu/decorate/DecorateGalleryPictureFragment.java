/*
 * Shows a picture chosen from the album through a GL renderer that applies the selected effect and
 * filters, and saves the rendered result as a JPEG. restoreState reads the file path, creates the
 * render timer and then builds the renderer, whose frames come from effectProvider. Each render
 * request reschedules the timer, so frames keep being redrawn until the timer is cancelled. Effect
 * status callbacks gather detect flags and push percentages into the renderer. saveResult captures
 * a bitmap or reuses the last one, merges extras into baseBitmap and runs SaveBitmapTask, which
 * watermarks, writes and then publishes, exits or finishes the activity.
 */
package com.lemon.faceu.decorate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.render.BitmapSource;
import com.lemon.faceu.decorate.render.FrameSource;
import com.lemon.faceu.decorate.render.PictureLoader;
import com.lemon.faceu.decorate.render.RecycledGpuImageRenderer;
import com.lemon.faceu.effect.share.ShareInfo;
import com.lemon.faceu.libdecorate.R;
import com.lemon.faceu.openglfilter.core.ContextHolder;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.plugin.camera.datareport.CameraDataReport;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.params.CameraControl;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseFuActivity;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lm.components.imagecache.ImageCache;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NotchUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DecorateGalleryPictureFragment extends DecorateGalleryBaseFragment {

    /**
     * Receives the captured bitmap on the inSaveShare branch of the capture callback.
     */
    private ImageView pictureView;
    public  String    mPicturePath;
    private boolean   inSaveShare = false;//是否在保存分享页
    /**
     * Set by onEffectSelected; picks which report key cancel and onKeyDown send.
     */
    private boolean   hasEffect = false;
    /**
     * Set by saveResult when a save is asked on the inSaveShare path before any bitmap was
     * captured; the capture callback saves and clears it.
     */
    private boolean pendingSave = false;
    /**
     * Last captured bitmap; when non-null, saveResult saves it again instead of starting a new
     * capture.
     */
    private Bitmap pictureBitmap;

    /**
     * Running save task; cleared in onPostExecute and cancelled in onDestroyView.
     */
    private SaveBitmapTask saveTask = null;

    /**
     * Always built as a RecycledGpuImageRenderer in initRenderer, which is why many methods cast
     * it back to that type.
     */
    private CameraControl imageRenderer;
    /**
     * The same renderer object seen as a BitmapSource, used to capture the rendered picture.
     */
    public BitmapSource capturableRenderer;
    /**
     * Bitmap produced by mergeExtraBitmap; SaveBitmapTask reads it on its background thread, so it
     * is assigned before each execute.
     */
    private Bitmap baseBitmap;

    /**
     * Stays null when no file path was passed, and effectProvider then returns no frame.
     */
    private PictureLoader pictureInfo;

    private Disposable saveDisposable;
    /**
     * Becomes true the first time the fragment is hidden; onFragmentVisible resumes rendering only
     * after that.
     */
    private boolean sectionShown;

    private TimerHandler renderTimer;
    /**
     * Frame supplier the renderer pulls from; each call asks PictureLoader for the picture,
     * passing the screen width.
     */
    private FrameSource effectProvider = new FrameSource() {
        @Override
        public Frame getFrame() {
            if (pictureInfo == null) {
                return null;
            }
            return pictureInfo.load(ViewUtils.getScreenWidth());
        }
    };

    /**
     * Rebuilds the detect-flag string on each status change from enabled statuses with non-empty
     * flags, each followed by a bar, so flags "a" and "b" give "a|b|". Percentages are applied
     * only for enabled statuses whose effect ID is non-zero. statusCopy is the same list object as
     * status, and the UI update runs through mUiHandler.
     */
    private EffectStatusListener effectStatusListener = new EffectStatusListener() {
        @Override
        public void onStatusChanged(List<EffectStatus> status) {
            StringBuilder filter = new StringBuilder();
            final List statusCopy = status;

            for (EffectStatus eStatus : status) {
                // 设置滤镜
                if (!TextUtils.isEmpty(eStatus.getDetectFlags()) && !eStatus.isDisable()) {
                    filter.append(eStatus.getDetectFlags()).append("|");
                }

                if (!eStatus.isDisable() && eStatus.getEffectID() != 0) {
                    applyStatusPercentages(eStatus);

                    effectTranslator.setFilterPercentage(engineWrapper, eStatus);
                }
            }

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateEffectStatuses(statusCopy);
                }
            });

            filterName = filter.toString();
            imageRenderer.setDetectFlags(filterName);
            applyStylePercentages();
        }
    };

    /**
     * Each tick cancels the timer and calls requestRenderFrame, which schedules it again, so
     * frames are redrawn about every 33 ms until something else cancels the timer.
     */
    private TimerHandler.TickListener renderTimerCallback =  new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            renderTimer.cancel();
            requestRenderFrame();
        }
    };

    /**
     * onUiChanged keeps the distortion filter and maximum face count; mMaxFaceCount is reapplied
     * later by applyEffectState. Both renderer callbacks do nothing before the renderer exists.
     */
    protected EffectTranslator.StatusListener mStatusListener = new EffectTranslator.StatusListener() {
        @Override
        public void onEffectUnavailable(final long errorCode) {
        }

        @Override
        public void onUiChanged(EffectTranslator.UiChangeInfo uiChangeInfo) {
            if (imageRenderer != null) {
                distortionFilter = uiChangeInfo.distortionFilter;
                imageRenderer.setFacing(uiChangeInfo.maxFaceCount);
                mMaxFaceCount = uiChangeInfo.maxFaceCount;
            }
        }

        @Override
        public void onFilterLevelChanged(int level, String filterFlag) {
            if (imageRenderer != null) {
                // The level is scaled to a fraction, so level 75 gives 0.75.
                imageRenderer.setPercentage(filterFlag, level / 100.0f);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // mediaType and the default capture id are assigned before super.onCreate runs.
        mediaType = 1;
        CaptureSettings.setDefaultId(1001);
        super.onCreate(savedInstanceState);
    }

    @Override
    int getContentRes() {
        return R.layout.frag_decorate_gallery_picture_extra;
    }

    @Override
    protected String getName() {
        return "FragmentDecorateGalleryPicture";
    }

    /**
     * Three report keys cover the save-share state, the state with an effect and the state without
     * one. Unsaved changes open a confirmation instead of leaving at once.
     */
    @Override
    public void cancel() {
        getActivity();

        if (inSaveShare) {
            if (hasUnsavedChanges()) {
                showExitConfirm();
            } else {
                exitPage();
                ReportHelper.reportAction("1205_album_import_decorate_picture_in_save_share", "返回");
            }
        } else { // not inSaveShare
            if (hasEffect) {
                ReportHelper.reportAction("1204_album_import_decorate_picture_with_effect", "返回");
            } else {
                ReportHelper.reportAction("1203_album_import_decorate_picture_without_effect", "返回");
            }

            if (hasUnsavedChanges()) {
                showExitConfirm();
            } else {
                reportAction("return");

                exitPage();
            }
        }
    }

    /**
     * Saves nothing itself: when the selected effect should show sharing, it opens the effect
     * panel and returns true, and saveResult then stops.
     */
    private boolean saveIfEffectReady() {
        if (ShareInfo.shouldShowShare(EffectStorage.getInstance().getEffect(mEffectId))) {
            showEffectPanel();
            return true;
        }

        return false;
    }


    @Override
    public void saveResult(boolean autoSave) {
        // Saving does nothing while the album permission request is pending.
        if (PermissionChecker.isRequesting("album_save_picture")) {
            return;
        }
        // While the preview panel is open, a save request only closes it and shows the effect
        // types.
        if (previewController != null && previewController.isShowing()) {
            hideEffectPanel();
            pageLayout.showEffectType();
            return;
        }

        if (!autoSave) {
            reportAction("save");
        }

        if (saveIfEffectReady()) {
            return;
        }
        // Edit panel values are copied into the save report, one JSON key per entry.
        if (pageLayout.getEditPanelLayout() != null) {
            HashMap<String, String> editValueMap = pageLayout.getEditPanelLayout().getEditValueMap();
            JSONObject jsonObject = buildReport(1);
            try {
                for (String key : editValueMap.keySet()) {
                    jsonObject.put(key, editValueMap.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger2.i("FragmentDecorateGallery", "picture save report " + jsonObject.toString());
            String isAutoSave = autoSave ? "no" : "yes";
            try {
                jsonObject.put("import_album_save_picture", isAutoSave);
            } catch (Exception e) {
            }
            ReportManager.getInstance().reportEvent("import_album_save_picture", jsonObject, StatsPltf.TOUTIAO);
        }

        // Without a captured bitmap, the normal path subscribes to a new capture whose callback
        // saves. The save-share path only sets pendingSave, and the capture callback saves later.
        // With a bitmap already captured, it is merged and saved right away.
        if (pictureBitmap == null) {
            if (!inSaveShare) {
                saveDisposable = createSaveObservable(autoSave);
            } else {
                pendingSave = true;
            }
        } else {
            baseBitmap = mergeExtraBitmap(pictureBitmap);
            saveTask = new SaveBitmapTask(autoSave);
            saveTask.execute();
        }

        // Both branches report "保存" (save), under different keys.
        if (!inSaveShare) {
            ReportHelper.reportAction("1203_album_import_decorate_picture_without_effect", "保存");
        } else {
            ReportHelper.reportAction("1205_album_import_decorate_picture_in_save_share", "保存");
        }
    }

    @Override
    protected void prepareDecorateView() {
        // Sends the page report with "pic" set to "0".
        JSONObject jsonObject = buildReport(1);
        JSONObject json = CameraDataReport.instance.getInstance().addParam(jsonObject, "pic", String.valueOf(0));
        CameraDataReport.instance.getInstance().report(json.toString());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Back each send the same three-way report as cancel. The key is still passed on
        // to super in every case.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (inSaveShare) {
                ReportHelper.reportAction("1205_album_import_decorate_picture_in_save_share", "Home返回");
            } else if (hasEffect) {
                ReportHelper.reportAction("1204_album_import_decorate_picture_with_effect", "Home返回");
            } else {
                ReportHelper.reportAction("1203_album_import_decorate_picture_without_effect", "Home返回");
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inSaveShare) {
                ReportHelper.reportAction("1205_album_import_decorate_picture_in_save_share", "返回");
            } else if (hasEffect) {
                ReportHelper.reportAction("1204_album_import_decorate_picture_with_effect", "返回");
            } else {
                ReportHelper.reportAction("1203_album_import_decorate_picture_without_effect", "返回");
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void restoreState(Bundle restoredState) {
        // The path must be read before initRenderer, which builds PictureLoader from it.
        if (getArguments() != null) {
            mPicturePath = getArguments().getString("file_path");
        }
        // On detach, the GL view's thread holds the monitor of the object in oldEnginePtr, asks
        // the renderer to destroy with it, then waits. wait releases the monitor until another
        // thread notifies that same Long object, so detaching blocks until destruction is
        // signalled.
        glSurfaceView.setOnDetachedListener(new FuFrameGLSurfaceView.DetachedListener() {
            @Override
            public void onDetached() {
                if (imageRenderer != null) {
                    Long detachLock = oldEnginePtr;
                    // block until the renderer notifies on the engine pointer
                    synchronized (detachLock) {
                        ((RecycledGpuImageRenderer) imageRenderer).destroy(detachLock);
                        try {
                            detachLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        pictureView = (ImageView) contentView.findViewById(R.id.iv_decorate_picture);

        adjustTopMargin();

        // The timer is created before initRenderer because initRenderer calls requestRenderFrame,
        // which schedules this timer.
        renderTimer = new TimerHandler(Looper.getMainLooper(), renderTimerCallback);
        initRenderer();

        // Registered after initRenderer, so its callbacks find imageRenderer set.
        effectTranslator.setEffectTranslatorStatusListener(mStatusListener);
    }

    /**
     * Builds the renderer on the engine, gives it the GL view, sets the picture size and the
     * layouts of both views, and connects the translator and status listener. It ends by starting
     * the render loop.
     */
    private void initRenderer() {
        imageRenderer = new RecycledGpuImageRenderer(engineWrapper, enginePtr, effectProvider, pageLayout.getImageEditing());
        try {
            // A renderer that is not a BitmapSource fails here with a ClassCastException carrying
            // a message.
            capturableRenderer = (BitmapSource) imageRenderer;
        } catch (ClassCastException e) {
            throw new ClassCastException("mImagerender must implement ICapturable");
        }
        imageRenderer.setGlSurfaceView(glSurfaceView);

        if (mPicturePath != null) {
            pictureInfo = new PictureLoader(mPicturePath);
        }

        // screenWidth and screenHeight are set before computeLayoutParams is called for both
        // views.
        updatePictureSize();
        glSurfaceView.setLayoutParams(computeLayoutParams());
        touchEffectLayout.setLayoutParams(computeLayoutParams());
        ((RecycledGpuImageRenderer) imageRenderer).setEffectTranslator(effectTranslator);
        ((RecycledGpuImageRenderer) imageRenderer).setEffectStatusListener(effectStatusListener);

        faceModelImpl.setRenderer(imageRenderer);
        requestRenderFrame();
    }

    /**
     * Rotations of 90 and 270 swap width and height: a 4000x3000 image rotated 90 gives
     * screenWidth 3000 and screenHeight 4000. Any other rotation, 0 and 180 included, keeps the
     * stored order.
     */
    private void updatePictureSize() {
        long orientation = pictureInfo.getRotation();

        if (orientation == 90 || orientation == 270) {
            screenWidth = pictureInfo.getImageHeight();
            screenHeight = pictureInfo.getImageWidth();
        } else {
            screenWidth = pictureInfo.getImageWidth();
            screenHeight = pictureInfo.getImageHeight();
        }
    }

    private void requestRenderFrame() {
        ((RecycledGpuImageRenderer) imageRenderer).requestRender();
        // 33 ms between frames is roughly 30 frames per second.
        renderTimer.schedule(33);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer ends the render loop before resources are released.
        renderTimer.cancel();
        releaseResource();
        if (saveTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so no tip, publishing or exit follows.
            saveTask.cancel(false);
            saveTask = null;
        }
    }

    private Disposable createSaveObservable(final boolean autoSave) {
        // Subscribes and delivers on the main thread. The error consumer does nothing, so a failed
        // capture produces no save and no message.
        return capturableRenderer.observeBitmap()
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(@NonNull Bitmap bitmap) throws Exception {
                        onBitmapReady(bitmap);
                    }

                    // Always stores the bitmap for later saves. On the save-share path it shows
                    // the bitmap, stops the render loop and resets the renderer, and saves only if
                    // pendingSave was set. The other path saves at once.
                    public void onBitmapReady(@NonNull Bitmap bitmap) {
                        pictureBitmap = bitmap;

                        if (inSaveShare) {
                            pictureView.setImageBitmap(pictureBitmap);
                            if (renderTimer != null && imageRenderer != null) {
                                renderTimer.cancel();
                                ((RecycledGpuImageRenderer) imageRenderer).reset();
                            }

                            if (pendingSave) {
                                baseBitmap = mergeExtraBitmap(pictureBitmap);
                                saveTask = new SaveBitmapTask(autoSave);
                                saveTask.execute();
                                pendingSave = false;
                            }
                        } else {
                            baseBitmap = mergeExtraBitmap(bitmap);
                            saveTask = new SaveBitmapTask(autoSave);
                            saveTask.execute();
                        }
                    }
                }, new Consumer() {
            @Override
            public void accept(Object object) throws Exception {
                onError((Throwable) object);
            }
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    protected void releaseDecorateView() {
        JSONObject jsonObject = buildReport(1);
        JSONObject json = CameraDataReport.getInstance().addParam(jsonObject, "pic", String.valueOf(0));
        CameraDataReport.getInstance().appendParams("pic", jsonObject);
        try {
            // enter_from is "album_edit" only when the entry source equals "import_album", and
            // "take_edit" otherwise.
            if (getEnterFrom().equals("import_album")) {
                jsonObject.put("enter_from", "album_edit");
            } else {
                jsonObject.put("enter_from", "take_edit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CameraDataReport.getInstance().report(json.toString());
        ReportManager.getInstance().reportEvent("enter_moment_post_page", jsonObject, StatsPltf.TOUTIAO);
    }


    /**
     * exportMode holds the autoSave flag given to saveResult. Results are a file path, or null on
     * failure.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Integer, String> {

        private Bitmap mergedBitmap;
        private boolean exportMode;

        public SaveBitmapTask(boolean export) {
            exportMode = export;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Bitmap watermarkBmp = null;
                // A watermark is looked up only when the watermark is on, no restore is pending,
                // and the save is not an export from outside IM. An export with imEnter can
                // therefore still get a watermark, and a normal save gets one whenever the other
                // conditions hold.
                if (!(exportMode && !imEnter) && WaterMarkManager.isWatermarkOn() && !pendingRestore) {
                    WaterMarkEntity waterMarkEntity = (WaterMarkEntity) WaterMarkManager.getWatermarkMap().get(WaterMarkManager.selectedId);

                    if (waterMarkEntity.isLocalRes()) {
                        watermarkBmp = BitmapFactory.decodeResource(ContextHolder.getContext().getResources(), waterMarkEntity.getMarkRes());
                    } else {
                        watermarkBmp = ImageCache.INSTANCE.getBitmapSync(getContext(), waterMarkEntity.getMarkUrl());
                    }
                }

                // Without a watermark bitmap, the file gets baseBitmap unchanged.
                if (watermarkBmp == null) {
                    mergedBitmap = baseBitmap;
                } else {
                    mergedBitmap = BitmapUtils.addWatermark(baseBitmap, watermarkBmp, styleLevel);
                }

                String baseFileName = StorageUtil.generateFileName();
                String saveDir;
                // IM entries and exports go to the volatile cache directory. Only normal saves go
                // to the save directory and are media scanned.
                if (imEnter || exportMode) {
                    saveDir = VolatileCacheNames.INSTANCE.getVolatileCacheB();
                } else {
                    saveDir = StorageUtil.getSaveDir(false);
                }
                String savePath = saveDir + "/" + baseFileName + ".jpg";

                FileUtils.makeDirs(saveDir);
                boolean saveSuccess = BitmapUtils.saveToFile(mergedBitmap, new File(savePath), Bitmap.CompressFormat.JPEG);

                if (!imEnter && !exportMode) {
                    StorageUtil.scanFile(savePath);
                }
                // A failed write or any exception returns null, which onPostExecute treats as
                // failure.
                return saveSuccess ? savePath : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            saveTask = null;
            // Success needs both a non-empty path and a non-empty save hint. A written file whose
            // hint comes back empty therefore counts as failure.
            String saveHint = TextUtils.isEmpty(filePath) ? "保存失败" : StorageUtil.getSaveHint(false);
            boolean success = !TextUtils.isEmpty(saveHint) && !saveHint.equals("保存失败");
            // The mask is shown before the activity check, so it appears even when the fragment is
            // detached.
            if (maskView != null) {
                maskView.setVisibility(View.VISIBLE);
            }

            if (getActivity() == null) {
                return;
            }

            // Only normal saves show the success or failure tip.
            if (!imEnter && !exportMode) {
                int iconDrawable = success
                        ? R.drawable.editor_ic_finish_w
                        : R.drawable.editor_ic_close_w;
                String tipStr = getActivity().getString(success
                        ? R.string.str_save_file_success
                        : R.string.str_save_failed);
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseFuActivity) {
                    ((BaseFuActivity) activity).showCenterTip(iconDrawable, tipStr);
                }
            }

            if (success) {
                // Publishing path: the view reports are re-sent, then the file is handed to
                // pageEditor. Only export passes the activity into FaceuPublisherData.
                if ((exportMode || imEnter) && pageEditor != null) {
                    releaseDecorateView();
                    prepareDecorateView();

                    String cabText = TextUtils.isEmpty(pageLayout.getDecorateEditTextValue()) ? "" : pageLayout.getDecorateEditTextValue();
                    FaceuPublisherData publishData = new FaceuPublisherData(filePath, 0, null, null, pageTag, 0, 0, cabText, exportMode ? getActivity() : null);
                    pageEditor.onPublishData(publishData);

                    if (imEnter) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    // A normal save leaves the page one second later, after the tip has had time
                    // to show.
                    mUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPage();
                        }
                    }, 1000);
                }
            } else {
                // On failure with an editor, the editor is confirmed and the activity finished.
                if (pageEditor != null) {
                    pageEditor.onConfirm();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    /**
     * hasEffect is read from mEffectId after super.onEffectSelected has run. A null item changes
     * the renderer only when mEffectId is -413, passing that id to setTimestamp.
     */
    @Override
    public void onEffectSelected(EffectFilter item) {
        super.onEffectSelected(item);
        if (imageRenderer != null) {
            if (item == null) {
                if (mEffectId == -413) {
                    imageRenderer.setTimestamp(mEffectId);
                }
            } else {
                imageRenderer.setEffect(item);
            }
        }
        hasEffect = mEffectId != -413;
    }

    @Override
    public void onSectionChanged(int sectionIndex, String sectionId, int curPage, int totalPage, String effectName, FaceModelFilter faceModelFilter) {
        super.onSectionChanged(sectionIndex, sectionId, curPage, totalPage, effectName, faceModelFilter);
        // The section index is given to setFacing.
        imageRenderer.setFacing(sectionIndex);
    }

    /**
     * Stops the timer, disposes a pending capture and stops the preview. Each step skips a field
     * that is null.
     */
    public void releaseResource() {
        if (renderTimer != null) {
            renderTimer.cancel();
        }

        if (saveDisposable != null) {
            saveDisposable.dispose();
        }
        if (imageRenderer != null) {
            imageRenderer.stopPreview();
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // Rendering resumes 50 ms later only after the fragment was hidden once and outside
        // save-share. Detect flags and face count are applied again after the reset done on
        // hiding.
        if (sectionShown && !inSaveShare) {
            if (renderTimer != null) {
                renderTimer.schedule(50);
            }
            applyEffectState();
        }
    }

    @Override
    protected void onFragmentInvisible(FuFragment nextFragment, boolean justHide) {
        super.onFragmentInvisible(nextFragment, justHide);
        // Marks that the fragment has been hidden, so a later onFragmentVisible restarts
        // rendering.
        sectionShown = true;
        resetRenderer();
    }

    /**
     * Stops the render loop and resets the renderer, but does nothing on the save-share path.
     */
    public void resetRenderer() {
        if (!inSaveShare) {
            if (renderTimer != null && imageRenderer != null) {
                renderTimer.cancel();
                ((RecycledGpuImageRenderer) imageRenderer).reset();
            }
        }
    }

    private void applyEffectState() {
        if (imageRenderer != null) {
            // Flags are pushed when a filter string exists or the effect id is not -413.
            if (!TextUtils.isEmpty(filterName) || mEffectId != -413) {
                imageRenderer.setDetectFlags(filterName);
            }
            imageRenderer.setFacing(mMaxFaceCount);
        }
    }

    @Override
    public void onStickerLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // The sticker area is the GL view's box: x 0, y its top margin, and the width and height
        // from its layout params.
        engineWrapper.setStickerRect(0, lp.topMargin, lp.width, lp.height);

        Logger2.i("FragmentDecorateGallery", "updateTouchableStickerRect pic lp.topMargin:" + lp.topMargin + "lp.width:" + lp.width + "lp.height:" + lp.height);
    }

    @Override
    public void setPercentage(String flag, float value) {
        // Values set before the renderer exists are dropped.
        if (imageRenderer != null) {
            imageRenderer.setPercentage(flag, value);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    private void adjustTopMargin() {
        // The title bar moves down by the notch height minus 30, so a notch of 80 adds 50, while a
        // notch of 20 moves it up by 10. A zero or negative notch height leaves it unchanged.
        int notchHeight = NotchUtil.getNotchHeight(getContext());
        if (notchHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            layoutParams.topMargin += notchHeight - 30;

            titleBar.setLayoutParams(layoutParams);
        }
    }
}
