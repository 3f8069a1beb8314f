// Stand-in for the native effect engine wrapper (com.lemon.pieffect.EffectEngineWrapper, a JNI
// wrapper of the engine library, not available). It renders nothing; it records what is applied
// (effect paths, percentages, states) so that callers and tests can see it.
package com.lemon.pieffect;


import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EffectEngineWrapper {

    public static final long EFFECT_ERROR_MSG = 0x20;

    public interface MessageHandler {
        boolean onMessage(long msgId, long errorCode, long engineType, String path);
    }

    public interface OnTouchCommandListener {
        void onClick(float x, float y);
    }

    public interface OnRecordCommandListener {
        void onStartRecordCommand();

        void onPauseRecordCommand();

        void onResumeRecordCommand();

        void onEndRecordCommand();

        void onStopRecordCommand();
    }

    public interface OnFixWhiteBalanceListener {
        void OnFixWhiteBalance(boolean autoFocus, String content);
    }

    public interface OnShowTipsListener {
        void onShowTips(String tips, float duration);

        void onTipsCommand(String commandName, String commandArguments);
    }

    private static final AtomicLong nextPtr = new AtomicLong(1);

    private static MessageHandler messageHandler;
    private static OnTouchCommandListener touchListener;
    private static OnRecordCommandListener recordListener;
    private static OnFixWhiteBalanceListener whiteBalanceListener;
    private static OnShowTipsListener showTipsListener;
    private static boolean maleMakeupEnabled = true;

    private final long enginePtr = nextPtr.getAndIncrement();
    private final Map<String, Boolean> enabledEffects = new LinkedHashMap<>();
    private final Map<String, Float> percentages = new LinkedHashMap<>();
    private final Map<String, Float> deformationDegrees = new LinkedHashMap<>();
    private final List<Long> externalEngines = new ArrayList<>();
    private String resourceDir;
    private String clientState;
    private String textEditorContent;
    private boolean audioEnabled;
    private boolean paused;
    private boolean frontCamera;
    private boolean duringRecording;
    private boolean videoPicFromAlbum;
    private int deviceOrientation;
    private int drawnFrames;
    private int restarts;

    public static void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public static MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public static void setOnTouchCommondListener(OnTouchCommandListener listener) {
        touchListener = listener;
    }

    public static void setOnRecordCommondListener(OnRecordCommandListener listener) {
        recordListener = listener;
    }

    public static OnRecordCommandListener getOnRecordCommandListener() {
        return recordListener;
    }

    public static void setOnFixWhiteBalanceListener(OnFixWhiteBalanceListener listener) {
        whiteBalanceListener = listener;
    }

    public static void setOnShowTipsListener(OnShowTipsListener listener) {
        showTipsListener = listener;
    }

    public static void setMaleMakeupEnabled(boolean enabled) {
        maleMakeupEnabled = enabled;
    }

    public static boolean isMaleMakeupEnabled() {
        return maleMakeupEnabled;
    }

    public static void soundTouchInit(int channelCount, int sampleRate) {
    }

    /** Where the shared engine resources are (set by EffectEngineHelper.initWrapper). */
    public synchronized void init(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public synchronized String getResourceDir() {
        return resourceDir;
    }

    public long getEnginePtr() {
        return enginePtr;
    }

    public synchronized void registerExternalEngine(long handle) {
        externalEngines.add(handle);
    }

    public synchronized void destroyExternalEngine(long handle) {
        externalEngines.remove(handle);
    }

    public synchronized List<Long> getExternalEngines() {
        return new ArrayList<>(externalEngines);
    }

    public synchronized void setEffectEnabled(String path, boolean enabled) {
        enabledEffects.put(path, enabled);
    }

    /** Effect paths currently switched on, in the order they were first applied. */
    public synchronized List<String> getEnabledEffects() {
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : enabledEffects.entrySet()) {
            if (e.getValue()) {
                paths.add(e.getKey());
            }
        }
        return paths;
    }

    public synchronized void setPercentage(String key, float value) {
        percentages.put(key, value);
    }

    public synchronized Map<String, Float> getPercentages() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(percentages));
    }

    public synchronized void setFaceDeformationDegree(String path, float degree) {
        deformationDegrees.put(path, degree);
    }

    public synchronized void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public synchronized boolean isAudioEnabled() {
        return audioEnabled;
    }

    public synchronized void setClientState(String state) {
        clientState = state;
    }

    public synchronized String getClientState() {
        return clientState;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public synchronized void setDuringRecording(boolean recording) {
        duringRecording = recording;
    }

    public synchronized void setIsVideoPicFromAlbum(boolean fromAlbum) {
        videoPicFromAlbum = fromAlbum;
    }

    public synchronized void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    public synchronized void setTextEditorContent(String text) {
        textEditorContent = text;
    }

    public synchronized String getTextEditorContent() {
        return textEditorContent;
    }

    public synchronized void restartSticker() {
        restarts++;
    }

    public void setStickerRect(int left, int top, int width, int height) {
    }

    public void setScreenSize(int width, int height) {
    }

    public void renderSoundData(short[] samples, int channels) {
    }

    public void setCVResult(long cvResultHandle, long faceFittingHandle, int width, int height, int rotation, float scale) {
    }

    public void setCVBitmap(ByteBuffer bitmap, int width, int height) {
    }

    public synchronized int drawFrame(int texture, double timeSeconds, int index, int width, int height) {
        drawnFrames++;
        return texture;
    }

    public synchronized int getDrawnFrames() {
        return drawnFrames;
    }

    public void onMultiTouch(int pointerCount, int[] pointerIds, int[] actions, float[] rawX, float[] rawY,
                             float[] x, float[] y, long eventTime) {
    }

    public void onTouchIcon() {
    }
}
