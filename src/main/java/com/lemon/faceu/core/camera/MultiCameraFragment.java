package com.lemon.faceu.core.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.business.decorate.DecorateVideoFragment;
import com.lemon.faceu.business.decorate.FragmentDecoratePicture;
import com.lemon.faceu.business.decorate.gif.DecorateGifFragment;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.StorageUtil;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.core.camera.setting.CameraRatioController;
import com.lemon.faceu.core.camera.setting.CameraSettingController;
import com.lemon.faceu.core.camera.view.CameraTypeView;
import com.lemon.faceu.core.camera.view.GalleryBtnView;
import com.lemon.faceu.core.camera.view.ShutterButton;
import com.lemon.faceu.core.deeplink.StartUpHelper;
import com.lemon.faceu.decorate.ActivityDecorateGalleryBase;
import com.lemon.faceu.editor.EditorCallback;
import com.lemon.faceu.editor.panel.editdata.EditData;
import com.lemon.faceu.effect.EffectBtnView;
import com.lemon.faceu.effect.EffectManagerLayout;
import com.lemon.faceu.effect.EffectManagerWrapper;
import com.lemon.faceu.effect.music.MusicEffectListener;
import com.lemon.faceu.effect.music.MusicEffectPresenter;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.filter.BeautifyController;
import com.lemon.faceu.filter.FilterPanelPresenter;
import com.lemon.faceu.filter.view.BeautifyPanel;
import com.lemon.faceu.filter.view.BeautyBtnView;
import com.lemon.faceu.filter.view.FilterBtnView;
import com.lemon.faceu.filter.view.FilterPanel;
import com.lemon.faceu.gallery.MediaItem;
import com.lemon.faceu.gallery.PickCallback;
import com.lemon.faceu.gallery.PickerRequest;
import com.lemon.faceu.openglfilter.movie.MediaConfig;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher;
import com.lemon.faceu.plugin.camera.decorate.DecorateManager;
import com.lemon.faceu.plugin.camera.grid.GridCameraManager;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.plugin.camera.grid.GridStruct;
import com.lemon.faceu.plugin.camera.params.VideoRecorderAdapter;
import com.lemon.faceu.plugin.camera.params.region.NoOpRegionProvider;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lm.camerabase.common.Rotation;
import com.lm.fucamera.display.CapturedBitmap;
import com.lm.fucamera.display.FuImageCore;
import com.lm.fucamera.display.IImageProvider;
import com.lm.fucamera.display.RegionProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The main camera screen: the base camera with its filter, beauty and sticker panels
 * (CameraFilterBase), plus the shutter, ratio, setting, camera type and gallery controls, and the
 * hand-off of a taken picture to the decorate page. Record hosts create it directly
 * (RecordPresenter) or through CameraPublishFragment.
 */
public class MultiCameraFragment extends CameraFilterBase {

    protected ShutterButton mBtnShutter;
    protected EffectsButton mBtnSetting;
    protected EffectsButton mBtnRatio;
    protected EffectsButton mBtnOpenGallery;
    protected EffectBtnView mBtnSwitchEffectView;
    protected CameraTypeView mCameraTypeView;
    protected View galleryPreviewContainer;
    protected View followH5BtnContainer;
    protected View mH5EntranceBtn;
    protected View mH5entranceIcon;

    protected CameraAction mCameraAction = CameraAction.NORMAL;
    /** The grid's scale type: 1 full screen, 2 wide (3:4), 3 square. */
    protected int mRatioMode = 1;
    protected String sourceTag = "main";
    protected String mConversationId;
    /** Set by a subclass before the view is built: the next visible state refreshes the panels. */
    protected boolean pendingVisibleRefresh = false;
    protected EditorCallback editorCallback;

    private boolean ffmpegEnabled = false;
    private boolean withGridAndRatio = true;
    private CameraSettingController settingController;
    private CameraRatioController ratioController;
    private GuideLineController guideLineController;
    /** Whether the ratio or the settings panel is shown over the camera. */
    private boolean topPanelShown;
    /** The timer's seconds left before the picture (key 20093); -1 while no countdown runs. */
    private int countdown = -1;
    private Bundle pendingDecorateArgs;
    private MovieRecorder.VideoRecorder videoRecorder;

    /** A press held past the tap time (ShutterButton: 300 ms) starts the recording. */
    private final Runnable holdToRecord = new Runnable() {
        @Override
        public void run() {
            mBtnShutter.forceStartRecord();
        }
    };

    @Override
    protected String getName() {
        return "MultiCameraFragment";
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_multi_camera_fragment;
    }

    @Override
    protected void initContent(View view, Bundle savedInstanceState) {
        super.initContent(view, savedInstanceState);
        effectButton = (EffectBtnView) view.findViewById(R.id.btn_switch_face);
        mBtnSwitchEffectView = effectButton;
        beautyButton = (BeautyBtnView) view.findViewById(R.id.btn_beauty);
        filterButton = (FilterBtnView) view.findViewById(R.id.btn_filter);
        galleryButton = (GalleryBtnView) view.findViewById(R.id.btn_gallery);
        mBtnShutter = (ShutterButton) view.findViewById(R.id.btn_camera_shutter);
        mBtnSetting = (EffectsButton) view.findViewById(R.id.btn_camera_setting);
        mBtnRatio = (EffectsButton) view.findViewById(R.id.btn_camera_ratio);
        mBtnOpenGallery = (EffectsButton) view.findViewById(R.id.btn_open_gallery);
        mCameraTypeView = (CameraTypeView) view.findViewById(R.id.camera_type_view);
        galleryPreviewContainer = view.findViewById(R.id.gallery_preview_container);
        followH5BtnContainer = view.findViewById(R.id.follow_h5_btn_container);
        mH5EntranceBtn = view.findViewById(R.id.h5_entrance_btn);
        mH5entranceIcon = view.findViewById(R.id.h5_entrance_icon);

        filterPanel = new BeautifyController((BeautifyPanel) view.findViewById(R.id.beautify_panel), true);
        subFilterPanel = new FilterPanelPresenter((FilterPanel) view.findViewById(R.id.filter_panel));
        effectPanel = new EffectManagerWrapper((EffectManagerLayout) view.findViewById(R.id.effect_manager_layout));
        musicPresenter = new MusicEffectPresenter((ViewGroup) view.findViewById(R.id.music_switcher_layout), musicEffectListener);

        settingController = new CameraSettingController(getContext());
        ratioController = new CameraRatioController(getContext());
        ratioController.setGridItems(GridFactory.getDefaultOptions());
        guideLineController = new GuideLineController();
        guideLineController.bindView(view);
        ratioController.setOnGridChangeListener(new CameraRatioController.OnGridValueListener() {
            @Override
            public void onValueChanged(int[] values) {
                mRatioMode = values[1];
                GridCameraManager.getInstance().setGridStruct(GridFactory.getGridStruct(mRatioMode));
                updateCameraRatio(ratioForMode(mRatioMode), true);
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldShowEffectPanel()) {
                    hideControlsForPanel();
                    loadEffects();
                    effectPanel.showPanel(true);
                    onPanelToggled(false);
                }
            }
        });
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlsForPanel();
                filterPanel.show(true);
                onPanelToggled(false);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideControlsForPanel();
                subFilterPanel.showPanel(true);
                onPanelToggled(false);
            }
        });
        mBtnOpenGallery.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                openGalleryImport(0);
            }
        });
        mBtnSetting.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                if (!dismissTopPanels(true)) {
                    settingController.attachLayout((ViewGroup) rootView, mBtnSetting, false, null, isNotchScreen);
                    topPanelShown = true;
                }
            }
        });
        mBtnRatio.setOnClickEffectButtonListener(new EffectsButton.ClickEffectListener() {
            @Override
            public void onEffectClick() {
                if (!dismissTopPanels(true)) {
                    ratioController.attachGridLayout((ViewGroup) rootView, mBtnRatio, true, isNotchScreen);
                    topPanelShown = true;
                }
            }
        });
        mBtnShutter.setShutterNormalVideoEventListener(shutterListener);
        mCameraTypeView.setChooseCameraTypeLsn(new CameraTypeView.OnCameraTypeChangeListener() {
            @Override
            public void onCameraTypeChanged(int type) {
                // Type 1 is the motion emoji: the shutter records a GIF; the others take photos.
                mBtnShutter.setShutterType(type == 1 ? ShutterButton.ShutterType.GIF : ShutterButton.ShutterType.NORMAL_VIDEO);
            }
        });

        restoreState(savedInstanceState);
    }

    /**
     * Reads the stored ratio (key 25) and the grid, then lays the controls out for them.
     */
    protected void restoreState(Bundle savedInstanceState) {
        loadDefaultGrid();
        if (withGridAndRatio) {
            cameraRatio = KVSysConfigStorage.getInstance().getInt(25, cameraRatio);
            CaptureSettings.setCameraRatio(cameraRatio);
        }
        updateCameraTypeView();
        updateButtonLayout(false);
    }

    protected void loadDefaultGrid() {
        GridStruct grid = GridCameraManager.getInstance().getGridStruct();
        if (grid != null) {
            mRatioMode = grid.getRatioType();
        }
    }

    /** The camera ratio of a scale type is its grid's: 0 full screen, 1 the 3:4 frame, 2 the square. */
    private static int ratioForMode(int mode) {
        return GridFactory.getGridStruct(mode).getRatioType();
    }

    /** Dismisses the ratio or the settings panel; true if one was shown. */
    private boolean dismissTopPanels(boolean anim) {
        boolean shown = topPanelShown;
        topPanelShown = false;
        ratioController.dismissGridLayout(anim, null);
        settingController.hideLayout(anim, null);
        return shown;
    }

    @Override
    protected boolean closeOpenPanels(boolean animate) {
        return dismissTopPanels(animate) | super.closeOpenPanels(animate);
    }

    /** Touch capture (key 20092): a tap on the preview works the shutter. */
    @Override
    protected boolean handleSpecialTouch(MotionEvent e) {
        if (!settingController.getTouchModeSelected()) {
            return false;
        }
        if (shutterListener.hasPendingAction()) {
            shutterListener.handlePendingAction();
            return true;
        }
        shutterListener.onShutterClick();
        return true;
    }

    /** A new intent's deeplink opens its page. */
    @Override
    public void handleIntent(Intent intent) {
        new StartUpHelper(false, intent, getContext()).open(getActivity(), this);
    }

    @Override
    public void onDestroyView() {
        guideLineController.unregisterEventListener();
        mUiHandler.removeCallbacks(countdownTick);
        super.onDestroyView();
    }

    public void setGridAndRatio(boolean withGridAndRatio) {
        this.withGridAndRatio = withGridAndRatio;
    }

    public void prepareCamera() {
        initCameraParams();
        initCamera();
    }

    public void setCameraTypeAndRefresh(int position) {
        if (mCameraTypeView != null) {
            mCameraTypeView.setDefaultSelection(position);
        }
        updateCameraTypeView();
    }

    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setFfmpegEnabled(boolean ffmpegEnabled) {
        this.ffmpegEnabled = ffmpegEnabled;
    }

    /**
     * The record host is dismissed (onPause2): the camera, or the decorate page open on top of it,
     * goes invisible.
     */
    public void onDecorateResume() {
        setFragmentInvisible();
    }

    /**
     * The record host is shown (onResume2): the camera, or the decorate page open on top of it,
     * becomes visible; the camera opens from there.
     */
    public void onDecoratePause() {
        setFragmentVisible();
    }

    protected void initCameraParams() {
        CaptureSettings.setCameraRatio(cameraRatio);
    }

    protected void updateCameraTypeView() {
        if (mCameraTypeView != null) {
            mCameraTypeView.setVisibility(mCameraAction == CameraAction.NORMAL ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateZoomAddSubButtons() {
    }

    protected void addLayoutChangeListener(View.OnLayoutChangeListener listener) {
        rootView.addOnLayoutChangeListener(listener);
    }

    protected boolean shouldShowEffectPanel() {
        return true;
    }

    /** A panel was opened (false) or closed (true): the top controls follow it. */
    protected void onPanelToggled(boolean fromShownToClose) {
        int visibility = fromShownToClose ? View.VISIBLE : View.GONE;
        mBtnSetting.setVisibility(visibility);
        mBtnRatio.setVisibility(visibility);
        mBtnShutter.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPanelClosed() {
        super.onPanelClosed();
        restoreControls();
        onPanelToggled(true);
    }

    @Override
    protected void onShowFilterGroup() {
        hideControlsForPanel();
        onPanelToggled(false);
    }

    @Override
    protected void onEffectSwitched() {
        refreshFaceTip();
    }

    @Override
    protected void refreshCaptureState(boolean force, String source) {
        if (force || !isPanelOpen()) {
            mBtnShutter.reset(ShutterButton.ShutterType.NORMAL_VIDEO);
        }
        updateCameraTypeView();
    }

    @Override
    protected void onCameraPreviewStarted() {
        super.onCameraPreviewStarted();
        onPreviewStart();
    }

    protected void onPreviewStart() {
        if (pendingVisibleRefresh) {
            pendingVisibleRefresh = false;
            refreshEffectAppliedList();
        }
    }

    protected void setGalleryVisible(boolean visible) {
        galleryPreviewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBtnOpenGallery.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setRecentMediaItem(MediaItem mediaItem) {
        setGalleryVisible(mediaItem != null);
    }

    protected void openGalleryImport(int mode) {
        if (getActivity() == null) {
            return;
        }
        new PickerRequest.PickerRequestInitializer()
                .withResultCallback(false, new PickCallback() {
                    @Override
                    public void showActionDialog(Activity activity, MediaItem data, View sender, Function1<? super Boolean, Unit> callback) {
                        // The picker closes; a picked video opens in the gallery video page, a picture
                        // in the decorate page like a taken one.
                        callback.invoke(true);
                        if (data.getType() == 1) {
                            startActivity(new Intent(getActivity(), ActivityDecorateGalleryBase.class).putExtra("edit_data",
                                    new EditData(data.getType(), data.getPath(), false, "", 0, "", "import_album")));
                            return;
                        }
                        Bundle args = buildDecorateArgs();
                        args.putString("decorate_pic_path", data.getPath());
                        pendingDecorateArgs = args;
                        openDecorateFragment();
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .setMode(mode)
                .build()
                .launch(getActivity());
    }

    protected boolean isSnapshotInProgress() {
        return false;
    }

    protected boolean isShutterFlashEnabled() {
        return settingController.isLightEnabled();
    }

    /** Takes a picture from the camera core; the picture goes on to onPictureSaved. */
    protected void takePicture() {
        if (fuCameraView == null || isSnapshotInProgress()) {
            return;
        }
        fuCameraView.getFuCameraCore().captureImage(ratioRegion(), new IImageProvider.SimpleImageCallback() {
            @Override
            public void onImageCaptured(final CapturedBitmap bitmap) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPictureSaved(bitmap.getBitmap(), isUseFrontCamera() ? 1 : 0,
                                Rotation.values()[cameraDevice.getDirection()].asInt(), UUID.randomUUID().toString(),
                                (float) bitmap.getWidth() / bitmap.getHeight());
                    }
                });
            }
        });
    }

    /**
     * The picture is cropped to the centre of the chosen frame: 3:4 (ratio 1) or the square
     * (ratio 2); full screen (ratio 0) keeps the whole picture.
     */
    private RegionProvider ratioRegion() {
        if (cameraRatio == 0) {
            return null;
        }
        final float aspect = cameraRatio == 2 ? 1f : 3f / 4;
        return new NoOpRegionProvider() {
            @Override
            public int[] getCropRect(Region region) {
                int width = Math.min(region.width, Math.round(region.height * aspect));
                int height = Math.round(width / aspect);
                return new int[]{(region.width - width) / 2, (region.height - height) / 2, width, height};
            }
        };
    }

    /**
     * The taken picture is handed to DecorateManager (the decorate page reads it from there) and
     * the decorate page opens.
     */
    protected void onPictureSaved(Bitmap takePhotoBmp, int cameraId, int rotation, String skedId, float ratio) {
        DecorateManager.getInstance().init(new CapturedBitmap(takePhotoBmp));
        DecorateManager.getInstance().loadContent();
        Bundle args = buildDecorateArgs();
        args.putInt("phoneOrigDegress", rotation);
        args.putInt("phoneDirection", (rotation / 90 + 1) % 4);
        args.putFloat("content_ratio", ratio);
        args.putString("take_picture_uuid", skedId);
        pendingDecorateArgs = args;
        openDecorateFragment();
    }

    protected Bundle buildDecorateArgs() {
        Bundle args = new Bundle();
        args.putInt("camera_ratio", cameraRatio);
        args.putBoolean("is_from_main_shot_page", true);
        int direction = cameraDevice.getDirection();
        args.putInt("phoneOrigDegress", Rotation.values()[direction].asInt());
        args.putInt("phoneDirection", (direction + 1) % 4);
        return putCommonArgs(args);
    }

    protected Bundle putCommonArgs(Bundle data) {
        Bundle args = data == null ? new Bundle() : data;
        args.putString("effect_name", effectArgC);
        args.putLong("effect_id", mEffectId);
        args.putBoolean("come_from_multi_camera", true);
        args.putInt("fragment_container_id", R.id.fl_fragment_content_container);
        if (mConversationId != null) {
            args.putString("publish_receive_conversationid", mConversationId);
        }
        return args;
    }

    protected void openDecorateFragment() {
        FragmentDecoratePicture fragment = new FragmentDecoratePicture();
        fragment.setArguments(pendingDecorateArgs == null ? buildDecorateArgs() : pendingDecorateArgs);
        fragment.setEditor(editorCallback);
        startFragment(fragment);
    }

    /** The recorded video opens in the video decorate page, a motion emoji (camera type 1) in the GIF page. */
    protected void openVideoDecorateFragment(String videoPath) {
        Bundle args = buildDecorateArgs();
        args.putString("video_path", videoPath);
        boolean gif = mCameraTypeView.getCameraType() == 1;
        args.putBoolean("is_Gif", gif);
        FullScreenFragment fragment = gif ? new DecorateGifFragment() : new DecorateVideoFragment();
        fragment.setArguments(args);
        if (!gif) {
            ((DecorateVideoFragment) fragment).setEditor(editorCallback);
        }
        startFragment(fragment);
    }

    /**
     * The camera core hands its drawn frames to a MovieRecorder through the recorder listener; the
     * recorder muxes them with the microphone's audio into a temp file.
     */
    protected void startVideoRecord() {
        if (fuCameraView == null || videoRecorder != null) {
            return;
        }
        FuImageCore core = fuCameraView.getFuCameraCore();
        // The GL view's size: the render surface reports its own only once GL has drawn on it.
        int width = fuCameraView.getWidth();
        int height = fuCameraView.getHeight();
        try {
            File file = StorageUtil.createTempFile(Constants.volatileCacheDir, ".mp4");
            videoRecorder = new MovieRecorder.VideoRecorder(file, width, height, width, height, Rotation.NORMAL,
                    MediaConfig.INSTANCE.getHighBitrate(), !audioPermitted(), null, 0,
                    RecoderEventPublisher.RecordType.VIDEO_MAIN_PAGE);
        } catch (IOException e) {
            Logger2.e("MultiCameraFragment", "create recorder failed, " + e);
            return;
        }
        core.setEffectListener(new VideoRecorderAdapter(videoRecorder));
    }

    /** Without the microphone permission the video is recorded muted. */
    private boolean audioPermitted() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Stops the recorder; once its worker has written the file, the video page opens. */
    protected void stopVideoRecord() {
        final MovieRecorder.VideoRecorder recorder = videoRecorder;
        videoRecorder = null;
        if (recorder == null) {
            return;
        }
        fuCameraView.getFuCameraCore().stopRecord();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.waitForWorker();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recorder.getOutputFile().exists() && getActivity() != null) {
                            openVideoDecorateFragment(recorder.getOutputFile().getAbsolutePath());
                        }
                    }
                });
            }
        }, "record_stop").start();
    }

    protected JSONObject createReportObject(int eventId) {
        JSONObject reportObj = new JSONObject();
        try {
            reportObj.put("event_id", eventId);
            reportObj.put("camera", isUseFrontCamera() ? "front" : "rear");
            reportObj.put("source", sourceTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reportObj;
    }

    private final ShutterButton.NormalVideoEventListener shutterListener = new ShutterButton.NormalVideoEventListener() {
        @Override
        public void onNormalPressDown() {
            mUiHandler.postDelayed(holdToRecord, 300);
        }

        @Override
        public void onShortPressUp() {
            mUiHandler.removeCallbacks(holdToRecord);
        }

        @Override
        public void onRecordStart() {
            startVideoRecord();
        }

        @Override
        public void onRecordStop() {
            // The ring's timer stops with the recording, so the next one starts from an empty ring.
            mBtnShutter.reset(ShutterButton.ShutterType.NORMAL_VIDEO);
            stopVideoRecord();
        }

        @Override
        public void onShutterClick() {
            if (settingController.getTimeLapseSelected()) {
                countdown = 3;
                countdownTick.run();
            } else {
                takePicture();
            }
        }

        @Override
        public boolean isShutterBlocked() {
            return isPanelOpen();
        }

        @Override
        public boolean hasPendingAction() {
            return countdown >= 0;
        }

        /** A press during the countdown stops it. */
        @Override
        public void handlePendingAction() {
            mUiHandler.removeCallbacks(countdownTick);
            countdown = -1;
        }
    };

    /** Shows the seconds left, one a second, then takes the picture. */
    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                countdown = -1;
                takePicture();
                return;
            }
            mTipsContent = String.valueOf(countdown--);
            showTips(1000);
            mUiHandler.postDelayed(this, 1000);
        }
    };

    private final MusicEffectListener musicEffectListener = new MusicEffectListener() {
        @Override
        public void onSwitchToggled() {
        }

        @Override
        public void onSwitchOn() {
        }

        @Override
        public void onSwitchOff() {
        }

        @Override
        public void onSwitchEnabled() {
        }

        @Override
        public void onSwitchHidden() {
        }
    };
}
