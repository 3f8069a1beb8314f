/*
 * Plays a video file through a GPU effect renderer in a repeating window that starts at
 * startPointUs and lasts durationMs. prepare installs a detach hook and a main-looper timer, then
 * startPlayback builds the renderer, the audio and video render objects and the media player on
 * first use. The timer fires every 50 ms, reports progress to the listener and jumps back to
 * startPointUs near the window end, or on the tick after the player reports state 4. The seek,
 * pause and resume methods all drive the same player and timer, so they need prepare to have run
 * first.
 */
package com.lemon.faceu.decorate;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.common.media.NoAbilityDecodeException;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.decorate.mediaplayer.AudioRender;
import com.lemon.faceu.decorate.mediaplayer.VideoRender;
import com.lemon.faceu.decorate.render.GpuImageRenderer;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.FilterIntensityAdapter;
import com.lemon.faceu.plugin.camera.params.CameraControl;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.TimerHandler;
import com.lm.components.utils.CameraModeUtils;

public class FuFramePlayer implements com.lemon.faceu.decorate.mediaplayer.FuFramePlayer.PlayerListener{
    private final Context mContext;
    protected boolean enabled = CameraModeUtils.isEnabled();
    private String path;
    private com.lemon.faceu.decorate.mediaplayer.FuFramePlayer videoPlayer;
    /**
     * Window length in milliseconds, 10 s by default; it is multiplied by 1000 before being
     * compared with player positions in microseconds.
     */
    private long durationMs = 10000;
    private long startPointUs = 0;
    private long videoDuration;

    private int mVideoWidth = ViewUtils.getScreenWidth();
    private int mVideoHeight = CameraModeUtils.getScreenHeight();
    private float playbackRate = -1;

    private FuFrameGLSurfaceView glView;
    private PlayerListener listener;
    private boolean playing = false;
    private TimerHandler playbackTimer;

    private EffectEngineWrapper engine;
    private EffectTranslator translator;
    private long effectHandle;
    /**
     * Used as the monitor in the detach hook, after boxing to a Long.
     */
    long renderLock;
    private FilterIntensityAdapter effectSink;
    private EffectStatusListener effectListener;
    private long mEffectId = -413L;

    private AudioRender audioController;
    /**
     * While true, resume does nothing.
     */
    private boolean suspended = false;
    /**
     * Set by onStateChanged and consumed by the next onTick.
     */
    private boolean loopPending = false;
    /**
     * Remembered so that createPlayer can apply a mute requested before the player existed.
     */
    private boolean muted = false;
    CameraControl frameRenderer;

    FuFramePlayer(Context context, FuFrameGLSurfaceView glView, PlayerListener listener){
        this.mContext = context;
        this.glView = glView;
        this.listener = listener;
    }

    FuFramePlayer configure(EffectEngineWrapper engine,long ptr,FilterIntensityAdapter effectSink, EffectTranslator translatior, EffectStatusListener listener,long lock) {
        this.engine = engine;
        this.translator = translatior;
        this.effectHandle = ptr;
        this.renderLock = lock;
        this.effectSink = effectSink;
        this.effectListener = listener;
        return this;
    }

    public void mute(){
        muted = true;
        // Before createPlayer has run this only records the flag, because setMuted skips a null
        // player.
        setMuted(muted);
    }

    public FuFramePlayer setPath(String path){
        this.path = path;
        return this;
    }

    FuFramePlayer setDuration(long videoDuration,long duration){
        this.videoDuration = videoDuration;
        // Clamps the requested length to the video length and scales it by 1000, e.g.
        // videoDuration 8 and duration 15 give durationMs 8000.
        this.durationMs = (duration>this.videoDuration?this.videoDuration:duration)*1000;
        return this;
    }

    FuFramePlayer setVideoSize(int width,int height){
        mVideoWidth = width;
        mVideoHeight = height;
        return this;
    }

    FuFramePlayer setPlaybackRate(float rate) {
        playbackRate = rate;
        return this;
    }

    void prepare(){
        // Waits on the lock object until the renderer has released the engine
        glView.setOnDetachedListener(() -> {
            if (frameRenderer != null) {
                // The same boxed object is passed to releaseEngine and then waited on, so the wait
                // ends only when that exact object is notified or the thread is interrupted.
                final Long ptr = renderLock;
                synchronized (ptr) {
                    ((GpuImageRenderer)frameRenderer).releaseEngine(ptr);
                    try {
                        ptr.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The timer uses the main looper, so onTick and the loop restart run on the main thread.
        playbackTimer = new TimerHandler(Looper.getMainLooper(), timerCallback);
        startPlayback();
    }

    private void startPlayback(){
        createPlayer();
        if (videoPlayer != null) {
            videoPlayer.setPlaying(true);
            // Seek happens before prepare so playback begins at the window start.
            videoPlayer.seek(startPointUs);
            videoPlayer.prepare();
            // Cancelling first keeps a single repeating schedule instead of stacking ticks.
            playbackTimer.cancel();
            playbackTimer.scheduleRepeating(0, 50);
        }
    }

    private void createPlayer(){
        // With an empty path no player is built, and startPlayback then skips everything else.
        if (TextUtils.isEmpty(path)) {
            return;
        }
       // Built only once; later calls reuse the existing renderer and player.
       if (videoPlayer == null) {
            frameRenderer = new GpuImageRenderer(engine,effectHandle);
            ((GpuImageRenderer)frameRenderer).setEffectTranslator(translator);
            ((GpuImageRenderer)frameRenderer).setStatusListener(effectListener);
            if (null != effectSink) {
                // The effect sink receives face callbacks from the new renderer.
                effectSink.setFaceListener(frameRenderer);
            }
            frameRenderer.setGlSurfaceView(glView);
            frameRenderer.startPreview();

            VideoRender videoRender = new VideoRender(frameRenderer, 21);
            audioController = new AudioRender();
            videoPlayer = new com.lemon.faceu.decorate.mediaplayer.FuFramePlayer(path, mVideoWidth, mVideoHeight, audioController,videoRender);
            videoPlayer.setPlaying(true);
            videoPlayer.setListener(this);
            // Applies any mute recorded before the player existed.
            setMuted(muted);
        }
    }

    void setDetectFlags(String flags) {
        // Requires createPlayer to have built frameRenderer, otherwise frameRenderer is still
        // null; setDetectMode has the same requirement.
        frameRenderer.setDetectFlags(flags);
    }

    public void setEffectId(long id){
        mEffectId = id;
    }


    void setDetectMode(int mode) {
        frameRenderer.setFacing(mode);
    }
    public void seekTo(float cur){
        if(videoPlayer!=null&&playbackTimer!=null){
            // Converts seconds to microseconds, e.g. 1.5 becomes 1,500,000; startPointUs is
            // unchanged, so the next loop still returns to the window start.
            videoPlayer.seek((long)(cur*1000000));
            videoPlayer.setPlaying(true);
            playbackTimer.cancel();
            playbackTimer.scheduleRepeating(0, 50);
        }
    }


    private void onLoopFinished() {
        if (videoPlayer != null) {
            videoPlayer.setPlaying(true);
            videoPlayer.seek(startPointUs);
            playbackTimer.cancel();
            // The first tick after a loop comes 100 ms later instead of at once, then every 50 ms.
            playbackTimer.scheduleRepeating(100, 50);
            Logger2.i("FragmentFuFramePlayer", "mStartPoint is " + startPointUs + " mDurationTime " + durationMs);
            if(listener != null){
                listener.onPlaybackFinished();
            }
        }
    }

    private TimerHandler.TickListener timerCallback = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            if(listener != null){
                // Fraction of the window played, e.g. start 2,000,000 µs, durationMs 5000 and
                // position 4,500,000 give 2,500,000 / 5,000,000 = 0.5.
                listener.onProgress((float) (videoPlayer.getPosition() - startPointUs)/ (durationMs *1000));
            }
            // Loops 50 ms, one tick period, before the window end, e.g. start 2 s and 5000 ms loop
            // at 6,950,000 µs.
            if(videoPlayer.getPosition() >= startPointUs + (durationMs -50) *1000 || loopPending){
                // Cleared before looping so that one state-4 report causes only one restart.
                loopPending = false;
                onLoopFinished();
            }
        }
    };

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable requestException) {
        if ((requestException != null)) {
            Logger2.d("FragmentFuFramePlayer", "FuFramePlayerException " + requestException.getMessage());
        }
    }

    @Override
    public boolean onHardDecodeFailed(NoAbilityDecodeException decodeException) {
        return true;
    }

    @Override
    public void onStateChanged(int state, int lastState) {
        if(listener != null){
            // Every state change is forwarded before this class updates its own flags.
            listener.onStatusChanged(state,lastState);
        }
        if(state == 4){
            playing = false;
            // the next timer tick loops back to the start point
            loopPending = true;
        } else if (state == 3) {
            playing = true;
        }
    }

    // seek到新的start点，播放到时间就直接结束
    public void seekRange(float start, float duration) {
        // start is read in seconds and becomes microseconds; duration becomes milliseconds, e.g.
        // 2.5 and 4 give 2,500,000 µs and 4000 ms.
        startPointUs = (long)(start * 1000000);
        durationMs = (long)(duration * 1000);
        if(videoPlayer!=null&&playbackTimer!=null){
            videoPlayer.seek(startPointUs);
            videoPlayer.setPlaying(true);
            playbackTimer.cancel();
            playbackTimer.scheduleRepeating(0, 50);
        }
    }

    public void restart(){
        if(videoPlayer!=null&&playbackTimer!=null){
            videoPlayer.seek(startPointUs);
            videoPlayer.setPlaying(true);
            playbackTimer.cancel();
            playbackTimer.scheduleRepeating(0, 50);
        }
    }

    public void rewind(){
        // Unlike restart, there is no null check here, so this needs prepare to have created the
        // player and timer.
        playbackTimer.cancel();
        playbackTimer.scheduleRepeating(0, 50);
        videoPlayer.seek(startPointUs);
    }

    void pause(){
        if (videoPlayer != null) {
            playing = false;
            videoPlayer.setPlaying(false);
            // With the timer cancelled there is no progress report and no loop check until
            // playback restarts.
            playbackTimer.cancel();
        }
    }

    void setMuted(boolean muted){
        if(videoPlayer != null){
            // audioController is created together with videoPlayer, so the player check also
            // covers it.
            audioController.setMuted(muted);
        }
    }

    void release(){
        if (videoPlayer != null) {
            // Destroys the player first, then stops the ticks, then resets the renderer and stops
            // its preview.
            videoPlayer.destroy();
            playbackTimer.cancel();
            ((GpuImageRenderer)frameRenderer).reset();
            frameRenderer.stopPreview();
        }
    }

    void resume(){
        try {
            // Re-prepares from the window start and restarts the renderer preview, unless
            // suspended is set.
            if(videoPlayer != null && !suspended){
                videoPlayer.setPlaying(true);
                videoPlayer.seek(startPointUs);
                videoPlayer.prepare();
                playbackTimer.cancel();
                playbackTimer.scheduleRepeating(0, 50);
                frameRenderer.startPreview();
            }
        } catch (Exception e) {
            // Any failure while restarting is printed and not passed on.
            e.printStackTrace();
        }
    }

    void setSuspended(boolean suspended){
        this.suspended = suspended;
    }

    /**
     * Receives the window progress fraction, a call on each loop back to the start, and every
     * player state change as (state, lastState).
     */
    interface PlayerListener{
        void onProgress(float percentage);

        void onPlaybackFinished();

        void onStatusChanged(int status,int extra);
    }
}
