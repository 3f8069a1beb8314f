// Stand-in for the native effect engine wrapper (com.lemon.pieffect.EffectEngineWrapper, a JNI
// wrapper of the engine library, not available). It renders nothing; it records the percentages
// applied.
package com.lemon.pieffect;


import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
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

    private final long enginePtr = nextPtr.getAndIncrement();
    private final Map<String, Float> percentages = new LinkedHashMap<>();

    public static void setMessageHandler(MessageHandler handler) {
    }

    public static void setOnTouchCommondListener(OnTouchCommandListener listener) {
    }

    public static void setOnRecordCommondListener(OnRecordCommandListener listener) {
    }

    public static void setOnFixWhiteBalanceListener(OnFixWhiteBalanceListener listener) {
    }

    public static void setOnShowTipsListener(OnShowTipsListener listener) {
    }

    public static void setMaleMakeupEnabled(boolean enabled) {
    }

    public static void soundTouchInit(int channelCount, int sampleRate) {
    }

    /** Where the shared engine resources are (set by EffectEngineHelper.initWrapper). */
    public synchronized void init(String resourceDir) {
    }

    public long getEnginePtr() {
        return enginePtr;
    }

    public synchronized void registerExternalEngine(long handle) {
    }

    public synchronized void destroyExternalEngine(long handle) {
    }

    public synchronized void setEffectEnabled(String path, boolean enabled) {
    }

    public synchronized void setPercentage(String key, float value) {
        percentages.put(key, value);
    }

    public synchronized Map<String, Float> getPercentages() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(percentages));
    }

    public synchronized void setFaceDeformationDegree(String path, float degree) {
    }

    public synchronized void setAudioEnabled(boolean enabled) {
    }

    public synchronized void setClientState(String state) {
    }

    public synchronized void pause() {
    }

    public synchronized void resume() {
    }

    public synchronized void setFrontCamera(boolean front) {
    }

    public synchronized void setDuringRecording(boolean recording) {
    }

    public synchronized void setIsVideoPicFromAlbum(boolean fromAlbum) {
    }

    public synchronized void setDeviceOrientation(int orientation) {
    }

    public synchronized void setTextEditorContent(String text) {
    }

    public synchronized void restartSticker() {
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
        return texture;
    }

    public void onMultiTouch(int pointerCount, int[] pointerIds, int[] actions, float[] rawX, float[] rawY,
                             float[] x, float[] y, long eventTime) {
    }

    public void onTouchIcon() {
    }
}
