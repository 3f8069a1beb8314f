/*
 * Runs a camera screen that feeds every preview frame to a shared native MediaEngine, which draws
 * the chosen face mask on the SurfaceView and saves photos or short videos. The record button's
 * touch handler decides what each press means. A quick tap flags the next frame as a photo. A hold
 * of recordDelay (1000 ms) starts engine and audio recording, with a timer thread posting ticks to
 * mHandler. A drag while the mask carousel is showing scrolls the carousel instead. Masks come
 * from the cached cloud file list, are downloaded and parsed from config.json, and are applied
 * through selectMask. The camera, engine, helper and mask paths are static, so later fragment
 * instances reuse them.
 */
package com.ss.android.eyeu.video;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.DimenUtils;
import com.bytedance.article.common.utility.JsonUtils;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.collection.WeakHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.common.cache.CacheManager;
import com.ss.android.eyeu.common.cache.data.CloudFileCache;
import com.ss.android.eyeu.common.download.FileDownloader;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.common.stats.StatsHelper;
import com.ss.android.eyeu.common.utils.DialogHelper;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.video.anim.SpringInterpolator;
import com.ss.android.eyeu.video.ui.VideoActivity;
import com.ss.android.eyeu.videoimage.activity.VideoImageEditorActivity;
import com.ss.android.medialib.MediaEngine;
import com.ss.android.medialib.StickerCaller;
import com.ss.android.medialib.config.MediaPathConfig;
import com.ss.android.medialib.utils.ResourceExtractor;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.libsdl.app.AudioRecorderInterface;
import org.libsdl.app.BufferedAudioRecorder;

/**
 * 其他 相机  录制 图片
 */
public class VideoFragment extends BaseFragment implements Camera.PreviewCallback, View.OnClickListener,
        WeakHandler.MessageCallback, RotationListener, PreviewSizeListener, MaskAdapter.MaskSelectListener,
        StickerCaller, AudioRecorderInterface {

    /**
     * Created once by the first onCreate and kept for all later instances; the static
     * releaseCamera also uses it, so it must exist before that method runs.
     */
    private static CameraHelper cameraManager;
    /**
     * Reversed copy of the cached cloud list. Adapter position 0 is the "no mask" entry, so
     * adapter position p and mask index p map to cloudFiles.get(p - 1) everywhere in this class.
     */
    private static List<CloudFile> cloudFiles;
    /**
     * Meaning of the current press. It is INIT for the first 400 ms after ACTION_DOWN, MOVE once
     * the finger travels far enough in that window while the carousel is showing, and RECORD when
     * the 400 ms pass without such a drag.
     */
    enum MOVETYPE{
        INIT,
        MOVE,
        RECORD
    }

    /**
     * One-shot flag read by releaseCamera. When true, the next releaseCamera call only clears it
     * and returns, so the camera stays open for that one call.
     */
    private static boolean skipCameraRelease = false;//标识需要跳过camera的释放
    /**
     * In dp. With the 76 dp default size, the button centre sits 55.5 + 38 = 93.5 dp above the
     * bottom. The enlarged state uses 50.5 dp and 86 dp, which gives 50.5 + 43 = 93.5 dp, so the
     * centre does not move.
     */
    private float buttonBottomDp = 55.5f;
    /**
     * Shared by all instances and by the static releaseCamera. A null value means no camera is
     * open, and every camera access below checks for that first.
     */
    public static Camera camera = null;

    /**
     * ButterKnife fills these views in onCreateView, so they are null before that and must not be
     * touched from onCreate.
     */
    @Bind(R.id.surfaceView) SurfaceView mSurfaceView;
    @Bind(R.id.recyclerView) CustomRecyclerView mRecyclerView;
    @Bind(R.id.button) ImageView mButton;
    @Bind(R.id.close_face) ImageView mCloseFace;
    @Bind(R.id.customProgressButton) CustomProgressButton mCustomProgressButton;
    @Bind(R.id.reverse) ImageView mReverse;
    @Bind(R.id.flash) ImageView mFlash;
    @Bind(R.id.fragment_video_root) RelativeLayout mmRoot;

    /**
     * Makes the first onResume open the mask panel by clicking mButton; later resumes skip this.
     */
    private boolean maskPanelAutoOpened;
    /**
     * Throttles onMaskSelected so a tap within 300 ms of the last accepted one is ignored.
     */
    long lastFaceChangeTime;
    private View rootView;

    /**
     * Filled by initFaceModels only when the static engine is first created; later instances reuse
     * the same files and paths.
     */
    static String alignNetModelPath;
    static String alignNetLeftEyeModelPath;
    static String alignNetRightEyeModelPath;
    static String alignNetNoseModelPath;
    static String alignNetMouthModelPath;
    static String alignNetContourModelPath;
    static String meanEigenPath;
    static String sdmEyeModelPath;
    static String sdmMouthModelPath;
    static String sdmContourModelPath;
    static String detectorModelPath;
    /**
     * Replaced on every onCreate. This instance is passed as its callback, so the newest fragment
     * receives the PCM data.
     */
    protected static BufferedAudioRecorder audioRecorder;
    LinearLayoutManager layoutManager;

    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    /**
     * Ten cumulative pixel offsets filled by computeFaceDistances.
     */
    int[] faceDistances = new int[10];

    private String logTag = VideoFragment.class.getSimpleName();
    private boolean isVideoMode;
    private boolean isStopping;

    /**
     * Static counter read by surfaceDestroyed. At 2, one destroy only decrements it and keeps the
     * camera. Any other value releases the camera and resets the counter to 0.
     */
    static private int surfaceStateCount = 0;
    private final int defaultButtonSize = 76;
    private final int kDefaultSpacing = 4;

    private boolean previewSizeSet;
    /**
     * Default 1280x720 until onPreviewSizeChosen reports the helper's first choice. These values
     * go to startPreview and startRecord, so the two must agree.
     */
    private int previewWidth = 1280, previewHeight = 720;

    /**
     * Goes false on ACTION_DOWN and true on a release that came before recording started. The
     * capture animation's end enlarges the button only while this is false.
     */
    private boolean isButtonReleased;
    /**
     * Set by the long-press runnable when video recording starts. On ACTION_UP it chooses between
     * taking a photo and stopping the video.
     */
    private boolean isRecording;

    /**
     * Both runnables are posted delayed on press. longPressRunnable is posted on rootView and
     * checkMoveRunnable on mButton, so each must be removed from that same view.
     */
    private Runnable longPressRunnable;
    private Runnable checkMoveRunnable;
    /**
     * Raw screen coordinates of the press. lastTouchX moves with every carousel-scrolling
     * ACTION_MOVE so each scroll step uses only the latest finger delta.
     */
    private float touchDownX, touchDownY, lastTouchX;

    /**
     * Static so the current mask survives across instances. Passed to the engine preview, setMask
     * and the video editor intent. An empty string means no mask is selected.
     */
    static String maskPath = "", maskVertPath = "";

    /**
     * Fixed output files that every recording overwrites; the editor intents carry these paths.
     */
    static String mediaDir = MediaPathConfig.MEDIA_DIR;

    static String faceRecordPath = mediaDir + "face_record.fr", videoPath = mediaDir + "recording.mp4", audioPath = mediaDir + "recording.wav";
    public static MediaEngine mediaEngine = null;

    GestureDetector gestureDetector;

    /**
     * centerOffset is the x where an item's left edge must sit for the item to be centred: half
     * the screen width minus half of 72 dp. On a 1080 px screen at density 3 that is 540 - 108 =
     * 432.
     */
    private int itemWidth, itemSpacing, centerOffset;

    /**
     * Saved on ACTION_DOWN because the long-press runnable hides the carousel; move handling must
     * still know whether a drag should scroll it.
     */
    private boolean wasRecyclerVisible;//记录长按前rv是否可见
    /**
     * True from ACTION_DOWN until stopRecording; only used to log frames while the button is held.
     */
    private boolean isPressed;//记录松手前是否为一次按下
    /**
     * True while a finger is on the record button; the idle-scroll handler skips re-centring
     * during that time.
     */
    private boolean isTouching;
    private MOVETYPE moveType;
    /**
     * 0 opens the front camera and 1 the back camera. Only 1 shows the flash button and allows
     * zoom or torch. The engine gets 1 - cameraFacing, and its rotation gains 180 degrees when
     * facing is 0.
     */
    private int cameraFacing = 0;
    private Context mContext;
    private int cameraRotation;
    /**
     * Stops startPhotoCapture from starting twice; onResume and stopRecording clear it.
     */
    private boolean hasStartedCapture;
    /**
     * While true, onPreviewFrame sends each frame in mode 1 and sets photoTaken. The what=3 result
     * message clears both flags.
     */
    private boolean isTakingPhoto;
    private boolean photoTaken;
    private boolean isResumed;
    private boolean flashOn;
    /**
     * Remembers that recording hid a visible carousel, so onResume shows it again; onResume also
     * resets it.
     */
    private boolean isTakingPhotoFlag;
    private int selectedFaceIndex = 0;
    /**
     * Starts at -100 so it matches no adapter position. reportMaskEvent only acts on values above
     * 0, and downloadMask compares it with a download id plus 1.
     */
    private int currentMaskIndex = -100;
    /**
     * Set by preloadFirstMasks so downloadRemainingMasks skips the first three entries.
     */
    private boolean initialMasksLoaded = false;

    public VideoFragment() {

    }

    @Override
    public void onAttach(Context context) {
        // mContext is later cast to Activity for permission requests and finish, so the host must
        // be an Activity.
        super.onAttach(context);
        this.mContext = context;
    }

    private void notifyMainActivity(boolean bVisibility) {
        // Only a MainActivity host has a bottom bar; other hosts ignore these calls.
        if (mContext instanceof MainActivity) ((MainActivity) mContext).setBottomBarVisible(bVisibility);
    }

    private void initSurfaceTexture() {
        // Creates one GL texture name and wraps it in a SurfaceTexture, which is then passed to
        // the camera helper as the preview target.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        surfaceTexture = new SurfaceTexture(textures[0]);
    }

    /**
     * Copies each model out of the raw resources into app-private files, because the engine loads
     * them by path. The eleven paths must be passed in the engine's parameter order, which puts
     * the sdm contour model before the eye model.
     */
    private void initFaceModels() {
        detectorModelPath = copyRawResourceToFile(R.raw.detector20160623);
        alignNetModelPath = copyRawResourceToFile(R.raw.align_net_68_int8);
        alignNetLeftEyeModelPath = copyRawResourceToFile(R.raw.align_net_68_le_int8);
        alignNetRightEyeModelPath = copyRawResourceToFile(R.raw.align_net_68_re_int8);
        alignNetNoseModelPath = copyRawResourceToFile(R.raw.align_net_68_nose_int8);
        alignNetMouthModelPath = copyRawResourceToFile(R.raw.align_net_68_mouse_int8);
        alignNetContourModelPath = copyRawResourceToFile(R.raw.align_net_68_contour_int8);

        meanEigenPath = copyRawResourceToFile(R.raw.meaneigen);

        sdmContourModelPath = copyRawResourceToFile(R.raw.sdm_model_contour_9);
        sdmEyeModelPath = copyRawResourceToFile(R.raw.sdm_model_eye_9);
        sdmMouthModelPath = copyRawResourceToFile(R.raw.sdm_model_mouse);

        mediaEngine.initFaceDetector(detectorModelPath,
                alignNetModelPath,
                alignNetLeftEyeModelPath,
                alignNetRightEyeModelPath,
                alignNetNoseModelPath,
                alignNetMouthModelPath,
                alignNetContourModelPath,
                meanEigenPath,
                sdmContourModelPath,
                sdmEyeModelPath,
                sdmMouthModelPath
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.e(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        initSurfaceTexture();

        // The helper and the engine are static, so they survive across fragments. The face models
        // are loaded only together with the first engine, because loading them is tied to creating
        // it.
        if(cameraManager==null){
            cameraManager = new CameraHelper();
        }
        if (mediaEngine == null) {
            mediaEngine = new MediaEngine();
            initFaceModels();
        }
        // Passing this as AudioRecorderInterface routes initWavFile, addPCMData and closeWavFile
        // through the engine into audioPath.
        audioRecorder = new BufferedAudioRecorder(this);
        audioRecorder.init();
        // mkdir makes only one level, so ROOT_DIR is created before MEDIA_DIR, and each call needs
        // its parent to exist already.
        File file = new File(MediaPathConfig.ROOT_DIR);
        if (!file.exists()) file.mkdir();
        file = new File(MediaPathConfig.MEDIA_DIR);
        if (!file.exists()) file.mkdir();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, null);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detector starts with the single-tap and double-tap listener. setupFaceSurfaceTouch
        // and setupDefaultTouch later swap in another detector.
        gestureDetector = new GestureDetector(mContext, singleTapListener);
        itemWidth = (int) DimenUtils.dip2Px(mContext, 68);
        itemSpacing = (int) DimenUtils.dip2Px(mContext, 10);
        mCloseFace.bringToFront();
        // Same value that LineDividerDecoration uses as the first and last item insets, so every
        // item can be scrolled to the centre.
        centerOffset = DimenUtils.getScreenWidth(mContext) / 2 - (int) DimenUtils.dip2Px(mContext, 72) / 2;
        focusContainer = (RelativeLayout) view.findViewById(R.id.fragment_video_root);
        // Order matters: setupRecycler creates maskAdapter and fills cloudFileList, and the mask
        // button and carousel handlers created after it depend on both.
        setupPreviewLayout();
        setupSurface();
        setupRecycler();
        computeFaceDistances();
        setupMaskButton();
        setupButtons();
        initRecordButton();
        Logger.i(logTag, "onViewCreated end");
        // Extracting the bundled media resources runs on a background thread so view setup is not
        // blocked; the directory is created first because the extractor writes into it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createDir(mediaDir);
                ResourceExtractor.getInstance().extractResources(mContext, mediaDir);
            }
        }).start();
    }

    private void createDir(String dirName) {
        new File(dirName).mkdir();
    }

    /**
     * Resets only UI and bookkeeping state. Callers must stop the engine and join the timer thread
     * first, because this drops the thread reference.
     */
    private void resetRecordingState() {
        recordStartTime = 0;
        isRecordingVideo = false;
        recordingThread = null;
        shrinkRecordButton();
        mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.EMPTY);
        mCustomProgressButton.setRecordingTime(0);
    }

    private long recordStartTime;
    private Thread recordingThread;

    /**
     * Runs on mHandler's thread. what=1 is a timer tick, what=2 means the time limit was reached,
     * and what=3 carries a native photo result posted by onPhotoTaken.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg != null && msg.what == 1) {
            // recordStartTime is the press time and recording starts recordDelay later, so the
            // delay is subtracted. A tick 1500 ms after the press shows 500 ms; earlier ticks go
            // negative and are clamped to 0.
            long curTime = System.currentTimeMillis() - recordStartTime - recordDelay;

            curTime = (curTime >= 0 ? curTime : 0);
            mCustomProgressButton.setRecordingTime(curTime);
        } else if (msg != null && msg.what == 2) {
            onRecordFinished();
        } else if(msg !=null && msg.what ==3){
            // Clearing the flags returns onPreviewFrame to normal mode 0 whether or not the
            // capture worked.
            isTakingPhoto = false;
            photoTaken = false;
            int result = msg.arg1;
            Bundle bundle = msg.getData();
            int w = bundle.getInt("width");
            int h = bundle.getInt("height");
            if (result == 0) {
                Logger.e(logTag, "拍照成功: " + w + ", height = " + h);
                Intent intent = new Intent(mContext, VideoImageEditorActivity.class);
                // Media type 1 means photo; the video path uses 2. The editor reads the image from
                // photoPath with the reported size.
                intent.putExtra("meida_type_key", 1);
                intent.putExtra("IMAGE_WIDTH", w);
                intent.putExtra("IMAGE_HEIGHT", h);
                intent.putExtra("IMAGE_PATH", photoPath);
                intent.putExtra("dir_key", mediaDir);

                startEditor(intent);
            } else {
                Logger.e(logTag, "拍照失败: " + result);
                // A failed capture turns the torch off again, because startPhotoCapture may have
                // switched it on.
                setTorch(false);
            }
        }
    }

    /**
     * Inside VideoActivity the editor opens with request code 2, and onActivityResult passes its
     * OK result up. Inside MainActivity it opens with no result. Any other host opens nothing.
     */
    private void startEditor(Intent intent) {
        if (getActivity() instanceof VideoActivity) {
            intent.putExtra("from_non_mainpage_key", true);
            startActivityForResult(intent, 2);
            getActivity().overridePendingTransition(0, 0);
        } else if (getActivity() instanceof MainActivity) {
            startActivity(intent);
        }
    }

    @Override
    public int initWavFile(int sampleRate, int channel) {
        Logger.e(logTag, "initWavFile sampleRate: " + sampleRate + "   channels: " + channel);
        return mediaEngine.initWavFile(audioPath, sampleRate, channel);
    }

    @Override
    public int addPCMData(byte[] data, int len) {
        long s = System.currentTimeMillis();
        int r = mediaEngine.addPCMData(data, len);
        long e = System.currentTimeMillis() - s;
        return r;
    }

    @Override
    public int closeWavFile() {
        return mediaEngine.closeWavFile();
    }

    @Override
    public void lackPermission() {
        requestCameraPermission();
    }

    @Override
    public void onPhotoTaken(int result,int width,int height) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = result;
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        Logger.i(logTag,"收到native的回调");
    }

    @Override
    public void onEncodeMode(int isCpuEncode) {
        Log.e("LiveStreamPlayer", "VideoFragment isCPUEncode: " + isCpuEncode);
    }

    @Override
    public void onRecordMode(int isVideo) {
        Log.e("LiveStreamPlayer", "VideoFragment isVideo: " + isVideo);
        isVideoMode = isVideo != 0;
    }

    private void playCaptureAnimation() {
        // Scales the button up by MediaPathConfig.BUTTON_SCALE around its centre over 500 ms with
        // a spring curve. When it ends, the transform is cleared; if the finger is still down, the
        // layout params are enlarged so the bigger size stays.
        ScaleAnimation animation = new ScaleAnimation(1.0f, MediaPathConfig.BUTTON_SCALE, 1.0f, MediaPathConfig.BUTTON_SCALE,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setInterpolator(new SpringInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isButtonReleased) earlyScaleUpCustomProgressButton();
                mCustomProgressButton.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mCustomProgressButton.startAnimation(animation);
    }

    private void onRecordFinished() {
        // Reached from the timer's what=2 message and from releasing the button while recording.
        stopRecording(true);
    }

    private void stopRecording(boolean isVideo) {
        // A video stop needs an active recording. isStopping makes repeated calls return until the
        // next ACTION_DOWN clears it.
        if (!isRecordingVideo && isVideo) return;
        if (isStopping) return;
        isStopping = true;
        isPressed = false;
        // When the engine did not report video mode, the hold ends as a photo capture instead.
        if (!isVideoMode) {
            hasStartedCapture = false;
            takePhoto();
        }
        mediaEngine.stopRecord();
        audioRecorder.stopRecording();
        Logger.e(logTag, "stopRecord begin");
        // Must be cleared before join: the timer loop only exits when this flag is false or the
        // time limit is reached, so join would otherwise wait for the limit.
        isRecordingVideo = false;
        try {
            recordingThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetRecordingState();

        Logger.e(logTag, "stopRecord end");
        setTorch(false);
        // The editor opens only for a real video stop in video mode and receives every input it
        // needs to re-render: audio, mask files, video, face record, and camera facing and
        // rotation.
        if (isVideo && isVideoMode) {
            Intent intent = new Intent(mContext, VideoImageEditorActivity.class);
            intent.putExtra("meida_type_key", 2);
            intent.putExtra("dir_key", mediaDir);
            intent.putExtra("AUDIO_PATH", audioPath);
            intent.putExtra("MASK_PATH", maskPath);
            intent.putExtra("MASK_VERT", maskVertPath);
            Logger.e(logTag,"mask path = "+maskPath + ", mask vert = "+maskVertPath);
            intent.putExtra("VIDEO_PATH", videoPath);
            intent.putExtra("CAMERA_POSITION", cameraFacing);
            intent.putExtra("CAMERA_ROTATION", cameraRotation);
            intent.putExtra("FACE_RECORD_PATH", faceRecordPath);
            startEditor(intent);
        }
    }

    private void cancelButtonAnimation() {
        // Cancels and clears the press animation if one is running; its end listener may still run
        // and enlarge the button.
        Animation anim = mCustomProgressButton.getAnimation();
        if (anim != null) {
            anim.cancel();
            mCustomProgressButton.clearAnimation();
        }
    }

    private void initRecordButton() {
        // A state machine for the record button. ACTION_DOWN arms a 400 ms move check and a
        // recordDelay long press. ACTION_MOVE either scrolls the carousel or zooms while
        // recording. ACTION_UP takes a photo, stops a video, or ends a carousel drag.
        mCustomProgressButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        wasRecyclerVisible = mRecyclerView.getVisibility() == View.VISIBLE;
                        mReverse.setVisibility(View.GONE);
                        isButtonReleased = false;
                        mCloseFace.setVisibility(View.GONE);
                        mButton.setVisibility(View.GONE);
                        touchDownY = evt.getRawY();
                        notifyMainActivity(false);
                        Logger.e(logTag, "按下录制按钮, 开始动画");
                        playCaptureAnimation();

                        isRecording = false;
                        touchDownX = evt.getRawX();
                        lastTouchX = touchDownX;
                        touchDownY = evt.getRawY();

                        // Marks the press time. The release timing, the timer's displayed time and
                        // the 10-second limit are all measured from here, not from the start of
                        // recording.
                        recordStartTime = System.currentTimeMillis();
                        isPressed = true;
                        isStopping = false;
                        scheduleMoveCheck();
                        scheduleLongPress();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Re-centres the carousel on the nearest item in case this press dragged
                        // it.
                        scrollToNearestFace();
                        isTouching = false;
                        // A release inside the 400 ms window cancels the pending switch to RECORD;
                        // moveType stays INIT, so the code below still takes a photo.
                        if (moveType == MOVETYPE.INIT) {
                            mButton.removeCallbacks(checkMoveRunnable);
                            checkMoveRunnable = null;
                        }
                        if (mRecyclerView.getVisibility() == View.VISIBLE) {
                            mCloseFace.setVisibility(View.VISIBLE);
                        } else {
                            mButton.setVisibility(View.VISIBLE);
                            mCloseFace.setVisibility(View.GONE);
                            notifyMainActivity(true);
                        }
                        mReverse.setVisibility(View.VISIBLE);
                        notifyMainActivity(false);
                        Logger.e(logTag, "松开录制按钮");
                        // No recording started yet, so the long press is cancelled and the release
                        // counts as a tap.
                        if (!isRecording) {
                            isButtonReleased = true;
                            rootView.removeCallbacks(longPressRunnable);
                            longPressRunnable = null;
                            long curTime = System.currentTimeMillis();
                            // Keeps the button enlarged for at least 450 ms after the press. A
                            // release at 200 ms posts the shrink with a delay of 450 - 200 = 250
                            // ms.
                            if (curTime - recordStartTime < 450) {
                                mCustomProgressButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelButtonAnimation();
                                        shrinkRecordButton();
                                    }
                                }, 450 + recordStartTime - curTime);
                            } else {
                                cancelButtonAnimation();
                                shrinkRecordButton();
                            }

                            // A drag that became MOVE was used to scroll the carousel, so no photo
                            // is taken. INIT and RECORD both capture.
                            if (moveType != MOVETYPE.MOVE) {
                                startPhotoCapture();
                                Logger.e(logTag, "开始拍照");
                            }
                        } else {
                            onRecordFinished();
                        }
                        notifyMainActivity(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Logger.e(logTag, "移动录制按钮 " + moveType.toString());
                        float x = evt.getRawX();
                        float y = evt.getRawY();
                        // Squared distance of at least 300 px², about 17.3 px, within the first
                        // 400 ms, turns the press into a carousel drag. This only happens when the
                        // carousel was visible at press time.
                        if(moveType == MOVETYPE.INIT && (Math.pow(x - touchDownX,2)+ Math.pow(y - touchDownY,2))>=300
                                 && wasRecyclerVisible){
                            mButton.removeCallbacks(checkMoveRunnable);
                            checkMoveRunnable = null;
                            moveType = MOVETYPE.MOVE;
                            Log.e(logTag, "移动录制按钮， " +
                                    "现在是换面具 " + (Math.pow(x - touchDownX,2)+ Math.pow(y - touchDownY,2)));
                        }
                        if(moveType == MOVETYPE.MOVE && wasRecyclerVisible){
                            // Scrolls the carousel by the finger's change since the last event
                            // with the sign reversed, then consumes the event so no zoom is
                            // applied.
                            mRecyclerView.smoothScrollByReflection((int) (lastTouchX - x), 0, 0);
                            lastTouchX = x;

                            return true;
                        }
                        // Zoom while recording with the back camera: the upward drag distance
                        // times maxZoom times 2, divided by the screen height. With a 1920 px
                        // screen and maxZoom 60, a 480 px drag gives 30; half the screen height
                        // reaches the maximum.
                        if (isRecording) {
                            if (camera != null) {
                                Camera.Parameters parameters = camera.getParameters();
                                if (parameters != null && cameraFacing == 1) {
                                    float offsetY = touchDownY - evt.getRawY();
                                    if (offsetY < 0) offsetY = 0;
                                    int zoom;
                                    int maxZoom = parameters.getMaxZoom();
                                    zoom = (int) (offsetY * maxZoom * 2 / DimenUtils.getScreenHeight(mContext));
                                    if (zoom > maxZoom) zoom = maxZoom;
                                    parameters.setZoom(zoom);
                                    camera.setParameters(parameters);
                                }
                            }
                        }
                        break;
                    default:
                        // Other actions, such as cancel, only re-centre the carousel and show the
                        // camera switch. A recording or a pending long press is left as it is
                        // here.
                        isTouching = false;
                        scrollToNearestFace();
                        Logger.e(logTag, "其他操作 录制按钮");
                        mReverse.setVisibility(View.VISIBLE);
                        break;
                }
                return true;
            }
        });
    }
    private void scheduleMoveCheck() {
        // Each press starts in INIT. Any earlier check is removed before a new one is posted, so
        // only the latest press can move the state to RECORD.
        moveType = MOVETYPE.INIT;
        if(checkMoveRunnable!=null) mButton.removeCallbacks(checkMoveRunnable);
        checkMoveRunnable = new Runnable() {
            @Override
            public void run() {
                Log.e(logTag, "mCheckMoveRunnable 结束");
                moveType = MOVETYPE.RECORD;
            }
        };
        mButton.postDelayed(checkMoveRunnable, 400);
    }

    public void takePhoto() {
        startPhotoCapture();
    }

    private void startPhotoCapture() {
        // Allows one capture until hasStartedCapture is cleared. The torch follows the user's
        // flash choice so the flagged frame is lit, and the next onPreviewFrame sends that frame
        // in photo mode.
        if (!hasStartedCapture) {
            hasStartedCapture = true;

            setTorch(flashOn);
            isTakingPhoto = true;
            photoTaken = false;

            reportMaskEvent(false);
        }
    }

    private void reportMaskEvent(boolean isVideo) {
        // Reports only for a real mask: index above 0 and index - 1 inside cloudFiles. face_type
        // tells video from picture.
        if (currentMaskIndex > 0 && !(cloudFiles == null || cloudFiles.isEmpty()) &&
                currentMaskIndex - 1 < cloudFiles.size()) {
            CloudFile cloudFile = cloudFiles.get(currentMaskIndex - 1);
            if (cloudFile != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("mask_id", cloudFile.path);
                    object.put("position", currentMaskIndex);
                    object.put("face_type", isVideo ? "video" : "pic");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatsHelper.onEvent("mask", object);
            }
        }
    }

    private void scheduleLongPress() {
        // Replaces any pending long press so only the latest press can start recording.
        if (longPressRunnable != null) {
            rootView.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // The press became a carousel drag, so the runnable ends without recording.
                if(moveType == MOVETYPE.MOVE){
                    Log.e(logTag, "checkLongPress 无效了");
                    longPressRunnable = null;
                }else{
                    isTakingPhotoFlag = false;
                    // The carousel is hidden during recording; this flag lets onResume bring it
                    // back.
                    if (mRecyclerView.getVisibility() == View.VISIBLE) isTakingPhotoFlag = true;
                    mRecyclerView.setVisibility(View.GONE);
                    Logger.e(logTag, "已经过了1000ms， 开始录制视频");
                    // Cleared here; the engine's onRecordMode callback sets it again when the
                    // session is video.
                    isVideoMode = false;
                    AccountManager accountManager = (AccountManager) AccountManager.getInstance();
                    audioRecorder.startRecording();
                    // The last argument is false only on API 18 and above with the account's
                    // hardware-encode switch on; every other case passes true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && accountManager != null && accountManager.isHardwareEncodeEnabled()) {
                        mediaEngine.startRecord(faceRecordPath, videoPath, previewWidth, previewHeight, false);
                    } else {
                        mediaEngine.startRecord(faceRecordPath, videoPath, previewWidth, previewHeight,true);
                    }
                    isRecording = true;
                    mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.RECORDING);
                    mCustomProgressButton.setRecordingTime(0);
                    isRecordingVideo = true;
                    // Starts the timer thread that posts progress ticks and the time-limit
                    // message. It runs until isRecordingVideo goes false.
                    recordingThread = new Thread(new RecordTimerRunnable());
                    recordingThread.start();
                    setTorch(flashOn);
                    reportMaskEvent(true);
                }
            }
        };
        rootView.postDelayed(longPressRunnable, recordDelay);
    }

    public void toggleCamera() {
        // Goes through the button's click handler so a double tap follows exactly the same switch
        // path.
        mReverse.performClick();
    }

    private void setupButtons() {
        mReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine preview is stopped before the helper swaps cameras and restarted
                // afterwards with the flipped facing and its 180-degree rotation offset.
                mediaEngine.stopPreview();
                camera = cameraManager.switchCamera(mContext, camera, surfaceTexture, surfaceHolder, cameraFacing, VideoFragment.this);
                cameraFacing = 1 - cameraFacing;
                mediaEngine.startPreview(previewWidth, previewHeight, surfaceHolder.getSurface(), maskPath, maskVertPath, photoPath,
                        cameraRotation + (1 - cameraFacing) * 180, 1 - cameraFacing);
                if (cameraFacing == 0) {
                    mFlash.setVisibility(View.GONE);
                } else {
                    mFlash.setVisibility(View.VISIBLE);
                }
            }
        });

        mFlash.setOnClickListener(this);
    }

    private void openCamera() {
        // Facing 0 opens the front camera and hides the flash button; facing 1 opens the back
        // camera and shows it.
        if (cameraFacing == 0) {
            camera = cameraManager.openFrontCamera();
            mFlash.setVisibility(View.GONE);
        } else {
            camera = cameraManager.openBackCamera();
            mFlash.setVisibility(View.VISIBLE);
        }
        // The rotation listener is registered before startPreview, so a rotation reported while
        // starting reaches onRotationChanged.
        cameraManager.setRotationListener((RotationListener) this);
        cameraManager.startPreview(mContext, camera, surfaceTexture, surfaceHolder, previewWidth, previewHeight, this);
    }

    private void setupSurface() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.e(logTag, "surfaceCreated");
                cameraManager.setSizeListener((PreviewSizeListener) VideoFragment.this);
                if (camera != null) {
                    skipCameraRelease = false;
                    releaseCamera();
                    skipCameraRelease = true;
                }
                openCamera();
                // A null camera after opening is treated as missing permission.
                if (camera == null) requestCameraPermission();
                Logger.e(logTag, "width= " + previewWidth + ", height= " + previewHeight);
                Logger.e(logTag, "width= " + mSurfaceView.getWidth() + ", height= " + mSurfaceView.getHeight());
                // The engine starts rendering to this surface with the current mask and the
                // facing-adjusted rotation; it needs the surface, so it cannot start before
                // surfaceCreated.
                mediaEngine.startPreview(previewWidth, previewHeight, surfaceHolder.getSurface(), maskPath, maskVertPath, photoPath,
                        cameraRotation + (1 - cameraFacing) * 180, 1 - cameraFacing);
                if (cameraFacing == 1) {
                    if (flashOn) {
                        mFlash.setImageResource(R.mipmap.flash_on);
                    } else {
                        mFlash.setImageResource(R.mipmap.flash_off);
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.e(logTag, "surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.e(logTag, "surfaceDestroyed");
                // At a count of 2, one destroy is absorbed and the camera kept. Otherwise the
                // camera is released and the counter reset to 0.
                if (surfaceStateCount == 2) {
                    surfaceStateCount--;
                } else {
                    if (camera != null) {
                        releaseCamera();
                    }
                    surfaceStateCount = 0;
                }
            }
        });
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void requestCameraPermission() {
        // Requests the camera permission with code 111, then storage. The dialog after this is
        // shown on every call, and its only button opens the app's settings screen and finishes
        // the activity.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.CAMERA}, 111);
        }
        requestStoragePermissions();
        DialogHelper.with(mContext).setTitle(R.string.camera_title)
                .setMessage(R.string.camera_message)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Uri uri = Uri.parse("package:com.ss.android.eyeu");
                            VideoFragment.this.startActivityForResult(new Intent(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                                    uri), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((Activity) mContext).finish();
                    }
                }).setCancelable(false).show();
    }

    private void requestStoragePermissions() {
        // Runtime permissions exist only from API 23; earlier versions skip this. A denial shows a
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = (Activity) mContext;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            PermissionManager.getInstance().requestPermissions(activity, permissions, new PermissionCallback() {
                @Override
                public void onGranted() {
                }

                @Override
                public void onDenied(String permission) {
                    ToastUtils.showToast(mContext, R.string.no_storage_permission);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                // Only logs a denied camera permission; the dialog shown by
                // requestCameraPermission handles the user's response.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Logger.e(logTag, "没有摄像头权限");
                }
                break;
        }
    }

    private void setupPreviewLayout() {
        // Sizes the surface to 9:16 of the screen width and centres it vertically when that is
        // shorter than the screen. For 1080x2160 the height is 1920 and the top margin (2160 -
        // 1920) / 2 = 120; for 1080x1920 the margin is 0.
        int screenWidth = DimenUtils.getScreenWidth(mContext);
        int screenHeight = DimenUtils.getScreenHeight(mContext);
        int marginTop = (int) (screenWidth * 16.0 / 9.0);
        int alterY = 0;
        if (marginTop < screenHeight) alterY = (screenHeight - marginTop) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                (int) (screenWidth * 16.0 / 9.0));
        params.topMargin = alterY;
        mSurfaceView.setLayoutParams(params);
        ScrollView recyclerView = (ScrollView) rootView.findViewById(R.id.scrollView1);
        // Consumes every touch, so the user cannot scroll this ScrollView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setupDefaultTouch();
    }

    @OnClick(R.id.close_face)
    public void closeFace() {
        // Back to "no mask": the carousel is hidden and scrolled to the start, the surface returns
        // to the default gestures, and the mask button shows again.
        selectedFaceIndex = 0;
        selectMask(selectedFaceIndex);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.scrollTo(0, 0);
        notifyMainActivity(true);
        setupDefaultTouch();
        mCloseFace.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
    }

    /**
     * onDown returns true because GestureDetector only reports taps and double taps when the first
     * down is accepted.
     */
    private GestureDetector.OnGestureListener singleTapListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleCamera();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            focusAt(e.getX(), e.getY());
            return true;
        }
    };

    /**
     * Drops a mask that could not be downloaded from the adapter and from cloudFiles, which shifts
     * the list indexes of every later mask.
     */
    private void removeCloudFile(CloudFile cloudFile) {
        Logger.e(logTag, "remove " + cloudFile.path);
        maskAdapter.markNotDownloaded(cloudFile.icon);
        maskAdapter.removeIcon(cloudFile.icon);
        cloudFiles.remove(cloudFile);
        maskAdapter.notifyDataSetChanged();
    }

    /**
     * Skips the download when the mask's config already loads from disk. Otherwise it downloads
     * into a tmp folder under the mask key, using the list index as id.
     */
    private void downloadMask(final int retryCount, final CloudFile cloudFile, final int id) {
        if (loadMaskConfig(cloudFile.path + File.separator + cloudFile.md5)) {
            Logger.e(logTag, id + " exist " + cloudFile.md5 + " " + cloudFile.url);
            maskAdapter.markDownloaded(cloudFile.icon);
        } else {
            if (maskDownloader == null) {
                maskDownloader = new FileDownloader();
            }
            Log.e(logTag, "start download " + id);
            maskDownloader.download(mContext, cloudFile.path + File.separator + cloudFile.md5 + File.separator + "tmp", id,
                    cloudFile.url, cloudFile.md5, new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(float progress) {
                        }

                        @Override
                        public void onSuccess(String filePath, final int id) {
                            Logger.e(logTag, "Download success:" + filePath + " id:" + id);
                            maskAdapter.markDownloaded(cloudFile.icon);
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    maskAdapter.notifyItemChanged(maskAdapter.getPosition(cloudFile.icon));
                                }
                            });
                            // id is a list index and mask indexes are shifted by one, so a match
                            // means the user is waiting on this mask; it is applied now.
                            if (currentMaskIndex == id + 1) {
                                CloudFile cFile = cloudFiles.get(id);
                                String key = cFile.path + File.separator + cFile.md5;
                                if (loadMaskConfig(key)) {
                                    maskPath = maskPathsByKey.get(key);
                                    maskVertPath = maskVertPathsByKey.get(key);
                                    selectMask(currentMaskIndex);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Logger.i(logTag, "download maskvert " + id + " error!" + e.toString());
                            // Calls start with retryCount 1, so one retry is made with 2. If that
                            // also fails, 2 < 2 is false and the mask is removed. failedUrls
                            // allows one retry per URL while this fragment lives; a URL already in
                            // the set gets no retry and no removal.
                            if (!loadMaskConfig(cloudFile.path + File.separator + cloudFile.md5)) {
                                if (NetworkUtils.isNetworkAvailable(mContext)) {
                                    if (retryCount < 2) {
                                        Logger.w(logTag, "Download fail. Retry in " + id);
                                        if (!failedUrls.contains(cloudFile.url)) {
                                            failedUrls.add(cloudFile.url);
                                            downloadMask(retryCount + 1, cloudFile, id);
                                        }
                                    } else {
                                        removeCloudFile(cloudFile);
                                    }
                                } else {
                                    Logger.w(logTag, "Download zip fail. Network unavailable.");
                                    removeCloudFile(cloudFile);
                                }
                            }
                        }
                    });
        }
    }

    private List<CloudFile> reverseList(List<CloudFile> data) {
        // Returns a new list in reverse order; null stays null, and the input list is left
        // unchanged.
        List<CloudFile> results;
        if (data == null) {
            results = null;
        } else {
            results = new ArrayList<>();
            for (int i = data.size() - 1; i >= 0; i--) {
                results.add(data.get(i));
            }
        }
        return results;
    }

    private void preloadFirstMasks(List<CloudFile> list) {
        // Starts downloads for up to the first three masks, with each list index as its id.
        for (int i = 0; i < 3; ++i) {
            if (list.size() > i)
                downloadMask(1, list.get(i), i);
        }
        initialMasksLoaded = true;
    }

    public void loadCloudFiles() {
        // Reads the cached list, reverses it, appends it to cloudFileList and starts the first
        // downloads. The adapter gets an empty first entry for "no mask", then one icon per mask,
        // which gives the one-position shift used everywhere.
        cloudFiles = ((CloudFileCache) CacheManager.getInstance().get(CloudFileCache.class)).getCloudFiles();
        cloudFiles = reverseList(cloudFiles);
        Logger.i(logTag, "getData success.");
        if (cloudFiles != null) {
            cloudFileList.addAll(cloudFiles);
            preloadFirstMasks(cloudFileList);

            List<String> iconDownloadUrls = new ArrayList<String>();
            iconDownloadUrls.add("");
            for (CloudFile cloudFile : cloudFileList) {
                iconDownloadUrls.add(cloudFile.icon);
            }
            maskAdapter.setData(iconDownloadUrls);
        }
    }

    private void downloadRemainingMasks(List<CloudFile> cloudFiles) {
        // Runs on each mask-button click. Masks already on disk are not fetched again, because
        // downloadMask checks their config first.
        for (int i = 0; i < cloudFiles.size(); ++i) {
            CloudFile file = cloudFiles.get(i);
            Logger.e(logTag, file.toString());
            // the first three masks were already requested by preloadFirstMasks
            if (i >= 3 || !initialMasksLoaded) {
                downloadMask(1, file, i);
            }
        }
    }

    private void setupMaskButton() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to "no mask", scrolls far left to the start, and refreshes the adapter.
                // After layout, the posted runnable clicks adapter position 1 so the first mask is
                // selected.
                selectedFaceIndex = 0;
                downloadRemainingMasks(cloudFileList);
                selectMask(selectedFaceIndex);
                // -100000 px is far larger than any carousel, so this reaches the first item.
                mRecyclerView.scrollBy(-100000, 0);
                mRecyclerView.setVisibility(View.INVISIBLE);
                maskAdapter.notifyDataSetChanged();
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        MaskAdapter.MaskViewHolder holder = (MaskAdapter.MaskViewHolder) mRecyclerView.findViewHolderForAdapterPosition(1);
                        if (holder != null && holder.maskView != null) {
                            holder.maskView.performClick();
                        }
                    }
                });
                mRecyclerView.setVisibility(View.VISIBLE);
                setupFaceSurfaceTouch();
                mButton.setVisibility(View.GONE);
                mCloseFace.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupFaceSurfaceTouch() {
        // The surface switches to flingListener while the carousel is shown. Any action other than
        // down, move or up is rewritten to ACTION_UP before the detector sees it.
        gestureDetector = new GestureDetector(mContext, flingListener);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Logger.i(logTag, "surface down");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.i(logTag, "surface up");
                        break;
                    default:
                        event.setAction(MotionEvent.ACTION_UP);
                        Logger.i(logTag, "surface else: " + event.getAction());
                        break;
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean result = false;
            int screenWidth = (int) getScreenWidth(mContext, 40);
            int distanceThreshold = screenWidth + 40;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > 20) {
                    if (Math.abs(diffX) > distanceThreshold / 2) {
                        Math.abs(velocityX);
                    }
                }
                result = true;
                return result;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // Double tap switches the camera and single tap focuses, the same as with the default
        // listener.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            toggleCamera();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            focusAt(e.getX(), e.getY());
            return true;
        }
    };

    private void setupDefaultTouch() {
        // Restores the plain tap and double-tap detector used while the carousel is hidden.
        gestureDetector = new GestureDetector(mContext, singleTapListener);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void computeFaceDistances() {
        // Starts at 200 px and grows by 40 plus 40 dp in pixels for each step. At density 3 the
        // step is 40 + 120 = 160, which gives 200, 360, … 1640.
        faceDistances[0] = 200;
        for (int i = 1; i <= 9; ++i) {
            faceDistances[i] = faceDistances[i - 1] + 40 + (int) getScreenWidth(mContext, 40);
        }
        for (int i = 0; i < 10; ++i) {
            Logger.i(logTag, "distance " + i + " = " + faceDistances[i]);
        }
    }

    public static float getScreenWidth(Context context, float itemWidth) {
        // Returns itemWidth times density plus 0.5; the callers' cast to int rounds this to the
        // nearest pixel, so 40 at density 3 gives 120.
        float density = context.getResources().getDisplayMetrics().density;
        return itemWidth * density + 0.5f;
    }

    private void setupRecycler() {
        // A horizontal carousel of 72 dp items with centring insets. It starts hidden and scrolled
        // to the start. loadCloudFiles runs last because it needs maskAdapter.
        layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new LineDividerDecoration(mContext));
        maskAdapter = new MaskAdapter(mContext, null, (int) DimenUtils.dip2Px(mContext, 72), 0, this);
        mRecyclerView.setAdapter(maskAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.i(logTag, "onScrolled");
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the item within 2 px of centre is selected. If none is
                // that close and no finger is on the record button, a scroll to the nearest item
                // starts, and its own idle event then selects.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.i(logTag, "idle");
                    if (!snapToNearestFace() && !isTouching) {
                        scrollToNearestFace();
                    }
                } else {
                    Logger.i(logTag, "scroll");
                }
            }
        });
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.scrollBy(-100000, 0);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                maskAdapter.notifyDataSetChanged();
            }
        });
        loadCloudFiles();
    }

    public static int getScreenWidth(Context context)
    {
        // Returns 0 when there is no context or no display metrics.
        if (context == null)
        {
            return 0;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null)
        {
            return 0;
        }
        return dm.widthPixels;
    }

    private boolean snapToNearestFace() {
        // Checks only items with an attached view holder. It finds the one whose left edge is
        // nearest centerOffset and keeps the signed gap as centerOffset minus left. Selection
        // happens only when that gap is at most 2 px.
        boolean result = false;
        int screenWidth = (int) getScreenWidth(mContext);
        int index = -1;
        int minDistance = 100000;
        for (int i = 0; i < maskAdapter.getItemCount(); ++i) {
            MaskAdapter.MaskViewHolder holder = (MaskAdapter.MaskViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
            Rect visibleRect = new Rect();
            if (holder != null) {
                holder.maskView.getGlobalVisibleRect(visibleRect);
                if (Math.abs(visibleRect.left - centerOffset) < Math.abs(minDistance)) {
                    minDistance = centerOffset - visibleRect.left;
                    index = i;
                }
            }
        }
        if (Math.abs(minDistance) <= 2) {
            selectedFaceIndex = index;
            Logger.i(logTag, "face id = " + selectedFaceIndex);
            selectMask(selectedFaceIndex);
            result = true;
        }
        return result;
    }

    private void scrollToNearestFace() {
        if (mRecyclerView == null) return;
        // Posted so it measures after any pending layout. A left edge at 450 with centerOffset 432
        // gives -18, so it scrolls by 18. With no attached holders the gap stays 100000 and the
        // carousel scrolls to its start.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = (int) getScreenWidth(mContext);
                int minDistance = 100000;
                for (int i = 0; i < maskAdapter.getItemCount(); ++i) {
                    MaskAdapter.MaskViewHolder holder = (MaskAdapter.MaskViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                    Rect visibleRect = new Rect();
                    if (holder != null) {
                        holder.maskView.getGlobalVisibleRect(visibleRect);
                        Logger.i(logTag, "view in postion " + i + " , left = " + visibleRect.left + ", right = " + visibleRect.right);
                        if (Math.abs(visibleRect.left - centerOffset) < Math.abs(minDistance)) {
                            minDistance = centerOffset - visibleRect.left;
                        }
                    }
                }
                mRecyclerView.smoothScrollBy(-minDistance, 0);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Smooth scrolling takes 200 / densityDpi ms per pixel, about 0.42 ms at 480 dpi. Layout
     * exceptions are caught and printed instead of crashing.
     */
    public class SpeedyLinearLayoutManager extends LinearLayoutManager {
        public SpeedyLinearLayoutManager(Context context) {
            super(context);
        }

        public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller =
                    new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        public PointF computeScrollVectorForPosition(int targetPosition) {
                            Logger.i(logTag, "computeScrollVectorForPosition: ");
                            return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                        }

                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            Logger.i(logTag, "calculateSpeedPerPixel");
                            return 200f / displayMetrics.densityDpi;
                        }
                    };

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class LineDividerDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public LineDividerDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first item gets centerOffset on its left and the last gets it on its right, so
            // both ends can reach the centre. Items in between are 10 dp apart, with 4 dp above
            // and below.
            int position = parent.getChildAdapterPosition(view);
            int verticalSpacing = (int) DimenUtils.dip2Px(mContext, 4.0f);
            if (position == 0) {
                outRect.left = centerOffset;
                Logger.i(logTag, "左间距: " + outRect.left);
            } else {
                outRect.left = itemSpacing;
            }
            outRect.bottom = verticalSpacing;
            outRect.top = verticalSpacing;
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.right = centerOffset;
                Logger.i(logTag, "右间距: " + outRect.right);
            } else {
                outRect.right = 0;
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);
        }
    }

    /**
     * slide to a certain face
     *
     * @param faceIndex  index of the selected face
     * @param itemCenter position of the selected item in the recyclerView
     */
    @Override
    public void onMaskSelected(int faceIndex, int itemCenter) {
        // Only a different mask, at least 300 ms after the last accepted change, is accepted. The
        // carousel scrolls the item centre by itemCenter - centerOffset; the mask itself is
        // applied when the scroll goes idle and snapToNearestFace selects it.
        if (selectedFaceIndex != faceIndex) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastFaceChangeTime > 300) {
                lastFaceChangeTime = curTime;
                selectedFaceIndex = faceIndex;
                Logger.e(logTag, "face id = " + selectedFaceIndex);
                int offset = itemCenter - centerOffset;
                mRecyclerView.smoothScrollBy(offset, 0);
            }
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Stored for the next startPreview and focus area, and passed to the video editor.
        cameraRotation = rotation;
        Logger.w(logTag, "摄像头旋转角度是: " + rotation);
    }

    @Override
    public void onPreviewSizeChosen(int width, int height) {
        // Only the first reported size is kept, so later helper reports do not change the size
        // used for recording.
        if (!previewSizeSet) {
            previewSizeSet = true;
            previewWidth = width;
            previewHeight = height;
        }
    }

    /** The hosting pager shows (true) or leaves this page: frames reach the engine only while shown. */
    public void setPageVisible(boolean visible) {
        // Both entry points write isResumed, the same flag onPause and onResume set.
        setMainResumed(visible);
    }

    public void setMainResumed(boolean resume) {
        isResumed = resume;
        Logger.w(logTag, "MainActivity resume = " + resume);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // While hidden or paused, frames skip the engine, but every buffer goes back to the camera
        // so the callback-buffer pool stays full.
        if (!isResumed) {
            cam.addCallbackBuffer(data);
            return;
        } else {
            long s = System.currentTimeMillis();
            long e = System.currentTimeMillis() - s;

            // Mode 1 marks the flagged photo frame; all other frames use mode 0.
            if (isTakingPhoto) {
                Logger.e(logTag, "onPreviewFrame take photo");
                mediaEngine.processFrame(data, 1);
                photoTaken = true;
            } else {
                if (isPressed) {
                    Logger.i(logTag, "塞帧给SDK");
                }
                mediaEngine.processFrame(data, 0);
            }
            cam.addCallbackBuffer(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.customProgressButton) {
            Logger.e(logTag, "点击了录制按钮");
            mCustomProgressButton.setButtonStatus(CustomProgressButton.BUTTON_STATUS.RECORDING);
            mCustomProgressButton.setRecordingTime(3000);
        } else if (v.getId() == R.id.flash) {
            toggleFlash();
        }
    }

    private void toggleFlash() {
        // Only the back camera has a flash. This stores the choice and updates the icon;
        // setTorch(flashOn) applies it when a photo or video starts.
        if (cameraFacing == 0 || camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                if (!flashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mFlash.setImageResource(R.mipmap.flash_on);
                    flashOn = true;
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlash.setImageResource(R.mipmap.flash_off);
                    flashOn = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTorch(boolean turnOn) {
        // Only the back camera gets torch changes. Camera errors are printed and ignored so a
        // capture can go on.
        Camera cam = camera;
        try {
            if (cam != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null && cameraFacing == 1) {
                    if (turnOn) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment from the static helper so the helper does not call back into a
        // destroyed instance.
        cameraManager.setSizeListener((PreviewSizeListener) null);
        cameraManager.setRotationListener((RotationListener) null);
    }

    private void earlyScaleUpCustomProgressButton() {
        // Bottom margin goes 5 dp down and size 10 dp up, so the centre stays where
        // shrinkRecordButton puts it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
        params.bottomMargin = (int) (DimenUtils.dip2Px(mContext, buttonBottomDp) - DimenUtils.dip2Px(mContext, 5));
        params.width = (int) DimenUtils.dip2Px(mContext, defaultButtonSize + 10);
        params.height = params.width;
        mCustomProgressButton.setLayoutParams(params);
    }

    private void shrinkRecordButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCustomProgressButton.getLayoutParams();
        params.bottomMargin = (int) DimenUtils.dip2Px(mContext, buttonBottomDp);
        params.width = (int) DimenUtils.dip2Px(mContext, defaultButtonSize);
        params.height = params.width;
        mCustomProgressButton.setLayoutParams(params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops frames from reaching the engine and cancels a pending long press. An active
        // recording is stopped and its thread joined without opening the editor.
        isResumed = false;
        Logger.e(logTag, "onPause");
        if (longPressRunnable != null) {
            rootView.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
        Animation animation = mCustomProgressButton.getAnimation();
        if (animation != null) animation.cancel();
        if (isRecordingVideo) {
            mediaEngine.stopRecord();
            audioRecorder.stopRecording();
            isRecordingVideo = false;
            if (recordingThread != null) {
                try {
                    recordingThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recordingThread = null;
            }
        }
        resetRecordingState();
        mButton.setVisibility(View.VISIBLE);
        mCloseFace.setVisibility(View.GONE);
        notifyMainActivity(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this instance as the engine's sticker caller and the adapter's selection
        // listener, since these are shared across instances.
        isTouching = false;
        isResumed = true;
        Logger.i(logTag, "onResume");
        if (mediaEngine != null) {
            mediaEngine.setStickerCaller(this);
        }
        if (mRecyclerView != null && maskAdapter != null) MaskAdapter.setMaskSelectListener(this);
        hasStartedCapture = false;
        // The carousel comes back if it was visible or was hidden by a recording; otherwise the
        // surface gets the default gestures.
        if ((mRecyclerView != null && mRecyclerView.getVisibility() == View.VISIBLE) || isTakingPhotoFlag) {
            mButton.setVisibility(View.GONE);
            mCloseFace.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            setupDefaultTouch();
        }
        notifyMainActivity(true);
        // When both mask files exist, the mask is reapplied after layout. Otherwise the selection
        // is cleared and the carousel scrolled to the start.
        if (fileExists(maskPath) && fileExists(maskVertPath)) {
            mButton.post(new Runnable() {
                @Override
                public void run() {
                    selectMask(selectedFaceIndex);
                }
            });
        } else {
            maskPath = "";
            maskVertPath = "";
            selectedFaceIndex = 0;
            selectMask(selectedFaceIndex);
            Logger.i(logTag, "clear mask path");
            if (mRecyclerView != null) {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollBy(-100000, 0);
                    }
                });
            }
        }
        isTakingPhotoFlag = false;
        // The first resume opens the mask panel. Later resumes on devices whose Build.BRAND
        // contains the given string reopen the camera 10 ms later.
        if (!maskPanelAutoOpened) {
            maskPanelAutoOpened = true;
            mButton.post(new Runnable() {
                @Override
                public void run() {
                    mButton.performClick();
                }
            });
        } else if (Build.BRAND.contains("HONOR")) {
            mButton.removeCallbacks(cameraReopenRunnable);
            mButton.postDelayed(cameraReopenRunnable, 10);
        }
    }

    private Runnable cameraReopenRunnable = new Runnable() {
        @Override
        public void run() {
            // Releases and reopens the camera only if one is open. openCamera runs in finally, so
            // it is attempted even when the release throws.
            Logger.e(logTag, Build.BRAND);
            if (camera != null) {
                try {
                    Logger.i(logTag, "release camera");
                    cameraManager.releaseCamera(camera);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        camera = null;
                        openCamera();
                        Logger.i(logTag, "init camera");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };

    public void setRecordButtonVisible(boolean visible) {
        // The record button follows the flag. mButton ends VISIBLE whenever the carousel is not
        // visible. Otherwise it becomes GONE when hidden and stays unchanged when shown.
        int visibility = (visible ? View.VISIBLE : View.GONE);
        mCustomProgressButton.setVisibility(visibility);
        if (visible && mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE) {
            mButton.setVisibility(visibility);
        }
        if (!visible) mButton.setVisibility(View.GONE);
        if (mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE) {
            mButton.setVisibility(View.VISIBLE);
        }
        mCustomProgressButton.bringToFront();
    }

    public void focusAtPoint(float x, float y) {
        focusAt(x, y);
    }

    /**
     * 释放相机
     */
    public static void releaseCamera() {
        // Honours the one-shot skip flag set by surfaceCreated. A real release also stops the
        // engine preview, which has no camera left to feed it.
        if (camera != null) {
            if (skipCameraRelease) {
                skipCameraRelease = false;
                return;
            }
            cameraManager.releaseCamera(camera);
            camera = null;
            if (mediaEngine != null) mediaEngine.stopPreview();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the editor opened from VideoActivity; its OK result goes up and the
        // activity closes.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * 录制计时
     */
    public class RecordTimerRunnable implements Runnable {
        /**
         * Every 10 ms it posts a what=1 tick. It ends with what=2 once recording stops or the time
         * since the press reaches recordDelay + 10000, which is 10 s after recording began. A flag
         * already false at the top of the loop ends it with no message.
         */
        @Override
        public void run() {
            while (true) {
                if (!isRecordingVideo) {
                    return;
                }
                try {
                    Thread.sleep(10);
                    long curTime = System.currentTimeMillis() - recordStartTime;
                    if (curTime >= recordDelay + 10000 || !isRecordingVideo) { //time is up, stop record
                        Logger.e(logTag, "录制结束， 供录制了 " + curTime + "ms 视频");
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String copyRawResourceToFile(int id) {
        // The file is named after the resource id in the private "model" directory and is
        // rewritten on every call. The path is returned even when the copy fails.
        InputStream is = getResources().openRawResource(id);
        File dir = mContext.getDir("model", Context.MODE_PRIVATE);
        File modelFile = new File(dir, Integer.toString(id));
        try {
            FileOutputStream os = new FileOutputStream(modelFile);
            byte[] buffer = new byte[4096];
            int r;
            while ((r = is.read(buffer)) != -1) {
                os.write(buffer, 0, r);
            }
            is.close();
            os.close();
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }

        return modelFile.getAbsolutePath();
    }


    /**
     * Its tag is 1 while a focus ring animates, and focusAt ignores taps until the animation's end
     * resets the tag to 0.
     */
    private RelativeLayout focusContainer;

    /** A touch the main screen's pager passes on while this tab shows: focuses there. */
    public void onTouchFocus(float x, float y) {
        focusAt(x, y);
    }

    /**
     * 设置对焦
     */
    private void focusAt(float x, float y) {
        // Focuses only with an activity, no ring showing, and an open camera with a preview size.
        // Cameras without focus areas only log.
        if (getActivity() == null) return;
        int tag = 0;
        if (focusContainer.getTag() != null) {
            tag = (Integer) focusContainer.getTag();
        }
        if (tag == 1) return;
        if (camera == null || camera.getParameters() == null || camera.getParameters().getPreviewSize() == null) {
            return;
        }
        Rect focusRect = cameraManager.calculateFocusArea(getActivity(), mSurfaceView, x, y, 1, cameraRotation);
        Logger.e(logTag, focusRect.toString());

        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // 1000 is the highest weight Camera.Area accepts; the same area is used for metering.
            focusAreas.add(new Camera.Area(focusRect, 1000));

            parameters.setFocusAreas(focusAreas);
            parameters.setMeteringAreas(focusAreas);

            final ImageView focusView = new ImageView(getActivity());
            focusView.setImageResource(R.mipmap.photo_focus);
            focusView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int size = (int) DimenUtils.dip2Px(getActivity(), 65);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            layoutParams.leftMargin = (int) ((int) x - DimenUtils.dip2Px(getActivity(), 60) / 2.0f);
            layoutParams.topMargin = (int) y - (int) DimenUtils.dip2Px(getActivity(), 60) / 2;
            // The ring's margins are clamped so the 65 dp view stays on screen, as near the tap as
            // the edges allow.
            if (layoutParams.leftMargin > (DimenUtils.getScreenWidth(getActivity()) - size)) {
                layoutParams.leftMargin = DimenUtils.getScreenWidth(getActivity()) - size;
            }
            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
            }
            if (layoutParams.topMargin > DimenUtils.getScreenHeight(getActivity()) - size) {
                layoutParams.topMargin = DimenUtils.getScreenHeight(getActivity()) - size;
            }
            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }
            focusView.setLayoutParams(layoutParams);
            focusContainer.addView(focusView);
            focusContainer.setTag(1);

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(focusView, "scaleX", 1, 1.1f, 0.95f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(focusView, "scaleY", 1, 1.1f, 0.95f);

            scaleXAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    focusView.setVisibility(View.GONE);
                    focusContainer.removeView(focusView);
                    focusContainer.setTag(0);
                }
            });
            scaleXAnimator.setInterpolator(new SpringInterpolator());
            scaleYAnimator.setInterpolator(new SpringInterpolator());

            AnimatorSet animationSet = new AnimatorSet();
            animationSet.playTogether(scaleXAnimator, scaleYAnimator);
            animationSet.setDuration(800).start();
            try {
                // Macro mode is set for this one focus; once autofocus reports back, continuous
                // video focus is restored if the camera supports it.
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                camera.setParameters(parameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Logger.i(logTag, "自动对焦设置成功");
                        Camera.Parameters parameters1 = camera.getParameters();
                        if (parameters1.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters1.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        camera.setParameters(parameters1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(logTag, "focus areas not supported");
        }

    }

    private String readFileText(String fileName) throws IOException {
        // Joins every line with a trailing newline, the last one included.
        StringBuffer result = new StringBuffer();
        InputStream inputStream = new FileInputStream(fileName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line = reader.readLine();
        while (line != null) {
            result.append(line);
            result.append("\n");

            line = reader.readLine();
        }
        reader.close();
        inputStream.close();
        return result.toString();
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filled by loadMaskConfig and keyed by the mask's path/md5 key, so a loaded mask's files can
     * be looked up without parsing again.
     */
    private Map<String, String> maskPathsByKey = new HashMap<String, String>();
    private Map<String, String> maskVertPathsByKey = new HashMap<String, String>();
    HashSet<String> failedUrls = new HashSet<String>();
    /**
     * Delivers timer and photo-result messages to handleMessage.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * The long-press threshold. It is also subtracted from the displayed time and added to the
     * 10-second limit, because both are measured from the press.
     */
    private long recordDelay = 1000;
    private boolean isRecordingVideo = false;
    /**
     * Passed to the engine preview for photo output and to the photo editor intent.
     */
    private String photoPath = mediaDir + "eyeU.yuv";

    private boolean loadMaskConfig(String md5) {
        // Looks under ROOT_DIR/cloudFile/<key>/. The "name" and "point" values are cut after their
        // first '/', and "png" is added to the name with no separator, so "x/mask." becomes
        // "mask.png". Returns true, and caches both paths, only when both files exist.
        String effectDir = MediaPathConfig.ROOT_DIR + "cloudFile" + File.separator + md5 + File.separator;
        if (!fileExists(effectDir + "config.json")) return false;
        String maskName = null, keyPointFileName = null;
        try {
            String json = readFileText(effectDir + "config.json");
            JSONObject jsonObject = json != null ? new JSONObject(json) : null;
            maskName = JsonUtils.optString(jsonObject, "name", null);
            keyPointFileName = JsonUtils.optString(jsonObject, "point", null);
            if (maskName == null || keyPointFileName == null) return false;
            maskName = maskName.substring(maskName.indexOf("/") + 1);
            maskName += "png";
            keyPointFileName = keyPointFileName.substring(keyPointFileName.indexOf("/") + 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (fileExists(effectDir + maskName)
                && fileExists(effectDir + keyPointFileName)) {
            maskPathsByKey.put(md5, effectDir + maskName);
            maskVertPathsByKey.put(md5, effectDir + keyPointFileName);
            return true;
        }
        return false;
    }

    private FileDownloader maskDownloader = null;

    MaskAdapter maskAdapter;
    private List<CloudFile> cloudFileList = new ArrayList<CloudFile>();

    private void selectMask(int face) {
        // Values of 0 or below clear the mask. Otherwise cloudFiles.get(face - 1) is loaded; if
        // its config cannot be loaded, it is marked not downloaded and the mask cleared. A preview
        // event is logged, and the engine receives the resulting paths.
        currentMaskIndex = face;
        if (face <= 0) {
            maskPath = "";
            maskVertPath = "";
        } else {
            CloudFile cloudFile = cloudFiles.get(face - 1);
            String key = cloudFile.path + File.separator + cloudFile.md5;
            if (loadMaskConfig(key)) {
                maskPath = maskPathsByKey.get(key);
                maskVertPath = maskVertPathsByKey.get(key);
            } else {
                if (maskAdapter != null && mRecyclerView != null) {
                    maskAdapter.markNotDownloaded(cloudFile.icon);
                    maskAdapter.notifyDataSetChanged();
                }
                maskPath = "";
                maskVertPath = "";
            }
            JSONObject object = new JSONObject();
            try {
                object.put("mask_id", cloudFile.path);
                object.put("position", face);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatsHelper.onEvent("preview", object);
        }
        if (maskPath != null && maskVertPath != null) {
            mediaEngine.setMask(maskPath, maskVertPath);
        } else Logger.i(logTag, "null");

    }

}
