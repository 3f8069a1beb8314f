/*
 * Edits one gallery video. It reads the video's size and duration, previews it with effects
 * through an FuFramePlayer on the GL surface, and lets the user trim a range, choose music and
 * mute the sound. saveResult hands off to startCompose, which re-renders the trimmed range with
 * effects into a temp file using a FrameReRecorder. PlayerCallback then either copies that file to
 * the save path or, when an overlay bitmap or selected audio exists, sends it through exportVideo,
 * whose ComposeCallback finishes the job. showSaveResult closes both paths by posting a
 * cover-and-publish or finish runnable after two seconds. The trim fields, mute flag, temp path
 * and isSaving are the state these steps share.
 */
package com.lemon.faceu.decorate;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.audiochoose.AudioChooseManager;
import com.lemon.faceu.audiochoose.AudioSelectListener;
import com.lemon.faceu.audiochoose.ChooserListener;
import com.lemon.faceu.audiochoose.DownloadListener2;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.ffmpeg.FFmpegVideoComposer;
import com.lemon.faceu.common.ffmpeg.VideoFrameReader;
import com.lemon.faceu.common.filter.WatermarkFilter;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.VolatileCacheNames;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.decorate.data.FaceuPublisherData;
import com.lemon.faceu.decorate.render.GpuImageRenderer;
import com.lemon.faceu.decorate.report.DecoratePageReportUtils;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.decorate.report.ReportSource;
import com.lemon.faceu.decorate.view.VideoCompileLayout;
import com.lemon.faceu.editor.panel.cut.VideoSeekLayout;
import com.lemon.faceu.libdecorate.R;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.openglfilter.movie.MovieEncoder;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.plugin.camera.datareport.CameraDataReport;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.download.DownloadManager2;
import com.lm.components.download.DownloadRequest;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.NotchUtil;
import com.lm.components.utils.StringUtils2;
import com.lm.components.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DecorateGalleryVideoFragment extends DecorateGalleryBaseFragment
        implements FuFramePlayer.PlayerListener, VideoSeekLayout.OnVideoSeekBarSeekListener {

    /**
     * Progress overlay shown while composing; showSaveResult and both runnables do nothing once it
     * is null.
     */
    private VideoCompileLayout compileLayout;

    /**
     * Reader for the source video's duration, rotation and size, built in restoreState only when a
     * path is known.
     */
    public VideoFrameReader mediaInfo;
    /**
     * Re-recorder used only for saving, not for preview; startCompose creates it and
     * releaseResource stops and clears it.
     */
    protected com.lemon.faceu.decorate.mediaplayer.FrameReRecorder mediaPlayer;

    protected String videoPath;

    /**
     * The second-pass export task, either FFmpegVideoComposer or MovieEncoder depending on device
     * config.
     */
    protected MovieRecorder exportTask;
    private FragmentManager mFragmentManager;
    /**
     * Preview player on the GL surface; most preview calls check it for null first.
     */
    private FuFramePlayer decorateController;

    /**
     * Set by onCutRequested; until then onStatusChanged ignores seek status updates.
     */
    private boolean isSeekReady;        // seek是否初始化完毕
    private boolean isSeekDragging = false;
    /**
     * Trim start in seconds, copied from the seek bar in onRangeChanged.
     */
    private float seekStart;            // seek 开始时间
    /**
     * Trim length in seconds; restoreState sets it to the capped video length.
     */
    private float seekLength = 10f;     // seek 长度

    /**
     * Despite the suffix naming style elsewhere, this holds the trim length in milliseconds
     * (seconds × 1000), and it is later multiplied by 1000 to give microseconds for the encoders.
     */
    protected float durationMs = 10f;
    /**
     * Trim start in microseconds, passed to FrameReRecorder as an int.
     */
    protected float startMicros = 0;
    private String musicName;
    private boolean isSaving = false;
    private float videoDurationSec;
    /**
     * Starts at -1 so the first onProgress call with a real position counts as a change.
     */
    private float currentPos = -1;
    /**
     * Latest effect statuses from effectListener, handed to FrameReRecorder so the saved video
     * uses the same effects.
     */
    private List<EffectStatus> effectStatusList;
    protected boolean mIsSilent;
    /**
     * Output of the first compose pass; the copy or export step reads from it.
     */
    protected String tempVideoPath;
    /**
     * Marks that onFragmentInvisible ran, so onFragmentVisible resumes only after a real hide.
     */
    private boolean isInvisible;
    private EffectsButton soundButton = null;
    private AudioChooseManager musicPanel;
    /**
     * Path returned by the export task, read inside a posted runnable and cleared when the
     * fragment is hidden.
     */
    private String mSavePath;
    /**
     * The last SaveCoverRunnable built, kept so showSaveResult can cancel it before posting a new
     * one.
     */
    private Runnable pendingRunnable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both values are set before super.onCreate so the base class's creation runs with them.
        mediaType = 0;
        CaptureSettings.setDefaultId(1002);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset to "1" (sound on) each time the view is built; setMute changes it later.
        ReportHelper.getVideoReport().isOriginalSound = "1";
        View content = super.onCreateView(inflater, container, savedInstanceState);
        // The visibility listener suspends the preview player while the music chooser is showing
        // and resumes it when the chooser closes.
        musicPanel = new AudioChooseManager(getChildFragmentManager(), R.id.fl_frag_decorate_music, new AudioChooseManager.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                decorateController.setSuspended(visible);
                if (visible) {
                    pausePreview();
                } else {
                    resumePreview();
                }
            }
        }, new ChooserListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onAudioSelected(int pos, String uri, String name) {
                // The chosen audio uri goes into unsavedTag; a non-empty value later forces the
                // export pass and becomes its audio source.
                unsavedTag = uri;
            }
        });
        musicPanel.registerSelectListener(musicListener);
        // Must run after musicPanel exists, because restoreSettings calls into it and into
        // decorateController.
        restoreSettings();
        return content;
    }

    private void restoreSettings() {
        // Runs only with previous edit data: it reapplies mute, restarts playback and reselects
        // the stored audio.
        if (editData != null) {
            setMute(editData.isMute());
            decorateController.restart();
            musicPanel.onAudioSelected(editData.getAudioId(), editData.getAudioPath(), editData.getAudioName());
        }
    }

    @Override
    protected void restoreState(Bundle savedState) {
        // Fragment arguments take priority over the saved state for the video path.
        if (getArguments() != null) {
            videoPath = getArguments().getString("file_path");
        } else if (savedState != null) {
            videoPath = savedState.getString("file_path");
        }

        if (videoPath != null) {
            mediaInfo = new VideoFrameReader(videoPath);
            loadVideoSize();

            // Micros to seconds, then capped at getMaxVideoLength. A 25 s video gives 25 → 10 →
            // durationMs 10000 and seekLength 10. A 6 s video gives durationMs 6000 and seekLength
            // 6.
            videoDurationSec = getVideoDurationMicros() / 1e6f;
            durationMs = ((videoDurationSec > getMaxVideoLength() ?
                    getMaxVideoLength() : videoDurationSec)) * 1000f;
            seekLength = durationMs / 1000.f;
        }

        mFragmentManager = getChildFragmentManager();

        // The listener is attached before the controller is built, so UI changes reported by the
        // translator can reach the controller once it exists.
        effectTranslator.setEffectTranslatorStatusListener(mStatusListener);
        initDecorateController();

        if (pageLayout.getVideoSeekLayout() != null) {
            // The seek bar gets the maximum trim length in whole seconds and the step from
            // getSeekStep.
            pageLayout.getVideoSeekLayout().setup(videoPath, (int) getMaxVideoLength(), getSeekStep());
            pageLayout.getVideoSeekLayout().setmOnVideoSeekBarSeekListener(this);
        }
        adjustLayoutMargin();
        // Looked up after the base layout is inflated; startCompose and showSaveResult depend on
        // these views.
        compileLayout = (VideoCompileLayout) contentView.findViewById(R.id.rl_frag_decorate_compile);
        soundButton = (EffectsButton) contentView.findViewById(R.id.btn_music_control_sound);
        soundButton.setVisibility(View.VISIBLE);
        soundButton.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                setMute(!mIsSilent);
            }
        });
    }

    private void startCompose(final boolean keepPage) {
        // Any earlier re-recorder is stopped and dropped, so only one compose pass runs at a time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        compileLayout.setVisibility(View.VISIBLE);
        compileLayout.updateTextFinish(getResources().getString(R.string.str_video_composition_succ));
        compileLayout.updateTextProcessing(getResources().getString(R.string.str_video_compositing));
        compileLayout.startProgress();
        // The chooser's audio player is released, so nothing plays while composing.
        musicPanel.releasePlayer();
        tempVideoPath = getTempSavePath();
        // In single-instance engine mode the preview's old engine is released here and recreated
        // later by resetPlayer.
        updateEffect();
        pausePreview();
        Point size = getPreviewSize();
        EffectEngineWrapper wrapper = EffectEngineHelper.getSingleWrapper();
        // The compose pass uses its own translator and engines, set to the current effect and
        // marked as a re-record.
        EffectTranslator translator = new EffectTranslator(null);
        EffectInfo info = EffectStorage.getInstance().getEffect(mEffectId);
        translator.setCurrentEffectId(mEffectId, info);
        translator.setIsRerecord(true);
        wrapper.setClientState("album");

        WatermarkFilter filter = null;
        // A watermark filter is added only when watermarks are on and no pending restore is
        // flagged.
        if (WaterMarkManager.isWatermarkOn() && !pendingRestore) {
            filter = new WatermarkFilter(WaterMarkManager.selectedId, styleLevel);
        }
        // Engine setup order: create the old engine, register it with the shared wrapper, init the
        // wrapper, then create the ordered engine from the wrapper's pointer and apply type order
        // to it.
        long effectEnginePtr = MiddlewareJni.createOldEngine(translator);
        wrapper.registerExternalEngine(effectEnginePtr);
        EffectEngineHelper.initWrapper(AppSettings.getInstance().getPiresShareDir(), wrapper);
        long faceUEnginePtr = MiddlewareJni.createEngine(wrapper.getEnginePtr(),
                MiddlewareJni.FACEU_ORDER_TYPE);
        MiddlewareJni.setTypeOrderToEngine(faceUEnginePtr);
        // Renders the trimmed window from startMicros for durationMs converted to micros, at the
        // preview size, into tempVideoPath. The trim window uses the current mute flag, filter
        // name and effect statuses.
        mediaPlayer = new com.lemon.faceu.decorate.mediaplayer.FrameReRecorder(
                videoPath,
                wrapper,
                translator,
                faceUEnginePtr,
                effectStatusList,
                5,
                filterName,
                (int) (startMicros),
                (int) durationMs * 1000,
                size.x,
                size.y,
                tempVideoPath,
                mIsSilent,
                filter, effectEnginePtr
        );

        mediaPlayer.setCallback(new PlayerCallback(keepPage));
        // Below API 18 only a toast is shown and the recorder is never started, so PlayerCallback
        // does not fire.
        if (Build.VERSION.SDK_INT < 18) {
            ToastUtils.makeText(AppSettings.getInstance().getContext(), R.string.str_record_api_limit, Toast.LENGTH_SHORT).show();
        } else {
            mediaPlayer.start();
        }
    }

    private void updateEffect() {
        // Releases the preview renderer's old engine before composing; paired with initEngine,
        // which rebuilds it.
        if (EffectEngineHelper.isSingleInstance()) {
            ((GpuImageRenderer) decorateController.frameRenderer).releaseEngine(oldEnginePtr);
        }
    }

    private void initEngine() {
        // In single-instance mode it recreates the old engine from the fragment's translator and
        // registers it with the wrapper. The new pointer goes to the controller as its render
        // lock, and the renderer's camera is released.
        if (EffectEngineHelper.isSingleInstance()) {
            engineWrapper.setClientState("album");
            oldEnginePtr = MiddlewareJni.createOldEngine(effectTranslator);
            engineWrapper.registerExternalEngine(oldEnginePtr);
            decorateController.renderLock = oldEnginePtr;
            decorateController.frameRenderer.releaseCamera();
        }
    }

    /**
     * Output size for composing. Widths of 720 or less are used as they are. Wider ones are scaled
     * to width 720 with the same aspect ratio, so 1080×1920 becomes 720×1280, with integer
     * division on the height.
     */
    public Point getPreviewSize() {
        Logger2.i("FragmentDecorateGallery", "width:%d, height:%d", screenWidth, screenHeight);

        if (screenWidth <= 720) {
            return new Point(screenWidth, screenHeight);
        }
        Point size = new Point();
        size.x = 720;
        size.y = 720 * screenHeight / screenWidth;
        Logger2.i("FragmentDecorateGallery", "new size y:%d", size.y);
        return size;
    }

    /**
     * Rebuilds preview state after a compose pass: engine first, then pending filters, then the
     * current effect.
     */
    private void resetPlayer() {
        initEngine();
        applyPendingFilters();
        applyEffect(mEffectId);
    }

    //***************************************************************************
    //***                                                                     ***
    //***                  media info helper                                  ***
    //***                                                                     ***
    //***************************************************************************

    /**
     * @return 视频时长。单位：微秒
     */
    public int getVideoDurationMicros() {
        // Returns 0 when there is no reader or reading fails. The long duration is narrowed to
        // int.
        if (mediaInfo != null) {
            long duration = 0;
            try {
                duration = mediaInfo.getDuration();
            } catch (Exception e) {
                Logger2.d("FragmentDecorateGallery", "getVideoDuration error : " + e.getMessage());
                return 0;
            }
            return (int) duration;
        } else {
            return 0;
        }
    }

    public void loadVideoSize() {
        if (mediaInfo == null) {
            return;
        }
        try {
            // For rotation 90 or 270, width and height are swapped so the size matches how the
            // video is shown. A 1920×1080 file rotated 90 gives screenWidth 1080 and screenHeight
            // 1920.
            long rotation = (int) mediaInfo.getRotation();
            if (rotation == 90 || rotation == 270) {
                screenWidth = mediaInfo.getOriginalHeight();
                screenHeight = mediaInfo.getOriginalWidth();
            } else {
                screenWidth = mediaInfo.getOriginalWidth();
                screenHeight = mediaInfo.getOriginalHeight();
            }
        } catch (Exception e) {
            Logger2.d("FragmentDecorateGallery", "getVideoWidthAndHeight error : " + e.getMessage());
            // On failure a tip is shown and screenWidth and screenHeight keep their previous
            // values.
            showTipRes(R.string.str_decorate_video_fail, -34182);
        }

    }

    @Override
    public void onStickerLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams();
        // Stickers may be touched only inside the GL surface's area: x 0, its top margin, its
        // width and its height.
        engineWrapper.setStickerRect(0, lp.topMargin, lp.width, lp.height);
        Logger2.i("FragmentDecorateGallery", "updateTouchableStickerRect video lp.top、Margin:" + lp.topMargin + "lp.width:" + lp.width + "lp.height:" + lp.height);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //***************************************************************************
    //***                                                                     ***
    //***                  暴露出的抽象方法                                     ***
    //***                                                                     ***
    //***************************************************************************

    @Override
    protected String getName() {
        return "FragmentDecorateGalleryVideo";
    }

    /**
     * Maximum trim length in seconds; it caps durationMs and sets up the seek bar and the player.
     */
    public float getMaxVideoLength() {
        return 10f;
    }

    /**
     * 获取裁剪步长
     */
    public int getSeekStep() {
        // Step value passed to the seek bar's setup.
        return 2;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Saved so restoreState can reopen the same video when there are no arguments.
        state.putString("file_path", videoPath);
        super.onSaveInstanceState(state);
    }

    private void initDecorateController() {
        // The GL surface is sized before the player is made on it.
        RelativeLayout.LayoutParams lp = computeLayoutParams();
        glSurfaceView.setLayoutParams(lp);
        decorateController = new FuFramePlayer(getContext(), glSurfaceView, this);
        // The player shares the base class's engine wrapper, engine pointers, translator and
        // effect listener. It also gets the max length and the video duration in whole seconds:
        // 12,800,000 µs / 1,000,000 = 12.
        decorateController.configure(engineWrapper, enginePtr, faceModelImpl, effectTranslator, effectListener, oldEnginePtr)
                .setPath(videoPath)
                .setDuration((long) getMaxVideoLength(), getVideoDurationMicros() / 1000000)
                .setVideoSize(screenWidth, screenHeight)
                .setPlaybackRate(ratioOverride)
                .prepare();
    }

    @Override
    public void onCutRequested() {
        // Rewinds the preview and enables seek status tracking in onStatusChanged.
        decorateController.rewind();
        isSeekReady = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            com.lemon.faceu.decorate.ReportHelper.reportAction("1206_album_import_import_video", "Home返回");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The music panel gets Back first; if it consumes the key, the fragment returns true
            // without reporting.
            if (musicPanel.handleBackPressed()) return true;
            com.lemon.faceu.decorate.ReportHelper.reportAction("1206_album_import_import_video", "返回");
        }
        return super.onKeyDown(keyCode, event);
    }

    //***************************************************************************
    //***                                                                     ***
    //***                  VideoSeekBarSeekListener                           ***
    //***                                                                     ***
    //***************************************************************************

    @Override
    public void onRangeChanged(float start, float duration) {
        // Updates happen only when the player exists. A start of 2.5 and duration of 8 give
        // startMicros 2,500,000 and durationMs 8000.
        if (decorateController != null) {
            decorateController.seekRange(start, duration);
            seekStart = start;
            seekLength = duration;
            startMicros = seekStart * 1000000;
            durationMs = seekLength * 1000;
        }

    }

    @Override
    public void onSeekFinished() {
        if (decorateController != null) {
            decorateController.pause();
        }
    }

    @Override
    public void seekTo(float curPos) {
        if (decorateController != null) {
            decorateController.seekTo(curPos);
        }
    }

    //***************************************************************************
    //***                                                                     ***
    //***                  DecorateView 回调                                   ***
    //***                                                                     ***
    //***************************************************************************

    @Override
    public void onEffectSelected(EffectFilter baseFilter) {
        super.onEffectSelected(baseFilter);
        // The base handler still runs while saving, but the preview renderer is left alone until
        // the save ends.
        if(isSaving){
            return;
        }
        if (decorateController != null && decorateController.frameRenderer != null) {
            // A null filter reaches the renderer only when mEffectId is -413, passed as a
            // timestamp.
            if (baseFilter == null) {
                if (mEffectId == -413) {
                    decorateController.frameRenderer.setTimestamp(mEffectId);
                }
            } else {
                // Type 1 filters restart playback before the effect is applied.
                if (baseFilter.getType() == 1) {
                    decorateController.restart();
                }
                decorateController.frameRenderer.setEffect(baseFilter);
            }
            decorateController.setEffectId(this.mEffectId);
        }
    }

    @Override
    public void onSectionChanged(int faceCount, String name, int index, int count, String extra,
                                 FaceModelFilter filter) {
        super.onSectionChanged(faceCount, name, index, count, extra, filter);
        if (decorateController != null) {
            decorateController.setDetectMode(faceCount);
        }
    }

    //***************************************************************************
    //***                                                                     ***
    //***                  引擎滤镜相关                                         ***
    //***                                                                     ***
    //***************************************************************************

    @Override
    public void setPercentage(String timestamp, float percentage) {
        // Forwarded only when the player and its renderer both exist.
        if (decorateController != null && decorateController.frameRenderer != null) {
            decorateController.frameRenderer.setPercentage(timestamp, percentage);
        }
    }

    public void setMute(boolean mute) {
        mIsSilent = mute;
        // The report flag is "0" when muted and "1" with sound. The sound button shows as selected
        // while muted.
        ReportHelper.getVideoReport().isOriginalSound = mIsSilent ? "0" : "1";
        decorateController.setMuted(mIsSilent);
        releaseDecorateView();
        soundButton.setSelected(mute);
    }

    /**
     * Opens the music chooser through stopMusic after releasing the decorate view and reporting
     * the click.
     */
    public void onBgmClick() {
        releaseDecorateView();
        DecoratePageReportUtils.reportClick("bgm", DecoratePageReportUtils.EventType.ALBUM_PIC_AND_VIDEO);
        stopMusic();
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        onBgmClick();
    }

    void showSaveResult(final boolean keepPage, boolean succ, String path) {
        // Does nothing before the compile overlay has been looked up.
        if (compileLayout == null) {
            return;
        }
        compileLayout.completeCompile(succ);
        // Both pending runnables are cancelled so only this result's runnable runs. A cover
        // runnable is always built but posted only on success; failure posts finishRunnable.
        // Either one fires after 2000 ms.
        mUiHandler.removeCallbacks(pendingRunnable);
        mUiHandler.removeCallbacks(finishRunnable);
        pendingRunnable = new SaveCoverRunnable(path, keepPage);
        mUiHandler.postDelayed(succ ? pendingRunnable : finishRunnable, 2000);
    }

    /**
     * Failure path: hides the overlay, rebuilds the preview engine, and when a page editor is
     * attached confirms it and finishes the activity.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (compileLayout != null) {
                compileLayout.setVisibility(View.GONE);
                resetPlayer();
                if (pageEditor != null) {
                    pageEditor.onConfirm();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }
    };

    /**
     * Success path: takes a cover frame from the saved file, publishes it with the trim range, and
     * then either stays on the page or leaves it.
     */
    private class SaveCoverRunnable implements Runnable {
        private String mPath;
        private boolean keepPage;

        SaveCoverRunnable(String mPath, boolean keepPage) {
            this.mPath = mPath;
            this.keepPage = keepPage;
        }

        @Override
        public void run() {
            if (compileLayout != null) {
                compileLayout.setVisibility(View.GONE);
                // Publishing happens only with a page editor and when entered through imEnter or
                // asked to keep the page. Otherwise it goes straight to exitPage.
                if (pageEditor != null && (imEnter || keepPage)) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    // Falls back to the source video when the saved file is missing.
                    String path = videoPath;
                    File file = new File(mPath);
                    if (file.exists()) {
                        path = mPath;
                    }
                    prepareDecorateView();
                    retriever.setDataSource(path);
                    // The frame closest to time 0 becomes the cover. It is saved as a jpg in
                    // volatile cache C, named by the current time in milliseconds.
                    Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String coverPath = VolatileCacheNames.INSTANCE.getVolatileCacheC() + "/" + System.currentTimeMillis() + ".jpg";
                    com.lm.components.utils.BitmapUtils.saveBitmap(bmp, coverPath);
                    // Seek values are seconds and FaceuPublisherData takes milliseconds. A start of 2.5
                    // and length of 10 give 2500 and 12500.
                    int start = (int) (seekStart * 1000);
                    int end = (int) ((seekStart + seekLength) * 1000);
                    FaceuPublisherData data = new FaceuPublisherData(path, 1, coverPath,
                            bmp, pageTag, start, end,
                            pageLayout.getDecorateEditTextValue(), keepPage ? getActivity() : null);

                    pageEditor.onPublishData(data);
                    // When keeping the page, it reports entering the post page and returns without
                    // calling exitPage.
                    if (keepPage) {
                        reportEnterPostPage();
                        return;
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                exitPage();
            }
        }
    }

    @Override
    protected void onFragmentInvisible(FuFragment toFragment, boolean destroyed) {
        Logger2.i("FragmentDecorateGallery", "onFragmentInVisible");
        // Set before cleanup so onFragmentVisible knows to resume. Any running compose or export
        // is stopped here.
        isInvisible = true;
        super.onFragmentInvisible(toFragment, destroyed);
        pausePreview();
        releaseResource();
        if (musicPanel != null) {
            musicPanel.onPause();
        }
        // Cleared so a save result from before the hide is not reused.
        mSavePath = null;
    }

    @Override
    protected void onFragmentVisible() {
        Logger2.i("FragmentDecorateGallery", "onFragmentVisible");
        super.onFragmentVisible();
        // Only a return from a real hide resumes anything. A save still marked in progress was
        // stopped by releaseResource, so it is shown as failed.
        if (isInvisible) {
            resumePreview();
            if (musicPanel != null) {
                musicPanel.onResume();
            }
            isInvisible = false;
            if (isSaving) {
                showSaveResult(false, false, "");
                isSaving = false;
            }
        }
    }

    /**
     * Pausing here releases the player; resumePreview brings it back.
     */
    public void pausePreview() {
        if (decorateController != null) {
            decorateController.release();
        }
    }

    /**
     * After resuming, it reapplies face count, detect flags and effect id, and turns engine audio
     * back on, since these may have changed while paused.
     */
    private void resumePreview() {
        if (decorateController != null) {
            decorateController.resume();
            decorateController.setDetectMode(mMaxFaceCount);
            decorateController.setDetectFlags(filterName);
            decorateController.setEffectId(mEffectId);
            engineWrapper.setAudioEnabled(true);
        }
    }

    /**
     * Finishes the export pass: clears isSaving, restores preview and music, then reports the
     * result on mUiHandler.
     */
    private class ComposeCallback implements MovieRecorder.Listener {

        private boolean keepPage;

        public ComposeCallback(boolean keepPage) {
            this.keepPage = keepPage;
        }

        @Override
        public void onFinished(String path) {
            isSaving = false;
            resumePreview();
            if (isVisibleState()) {
                musicPanel.playSelected();
            }
            mSavePath = path;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!keepPage && !imEnter) {
                        // Only files saved to the public save dir are media-scanned; files kept
                        // for the page or for imEnter are not.
                        StorageUtil.scanFile(mSavePath);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    String hint = StorageUtil.getSaveHint(true);
                    // The result is judged by comparing the storage hint to a fixed failure text,
                    // not by the returned path.
                    if (hint.equals("保存失败")) {
                        showSaveResult(keepPage, false, "");
                    } else {
                        showSaveResult(keepPage, true, mSavePath);
                    }
                }
            });


        }

        @Override
        public void onFailed() {
            isSaving = false;
            resumePreview();
            if (isVisibleState()) {
                musicPanel.playSelected();
            }
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With a page editor, a failed export confirms it and finishes the activity;
                    // otherwise a failure result is shown.
                    if (pageEditor != null) {
                        pageEditor.onConfirm();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        showSaveResult(keepPage, false, "");
                    }
                }
            });

        }
    }

    /**
     * Handles the end of the first compose pass. It waits 400 ms and does nothing if the context
     * is gone.
     */
    private class PlayerCallback implements com.lemon.faceu.decorate.mediaplayer.FrameReRecorder.ReRecordCallback {

        private boolean keepPage;

        PlayerCallback(boolean keepPage) {
            this.keepPage = keepPage;
        }

        @Override
        public void onFinished(final boolean succ) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    if (succ) {
                        final String savePath = getSavePath(keepPage || imEnter);
                        Bitmap extraBitmap = mergeExtraBitmap(null);

                        // An overlay bitmap or a selected audio uri needs the second export pass.
                        // isSaving stays true until ComposeCallback finishes.
                        if (extraBitmap != null || !TextUtils.isEmpty(unsavedTag)) {
                            exportVideo(keepPage);
                        } else {
                            isSaving = false;
                            resumePreview();
                            if (isVisibleState()) {
                                musicPanel.playSelected();
                            }
                            // With no overlay and no audio, the temp file is copied straight to
                            // the save path, and a copy exception counts as a failure.
                            boolean copied = true;
                            try {

                                File file = new File(tempVideoPath);
                                if (file.exists()) {
                                    FileUtils.copyFile(file, new File(savePath));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                copied = false;
                            }
                            if (!keepPage && !imEnter) {
                                StorageUtil.scanFile(savePath);
                            }
                            if (getActivity() == null) {
                                return;
                            }
                            // On success the saved path goes to the cover runnable; on failure an
                            // empty path is passed.
                            showSaveResult(keepPage, copied, copied ? savePath : "");
                        }
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        isSaving = false;
                        resumePreview();
                        if (isVisibleState()) {
                            musicPanel.playSelected();
                        }
                        showSaveResult(keepPage, false, "");
                    }
                    // Rebuilds the preview engine after either outcome, unless an early return
                    // above skipped it because the activity was gone.
                    resetPlayer();
                }
            }, 400);
        }

    }

    public void releaseResource() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        // The export task is stopped but its reference is kept.
        if (exportTask != null) {
            exportTask.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResource();
    }

    @Override
    int getContentRes() {
        return R.layout.frag_decorate_gallery_video_extra;
    }

    @Override
    public void cancel() {
        releaseDecorateView();
        com.lemon.faceu.decorate.ReportHelper.reportAction("1206_album_import_import_video", "返回");
        // Unsaved changes, which include being muted, bring up a confirm dialog instead of
        // leaving.
        if (hasUnsavedChanges()) {
            showExitConfirm();
        } else {
            reportAction("return");
            exitPage();
        }
    }

    @Override
    public void saveResult(boolean keepPage) {
        // Ignored while the save permission request is still open.
        if (PermissionChecker.isRequesting("album_save_video")) {
            return;
        }
        // A showing effect panel is closed first, and a successful tryShowEffectPanel also
        // consumes the tap. Only a tap with neither starts saving.
        if (previewController != null && previewController.isShowing()) {
            hideEffectPanel();
            pageLayout.showEffectType();
            return;
        } else if (tryShowEffectPanel()) {
            return;
        }
        reportAction("save");
        com.lemon.faceu.decorate.ReportHelper.reportAction("1206_album_import_import_video", "保存");
        reportSaveVideo(keepPage);
        // isSaving is set before composing so effect taps are ignored until a callback clears it.
        isSaving = true;
        startCompose(keepPage);
    }

    private void reportSaveVideo(boolean keepPage) {
        if (musicPanel != null) {
            musicName = musicPanel.getSelectedName();
        }
        // An empty music name and the fixed placeholder name are both reported as "empty".
        if (!TextUtils.isEmpty(musicName)) {
            if (TextUtils.equals(musicName, "无")) {
                musicName = "empty";
            }
        } else {
            musicName = "empty";
        }
        ReportHelper.getVideoReport().bgm = musicName;

        JSONObject jsonObject = buildReport(2);
        try {
            // is_cut is "1" while the seek bar is in editing mode.
            jsonObject.put("is_cut", pageLayout.isVideoSeekEditing() ? "1" : "0");
            // Imitation sticker fields are added only when both the source id and name are
            // present.
            if (!TextUtils.isEmpty(ReportSource.INSTANCE.getSourceId()) && !TextUtils.isEmpty(ReportSource.INSTANCE.getSourceName())) {
                jsonObject.put("imitation_sticker_id", ReportSource.INSTANCE.getSourceId());
                jsonObject.put("imitation_sticker", ReportSource.INSTANCE.getSourceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.i("FragmentDecorateGallery", "save video params is " + jsonObject);
        String keep_page = keepPage ? "no" : "yes";
        try {
            jsonObject.put("import_album_save_video", keep_page);
        } catch (Exception e) {

        }
        ReportManager.getInstance().reportEvent("import_album_save_video", jsonObject, StatsPltf.TOUTIAO);
    }

    @Override
    protected Bitmap mergeExtraBitmap(Bitmap source) {
        return pageLayout.getExtraContentBitmap();
    }

    protected void exportVideo(boolean keepPage) {
        if (!isVisibleState()) {
            return;
        }
        // imEnter also sends output to the cache dir; the non-short-circuit | gives the same
        // result for booleans.
        final String savePath = getSavePath(keepPage | imEnter);
        Bitmap bitmap = mergeExtraBitmap(null);
        // Device config chooses the composer. The FFmpeg path gets styleLevel. MovieEncoder gets
        // the duration in microseconds and the same watermark rule as startCompose.
        if (SvrDeviceInfo.recordConfig.useFFmpegComposer) {
            exportTask = new FFmpegVideoComposer(tempVideoPath,
                    savePath, bitmap,
                    unsavedTag, mIsSilent, true, styleLevel, 0);

        } else {
            WatermarkFilter filter = null;
            if (WaterMarkManager.isWatermarkOn() && !pendingRestore) {
                filter = new WatermarkFilter(WaterMarkManager.selectedId, styleLevel);
            }
            exportTask = new MovieEncoder(tempVideoPath,
                    bitmap, unsavedTag,
                    savePath, (long) durationMs * 1000L, mIsSilent, true, filter, 0);
        }
        // The listener is set before start so no completion can be missed.
        exportTask.setListener(new ComposeCallback(keepPage));
        exportTask.start();
    }

    /**
     * Intermediate compose output goes into the volatile cache dir, which is created if needed.
     */
    protected String getTempSavePath() {
        String saveName = StorageUtil.generateFileName();
        String saveDir = Constants.volatileCacheDir;
        StringUtils2.makeDirs(saveDir);
        return saveDir + "/" + saveName + ".mp4";
    }

    /**
     * true gives volatile cache A for in-app use; false gives the public save dir. The dir is
     * created before the path is returned.
     */
    private String getSavePath(boolean keepPage) {
        String saveName = StorageUtil.generateFileName();
        String saveDir;
        if (keepPage) {
            saveDir = VolatileCacheNames.INSTANCE.getVolatileCacheA();
        } else {
            saveDir = StorageUtil.getSaveDir(true);
        }
        StringUtils2.makeDirs(saveDir);
        return saveDir + "/" + saveName + ".mp4";
    }

    @Override
    public void onProgress(float pos) {
        float old = currentPos;
        currentPos = pos;
        // The seek bar is updated only when the position changed. Since currentPos starts at -1,
        // the first real position always updates it.
        if (old != currentPos) {
            if (pageLayout.getVideoSeekLayout() != null) {
                pageLayout.getVideoSeekLayout().setCurrentPos(currentPos);
            }
        }
    }

    @Override
    public void onPlaybackFinished() {

    }

    protected void stopMusic() {
        musicPanel.showChooseFragment();
    }

    AudioSelectListener musicListener = new AudioSelectListener() {

        @Override
        public void downloadAudio(String url, String pathName, final DownloadListener2 listener) {
            DownloadManager2.getInstance().download(getContext(), url, pathName, new com.lm.components.download.DownloadListener2() {

                @Override
                public void onPercentProgress(DownloadRequest task, int progress) {
                    // Download percent 0–100 becomes a 0–1 fraction, so 45 becomes 0.45.
                    listener.onProgress((float) (progress / 100.0));
                }

                @Override
                public void onComplete(DownloadRequest task) {
                    // Success reports the url and the downloaded file's absolute path; failure
                    // reports only the url.
                    listener.onSuccess(task.url, task.file.getAbsolutePath());
                }

                @Override
                public void onError(DownloadRequest task, Exception e) {
                    listener.onFailure(task.url);

                }
            });
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPanel != null) {
            musicPanel.onDestroy();
        }
    }

    @Override
    boolean hasUnsavedChanges() {
        // Mute alone counts as an unsaved change, on top of the base class's checks.
        return super.hasUnsavedChanges() || mIsSilent;
    }

    @Override
    void setTitleBarHidden(boolean hidden) {
        super.setTitleBarHidden(hidden);
        // The sound button is shown exactly when the title bar is hidden.
        soundButton.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    private void adjustLayoutMargin(){
        int notchHeight = NotchUtil.getNotchHeight(getContext());
        // With a notch, the title bar moves down by notchHeight − 30 px; a 80 px notch adds 50 px
        // to its top margin.
        if(notchHeight>0){
            RelativeLayout.LayoutParams mRelativeLayoutParamsTitle = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            mRelativeLayoutParamsTitle.topMargin=mRelativeLayoutParamsTitle.topMargin + (notchHeight - 30);
            titleBar.setLayoutParams(mRelativeLayoutParamsTitle);
        }
    }

    @Override
    public void prepareDecorateView() {
        // Reports level 1 data with the video field set to "0".
        JSONObject jsonObject = buildReport(1);
        JSONObject jsonExtra = CameraDataReport.getInstance().addParam(jsonObject, "video", String.valueOf(0));
        CameraDataReport.getInstance().report(jsonExtra.toString());
    }

    protected void reportEnterPostPage() {
        JSONObject jsonObject = buildReport(2);
        JSONObject jsonExtra = CameraDataReport.getInstance().addParam(jsonObject, "video", String.valueOf(0));
        CameraDataReport.getInstance().appendParams("video", jsonObject);
        try {
            // enter_from is "album_edit" when entered from "import_album" and "take_edit"
            // otherwise.
            if (getEnterFrom().equals("import_album")) {
                jsonObject.put("enter_from", "album_edit");
            } else {
                jsonObject.put("enter_from", "take_edit");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CameraDataReport.getInstance().report(jsonExtra.toString());
        ReportManager.getInstance().reportEvent("enter_moment_post_page", jsonObject, StatsPltf.TOUTIAO);
    }

    @Override
    void exitPage() {
        // The music listener is unregistered on both exit paths so the panel no longer calls back
        // into this fragment.
        musicPanel.unregisterSelectListener(musicListener);
        super.exitPage();
    }

    @Override
    public void finish() {
        musicPanel.unregisterSelectListener(musicListener);
        super.finish();
    }

    protected EffectTranslator.StatusListener mStatusListener = new EffectTranslator.StatusListener() {
        @Override
        public void onUiChanged(EffectTranslator.UiChangeInfo effectUIData) {
            // Distortion filter and max face count are stored only when the player and its
            // renderer exist; resumePreview reapplies the count later.
            if (decorateController != null && decorateController.frameRenderer != null) {
                distortionFilter = effectUIData.distortionFilter;
                decorateController.setDetectMode(effectUIData.maxFaceCount);
                mMaxFaceCount = effectUIData.maxFaceCount;
            }
        }

        @Override
        public void onFilterLevelChanged(int percentage, String detectFlag) {
            if (decorateController != null && decorateController.frameRenderer != null) {
                // Levels arrive as 0–100 and are passed on as fractions, so 75 becomes 0.75.
                decorateController.frameRenderer.setPercentage(detectFlag, percentage / 100f);
            }
        }

        @Override
        public void onEffectUnavailable(long duration) {

        }
    };

    private EffectStatusListener effectListener = new EffectStatusListener() {
        @Override
        public void onStatusChanged(final List<EffectStatus> effectStatuses) {
            // Also stored for the compose pass in startCompose.
            effectStatusList = effectStatuses;
            StringBuilder filterBuilder = new StringBuilder();
            for (EffectStatus status : effectStatuses) {
                // Detect flags of enabled statuses are joined with a trailing bar: flags "a" and
                // "b" give "a|b|".
                if (!TextUtils.isEmpty(status.getDetectFlags()) && !status.isDisable()) {
                    filterBuilder.append(status.getDetectFlags()).append("|");
                }
                // Percentages are applied only for enabled statuses with a nonzero effect id.
                if (!status.isDisable() && status.getEffectID() != 0) {
                    applyStatusPercentages(status);
                    effectTranslator.setFilterPercentage(engineWrapper, status);
                }
            }
            // The panel UI is updated on mUiHandler, while the detect flags go to the player right
            // away.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateEffectStatuses(effectStatuses);
                }
            });
            filterName = filterBuilder.toString();
            decorateController.setDetectFlags(filterName);
            applyStylePercentages();
        }
    };

    @Override
    public void onStatusChanged(int status, int type) {
        if (mUiHandler == null) {
            return;
        }

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Tracked only after onCutRequested and when a seek bar exists. Status 3 sets
                // dragging, 1 clears it, and other values leave it unchanged.
                if (isSeekReady && pageLayout.getVideoSeekLayout() != null) {
                    if (status == 3) {
                        isSeekDragging = true;
                    } else if (status == 1) {
                        isSeekDragging = false;
                    }
                }
            }
        });
    }

}
