/*
 * Re-encodes a source video into a new file by decoding it with an FFmpeg-based reader, drawing
 * each frame offscreen through a GPU filter chain (with an optional watermark) and an optional
 * effect engine fed by face detection, and passing the result to a movie recorder. All work runs
 * as a message loop on one HandlerThread. MSG_INIT builds the reader, EGL, recorder, renderers,
 * detector and GL state. MSG_FRAME_AVAILABLE then moves at most one video and one audio frame into
 * a single-slot buffer, MSG_AUDIO and MSG_DETECT_FACE/MSG_DRAW consume them, and each of those
 * posts MSG_FRAME_AVAILABLE again. The loop ends when the reader runs dry or every selected track
 * passes startTime plus durationLimit; MSG_UNINIT then frees everything and the callback reports
 * the outcome. Audio is either passed through from the source or generated as silence.
 */
package com.lemon.faceu.decorate.mediaplayer;

import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.common.ffmpeg.FFmpegBaseDecoder;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.filter.WatermarkFilter;
import com.lemon.faceu.effect.FaceModelPanel;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.body.BodyEffectConfig;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.facedecorate.DecorateHelper;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.section.SectionGroup;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lemon.faceu.openglfilter.movie.AudioDataListener;
import com.lemon.faceu.openglfilter.movie.AudioSourceBase;
import com.lemon.faceu.openglfilter.movie.IVideoRecorder;
import com.lemon.faceu.openglfilter.movie.MovieRecorder;
import com.lemon.faceu.openglfilter.movie.RecoderEventPublisher;
import com.lemon.faceu.common.ffmpeg.FFmpegFrameDecoder;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.widget.YUVNativeUtils;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.FaceExtraInfo;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.frame.FrameBuffer;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.fucv.FuCvDetector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import kotlin.jvm.functions.Function0;

public class FrameReRecorder {
    private HandlerThread thread;
    private ReRecordHandler recorderHandler;
    private String mSavePath;
    private String sourcePath;
    private WatermarkFilter cameraConfig;
    /**
     * Effects replayed on the engine the first time a render enters it; null entries are skipped
     * and disabled entries or ones with effect ID 0 are only applied through MiddlewareJni.
     */
    private final List<EffectStatus> effectStatuses;
    private final EffectEngineWrapper effectEngine;
    private SectionGroup gpuFilter;
    private EffectTranslator effectFilter;
    private ReRecordCallback callback;
    private String modelPath;
    /**
     * Same units as frame pts, which the render step treats as microseconds: it multiplies them by
     * 1000 for a nanosecond timestamp and divides them by 1,000,000 for seconds.
     */
    private int startTime;
    private int durationLimit;
    private final boolean noAudio;
    private int detectMode;
    private final long externalEngineId;
    /**
     * Values above zero replace the output size derived from the video track; zero or a negative
     * value keeps the derived size.
     */
    private int outputWidthOverride;
    private int outputHeightOverride;
    /**
     * Native handle passed to MiddlewareJni when effects are applied and their params are read.
     */
    private long effectHandle;

    /**
     * Only stores its arguments; the reader, EGL, recorder and detector are all created later, on
     * the worker thread, once start posts MSG_INIT.
     */
    public FrameReRecorder(String sourcePath, EffectEngineWrapper effectEngine, EffectTranslator effectFilter, long effectHandle,
                           List<EffectStatus> effectStatuses, int detectMode, String modelPath, int startTime, int durationLimit,
                           int outputWidth, int outputHeight, String savePath, boolean noAudio, WatermarkFilter cameraConfig, long externalEngineId) {
        this.sourcePath = sourcePath;
        this.gpuFilter = new SectionGroup();
        this.effectEngine = effectEngine;
        this.effectFilter = effectFilter;
        this.effectHandle = effectHandle;
        this.effectStatuses = effectStatuses;
        this.detectMode = detectMode;
        this.startTime = startTime;
        this.durationLimit = durationLimit;
        this.outputWidthOverride = outputWidth;
        this.outputHeightOverride = outputHeight;
        this.mSavePath = savePath;
        this.noAudio = noAudio;
        this.cameraConfig = cameraConfig;
        this.externalEngineId = externalEngineId;
        this.modelPath = modelPath;
    }

    /**
     * Any earlier run is cancelled and joined first, so each call gets a fresh worker thread and a
     * fresh handler whose first message is MSG_INIT.
     */
    public synchronized void start() {
        stop();
        thread = new HandlerThread("ReRecorder");
        thread.start();
        recorderHandler = new ReRecordHandler(thread.getLooper());
        recorderHandler.start();
    }

    /**
     * Cancelling posts MSG_UNINIT, whose handler quits the looper; join then blocks the caller
     * until the worker thread has finished tearing down.
     */
    public synchronized void stop() {
        if (null != thread) {
            recorderHandler.cancel();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(ReRecordCallback callback) {
        this.callback = callback;
    }

    /**
     * May be called from the worker thread or from a decoder prefetch callback, and it reads
     * whatever callback is set at that moment.
     */
    private void notifyFinished() {
        if (null != callback) {
            callback.onFinished(true);
        }
    }

    /**
     * Logs the failure and reports onFinished(false); freeing resources is left to the MSG_UNINIT
     * the caller posts.
     */
    private void reportError(Exception e) {
        Logger2.e("FrameReRecorder", "failed to rerecord:", e);
        if (null != callback) {
            callback.onFinished(false);
        }
    }

    /**
     * Owns every decode, GL and encode resource and touches them only from its looper thread,
     * except onDetectResult, which takes faceLock around the shared detector result.
     */
    private class ReRecordHandler extends Handler implements DetectCallbacks.Callback {

        private FFmpegBaseDecoder ffmpegReader;
        private IVideoRecorder recorder;
        private AudioFetcher audioFetcher;

        private TrackInfo videoTrack;
        private TrackInfo audioTrack;

        private int videoWidth;
        private int videoHeight;
        private int mRotation;
        private long mDuration;

        /**
         * Set by cancel; once true, render and audio steps stop posting follow-up messages, so the
         * loop winds down after MSG_UNINIT.
         */
        private boolean mCanceled;
        /**
         * True once a frame's pts is more than durationLimit past startTime; that frame and later
         * ones are dropped, and both flags together end the run.
         */
        private boolean videoCatchUp;
        private boolean audioCatchUp;

        /**
         * Pool of five output framebuffers sized to the output; each rendered frame goes into one,
         * and the encoder's fence is bound to it before it can be reused.
         */
        private FrameBufferPool frameBuffer;

        private int faceCount;
        FaceDetectResult cvResultA;
        FloatBuffer vertexBuffer;
        FloatBuffer texCoordBuffer;

        private boolean faceInitialized;

        private Disposable disposable;
        private FrameBuffers frameData;
        /**
         * Two (framebuffer, texture) pairs used only when an effect engine is present; created
         * lazily on the first draw and deleted in uninit.
         */
        private Pair<Integer, Integer>[] textureBuffers;
        private int textureIndex;
        private int textureId;
        private FuCvDetector faceDetector;
        FaceDetectResult mFaceDetectResult;
        private BaseFilter outputFilter;
        private FrameBuffer cvFrame = null;

        /**
         * Guards use of faceDetector and mFaceDetectResult between frame submission on the looper
         * and onDetectResult.
         */
        private final Object faceLock = new Object();

        public ReRecordHandler(Looper looper) {
            super(looper);
            cvFrame = new FrameBuffer();
        }

        /**
         * MSG_SEEK_TO_START deliberately runs on into MSG_DRAW, so a render pass happens right
         * after the seek.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    init();
                    break;
                case MSG_UNINIT:
                    uninit();
                    break;
                case MSG_FRAME_AVAILABLE:
                    processFrames();
                    break;
                case MSG_AUDIO:
                    feedAudio();
                    break;
                case MSG_DETECT_FACE:
                    detectFaces();
                    break;
                case MSG_SEEK_TO_START:
                    seekToStart();
                    // falls through: render once right after seeking
                case MSG_DRAW:
                    renderFrame();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Order matters: the reader comes first because the output size depends on the video
         * track, EGL must be current before any GL object is built, and the recorder needs the
         * audio track the reader found.
         */
        private void init() {
            try {
                initReader();
                initEgl();
                initRecorder();
                initRenderers();
                initFaceDetect();
                initGl();
                // The seek and the first frame request are delayed 100 ms and posted before the
                // reader starts, so they run on this looper after init returns.
                sendEmptyMessageDelayed(MSG_SEEK_TO_START, 100);
                ffmpegReader.start();
            } catch (Exception e) {
                // On any failure the partly started reader is stopped here; the other resources
                // are released by the queued MSG_UNINIT.
                if (null != ffmpegReader) {
                    ffmpegReader.stop();
                    ffmpegReader.uninit();
                }
                ffmpegReader = null;
                sendEmptyMessage(MSG_UNINIT);
                reportError(e);
            }
        }

        /**
         * Registers this handler under the "album" key so detection results come back through
         * onDetectResult, with the face limit taken from detectMode.
         */
        private void initFaceDetect() {
            faceDetector = FuCvDetector.getInstance();
            faceDetector.registerCallback("album", this);
            faceDetector.setMaxFaces(detectMode);

            cvResultA = new FaceDetectResult();
            cvResultA.extra = new FaceExtraInfo();
            cvResultA.faces = new FaceInfo[5];
            for (int i = 0; i < 5; i++) {
                cvResultA.faces[i] = new FaceInfo();
            }

            mFaceDetectResult = new FaceDetectResult();
            mFaceDetectResult.extra = new FaceExtraInfo();
            mFaceDetectResult.faces = new FaceInfo[5];
            for (int i = 0; i < 5; i++) {
                mFaceDetectResult.faces[i] = new FaceInfo();
            }

            // Only mFaceDetectResult is bound; it is the result object that the render step passes
            // to the effect filter and engine.
            bindDetector(modelPath, mFaceDetectResult, faceDetector);
        }

        /**
         * The detector is shared with the preview: its last result is dropped so the first frames
         * do not take the preview's faces; onDetectResult fills result from each new detection.
         */
        private void bindDetector(String modelPath, FaceDetectResult result, FuCvDetector detector) {
            Logger2.i("FrameReRecorder", "bind detector, model: " + modelPath);
            detector.clearResult();
            result.faceCount = 0;
        }

        /**
         * Picks the first video track and, unless noAudio is set, the first non-video track as
         * audio; a file without a video track throws before any frames are read.
         */
        private void initReader() {
            ffmpegReader = new FFmpegFrameDecoder(sourcePath, 500000, 15000000);
            ffmpegReader.init();
            audioCatchUp = false;
            videoCatchUp = false;

            int[] tIdx = ffmpegReader.getTrackIndices();
            int[] selected = new int[2];
            TrackInfo vTrackInfo = null;
            TrackInfo aTrackInfo = null;
            int selectIdx = 0;
            // selected holds at most two indices, one video and one audio, and the loop stops
            // early once both have been found.
            for (int i = 0; i < tIdx.length; i++) {
                if (null != vTrackInfo && null != aTrackInfo) {
                    break;
                }

                TrackInfo trackInfo = ffmpegReader.getTrackInfo(tIdx[i]);
                if (trackInfo.isVideoType) {
                    if (null == vTrackInfo) {
                        selected[selectIdx++] = trackInfo.trackIndex;
                        vTrackInfo = trackInfo;
                        videoWidth = trackInfo.videoWidth;
                        videoHeight = trackInfo.videoHeight;
                        mRotation = trackInfo.videoRotaion;
                        mDuration = ffmpegReader.getDuration();
                    }
                } else {
                    if (null == aTrackInfo && !noAudio) {
                        selected[selectIdx++] = trackInfo.trackIndex;
                        aTrackInfo = trackInfo;
                    }
                }
            }

            if (null == vTrackInfo) {
                throw new FuFrameReRecordException("no video track!!");
            }

            videoTrack = vTrackInfo;
            audioTrack = aTrackInfo;

            // Only the first selectIdx entries are used, so with no audio track just the video
            // index is passed.
            ffmpegReader.readFrames(selected, 0, selectIdx);
        }

        /**
         * Creates an offscreen pbuffer surface the size of the output and a GLES 2 context, makes
         * them current on this thread and stores them in the outer fields for releaseEgl.
         */
        private void initEgl() {
            javax.microedition.khronos.egl.EGL10 egl = (EGL10) EGLContext.getEGL();
            javax.microedition.khronos.egl.EGLDisplay eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(eglDisplay, new int[2]);

            int[] configAttributes = new int[]{
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            int[] configNum = new int[1];
            // The first call, with a null array, only counts the matching configs; the second
            // fills an array of that size, and the first match is used.
            egl.eglChooseConfig(eglDisplay, configAttributes, null, 0, configNum);

            if (0 == configNum[0]) {
                throw new IllegalStateException("no configs!!");
            }

            javax.microedition.khronos.egl.EGLConfig[] configs = new javax.microedition.khronos.egl.EGLConfig[configNum[0]];
            egl.eglChooseConfig(eglDisplay, configAttributes, configs, configs.length, configNum);
            javax.microedition.khronos.egl.EGLConfig config = configs[0];

            int[] surfaceattribs = new int[]{
                    EGL10.EGL_WIDTH, getOutputWidth(),
                    EGL10.EGL_HEIGHT, getOutputHeight(),
                    EGL10.EGL_LARGEST_PBUFFER, 1,
                    EGL10.EGL_NONE
            };

            javax.microedition.khronos.egl.EGLSurface eglSurface = egl.eglCreatePbufferSurface(eglDisplay, config, surfaceattribs);

            int[] attrib_list = new int[]{
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL10.EGL_NONE};

            javax.microedition.khronos.egl.EGLContext eglContext = egl.eglCreateContext(eglDisplay, config, EGL10.EGL_NO_CONTEXT, attrib_list);

            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                Logger2.e("FrameReRecorder", "eglMakeCurrent failed!!");
                throw new IllegalStateException("failed to init opengles");
            }

            // Stored on the outer instance so releaseEgl can tear them down at the end of uninit.
            FrameReRecorder.this.egl = egl;
            FrameReRecorder.this.eglDisplay = eglDisplay;
            FrameReRecorder.this.eglSurface = eglSurface;
            FrameReRecorder.this.eglContext = eglContext;
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }

        /**
         * Does nothing if initEgl never stored a display; otherwise it unbinds the context before
         * destroying the surface and context, then terminates the display.
         */
        private void releaseEgl() {
            if (null == FrameReRecorder.this.egl) {
                return;
            }

            FrameReRecorder.this.egl.eglMakeCurrent(
                    FrameReRecorder.this.eglDisplay,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT
            );
            FrameReRecorder.this.egl.eglDestroySurface(FrameReRecorder.this.eglDisplay, FrameReRecorder.this.eglSurface);
            FrameReRecorder.this.egl.eglDestroyContext(FrameReRecorder.this.eglDisplay, FrameReRecorder.this.eglContext);
            FrameReRecorder.this.egl.eglTerminate(FrameReRecorder.this.eglDisplay);
            Log.d("FrameReRecorder", "OpenGL deinit OK.");
        }

        /**
         * A 90 or 270 degree rotation swaps the axes: a 1920x1080 track with rotation 90 gives a
         * 1080 wide, 1920 high output unless overrides are set.
         */
        private int getOutputWidth() {
            if (outputWidthOverride > 0) {
                return outputWidthOverride;
            }

            return (mRotation == 90 || mRotation == 270) ? videoHeight : videoWidth;
        }

        private int getOutputHeight() {
            if (outputHeightOverride > 0) {
                return outputHeightOverride;
            }

            return (mRotation == 90 || mRotation == 270) ? videoWidth : videoHeight;
        }

        /**
         * rgbBuffer starts at a YUV 4:2:0 size (width*height*3/2) and is regrown in processFrames,
         * because each RGBA frame needs width*height*4 bytes.
         */
        private void initRenderers() {
            textureId = -1;
            outputFilter = new BaseFilter();
            outputFilter.init();
            outputFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            frameData = new FrameBuffers();
            frameData.rgbBuffer = ByteBuffer.allocate(videoWidth * 3 * videoHeight / 2);
            // One byte is only a placeholder; processFrames reallocates the buffer to the first
            // audio packet's length.
            frameData.audioBuffer = ByteBuffer.allocate(1);

            frameBuffer = new FrameBufferPool(5);
            frameBuffer.setSize(getOutputWidth(), getOutputHeight());
        }

        /**
         * The section group always starts with a plain pass-through filter at slot 0, followed by
         * the watermark at slot 1 when one was supplied.
         */
        private void initGl() {
            gpuFilter.addFilter(0, new BaseFilter());
            if (cameraConfig != null) {
                gpuFilter.addFilter(1, cameraConfig);
            }
            gpuFilter.init();
            GLES20.glUseProgram(gpuFilter.getProgram());
            gpuFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            if (null != effectFilter) {
                effectFilter.init();
                effectFilter.onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }

            vertexBuffer = ByteBuffer.allocateDirect(DebugConfig.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(DebugConfig.CUBE).position(0);
            // Texture coordinates carry the track rotation, so the drawn frame comes out upright
            // in the rotated output size.
            float[] coords = TextureCoordinates.getCoordinates(Rotation.fromInt(mRotation), false, false);

            texCoordBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            texCoordBuffer.put(coords).position(0);
        }

        /**
         * Restores saved strengths on the engine for one effect. Type 1 reads the face model name
         * from the effect params and scales its reshape percentage by 0.0125, so 80 becomes 1.0.
         * Types 5 to 12 map to named strength keys.
         */
        private void applyEffectStatus(EffectStatus effectStatus) {
            if (effectStatus.getType() == 1) {
                String resName = (String)MiddlewareJni.getEffectParams(effectHandle, effectStatus.getPath() + "/params").get("faceModelName");
                if (!TextUtils.isEmpty(resName)) {
                    int percentage = FaceModelPanel.getReshapePercent(resName, false);
                    effectEngine.setFaceDeformationDegree(effectStatus.getPath(),
                            percentage * 0.0125F);
                }
            }

            DecorateHelper.INSTANCE.applyEnginePercentages(effectEngine, effectStatus.getType(),
                    new Function0<FilterConfig>() {
                        @Override
                        public FilterConfig invoke() {
                            return FilterDataManager.getInstance().getCurrentFilterParams();
                        }
                    },
                    new Function0<FaceDecorateInfo>() {
                        @Override
                        public FaceDecorateInfo invoke() {
                            return FilterDataManager.getInstance().getFaceDecorateParams();
                        }
                    });
            BodyEffectConfig ef = BodyEffectConfig.defaultInstance;
            if (ef != null) {
                ef.applyEffect(effectEngine, effectStatus.getType());
            }

            // Types outside 5 to 12 leave the key null, so no strength is set for them.
            String strengthKey = null;
            switch (effectStatus.getType()) {
                case 5:
                    strengthKey = "Internal_Filter";
                    break;
                case 6:
                    strengthKey = "Internal_Lips";
                    break;
                case 7:
                    strengthKey = "Internal_Blusher";
                    break;
                case 8:
                    strengthKey = "Internal_Brow";
                    break;
                case 9:
                    strengthKey = "Internal_Features";
                    break;
                case 10:
                    strengthKey = "Internal_EyeShadow";
                    break;
                case 11:
                    strengthKey = "Internal_EyeLiner";
                    break;
                case 12:
                    strengthKey = "ColorHair";
                    break;
            }

            if (!TextUtils.isEmpty(strengthKey)) {
                // Saved strengths are percentages; 70 becomes 0.7 on the engine.
                int strength = FilterStrengthDictionary.getInstance()
                        .get(String.valueOf(effectStatus.getEffectID()), effectStatus.getType());
                effectEngine.setPercentage(strengthKey, strength / 100f);
            }
        }

        /**
         * Frees everything in reverse of init: prefetch subscription, reader, filters, recorder,
         * external engine and framebuffer pool. GL textures and EGL come last, because the GL
         * deletes before them still need the context current.
         */
        private void uninit() {
            if (null != disposable) {
                disposable.dispose();
                disposable = null;
            }

            if (null != ffmpegReader) {
                ffmpegReader.stop();
                ffmpegReader.uninit();
            }

            ffmpegReader = null;

            if (outputFilter != null) {
                outputFilter.destroy();
                outputFilter = null;
            }

            if (effectFilter != null) {
                effectFilter.destroy();
                effectFilter = null;
            }

            frameData = null;
            releaseRecorder();

            if (effectEngine != null) {
                effectEngine.setAudioEnabled(false);
                effectEngine.destroyExternalEngine(externalEngineId);
            }

            EffectEngineHelper.exitEngine("frame recorder");

            if (null != frameBuffer) {
                frameBuffer.destroy();
                frameBuffer = null;
            }

            videoCatchUp = false;
            audioCatchUp = false;

            // quit stops the looper after this message returns, so the cleanup below still runs on
            // the worker thread and thread.join in stop can return.
            thread.getLooper().quit();

            releaseTextures();
            releaseEgl();
        }

        /**
         * Can run twice, once when the end is reached and again in uninit; the null checks make
         * the second call a no-op.
         */
        private void releaseRecorder() {
            if (null != recorder) {
                recorder.stopRecord();
                // waitForWorker blocks until the encoder worker has finished, so the output file
                // is complete before notifyFinished runs.
                if (recorder instanceof MovieRecorder.VideoRecorder) {
                    ((MovieRecorder.VideoRecorder) recorder).waitForWorker();
                }
                recorder = null;
            }

            if (audioFetcher != null) {
                audioFetcher.release();
                audioFetcher = null;
            }
            if (effectEngine != null) {
                effectEngine.setAudioEnabled(false);
            }
        }

        /**
         * With startTime 0 no seek happens; in every case the first frame request is posted.
         */
        private void seekToStart() {
            if (startTime != 0) {
                ffmpegReader.seek(startTime);
            }

            sendEmptyMessage(MSG_FRAME_AVAILABLE);
        }

        /**
         * Fills whichever slot (video or audio) is empty from the reader. If both reads return
         * nothing while both slots are empty, it subscribes to prefetch, which re-posts this
         * message on each emission and finishes the run on completion. Otherwise it decodes into
         * the slots and hands them to the audio, detect or draw steps.
         */
        private void processFrames() {
            FrameInfo vFrame = null;
            FrameInfo aFrame = null;

            // A non-zero size means the slot still holds a frame not yet consumed, so no new frame
            // is taken for that track.
            if (null != videoTrack && frameData.rgbSize == 0) {
                vFrame = ffmpegReader.getFrameInfo(videoTrack.trackIndex);
            }

            if (null != audioTrack && frameData.audioSize == 0) {
                aFrame = ffmpegReader.getFrameInfo(audioTrack.trackIndex);
            }

            // If a slot is still full, its consumer will post this message again, so there is
            // nothing to prefetch yet.
            if (vFrame == null && aFrame == null) {
                if (frameData.rgbSize != 0 || frameData.audioSize != 0) {
                    return;
                }
                if (null != disposable) {
                    disposable.dispose();
                }
                // Prefetch results are observed on this looper, so the callbacks run on the worker
                // thread like every other step.
                disposable = ffmpegReader.prefetch()
                        .observeOn(AndroidSchedulers.from(getLooper()))
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(@NonNull Integer integer) throws Exception {
                                sendEmptyMessage(MSG_FRAME_AVAILABLE);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                sendEmptyMessage(MSG_UNINIT);
                                reportError(new FuFrameReRecordException(throwable));
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                sendEmptyMessage(MSG_UNINIT);
                                releaseRecorder();
                                notifyFinished();
                            }
                        });
            } else {
                if (vFrame != null) {
                    // With startTime 1,000,000 and durationLimit 5,000,000, a frame with pts
                    // 6,000,001 sets the flag and is dropped.
                    videoCatchUp = vFrame.pts - startTime > durationLimit;
                }

                // handle audio buffer
                if (aFrame != null) {
                    audioCatchUp = aFrame.pts - startTime > durationLimit;
                }

                if (vFrame != null) {
                    if (!videoCatchUp) {
                        frameData.rgbBuffer.clear();
                        // Four bytes per pixel for RGBA; a 1280x720 frame needs 3,686,400 bytes,
                        // and the buffer grows only when that exceeds its capacity.
                        frameData.rgbSize = vFrame.width * vFrame.height * 4;
                        if (frameData.rgbSize > frameData.rgbBuffer.capacity()) {
                            frameData.rgbBuffer = ByteBuffer.allocate(frameData.rgbSize).order(ByteOrder.nativeOrder());
                        }
                        frameData.rgbBuffer.position(0);
                        frameData.rgbBuffer.limit(frameData.rgbSize);
                        if (vFrame.jpeg) {
                            YUVNativeUtils.YUVJ420PtoRGBA(vFrame.data, vFrame.width, vFrame.height, frameData.rgbBuffer.array(), vFrame.width);
                        } else {
                            YUVNativeUtils.YUV420PtoRGBA(vFrame.data, vFrame.width, vFrame.height, frameData.rgbBuffer.array(), vFrame.width);
                        }

                        frameData.videoPts = vFrame.pts;
                    }

                    ffmpegReader.remove(vFrame.trackIndex);
                }

                if (aFrame != null) {
                    if (!audioCatchUp) {
                        frameData.audioBuffer.clear();
                        frameData.audioSize = (int) aFrame.len;
                        if (frameData.audioSize > frameData.audioBuffer.capacity()) {
                            frameData.audioBuffer = ByteBuffer.allocate(frameData.audioSize).order(ByteOrder.nativeOrder());
                        }

                        frameData.audioBuffer.position(0);
                        frameData.audioBuffer.limit(frameData.audioSize);
                        frameData.audioBuffer.put(aFrame.data, 0, frameData.audioSize);

                        frameData.audioPts = aFrame.pts;
                    }
                    ffmpegReader.remove(aFrame.trackIndex);
                }

                // Finishes once every selected track is absent or has passed the time limit; the
                // recorder is released here so the file is closed before the success callback.
                if ((null == audioTrack || audioCatchUp) && (null == videoTrack || videoCatchUp)) {
                    sendEmptyMessage(MSG_UNINIT);
                    releaseRecorder();
                    notifyFinished();
                    return;
                }

                if (aFrame != null) {
                    sendEmptyMessage(MSG_AUDIO);
                }

                // Without an engine there is no face data to gather, so the frame goes straight to
                // drawing.
                if (vFrame != null) {
                    if (effectEngine == null) {
                        sendEmptyMessage(MSG_DRAW);
                    } else {
                        sendEmptyMessage(MSG_DETECT_FACE);
                    }
                }
            }
        }

        /**
         * Sends the current RGBA frame to the shared detector; when it accepts the frame, drawing
         * waits for onDetectResult to post MSG_DRAW, and otherwise the frame is drawn at once.
         */
        private void detectFaces() {
            boolean posted = false;
            faceCount = 0;
            if (frameData.rgbSize > 0) {
                // Blocks this looper once, on the first frame, until the detector reports it is
                // ready.
                if (!faceInitialized) {
                    faceDetector.waitUntilReady();
                    faceInitialized = true;
                }
                synchronized (faceLock) {
                    if (faceDetector != null) {
                        frameData.rgbBuffer.position(0);
                        // The detector reads from position 0 and gets the unrotated video size;
                        // the rotation is passed separately.
                        cvFrame.fill(frameData.rgbBuffer, videoWidth, videoHeight, 42);
                        posted = faceDetector.submitFrame(cvFrame, Rotation.fromInt(mRotation), 1);
                    }
                }
            }

            if (!posted) {
                renderFrame();
            }
        }

        @Override
        public void onDetectResult(boolean result, Frame cvFrameResult) {
            synchronized (faceLock) {
                if (faceDetector != null) {
                    faceCount = faceDetector.fillDetectResult(mFaceDetectResult, getOutputWidth(), getOutputHeight());
                }
            }
            sendEmptyMessage(MSG_DRAW);
        }

        /**
         * Audio that starts before startTime is discarded. Otherwise the packet is shifted by
         * startTime and sent to the passthrough fetcher; silent fetchers generate their own data.
         * Either way the slot is emptied and the next frame is requested.
         */
        private void feedAudio() {
            if (mCanceled) {
                return;
            }

            if (frameData.audioPts < startTime) {
                frameData.audioSize = 0;

                if (!mCanceled) {
                    sendEmptyMessage(MSG_FRAME_AVAILABLE);
                }
                return;
            }

            if (frameData.audioSize > 0) {
                frameData.audioBuffer.position(0);
                frameData.audioBuffer.limit(frameData.audioSize);
                if (null != audioFetcher && audioFetcher instanceof PassthroughAudioFetcher) {
                    // Timestamps are made relative to startTime, and bytes per second is divided
                    // by 1000 to give bytes per millisecond.
                    audioFetcher.pushAudio(frameData.audioBuffer.array(), frameData.audioSize, frameData.audioPts - startTime, audioTrack.audioBytesPerS / 1000);
                }

                frameData.audioSize = 0;
            }

            if (!mCanceled) {
                sendEmptyMessage(MSG_FRAME_AVAILABLE);
            }
        }

        /**
         * Enters the effect engine (replaying saved effects) if it is free, draws the current
         * video frame through the GPU filter and the engine into a pooled framebuffer, and sends
         * that buffer to the recorder.
         */
        private void renderFrame() {
            if (mCanceled) {
                return;
            }

            EffectEngineHelper.EnterResult enterResult = new EffectEngineHelper.EnterResult();
            // Entering only happens when the engine is not held exclusively and not already owned;
            // effects are applied once per entry.
            if (effectEngine != null && !EffectEngineHelper.isSingleOccupied() && !EffectEngineHelper.ownsWrapper(effectEngine, enterResult)) {
                EffectEngineHelper.enterEngine(effectEngine, enterResult, "frame recorder");
                if (effectStatuses != null) {
                    for (EffectStatus effectStatus : effectStatuses) {
                        if (effectStatus == null) {
                            continue;
                        }
                        MiddlewareJni.applyEffect(effectHandle, effectStatus.getPath() + "", "params",
                                effectStatus.getType(), effectStatus.getEffectID(), effectStatus.getVersion());
                        if (effectStatus.isDisable() || effectStatus.getEffectID() == 0) {
                            continue;
                        }
                        applyEffectStatus(effectStatus);
                    }
                }
            } else if (effectEngine != null && !EffectEngineHelper.ownsWrapper(effectEngine, enterResult)) {
                // The engine is busy elsewhere, so the draw is re-posted and retried on a later
                // pass instead of drawing without it.
                if (!mCanceled) {
                    sendEmptyMessage(MSG_DRAW);
                }
                return;
            }

            // Frames before startTime are dropped and their slot emptied, so output begins at the
            // seek point.
            if (frameData.videoPts < startTime) {
                frameData.rgbSize = 0;

                if (!mCanceled) {
                    sendEmptyMessage(MSG_FRAME_AVAILABLE);
                }
                return;
            }

            if (frameData.rgbSize > 0) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                int faceCount = this.faceCount;

                frameData.rgbBuffer.position(0);
                frameData.rgbBuffer.limit(frameData.rgbSize);

                // The returned id is reused on later calls; it starts at -1 from initRenderers.
                textureId = OpenGlUtils.loadTexture(frameData.rgbBuffer, videoWidth, videoHeight, textureId);
                if (effectEngine != null) {
                    effectEngine.setAudioEnabled(false);
                }
                vertexBuffer.position(0);
                texCoordBuffer.position(0);

                // A frame exactly at startTime would get timestamp 0, so it is raised to 1 ns to
                // keep it positive.
                long timestampNs = (frameData.videoPts - startTime) * 1000L;
                if (timestampNs <= 0) {
                    timestampNs = 1L;
                }

                Pair<Integer, Integer> fboRec = frameBuffer.acquire();
                if (effectFilter != null) {
                    effectFilter.setCvResult(mFaceDetectResult, getOutputWidth(), getOutputHeight());
                }

                if (effectEngine != null) {
                    // Hands the engine the face data gathered for this frame; with no detection
                    // the face count was reset to 0 before submission.
                    effectEngine.setCVResult(mFaceDetectResult.cvResultHandle,
                            mFaceDetectResult.cvFaceFittingResultHandle, mFaceDetectResult.imageWidth,
                            mFaceDetectResult.imageHeight, 0, 1.0f);
                    effectEngine.setCVBitmap(mFaceDetectResult.frameCopy,
                            mFaceDetectResult.imageWidth, mFaceDetectResult.imageHeight);
                }

                // With an engine, two FBOs alternate. gpuFilter writes the uploaded frame into one,
                // and the engine reads that texture and draws into the pooled buffer fboRec.first.
                // Without an engine, gpuFilter draws straight into fboRec.first.
                Pair<Integer, Integer> nextPair = nextTexturePair();

                // nextPair is taken before this branch, so with an engine the two pairs alternate:
                // textureIndex 0 uses pair 0, 1 uses pair 1, 2 uses pair 0 again.
                if (effectEngine == null) {
                    gpuFilter.draw(textureId, fboRec.first, vertexBuffer, texCoordBuffer);
                } else {
                    gpuFilter.draw(textureId, nextPair.first, vertexBuffer, texCoordBuffer);
                    effectEngine.drawFrame(nextPair.second, (frameData.videoPts - startTime) / 1000000.0,
                            fboRec.first, getOutputWidth(), getOutputHeight());
                }

                // glFinish makes the frame complete in its framebuffer before the encoder reads
                // the texture; the default framebuffer is then rebound.
                GLES20.glFinish();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

                // The recorder gets the pooled texture and a nanosecond timestamp, and returns a
                // fence that is released when encoding of that frame is done.
                Semaphore fence = recorder.onFrameAvailable(fboRec.second, timestampNs, true);
                //指定fence，在encoder完成之前不要再绘制
                frameBuffer.bindOutput(fboRec.second, fence);

                frameData.rgbSize = 0;
            }

            if (!mCanceled) {
                sendEmptyMessage(MSG_FRAME_AVAILABLE);
            }
        }

        /**
         * Builds and starts the video recorder at the output size. The frame rate falls back to 20
         * when the track reports none, and the audio fetcher is chosen by whether source audio is
         * used.
         */
        private void initRecorder() {
            try {
                // Silent audio is used when noAudio is set or the file has no audio track; its
                // length is the shorter of the file duration and durationLimit.
                boolean useInternalRecord = noAudio || audioTrack == null;
                int width = getOutputWidth();
                int height = getOutputHeight();
                int fps = (int) videoTrack.videoFrameRate;
                if (fps <= 0) {
                    fps = 20;
                }

                // Without an audio track the silent stream is stereo.
                int channelCount = audioTrack != null ? audioTrack.audioChannels : 2;
                if (useInternalRecord) {
                    audioFetcher = new SilentAudioFetcher(Math.min(mDuration, durationLimit), 44100, channelCount);
                } else {
                    audioFetcher = new PassthroughAudioFetcher();
                }

                KVSysConfigStorage settings = KVSysConfigStorage.getInstance();
                // Config key 51 picks the codec type: 0 when the stored value is 0, otherwise 1.
                int codecType = settings.getInt(51, 0) == 0 ? 0 : 1;

                recorder = new MovieRecorder.VideoRecorder(
                        new File(mSavePath),
                        width, height, width, height,
                        Rotation.NORMAL,
                        fps,
                        audioFetcher,
                        false,
                        channelCount,
                        codecType,
                        RecoderEventPublisher.RecordType.RE_RECODE
                );

                // The recorder starts before the fetcher so it can register as a listener before
                // any audio is produced.
                recorder.startRecord();
                audioFetcher.start();
            } catch (Exception e) {
                throw new FuFrameReRecordException(e);
            }
        }

        public void start() {
            sendEmptyMessage(MSG_INIT);
        }

        /**
         * Clears every pending message before posting MSG_UNINIT, so no queued draw or frame step
         * runs after teardown begins; repeated calls do nothing.
         */
        public void cancel() {
            if (!mCanceled) {
                removeCallbacksAndMessages(null);
                mCanceled = true;
                sendEmptyMessage(MSG_UNINIT);
            }
        }

        /**
         * Each pair holds the framebuffer id first and the texture id second; both are deleted and
         * the array is cleared so createTextures can rebuild it.
         */
        private void releaseTextures() {
            if (null != textureBuffers) {
                for (Pair<Integer, Integer> mTextureBuffer : textureBuffers) {
                    int[] texIds = {mTextureBuffer.second};
                    GLES20.glDeleteTextures(1, texIds, 0);
                    int[] fboIds = {mTextureBuffer.first};
                    GLES20.glDeleteFramebuffers(1, fboIds, 0);
                }
                textureBuffers = null;
            }
        }

        /**
         * Allocates two framebuffers, each with a texture of the output size, and resets the
         * alternation index.
         */
        private void createTextures() {
            releaseTextures();

            int[] textures = new int[2];
            int[] buffers = new int[2];

            GLES20.glGenFramebuffers(2, buffers, 0);
            GLES20.glGenTextures(2, textures, 0);

            OpenGlUtils.createFramebufferTexture(buffers[0], textures[0], getOutputWidth(), getOutputHeight());
            OpenGlUtils.createFramebufferTexture(buffers[1], textures[1], getOutputWidth(), getOutputHeight());
            textureBuffers = new Pair[2];
            textureBuffers[0] = new Pair<>(buffers[0], textures[0]);
            textureBuffers[1] = new Pair<>(buffers[1], textures[1]);

            textureIndex = 0;
        }

        /**
         * Creates the pairs on first use and returns them in turn by textureIndex modulo 2.
         */
        private Pair<Integer, Integer> nextTexturePair() {
            if (textureBuffers == null) {
                createTextures();
            }

            return textureBuffers[textureIndex++ % textureBuffers.length];
        }

    }

    /**
     * Single-slot hand-off between decoding and consumers; a size of 0 marks an empty slot, and
     * pts hold the source time of the buffered frame.
     */
    private static class FrameBuffers {
        public long videoPts;
        public ByteBuffer rgbBuffer;
        public int rgbSize;
        public int audioSize;
        public long audioPts;
        public ByteBuffer audioBuffer;
    }

    /**
     * Audio source for the recorder. Data is posted to its own HandlerThread and held there until
     * requestStop2 sets ready, then written to every registered listener in order.
     */
    private static class AudioFetcher extends AudioSourceBase {
        private HandlerThread thread;
        protected Handler handler;
        private final Object readyLock = new Object();
        private boolean ready = false;
        private ConcurrentLinkedQueue<AudioDataListener> listeners = new ConcurrentLinkedQueue<>();

        /**
         * The data is copied first, so the caller may reuse src at once; if start has not run or
         * release has already run, the data is dropped.
         */
        protected void pushAudio(final byte[] src, final int len, long pts, final int bytesPerMs) {
            final byte[] buf = Arrays.copyOf(src, len);

            Handler h;

            synchronized (this) {
                h = handler;
            }

            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first posted packet blocks the audio thread until ready is set, so
                        // later packets queue up behind it and keep their order.
                        synchronized (readyLock) {
                            while (!ready) {
                                try {
                                    Logger2.w("FrameReRecorder", "wait recorder ready...");
                                    readyLock.wait();
                                } catch (InterruptedException e) {
                                    Logger2.e("FrameReRecorder", "mRecorderWaiter wait interrupted");
                                }
                            }
                        }

                        for (AudioDataListener l : listeners) {
                            l.writeData(buf, buf.length, pts, bytesPerMs);
                        }
                    }
                });
            }
        }

        /**
         * Must be called before pushAudio; until then handler is null and pushed data is dropped.
         */
        @Override
        public synchronized void start() {
            thread = new HandlerThread("FrameAudioFectcher");
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        /**
         * Clears the fields under the lock so new pushes are dropped, posts a looper quit behind
         * any queued audio, then waits for the thread to exit.
         */
        @Override
        public void release() {
            Handler h;
            Thread t;

            synchronized (this) {
                h = handler;
                t = thread;

                this.handler = null;
                this.thread = null;
            }

            if (h != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (h.getLooper() != null) {
                            h.getLooper().quit();
                        }
                    }
                });
            }

            if (t != null) {
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets ready and wakes any audio task waiting in pushAudio; every packet after this is
         * written without waiting.
         */
        @Override
        public void requestStop2() {
            synchronized (readyLock) {
                ready = true;
                readyLock.notifyAll();
            }
        }

        @Override
        public void addListener(AudioDataListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(AudioDataListener listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Generates silence covering durationUs in one-second chunks on the fetcher thread as soon as
     * it starts.
     */
    private static class SilentAudioFetcher extends AudioFetcher {
        private long durationUs;
        private int sampleRate;
        private int channels;

        public SilentAudioFetcher(long duration, int sampleRate, int channelCount) {
            durationUs = duration;
            this.sampleRate = sampleRate;
            this.channels = channelCount;
        }

        @Override
        public synchronized void start() {
            super.start();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 16-bit samples: 44100 Hz in stereo gives 176,400 bytes per second and
                        // 176 bytes per millisecond.
                        int bytesPerSec = sampleRate * channels * 2;
                        int bytesPerMs = bytesPerSec / 1000;

                        long remain = durationUs;

                        byte[] buffer = new byte[bytesPerSec];

                        int offset = 0;
                        do {
                            // For 2,500,000 us at 176 bytes/ms: two full 176,400-byte chunks at
                            // offsets 0 and 1,000,000, then 500 ms gives 88,000 bytes at
                            // 2,000,000, and remain drops to -500,000, ending the loop.
                            int toSend = (remain > 1000000) ? bytesPerSec : (int) (remain / 1000 * bytesPerMs);
                            pushAudio(buffer, toSend, offset, bytesPerMs);
                            offset += 1000000;
                            remain -= 1000000;
                        } while (remain > 0);
                    }
                });
            }
        }
    }

    /**
     * Adds nothing to the base class; feedAudio pushes the source audio into it.
     */
    private static class PassthroughAudioFetcher extends AudioFetcher {

    }

    /**
     * Called with true after the last frame is recorded and with false after a failure.
     */
    public interface ReRecordCallback {
        void onFinished(boolean ok);
    }

    /**
     * EGL objects set by initEgl on the worker thread and released by releaseEgl at the end of
     * uninit.
     */
    EGL10 egl;
    EGLDisplay eglDisplay;
    EGLSurface eglSurface;
    EGLContext eglContext;

    /**
     * Message codes handled by ReRecordHandler.handleMessage.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_UNINIT = 1;
    private static final int MSG_DRAW = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_DETECT_FACE = 4;
    private static final int MSG_SEEK_TO_START = 5;
    private static final int MSG_AUDIO = 6;
}
