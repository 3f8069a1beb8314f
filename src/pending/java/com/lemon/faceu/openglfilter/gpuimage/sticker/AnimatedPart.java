/*
 * Renders one animated sticker part. The part is a textured quad whose frames come through a
 * MergeResReader or from numbered PNG files, and it is played back by elapsed time or by seek
 * time. The quad is scaled, placed and rotated to follow a detected face, and the part can play a
 * sound through a shared player. Each draw call first decides from the face result whether the
 * part is showing, then picks a frame index. It uploads that bitmap as the texture while a
 * single-thread executor prefetches the next frame, then builds the quad and the model matrix from
 * face points and angles. setLocations and setLayout supply the shader locations and screen
 * geometry that draw relies on, and all GL calls run on the caller's thread.
 */
package com.lemon.faceu.openglfilter.gpuimage.sticker;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Pair;

import com.lemon.faceu.openglfilter.common.BitmapLoader;
import com.lemon.faceu.openglfilter.common.FaceCropper;
import com.lemon.faceu.openglfilter.gpuimage.base.MergeResReader;
import com.lemon.faceu.openglfilter.gpuimage.base.ZipHelper;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerConfig;
import com.lemon.faceu.openglfilter.gpuimage.utils.TextureUtils;
import com.lemon.faceu.openglfilter.media.BeautifyController;
import com.lemon.faceu.openglfilter.media.DefaultSoundPlayer;
import com.lemon.faceu.openglfilter.media.SoundPlayer;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.detect.FaceData;
import com.lm.camerabase.detect.FaceDetectResult;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AnimatedPart {
    private static final String TAG = "b";

    private StickerConfig config = null;
    private int textureId = -1;
    private int positionLocation = -1;
    private int texCoordLocation = -1;
    private int samplerLocation = -1;
    private int mvpMatrixLocation = -1;
    private float partWidth = 1f;
    private float partHeight = 1f;
    private float pixelsPerUnit = 1f;
    private float depth = 1f;
    private float scale = 1.0f;
    private String baseUri = null;
    private float[] vertexCoords;
    private FloatBuffer vertexBuffer;
    private float[] texCoords;
    private FloatBuffer texCoordBuffer;
    private MergeResReader mergeReader = null;
    /**
     * Width and height of the bitmap last uploaded into textureId; a frame of any other size makes
     * updateFrame drop the texture so a new one is created.
     */
    private LoadSpec.SizeHolder textureSize = new LoadSpec.SizeHolder(0, 0);
    /**
     * Handed to both frame loaders with each read and keyed by SizeHolder; destroy recycles every
     * bitmap in it on the executor thread and then clears it.
     */
    private Map<LoadSpec.SizeHolder, Bitmap> bitmapCache = new HashMap<>();

    private long mStartTimeMs = -1;
    private int renderState = 0;  // 0: stop, 1: start
    private boolean paused = false;
    private int playMode = 1001;  // 1001: play by elapsed time, otherwise by seek time
    /**
     * Read only when playMode is not 1001; the frame index is this value divided by
     * config.frameDuration.
     */
    private int seekTimeMs = -1;
    /**
     * Index of the frame now held in textureId, or -1 when none is loaded; updateFrame compares
     * against it to skip re-uploading the same frame.
     */
    private int mCurrentIndex = -1;

    private float[] modelMatrix;
    private float[] mvpMatrix;

    ExecutorService mExecutor = null;
    FrameLoader frameLoader = null;
    /**
     * Result of the last prefetch submitted to mExecutor, for the index frameLoader held at submit
     * time.
     */
    Future<Bitmap> pendingFrame = null;

    private boolean disabled = false;
    private boolean suspended = false;

    private SoundPlayer player = null;
    private int playerId = -1;
    private Uri uri = null;
    private boolean mLooping = false;

    /**
     * Loads one frame for a part by index. It holds the part weakly, so a queued prefetch does not
     * keep the part reachable. The same instance serves both synchronous loads and executor
     * prefetches, with setIndex called before each.
     */
    public static class FrameLoader implements Callable {
        WeakReference<AnimatedPart> partRef;
        int mIndex;

        @Override
        public Object call() throws Exception {
            return loadFrame();
        }

        FrameLoader(AnimatedPart part, int index) {
            partRef = new WeakReference<>(part);
            mIndex = index;
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        public Bitmap loadFrame() throws Exception {
            Bitmap frame = null;

            final AnimatedPart part = partRef.get();
            if (part != null) {
                if (part.mergeReader != null) {
                    frame = part.mergeReader.readFrame(mIndex, part.bitmapCache);
                }

                if (frame == null) {
                    // The index is zero-padded to three digits, so config.name "ear" with index 7
                    // gives "ear_007.png".
                    String frameFile = String.format(part.config.name + "_%03d.png", mIndex);
                    if (part.baseUri.startsWith("file://")) {
                        frame = BitmapLoader.loadBitmap(part.baseUri.substring("file://".length()) + "/" + frameFile, part.bitmapCache);
                    }
                }
            }

            return frame;
        }
    }

    public AnimatedPart(StickerConfig config, String baseUri) {
        this.config = config;
        this.baseUri = baseUri;

        String baseDir = baseUri.substring("file://".length());
        Pair<String, String> files = ZipHelper.findMergeResFiles(baseDir);
        if (files != null) {
            mergeReader = new MergeResReader(baseDir + "/" + files.first, baseDir + "/" + files.second);

            try {
                mergeReader.init();
            } catch (IOException e) {
                Logger2.e(TAG, "init merge res reader failed", e);
                // With the reader cleared, every frame falls back to the PNG path in FrameLoader.
                mergeReader = null;
            }
        }

        if (!TextUtils.isEmpty(this.config.musicName)  && this.baseUri.startsWith("file://")) {
            uri = Uri.parse(this.baseUri.substring("file://".length()) + "/" + this.config.musicName);
            mLooping = this.config.looping;
        }

        // Four vertices of x, y, z, filled in before every draw by updateFaceTransform.
        vertexCoords = new float[12];
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        vertexBuffer.position(0);

        // Pairs with the vertex order of the strip (left-bottom, right-bottom, left-top,
        // right-top), so the vertices with the lower y get texture v = 1.
        texCoords = new float[] {
                0, 1, 1, 1, 0, 0, 1, 0
        };
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4).
                order(ByteOrder.nativeOrder()).
                asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        modelMatrix = new float[16];
        mvpMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(mvpMatrix, 0);

        // A single thread, so each prefetch and the cleanup queued by destroy run one after
        // another.
        mExecutor = Executors.newSingleThreadExecutor();
        frameLoader = new FrameLoader(this, 0);
        // all parts share one player instance
        player = BeautifyController.sharedSoundPlayer;
        if (player == null) {
            player = new DefaultSoundPlayer();
            BeautifyController.sharedSoundPlayer = player;
        }
    }

    public void setLocations(int posLoc, int texCoordLoc, int samplerLoc, int mvpMatrixLoc) {
        positionLocation = posLoc;
        texCoordLocation = texCoordLoc;
        samplerLocation = samplerLoc;
        this.mvpMatrixLocation = mvpMatrixLoc;
    }

    public void setLayout(float partWidth, float partHeight, float pixelsPerUnit, float depth, float scale) {
        this.partWidth = partWidth;
        this.partHeight = partHeight;
        this.pixelsPerUnit = pixelsPerUnit;
        this.depth = depth;
        this.scale = scale;
    }

    /**
     * Restarts timing and frame selection, stops the sound and lifts any suspension. renderState
     * is left alone, so the next updatePlayState decides visibility again.
     */
    public void rewind() {
        mStartTimeMs = -1;
        mCurrentIndex = -1;

        stop();
        suspended = false;
    }

    /**
     * Play state must be updated before the frame, because updateFrame reads renderState. When no
     * texture is loaded, the part returns before the face transform and draws nothing.
     */
    public void draw(FaceDetectResult faceResult, FaceData faceData, float[] projectionMatrix) {
        updatePlayState(faceResult);
        updateFrame();

        if (textureId == -1) return;
        updateFaceTransform(faceData);

        // update vertexes
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);

        // update matrixes
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        // update render parameters
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerLocation, 0);

        // draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * triggerType 2 always counts as triggered, and each other listed type maps to one
     * FaceDetectResult check; 17 and 5 both test a raised eyebrow. Any type not listed never
     * triggers.
     */
    private void updatePlayState(FaceDetectResult faceResult) {
        boolean faceReady = false;
        if (config.triggerType == 2) {    //需要一直显示的
            faceReady = true;
        } else if (config.triggerType == 17 && faceResult.isEyebrowRaised()) {
            faceReady = true;
        } else if (config.triggerType == 0 && faceResult.isMouthOpen()) {
            faceReady = true;
        } else if (config.triggerType == 3 && faceResult.isEyeBlink()) {
            faceReady = true;
        } else if (config.triggerType == 10 && faceResult.isLeftEyeWink()) {
            faceReady = true;
        } else if (config.triggerType == 14 && faceResult.isRightEyeWink()) {
            faceReady = true;
        } else if (config.triggerType == 13 && faceResult.isNodding()) {
            faceReady = true;
        } else if (config.triggerType == 15 && faceResult.isHeadShaking()) {
            faceReady = true;
        } else if (config.triggerType == 11 && faceResult.isTurningLeft()) {
            faceReady = true;
        } else if (config.triggerType == 12 && faceResult.isTurningRight()) {
            faceReady = true;
        } else if (config.triggerType == 5 && faceResult.isEyebrowRaised()) {
            faceReady = true;
        }

        // Without a trigger and without keepShowing, the part hides, its sound stops and the clock
        // restarts, so the next trigger plays from frame 0.
        if (!faceReady && !config.keepShowing) {    //不是一直显示，需要重新做播放循环
            renderState = 0;
            stop();
            mStartTimeMs = -1;
        } else if (faceReady) {
            renderState = 1;

            if (!suspended) {
                start();
            }
        } else { //一直显示的必须继续显示
            if (renderState == 0) {
                stop();
            }

        }
    }

    /**
     * The player is opened lazily on first use. The call does nothing with no uri, while
     * suspended, when opening gives -1, or when already playing, so calling it every frame does
     * not restart the sound.
     */
    private void start() {
        if (uri == null || suspended) return;
        if (playerId < 0 && openPlayer() < 0) return;
        if (player.isPlaying(playerId)) return;//已播放

        player.play(playerId);
    }

    private void stop() {
        if (playerId < 0) return;
        player.stop(playerId);
    }

    private void reset() {
        if (playerId < 0) return;
        player.reset(playerId);
    }

    /**
     * Picks a frame index from time, loads that frame into textureId, and queues the next index
     * for prefetch. When the part is not showing, it drops the texture and resets the index.
     */
    private void updateFrame() {
        if (renderState != 1) {
            TextureUtils.deleteTexture(textureId);
            textureId = -1;
            mCurrentIndex = -1;

            return;
        }

        if (mStartTimeMs == -1) {
            mStartTimeMs = System.currentTimeMillis();
        }

        // calculate proper frame
        int intervalMs = 0;

        if (!paused) {
            if (playMode == 1001) {
                // Despite its name this holds a frame index: with frameDuration 40 and 1000 ms
                // elapsed it is 1000 / 40 = 25.
                intervalMs = (int) ((System.currentTimeMillis() - mStartTimeMs) / config.frameDuration);
            } else {
                intervalMs = seekTimeMs / config.frameDuration;
            }
        }

        // With frameCount 20 and index 25, a looping part in time mode restarts the clock at frame
        // 0, and in seek mode takes 25 % 20 = 5. A non-looping part drops its texture and sets
        // renderState to 0, hiding it until the next trigger.
        if (intervalMs >= config.frameCount) {
            if (config.looping) {
                if (playMode == 1001) {
                    mStartTimeMs = System.currentTimeMillis();
                    intervalMs = 0;
                } else {
                    intervalMs %= config.frameCount;
                }
            } else {
                mStartTimeMs = -1;
                mCurrentIndex = -1;

                TextureUtils.deleteTexture(textureId);
                textureId = -1;
                renderState = 0;

                return;
            }
        }

        // A negative index, from a clock that went backwards or a negative seek time, is clamped
        // to frame 0.
        if (intervalMs < 0) {
            Logger2.e(TAG, "currentTimeMills: %d, mStartTimes: %d", System.currentTimeMillis(), mStartTimeMs);
            intervalMs = 0;
        }

        // Same frame as last time: no upload, no music reset and no new prefetch.
        if (mCurrentIndex == intervalMs) return;

        // This comes after the same-frame check, so the music is reset once each time frame 0 is
        // newly reached, not on every draw that shows it.
        if (intervalMs == 0 && config.resetMusicOnLoop) {
            reset();
        }
        Bitmap frame = null;

        // Blocks until the prefetch ends. The first call has none, and a prefetch of another
        // frame is discarded, so the wanted frame then loads synchronously.
        if (pendingFrame != null) {// use async loaded bitmap
            try {
                frame = pendingFrame.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        if (pendingFrame == null || frameLoader.mIndex != intervalMs) {
            // load synchronous, when no prefetch holds the wanted frame
            frame = null;
            frameLoader.setIndex(intervalMs);
            try {
                frame = frameLoader.loadFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On a size change, textureId becomes -1, so loadTexture gets -1 rather than the old
        // texture id.
        if (frame != null && (frame.getWidth() != textureSize.width || frame.getHeight() != textureSize.height)) {
            TextureUtils.deleteTexture(textureId);
            textureId = -1;
            textureSize.width = frame.getWidth();
            textureSize.height = frame.getHeight();
        }

        if (frame != null) {
            textureId = TextureUtils.loadTexture(frame, textureId, false);
            mCurrentIndex = intervalMs;
        } else {
            TextureUtils.deleteTexture(textureId);
            textureId = -1;
            mCurrentIndex = -1;
        }

        // load next frame asynchronously
        if (mExecutor != null && frameLoader != null) {
            // Wraps to the start, so with frameCount 20 frame 19 prefetches frame 0. After
            // destroy, mExecutor is null and no more prefetches are queued.
            frameLoader.setIndex((intervalMs + 1) % config.frameCount);
            pendingFrame = mExecutor.submit(frameLoader);
        }
    }

    // transform model matrix
    private void updateFaceTransform(FaceData faceData) {
        PointF[] facePts = faceData.getFacePoints();

        // scale
        float w = (float) FaceCropper.distance(facePts[config.scalePointA], facePts[config.scalePointB]);
        w = w / config.scaleWidth * config.width;
        float h = w * config.height / config.width;

        float targetX = 0.0f;
        float targetY = 0.0f;
        float posX = 0.0f;
        float posY = 0.0f;

        // center
        for (int i = 0; i < config.alignIndices.length; i++) {
            targetX += facePts[config.alignIndices[i]].x;
            targetY += facePts[config.alignIndices[i]].y;
        }
        targetX /= config.alignIndices.length;
        targetY /= config.alignIndices.length;

        // pos
        posX = config.width / 2.0f - config.alignX;
        posY = config.height / 2.0f - config.alignY;

        posX = posX / config.width * w;
        posY = posY / config.height * h;

        targetX = targetX / pixelsPerUnit;
        targetY = targetY / pixelsPerUnit;
        w = w / pixelsPerUnit;
        h = h / pixelsPerUnit;

        posX = posX / pixelsPerUnit;
        posY = posY / pixelsPerUnit;

        // translate
        targetX = targetX + posX - partWidth * 0.5f;
        targetY = partHeight * 0.5f - (targetY + posY);

        // The pivot for the rotations is the face anchor point in these centred, scaled units.
        float originX = (targetX - posX) * scale;
        float originY = (targetY + posY) * scale;

        targetX = targetX * scale;
        targetY = targetY * scale;
        w = w * scale;
        h = h * scale;

        // Indices 0, 3, 6, 9 are x and 1, 4, 7, 10 are y, giving left-bottom, right-bottom,
        // left-top, right-top at the same depth.
        vertexCoords[0] = vertexCoords[6] = targetX - w / 2.0f;
        vertexCoords[3] = vertexCoords[9] = targetX + w / 2.0f;
        vertexCoords[1] = vertexCoords[4] = targetY - h / 2.0f;
        vertexCoords[7] = vertexCoords[10] = targetY + h / 2.0f;
        vertexCoords[2] = vertexCoords[5] = vertexCoords[8] = vertexCoords[11] = depth;
        vertexBuffer.clear();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, originX, originY, depth);
        float yaw = faceData.getYaw();
        float rawPitch = faceData.getPitch();
        // Pitch is capped at 3 degrees upward. When yaw is beyond ±12, pitch moves a third of the
        // way back toward the raw value: raw 9, yaw 20 gives 3 + (9 − 3) / 3 = 5.
        float pitch = 3.0f < rawPitch ? 3.0f : rawPitch;
        if (12.0f < yaw || -12.0f > yaw) {
            pitch = pitch + (faceData.getPitch() - pitch) / 3.0f;
        }
        // Between the two translations, roll, then negated yaw, then pitch all turn the quad about
        // the pivot rather than the world origin.
        Matrix.rotateM(modelMatrix, 0, faceData.getRoll(), 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(modelMatrix, 0, -yaw, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, pitch, 1.0f, 0.0f, 0.0f);
        Matrix.translateM(modelMatrix, 0, -originX, -originY, -depth);
    }

    /**
     * The texture is deleted on the calling thread. mExecutor is cleared before the cleanup is
     * queued, so updateFrame stops submitting prefetches, and the single thread runs the cleanup
     * after any prefetch already queued.
     */
    public void destroy() {
        if (textureId != -1) {
            TextureUtils.deleteTexture(textureId);
        }

        if (mExecutor != null) {
            final ExecutorService exec = mExecutor;
            mExecutor = null;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    // release cached bitmaps
                    if (bitmapCache != null && bitmapCache.size() > 0) {
                        for (Map.Entry<LoadSpec.SizeHolder, Bitmap> entry : bitmapCache.entrySet()) {
                            final Bitmap bitmap = entry.getValue();
                            if (bitmap != null) {
                                synchronized (bitmap) {
                                    if (!bitmap.isRecycled()) bitmap.recycle();
                                }
                            }
                        }

                        bitmapCache.clear();
                    }
                    // The executor is shut down from within its own last task, after the bitmaps
                    // are recycled.
                    exec.shutdownNow();
                }
            });
        }

        releasePlayer();
        vertexBuffer.clear();
        texCoordBuffer.clear();
    }

    /**
     * Clearing playerId makes a later start() open the sound again.
     */
    void releasePlayer() {
        if (playerId < 0) return;

        player.release(playerId);
        playerId = -1;
    }

    public StickerConfig getConfig() {
        return config;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * The flag blocks start() until resumePlayer or rewind clears it; an already opened player is
     * paused at once.
     */
    public void suspendPlayer() {
        suspended = true;

        if (playerId < 0) return;
        player.pause(playerId);
    }

    public void resumePlayer() {
        suspended = false;

        if (playerId < 0) return;
        player.resume(playerId);
    }

    public void release() {
        releasePlayer();
    }

    /**
     * Returns the new id, or -1 when disabled, which start() treats as failure.
     */
    private int openPlayer() {
        if (disabled) {
            playerId = -1;
            return playerId;
        }

        playerId = player.open(uri);
        player.setLooping(playerId, mLooping);

        return playerId;
    }

    public void setPlayMode(int mode) {
        playMode = mode;
    }

    public void setSeekTime(int timeMs) {
        seekTimeMs = timeMs;
    }

}
