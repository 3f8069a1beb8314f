/*
 * Turns a stored effect id into a GPU filter chain for the camera frames, and relays the filter's
 * section and strength events to UI listeners. setCurrentEffectId records the requested id and
 * info; applyEffect then checks that the unzip path still matches and runs updateFilter, which
 * goes through getTraditionFilter, parseNormalEffect, parseEffect and parseEffectFilter to build a
 * filter for the effect type, wraps it in a SectionGroup under slot 3, and posts a UiChangeInfo to
 * the main thread. Each frame, onDraw renders mCurrentFilter, and the lifecycle, size, face-result
 * and scene calls go to that same filter. A second path maps engine filter types to strength keys,
 * reads stored strengths and reports them through StatusListener.onFilterLevelChanged. Only
 * setCurrentEffectId and applyEffect lock on this; the other methods read and write
 * mCurrentFilter, mIsNeedDraw and the size fields without a lock.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectStorage;
import com.lemon.faceu.common.effectstg.EffectStorageBase;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.EffectParser;
import com.lemon.faceu.openglfilter.gpuimage.face.EffectTypeParser;
import com.lemon.faceu.openglfilter.gpuimage.base.IController;
import com.lemon.faceu.openglfilter.gpuimage.subfilter.SubFilter;
import com.lemon.faceu.openglfilter.gpuimage.subfilter.SubFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionConfig;
import com.lemon.faceu.openglfilter.gpuimage.section.DefaultGroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.section.FaceTrackingSection;
import com.lemon.faceu.openglfilter.gpuimage.section.FilterFactory;
import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionConfig;
import com.lemon.faceu.openglfilter.gpuimage.section.SectionGroup;
import com.lemon.faceu.openglfilter.gpuimage.multisection.SectionGroupControl;
import com.lemon.faceu.openglfilter.gpuimage.gpueffect.GpuEffectFilter;
import com.lemon.faceu.openglfilter.gpuimage.gpueffect.GpuFilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.tips.CloneFaceTips;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsFilter;
import com.lemon.faceu.openglfilter.gpuimage.tips.TipsInfo;
import com.lemon.faceu.openglfilter.gpuimage.tips.TwoPeopleSwitchTips;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lemon.faceu.plugin.camera.misc.FaceLevelifyCompat;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.common.Rotation;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * One instance serves as the section-change listener for the filters it builds and as the strength
 * target handed to FilterStrengthDictionary, which then calls back setStrength, getFilterId and
 * getType.
 */
public class EffectTranslator implements BaseGroupFilter.SectionChangeListener, IController, FaceListener, MiddlewareCallback {

    private static final String TAG = "EffectTranslator";

    /**
     * Compared only in onSceneUpdated, where an exact match with SCENE_CAPTURE selects capture and
     * any other value, null included, selects preview.
     */
    String SCENE_NORMAL = "NORMAL";
    String SCENE_CAPTURE = "CAPTURE";

    /**
     * Receives every section change unchanged through onSectionChanged, until
     * removeGroupStateChanged clears it.
     */
    public interface StateChangedListener {
        void onSectionChanged(int grpType, String grpName, int configIdx, int sectionTotalCount, String grpKey,
                              FaceModelFilter sectionState);
    }

    /**
     * onUiChanged always arrives on the main thread through mUiHandler, but onEffectUnavailable
     * and onFilterLevelChanged are called on whatever thread runs parseEffect, getFilterLevelKey
     * or setStrength.
     */
    public interface StatusListener {
        void onUiChanged(UiChangeInfo uiChangeInfo);

        void onEffectUnavailable(long effectId);

        void onFilterLevelChanged(int level, String key);
    }

    /**
     * Result holder filled by parseEffectFilter. When the effect is not in storage, or its type
     * matches no branch, the defaults survive: level "", value -1, five faces, audio on, and a
     * null effectFilter.
     */
    static protected class ParsedEffect {
        public int effectType;
        public BaseFilter effectFilter;
        public String filterLevel = "";
        public int filterValue = -1;
        public int maxFaceCount = 5;
        public Uri errorUri = null;

        public boolean flagPending = false;
        public boolean hasEffect = false;
        public boolean flagReserved = false;
        public boolean audioEnabled = true;
    }

    /**
     * Carries the ParsedEffect values out of getTraditionFilter together with the SectionGroup
     * that wraps the parsed filter.
     */
    public static class TraditionFilter {
        public BaseGroupFilter filter = null;
        public int maxFaceCount = 5;
        public String filterLevel = "";
        public int filterValue = -1;
        public boolean hasEffect = false;
        public boolean audioEnabled = true;
    }

    /**
     * A single instance is mutated and reused for every post, so the listener sees the values as
     * they stand when the posted Runnable runs, not as they were when it was posted.
     */
    public static class UiChangeInfo {
        public String filterLevel = "";
        public int filterValue = -1;
        public int maxFaceCount = 5;
        public boolean audioEnabled = true;
        public boolean filterNeedDraw = true;
        public long effectId = -413;
        public DistortionConfig distortionFilter = null;
    }

    /**
     * parseNormalEffect compares the id against this same -413 value when it chooses the draw
     * flag.
     */
    private long mEffectId = -413;
    private long mReactEffectId = -413;
    private int mMaxFaceCount = 1;

    /**
     * mCurrentEffectInfo is the effect last built by applyEffect, which unApplyEffect and
     * setEffectEnabled match by unzip path. mEffectInfo is the pending request from
     * setCurrentEffectId.
     */
    private EffectInfo mCurrentEffectInfo;
    private EffectInfo mEffectInfo;

    /**
     * Cached so that applyEffect can hand the latest detection to a newly built filter before the
     * next detection arrives.
     */
    private FaceDetectResult mFaceDetectResult;
    /**
     * Starts as a DefaultGroupFilter, so calls made before any effect is applied still reach a
     * real filter; updateFilter replaces it.
     */
    private BaseGroupFilter mCurrentFilter = new DefaultGroupFilter();
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private StateChangedListener mStateChanged;
    private StatusListener mStatusListener;
    private UiChangeInfo mUiChangeInfo;

    /**
     * While true, onDraw pushes a status and the frame timestamp into the filter on every frame.
     */
    private boolean mIsRerecord = false;
    /**
     * Kept so that filters parsed later (type 4) get the same enable state and, when it is true,
     * also get FaceTrackingSection prepared.
     */
    private boolean mSelfFilterEnable = false;
    private boolean mAudioEnable = true;
    /**
     * Dirty flag: setAudioEnabled sets it on any thread, and the next onDraw applies the audio
     * state on the drawing thread and clears it, so each change is applied exactly once.
     */
    private boolean mChangeAudioStatus = false;
    /**
     * parseEffectFilter sets it to true, and it is cleared for the new-engine type, after a failed
     * parse, and in unApplyEffect and destroy. setEffectEnabled changes it only for other types.
     * Callers read it through getIsFilterNeedDraw; onDraw itself never checks it.
     */
    private boolean mIsNeedDraw;

    /**
     * 当前特效类型，9 表示 PI 特效
     */
    private int mEffectType = EffectTypeParser.TYPE_NEW_ENGINE;

    /**
     * Set by setPictureType and by the updateFilter overload, and passed back into that overload
     * by the no-argument updateFilter.
     */
    private int mPictureType;

    /**
     * Filled once in the constructor. onDraw passes the cube buffer and the flip buffer to the
     * filter.
     */
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;

    private static final boolean DEBUG_LOCAL_MAKEUP_SWITCHER = false;

    @Override
    public void onSectionChanged(int grpType, String grpName, int configIdx,
                                 int sectionTotalCount, String grpKey, FaceModelFilter sectionState) {
        // Forwards section changes from the current filter, which is registered through
        // updateFilter and getTraditionFilter, to the optional state listener.
        if (mStateChanged != null) {
            mStateChanged.onSectionChanged(grpType, grpName, configIdx, sectionTotalCount, grpKey, sectionState);
        }
    }


    public void setEffectTranslatorStatusListener(StatusListener statusListener) {
        mStatusListener = statusListener;
    }


    public void removeGroupStateChanged() {
        mStateChanged = null;
    }

    /**
     * Each float takes 4 bytes, hence length * 4; for example, eight coordinates need a 32-byte
     * direct buffer in native order, which is what the GL vertex pointer expects.
     */
    public EffectTranslator(StateChangedListener listener) {
        mStateChanged = listener;
        mUiChangeInfo = new UiChangeInfo();

        mGLCubeBuffer = ByteBuffer.allocateDirect(DebugConfig.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // put leaves the position at the end of the data, so it is rewound to 0; otherwise GL
        // would start reading past the coordinates.
        mGLCubeBuffer.put(DebugConfig.CUBE).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureBuffer.put(TextureCoordinates.TEXTURE_COORDINATES).position(0);

        // Built with the NORMAL rotation and the last flag set. This buffer, not mGLTextureBuffer,
        // is the one onDraw uses.
        float[] flipTexture = TextureCoordinates.getCoordinates(Rotation.NORMAL,
                false, true);

        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mGLTextureFlipBuffer.put(flipTexture).position(0);
    }


    public void setCurrentEffectId(long effectId, EffectInfo effectInfo) {
        // Locked together with applyEffect so that the id and the info it reads always belong to
        // the same request.
        synchronized (this) {
            mEffectId = effectId;
            mEffectInfo = effectInfo;
        }
    }


    /**
     * Builds and initialises the filter for the pending effect, but only when newUnZipPath equals
     * the unzip path of the info given to setCurrentEffectId. A callback for an older or different
     * effect returns without changing anything.
     */
    @WorkerThread
    public void applyEffect(int newEffectType, String newUnZipPath) {
        synchronized (this) {
            if (mEffectInfo == null || mEffectInfo.getUnzipPath() == null || !mEffectInfo.getUnzipPath().equals(newUnZipPath)) {
                return;
            }

            // updateFilter replaces mCurrentFilter first, so init and the resize act on the new
            // filter. The size comes from the last onDraw or onOutputSizeChanged, and is 0 by 0
            // before either has run.
            updateFilter();
            mCurrentFilter.init();
            mCurrentFilter.onOutputSizeChanged(mWidth, mHeight);
            // Replays the cached detection with the output size, not the process size that
            // setCvResult received.
            if (mFaceDetectResult != null) {
                mCurrentFilter.setFaceDetectResult(mFaceDetectResult, mWidth, mHeight);
            }
            // Recorded only after a successful build, so that unApplyEffect and setEffectEnabled
            // can match this effect by its path.
            mCurrentEffectInfo = mEffectInfo;
        }
    }

    /**
     * Acts only when the path matches the effect last applied. It destroys the filter and then
     * releases its non-GL resources, but mCurrentFilter keeps pointing at it until the next
     * updateFilter.
     */
    @WorkerThread
    public void unApplyEffect(String newUnZipPath) {
        if (mCurrentEffectInfo == null || mCurrentEffectInfo.getUnzipPath() == null || !mCurrentEffectInfo.getUnzipPath().equals(newUnZipPath)) {
            return;
        }

        mIsNeedDraw = false;
        mCurrentFilter.destroy();
        mCurrentFilter.releaseNoGLESRes();
    }

    /**
     * Ignores paths other than the applied effect's, and never changes mIsNeedDraw for the
     * new-engine type, whose flag parseEffectFilter already left false.
     */
    public void setEffectEnabled(String unzipPath, boolean enable) {
        if (mCurrentEffectInfo == null || mCurrentEffectInfo.getUnzipPath() == null || !mCurrentEffectInfo.getUnzipPath().equals(unzipPath)) {
            return;
        }

        // PI 特效不在这里切换
        if (mEffectType != EffectTypeParser.TYPE_NEW_ENGINE) {
            mIsNeedDraw = enable;
        }
    }

    public boolean getIsFilterNeedDraw() {
        return mIsNeedDraw;
    }

    /**
     * Slot 3 is where getTraditionFilter places the effect filter, so only a SectionGroupControl
     * built for a type 4 effect is switched. The flag is also stored for effects parsed later.
     */
    public void setFilterEnabled(boolean enable) {
        mSelfFilterEnable = enable;
        if (mCurrentFilter instanceof SectionGroup) {
            BaseFilter result = ((SectionGroup) mCurrentFilter).getFilter(
                    3
            );
            if (result instanceof SectionGroupControl) {
                ((SectionGroupControl) result).setEnable(enable);
            }
        }
    }

    public void setAudioEnabled(boolean enable) {
        mChangeAudioStatus = true;
        mAudioEnable = enable;
    }

    private int mWidth;
    private int mHeight;

    /**
     * The size check compares against the previous frame, so the resize is forwarded only when the
     * size actually changes; after onOutputSizeChanged with the same size it is skipped.
     */
    public void onDraw(int cameraTextureId,
                       double timeStamp,
                       int offsetFBO,
                       int width,
                       int height) {
        if (mWidth != width || mHeight != height) {
            mCurrentFilter.onOutputSizeChanged(width, height);
        }
        mWidth = width;
        mHeight = height;

        if (mCurrentFilter instanceof BaseGroupFilter) {
            // 重录时同步状态和时间戳
            if (mIsRerecord) {
                // The double timestamp is cast to int, which drops the fraction and clamps to the
                // int range; for example, 1234.9 becomes 1234.
                mCurrentFilter.setStatus(
                        1002
                );
                mCurrentFilter.setTimestamp((int) timeStamp);
            }

            if (mChangeAudioStatus) {
                if (mAudioEnable) {
                    mCurrentFilter.enableAudio();
                } else {
                    mCurrentFilter.disableAudio();
                }
                mChangeAudioStatus = false;
            }
            // The group filter takes offsetFBO itself and handles its own binding.
            mCurrentFilter.draw(
                    cameraTextureId,
                    offsetFBO,
                    mGLCubeBuffer,
                    mGLTextureFlipBuffer
            );
        } else {
            // An offsetFBO of -1 skips the bind, so the direct draw goes to whatever framebuffer
            // is already bound. Afterwards the default framebuffer 0 is bound again.
            if (-1 != offsetFBO) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, offsetFBO);
            }

            mCurrentFilter.drawDirect(cameraTextureId, mGLCubeBuffer, mGLTextureFlipBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        // Stores the size so that the next onDraw with the same size does not resize a second
        // time.
        mWidth = width;
        mHeight = height;
        mCurrentFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onPhoneDirection(int direction) {
        mCurrentFilter.setPhoneDirection(direction);
    }

    @Override
    public void setCvResult(FaceDetectResult cvResult, int processWidth, int processHeight) {
        // Cached for applyEffect, then passed to the current filter with the process size.
        mFaceDetectResult = cvResult;

        mCurrentFilter.setFaceDetectResult(cvResult, processWidth, processHeight);
    }

    @Override
    public void onSceneUpdated(String newStatus) {
        // Sets the static BaseFilter.currentScene, which every filter shares, and then passes the
        // raw status to the current filter.
        if (SCENE_CAPTURE.equals(newStatus)) {
            BaseFilter.currentScene = "capture";
        } else {
            BaseFilter.currentScene = "preview";
        }

        mCurrentFilter.updateScene(newStatus);
    }

    @Override
    public void releaseNoGLESRes() {
        mCurrentFilter.releaseNoGLESRes();
    }

    @Override
    public boolean isInitialized() {
        return mCurrentFilter.isInitialized();
    }

    @Override
    public void destroy() {
        // Clears the draw flag before destroying, so getIsFilterNeedDraw reports false for the
        // destroyed filter.
        mIsNeedDraw = false;
        mCurrentFilter.destroy();
    }

    @Override
    public void pause() {
        mCurrentFilter.pause();
    }

    @Override
    public void resume() {
        mCurrentFilter.resume();
    }

    @Override
    public void init() {
        mCurrentFilter.init();
    }

    public void setPictureType(int type) {
        mPictureType = type;
    }

    public BaseGroupFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    /**
     * Looks up the effect in EffectStorage. If it is missing, the defaults are returned with
     * effectType 0 and mEffectType is left alone. mEffectType is reset to 0 before parsing, so an
     * exception inside getEffectType leaves it at 0.
     */
    private ParsedEffect parseEffect(long effectId) {
        ParsedEffect parsedEffect = new ParsedEffect();
        EffectStorageBase effectStorageBase = EffectStorage.getInstance();
        EffectInfo effectInfo = effectStorageBase.getEffect(effectId);
        boolean parseSuccess = true;

        if (effectInfo == null) {
            return parsedEffect;
        }
        mEffectType = 0;
        try {
            mEffectType = EffectParser.getEffectType(effectInfo.getUnzipPath(), effectId);
            parseEffectFilter(mEffectType, effectId, effectInfo.getUnzipPath(), parsedEffect);

        } catch (IOException e) {
            parsedEffect.errorUri = null;
            parseSuccess = false;
            Logger2.e(TAG, "read effect filter data failed, " + e.getMessage());
        } catch (JSONException e) {
            parsedEffect.errorUri = null;
            parseSuccess = false;
            Logger2.e(TAG, "parse effect filter data failed, " + e.getMessage());
        }

        // On an IO or JSON failure, the stored effect is reset to download status 0, with an empty
        // unzip URL and type 0, and saved. A plain BaseFilter takes the place of the filter, and
        // the listener is told that the effect is unavailable.
        if (!parseSuccess) {
            // 解析失败，把特效重置为未下载状态
            effectInfo.setDownloadStatus(0);
            effectInfo.setUnzipUrl("");
            effectInfo.setEffectType(0);
            mIsNeedDraw = false;
            effectStorageBase.saveEffect(effectInfo);
            parsedEffect.effectFilter = new BaseFilter();
            if (mStatusListener != null) {
                mStatusListener.onEffectUnavailable(effectId);
            }
        }
        parsedEffect.effectType = mEffectType;
        return parsedEffect;
    }

    /**
     * Chooses the filter by effect type and also stores it in parsedEffect. mIsNeedDraw is set to
     * true up front, and the new-engine branch clears it because that type builds no filter here.
     * A type outside these branches leaves effectFilter null.
     */
    private BaseFilter parseEffectFilter(int effectType, long effectId, String unzipPath, ParsedEffect parsedEffect) throws IOException, JSONException {
        mIsNeedDraw = true;
        if (effectType == 1) {
            SubFilterConfig subFilterConfig = EffectParser.parseSubFilterConfig(
                    unzipPath
            );

            parsedEffect.effectFilter = new SubFilter(unzipPath, subFilterConfig);
            parsedEffect.filterLevel = subFilterConfig.getFilterLevel();
            parsedEffect.maxFaceCount = subFilterConfig.getMaxFaceCount();
        } else if (effectType == 2) {
            SectionConfig orgConfig = EffectParser.parseSectionConfig(
                    unzipPath,
                    EffectParser.readSectionConfig(unzipPath)
            );
            // Lets FaceLevelifyCompat adjust the parsed config for this effect id before the
            // filter is created from it.
            SectionConfig sectionConfig = FaceLevelifyCompat.getInstance().applyLevelifyCompat(effectId, orgConfig);


            parsedEffect.effectFilter = FilterFactory.createFilter(
                    AppSettings.getInstance().getContext().getAssets(),
                    unzipPath,
                    sectionConfig);
            parsedEffect.maxFaceCount = sectionConfig.getMaxFaceCount();
            parsedEffect.filterLevel = sectionConfig.getFilterLevel();
        } else if (effectType == 3) {
            TipsInfo tipsInfo = EffectParser.parseTipsInfo(
                    unzipPath
            );

            parsedEffect.effectFilter = new TipsFilter(unzipPath, tipsInfo);
            parsedEffect.filterLevel = tipsInfo.getFilterLevel();
            parsedEffect.maxFaceCount = tipsInfo.getMaxFaceCount();
        } else if (effectType == 4) {
            SectionConfig orgSectionConfig = EffectParser.parseGroupSectionConfig(
                    unzipPath
            );
            SectionConfig sectionConfig = FaceLevelifyCompat.getInstance().applyLevelifyCompat(effectId, orgSectionConfig);

            BaseFilter baseFilter = FilterFactory.createFilter(
                    AppSettings.getInstance().getContext().getAssets(),
                    unzipPath,
                    sectionConfig);
            // The factory result is treated as a SectionGroupControl so that the stored
            // self-filter switch applies to it from the start.
            SectionGroupControl sectionGroupControl = (SectionGroupControl) baseFilter;

            sectionGroupControl.setEnable(mSelfFilterEnable);

            parsedEffect.effectFilter = baseFilter;
            parsedEffect.maxFaceCount = sectionConfig.getMaxFaceCount();
            parsedEffect.filterLevel = sectionConfig.getFilterLevel();
            parsedEffect.audioEnabled = sectionConfig.audioEnabled;

            // 取当前分组的第一个 section 作为默认值
            int filterValue = -1;
            // Takes the first key that the current section's state map yields as the default
            // value; for example, if the map yields keys 2 and then 5, filterValue becomes 2. When
            // the map is missing or empty, the value stays -1.
            Map<Integer, SectionConfig.SectionState> sectionStateMap =
                    sectionConfig.sectionStates.get(sectionConfig.currentSection);
            if (sectionStateMap != null) {
                Iterator<Map.Entry<Integer, SectionConfig.SectionState>> it =
                        sectionStateMap.entrySet().iterator();
                if (it.hasNext()) {
                    Map.Entry<Integer, SectionConfig.SectionState> entry = it.next();
                    filterValue = entry.getKey();
                }
            }
            parsedEffect.filterValue = filterValue;

            // The face-tracking section is prepared only while the self filter is enabled;
            // setFilterEnabled changes only the enable flag of a filter that is already built.
            if (mSelfFilterEnable) {
                sectionGroupControl.addPreparedClass(
                        FaceTrackingSection.class);
            }

        } else if (effectType == 5) {
            GpuFilterConfig gpuFilterConfig = EffectParser.parseGpuFilterConfig(
                    unzipPath
            );
            parsedEffect.effectFilter = new GpuEffectFilter(unzipPath, gpuFilterConfig);
            parsedEffect.maxFaceCount = gpuFilterConfig.getMaxFaceCount();
            parsedEffect.filterLevel = gpuFilterConfig.getFilterLevel();
        } else if (effectType == 6) {
            // Types 6 and 7 read no config from the unzip path and use fixed face counts of 2 and
            // 5.
            parsedEffect.effectFilter = new TwoPeopleSwitchTips();
            parsedEffect.maxFaceCount = 2;
            parsedEffect.filterLevel = "";

        } else if (effectType == 7) {
            parsedEffect.effectFilter = new CloneFaceTips();
            parsedEffect.maxFaceCount = 5;
            parsedEffect.filterLevel = "";
        } else if (effectType == 8) {
            parsedEffect.effectFilter = EffectParser.createFilter(unzipPath, AppSettings.getInstance().getContext().getAssets());
            parsedEffect.maxFaceCount = 2;
            parsedEffect.filterLevel = "";
        } else if (effectType == EffectTypeParser.TYPE_NEW_ENGINE) {
            mIsNeedDraw = false;
            Logger2.i(TAG, "this effect is pi type ");
        }

        return parsedEffect.effectFilter;
    }

    /**
     * Always returns a new SectionGroup, which is empty when parsing gave no filter, and registers
     * this as the listener for slot 3. filterNeedDraw works out as follows: a type 2 effect gives
     * second=false and so true; another type with an id other than -413 gives second=true and so
     * false; no filter at all gives true.
     */
    public TraditionFilter getTraditionFilter(long effectId) {
        TraditionFilter traditionFilter = new TraditionFilter();
        SectionGroup groupFilter = new SectionGroup();
        Pair<BaseFilter, Boolean> filterResult = parseNormalEffect(effectId, traditionFilter);

        if (filterResult.first != null) {
            groupFilter.addFilter(3, filterResult.first);
        }
        mUiChangeInfo.filterNeedDraw = filterResult.first == null || !filterResult.second;

        groupFilter.setSectionChangeListener(3, this);
        traditionFilter.filter = groupFilter;

        Logger2.d(TAG, "updatefilter filter count: " + groupFilter.getFilterCount());

        // With the beauty option at its default of 1, an effect that declares a maximum face count
        // of 0 is raised to 5; if the option is any other value, 0 is kept.
        int beautyOpt = KVSysConfigStorage.getInstance().getInt("sys_enable_beauty_opt", 1);
        if (traditionFilter.maxFaceCount == 0 && beautyOpt == 1) {
            traditionFilter.maxFaceCount = 5;
        }

        return traditionFilter;
    }

    // 无特效或 section 特效时返回 false
    private Pair<BaseFilter, Boolean> parseNormalEffect(long effectId, TraditionFilter traditionFilter) {
        // Copies the parsed values into the caller's TraditionFilter, then prepares group filters
        // here, before applyEffect calls init.
        ParsedEffect parsedEffect = parseEffect(effectId);

        traditionFilter.maxFaceCount = parsedEffect.maxFaceCount;
        traditionFilter.filterLevel = parsedEffect.filterLevel;
        traditionFilter.filterValue = parsedEffect.filterValue;
        traditionFilter.hasEffect = parsedEffect.hasEffect;
        traditionFilter.audioEnabled = parsedEffect.audioEnabled;

        boolean filterEnable = effectId == -413;
        if (parsedEffect.effectType == 2) {
            filterEnable = true;
        }

        if (parsedEffect.effectFilter instanceof BaseGroupFilter) {
            ((BaseGroupFilter) parsedEffect.effectFilter).prepare();
        }

        return new Pair<>(parsedEffect.effectFilter, !filterEnable);
    }

    public void updateFilter() {
        // Rebuilds from mEffectId, even when that id has changed since applyEffect's path check.
        // UiChangeInfo gets its value and level here, and its maximum face count in the overload.
        TraditionFilter result = getTraditionFilter(mEffectId);

        mCurrentFilter = result.filter;
        mMaxFaceCount = result.maxFaceCount;

        mUiChangeInfo.filterValue = result.filterValue;
        mUiChangeInfo.filterLevel = result.filterLevel;

        updateFilter(mCurrentFilter, mMaxFaceCount, mPictureType);
    }

    /**
     * Also usable with a filter built elsewhere: it registers this on slot 3 of a SectionGroup, or
     * on the group itself otherwise, and then posts the UI update to the main thread.
     */
    public void updateFilter(BaseGroupFilter filter, int maxFaceCount, int pictureType) {
        mPictureType = pictureType;
        mCurrentFilter = filter;
        if (mCurrentFilter instanceof SectionGroup) {
            ((SectionGroup) mCurrentFilter).setSectionChangeListener(3, this);
        } else {
            mCurrentFilter.setSectionChangeListener(this);
        }

        mUiChangeInfo.maxFaceCount = maxFaceCount;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStatusListener != null) {
                    mStatusListener.onUiChanged(mUiChangeInfo);
                }
            }
        });

    }

    /**
     * Engine info from the last getFilterLevelKey call with a known type. getFilterId, getType and
     * updateSubLevelKey read it, and updateSubLevelKey may change its subtype.
     */
    private EffectFilter mChangeEngineInfo;

    /**
     * Null for types with no key, and it guards setStrength, getFilterId and getType. Type 5 with
     * addSubLevelListener set keeps its previous value.
     */
    private String mFilterLevelKey;

    /**
     * Maps the engine type to a strength key, makes this the dictionary's target, and reports the
     * stored strength. For type 5, a raw strength stored under the id plus "filter_makeup" (for id
     * 42, "42filter_makeup") adds a second report: level under "Internal_Filter" and subLevel
     * under "Internal_Filter_Makeup".
     */
    public void getFilterLevelKey(EffectFilter engineInfo, boolean addSubLevelListener) {
        String subkey = " ";
        String levelKey = " ";
        switch (engineInfo.getType()) {
            case 5:
                levelKey = "Internal_Filter_Makeup";
                subkey = "Internal_Filter";
                if (!addSubLevelListener) {
                    if (engineInfo.getSubType() == 101) {
                        mFilterLevelKey = "Internal_Filter_Makeup";
                    } else {
                        mFilterLevelKey = "Internal_Filter";
                    }
                }
                break;
            case 6:
                mFilterLevelKey = "Internal_Lips";
                break;
            case 7:
                mFilterLevelKey = "Internal_Blusher";
                break;
            case 8:
                mFilterLevelKey = "Internal_Brow";
                break;
            case 9:
                mFilterLevelKey = "Internal_Features";
                break;
            case 10:
                mFilterLevelKey = "Internal_EyeShadow";
                break;
            case 11:
                mFilterLevelKey = "Internal_EyeLiner";
                break;
            case 12:
                mFilterLevelKey = "ColorHair";
                break;
            case 19:
                mFilterLevelKey = "Internal_Pupil";
                break;
            default:
                mFilterLevelKey = null;
                break;
        }

        // An unknown type returns here, before mChangeEngineInfo is replaced, so the earlier
        // engine info stays in place with a null key.
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return;
        }

        FilterStrengthDictionary fsDictionary = FilterStrengthDictionary.getInstance();
        fsDictionary.setTargetFilter(this);

        String effectKey = String.valueOf(engineInfo.getEffectID());

        int level = fsDictionary.get(effectKey, engineInfo.getType());
        int subLevel = -1;

        if (engineInfo.getType() == 5) {
            String subEffectKey = effectKey + "filter_makeup";
            subLevel = fsDictionary.getRawStrength(subEffectKey);
        }

        // Stored before the listener check, so getFilterId and getType work even when no listener
        // is set.
        mChangeEngineInfo = engineInfo;
        if (mStatusListener == null) {
            return;
        }

        if (subLevel != -1) {
            mStatusListener.onFilterLevelChanged(level, subkey);
            mStatusListener.onFilterLevelChanged(subLevel, levelKey);
        } else {
            mStatusListener.onFilterLevelChanged(level, mFilterLevelKey);
        }
    }

    /**
     * Acts only when both infos exist and share a type but differ in subtype. It changes the
     * stored info in place; subtype 101 selects the makeup key, 5 selects the plain filter key,
     * and other subtypes keep the current key.
     */
    public void updateSubLevelKey(EffectFilter newEngineInfo) {
        if (mChangeEngineInfo == null || newEngineInfo == null) {
            return;
        }
        if (mChangeEngineInfo.getType() != newEngineInfo.getType()) {
            return;
        }
        if (mChangeEngineInfo.getSubType() == newEngineInfo.getSubType()) {
            return;
        }

        mChangeEngineInfo.setSubType(newEngineInfo.getSubType());

        if (newEngineInfo.getSubType() == 101) {
            mFilterLevelKey = "Internal_Filter_Makeup";
        } else if (newEngineInfo.getSubType() == 5) {
            mFilterLevelKey = "Internal_Filter";
        }
    }

    @Override
    public void setStrength(int strength) {
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return;
        }
        if (mStatusListener == null) {
            return;
        }

        mStatusListener.onFilterLevelChanged(strength, mFilterLevelKey);
    }

    @Override
    public String getFilterId() {
        if (TextUtils.isEmpty(mFilterLevelKey)) {
            return null;
        }

        String effectKey = String.valueOf(mChangeEngineInfo.getEffectID());
        if (mChangeEngineInfo.getSubType() == 101) {
            effectKey = effectKey + "filter_makeup";
        }
        return effectKey;
    }

    @Override
    public int getType() {
        // Returns 0 while no strength key is set; otherwise returns the stored engine info's type.
        if (TextUtils.isEmpty(mFilterLevelKey) || TextUtils.isEmpty(mFilterLevelKey)) {
            return 0;
        }

        return mChangeEngineInfo.getType();
    }


    public void setIsRerecord(boolean rerecord) {
        mIsRerecord = rerecord;
    }


    /**
     * Uses the same type-to-key mapping as getFilterLevelKey, except that type 5 always uses
     * "Internal_Filter". The stored strength is scaled to a fraction, so 80 becomes 0.8. Unknown
     * types return without touching the engine.
     */
    public void setFilterPercentage(EffectEngineWrapper engineWrapper, EffectStatus effectStatus) {
        String levelKey = null;
        switch (effectStatus.getType()) {
            case 5:
                levelKey = "Internal_Filter";
                break;
            case 6:
                levelKey = "Internal_Lips";
                break;
            case 7:
                levelKey = "Internal_Blusher";
                break;
            case 8:
                levelKey = "Internal_Brow";
                break;
            case 9:
                levelKey = "Internal_Features";
                break;
            case 10:
                levelKey = "Internal_EyeShadow";
                break;
            case 11:
                levelKey = "Internal_EyeLiner";
                break;
            case 12:
                levelKey = "ColorHair";
                break;
            case 19:
                levelKey = "Internal_Pupil";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(levelKey)) {
            return;
        }
        int strength = FilterStrengthDictionary.getInstance().get(String.valueOf(effectStatus.getEffectID()), effectStatus.getType());
        engineWrapper.setPercentage(levelKey, strength / 100f);
    }

}
