/*
 * Prepares a shared video by running a fixed pipeline of steps driven by a StateMachine. The steps
 * are: pull a frame as thumbnail, optionally centre a drawable on it, request an upload slot and
 * push the video to a CDN, then save the frame and push it as the cover. start resets the state to
 * 0, and execute posts the step for the current state to ThreadHelper. Each step ends by calling
 * transition with an action, which moves the state and posts the next step. The run finishes when
 * state 4 calls GenerateCallback.onSuccess or state 5 calls onFailed. Results gathered along the
 * way (frame, sizes, token, filename, cover URL) live in instance fields shared by the steps.
 */
package com.lm.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.lemon.faceu.contants.Constants;
import com.lm.components.networks.cdn.CdnManager;
import com.lm.components.networks.cdn.CdnUploadCallback;
import com.lm.components.networks.cdn.qiniu.UploadProgressTracker;
import com.lm.components.share.util.ShareLog;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.state.StateMachine;
import com.lm.share.upload.UploadTokenRequest;
import com.lm.share.upload.VideoShareRequest;
import com.lm.share.util.FileUtils;

import java.io.File;

public class ShareResourceGenerator {
    /**
     * Read by every step, and never replaced after construction.
     */
    ShareParams params;
    StateMachine stateMachine;
    GenerateCallback generateCallback;
    Bitmap thumbBitmap;
    Bitmap firstFrame;
    /**
     * Holds the tracker of whichever CDN upload is in flight, video or cover, so cancel can stop
     * it.
     */
    UploadProgressTracker uploadTask = null;
    String filename;
    String fileToken;
    String mCoverUrl;
    int mVideoWidth;
    int mVideoHeight;

    public static class ShareParams {
        String videoPath;
        boolean extractThumb;
        int thumbWidth;
        int thumbHeight;
        /**
         * -1 means no overlay. The builder starts it at -1 and has no setter for it, so a built
         * params object skips overlayResource.
         */
        int resourceId;
        int resourceSize;
        boolean needUpload;
    }

    public static class ShareParamsBuilder {
        /**
         * build returns this same instance each time, so setters called after build still change
         * the params already handed out.
         */
        ShareParams params = new ShareParams();

        public ShareParamsBuilder() {
            params.extractThumb = false;
            params.resourceId = -1;
        }

        public ShareParamsBuilder setVideoPath(String videoPath) {
            params.videoPath = videoPath;
            return this;
        }

        public ShareParamsBuilder setThumbParams(boolean extractThumb, int width, int height) {
            params.extractThumb = extractThumb;
            params.thumbWidth = width;
            params.thumbHeight = height;
            return this;
        }

        public ShareParamsBuilder setNeedUpload(boolean needUpload) {
            params.needUpload = needUpload;
            return this;
        }

        public ShareParams build() {
            return params;
        }
    }

    // 先转移再操作
    public ShareResourceGenerator(ShareParams params) {
        // Rows are (state, action, next). Action 2 lets a step be skipped: for example 0 with
        // action 2 jumps straight to 2, bypassing the merge step. States 4 and 5 have no outgoing
        // rules, so they are terminal.
        this.params = params;
        stateMachine = new StateMachine();
        // states: 0 gen thumb, 1 merge thumb, 2 upload video, 3 upload cover, 4 succ, 5 failed
        // actions: 0 succ, 1 failed, 2 next
        stateMachine.addTransition(0, 0, 1);
        stateMachine.addTransition(0, 1, 5);
        stateMachine.addTransition(0, 2, 2);
        stateMachine.addTransition(1, 0, 2);
        stateMachine.addTransition(1, 1, 5);
        stateMachine.addTransition(1, 2, 2);
        stateMachine.addTransition(2, 0, 3);
        stateMachine.addTransition(2, 1, 5);
        stateMachine.addTransition(2, 2, 3);
        stateMachine.addTransition(3, 0, 4);
        stateMachine.addTransition(3, 1, 5);
    }

    public void start(GenerateCallback callback) {
        // Validates before touching any state, so a failed start leaves the callback and state
        // unchanged.
        if (TextUtils.isEmpty(params.videoPath)) {
            throw new RuntimeException("videoPath is null");
        }
        this.generateCallback = callback;
        // Resetting to 0 restarts the pipeline from thumbnail extraction even if an earlier run
        // left the machine in 4 or 5.
        stateMachine.setState(0);
        execute();
    }


    public void cancel() {
        // Only the in-flight CDN upload is stopped. The state is not moved, and a token request
        // still waiting for its reply is not affected.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        ShareLog.i("ShareResourceGenerator", "cancel generate");
    }

    void execute() {
        // The step is chosen when the runnable runs, not when it is posted, so it always acts on
        // the state transition just set.
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                switch (stateMachine.getState()) {
                    case 0:
                        extractThumb();
                        break;
                    case 1:
                        overlayResource();
                        break;
                    case 2:
                        uploadVideo();
                        break;
                    case 3:
                        uploadCover();
                        break;
                    case 4:
                        notifySuccess();
                        break;
                    case 5:
                        notifyFailure();
                        break;
                    default:
                        ShareLog.e("ShareResourceGenerator", "impossible state");
                        break;
                }
            }
        }, "gen_execute");
    }

    void transition(int action) {
        // When no rule matches, the state stays put and nothing more is posted, so neither
        // callback fires for that run.
        if (stateMachine.hasTransition(stateMachine.getState(), action)) {
            ShareLog.i("ShareResourceGenerator", "state-action %d-%d", stateMachine.getState(), action);
            stateMachine.transition(action);
        } else {
            ShareLog.e("ShareResourceGenerator", "no rule for state-action %d-%d", stateMachine.getState(), action);
            return;
        }
        // Posting the next step happens only after a successful transition; this recursion is what
        // chains the pipeline.
        execute();
    }

    // GEN THUMB + SCALE
    void extractThumb() {
        // With extraction off, action 2 jumps to upload. firstFrame stays null, though, so
        // uploadCover later fails the run unless an earlier run left a frame.
        if (!params.extractThumb) {
            transition(2);
            return;
        }
        ShareLog.i("ShareResourceGenerator", "extractThumb, videoPath: " + params.videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(params.videoPath);
        } catch (Exception e) {
            ShareLog.e("ShareResourceGenerator", "setDataSource failed, file exist: " + new File(params.videoPath).exists(), e);
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            transition(1);
            return;
        }
        // 100 * 1000 µs is 0.1 s, which skips the very first frame.
        firstFrame = retriever.getFrameAtTime(100 * 1000, MediaMetadataRetriever.OPTION_CLOSEST); // in us
        // Duration metadata is in milliseconds; halving and multiplying by 1000 gives the midpoint
        // in microseconds. For an 8000 ms clip that is 4,000,000 µs. Missing metadata parses to 0,
        // so the retries fall back to the start.
        long halfSeconds = (long) (parseLongOrDefault(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0) / 2f * 1000);
        if (firstFrame == null) {
            ShareLog.e("ShareResourceGenerator", "can't extract thumb, try again");
            firstFrame = retriever.getFrameAtTime(halfSeconds, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        if (firstFrame == null) {
            ShareLog.e("ShareResourceGenerator", "can't extract thumb, try twice");
            // The last attempt drops OPTION_CLOSEST and uses the default option, which may settle
            // on a nearby sync frame rather than the exact time.
            firstFrame = retriever.getFrameAtTime(halfSeconds);
        }
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
        if (firstFrame == null) {
            ShareLog.e("ShareResourceGenerator", "can't extract thumb, failed");
            transition(1);
            return;
        }

        // The reported width and height come from the decoded frame before any crop.
        mVideoWidth = firstFrame.getWidth();
        mVideoHeight = firstFrame.getHeight();

        // The frame is cropped only when its size differs from the requested thumb size. When the
        // sizes match, thumbBitmap and firstFrame are the same object.
        if (firstFrame.getWidth() != params.thumbWidth || firstFrame.getHeight() != params.thumbHeight) {
            thumbBitmap = ShareBitmapUtils.cropBitmap(firstFrame, true, params.thumbWidth, params.thumbHeight);
        } else {
            thumbBitmap = firstFrame;
        }
        if (thumbBitmap != null) {
            transition(0);
        } else {
            transition(1);
        }
    }

    // merge thumb and resource
    void overlayResource() {
        // No overlay id means the merge step is skipped via action 2, which leads to state 2 just
        // as success does.
        if (params.resourceId == -1) {
            transition(2);
            return;
        }
        if (thumbBitmap == null) {
            ShareLog.e("ShareResourceGenerator", "can't find thumb");
            transition(1);
            return;
        }
        Bitmap wmBitmap = BitmapFactory.decodeResource(ShareManager.getInstance().getContext().getResources(), params.resourceId);
        if (wmBitmap == null) {
            ShareLog.e("ShareResourceGenerator", "can't load resource: " + params.resourceId);
            transition(1);
            return;
        }
        Bitmap wmSmallBitmap = ShareBitmapUtils.scaleBitmap(wmBitmap, params.resourceSize, params.resourceSize);
        // Recycles the decoded original only when scaling produced a new bitmap. Recycling a
        // bitmap that is also the returned one would break the draw below.
        if (wmBitmap != wmSmallBitmap) {
            wmBitmap.recycle();
        }
        if (wmSmallBitmap != null) {
            // The subtraction and halving are integer maths, so the overlay is centred rounding
            // down. For a 201-px thumb and a 60-px overlay, x = 70.
            float x = (thumbBitmap.getWidth() - wmSmallBitmap.getWidth()) / 2;
            float y = (thumbBitmap.getHeight() - wmSmallBitmap.getHeight()) / 2;
            Bitmap temp = Bitmap.createBitmap(thumbBitmap.getWidth(), thumbBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(temp);
            canvas.drawBitmap(thumbBitmap, 0, 0, null);
            canvas.drawBitmap(wmSmallBitmap, x, y, null);
            // firstFrame is kept alive because uploadCover saves it later. Only a separately
            // cropped thumb is recycled.
            if (thumbBitmap != firstFrame) {
                thumbBitmap.recycle();
            }
            thumbBitmap = temp;
            transition(0);
        } else {
            ShareLog.e("ShareResourceGenerator", "scale bitmap failed");
            transition(1);
        }
    }

    // UPLOAD video
    VideoShareRequest.VideoShareCallback videoUploadCallback = new VideoShareRequest.VideoShareCallback() {
        @Override
        public void onVideoShareReady(String cdnVendor, String uploadUrl, String filename, String token) {
            // An empty vendor means no upload slot was granted, so the run fails.
            if (TextUtils.isEmpty(cdnVendor)) {
                transition(1);
            } else {
                // token and filename are kept in fields so notifySuccess can report them after the
                // cover upload.
                fileToken = token;
                ShareResourceGenerator.this.filename = filename;
                uploadTask = new UploadProgressTracker();
                // The new tracker replaces uploadTask so cancel reaches this upload.
                // UploadCallback.onSuccess moves state 2 on to 3.
                CdnManager.getInstance().upload(0, params.videoPath, cdnVendor, uploadUrl, null, new UploadCallback(cdnVendor, uploadUrl), uploadTask);
            }
        }
    };

    void uploadVideo() {
        if (!params.needUpload) {
            // Without upload, action 2 moves state 2 to 3, and the cover step then skips its
            // upload too.
            transition(2);
        } else {
            VideoShareRequest request = new VideoShareRequest(BusinessMeta.buildBusinessJson("share_after_shooting", "mp4"), videoUploadCallback);
            request.start();
        }
    }

    // UPLOAD cover
    UploadTokenRequest.TokenCallback coverUploadCallback = new UploadTokenRequest.TokenCallback() {
        @Override
        public void onTokenReceived(String vendor, String token, String coverUrl) {
            // Both the vendor and the cover URL must be present before anything is written to
            // disk.
            if (TextUtils.isEmpty(vendor)) {
                ShareLog.e("ShareResourceGenerator", "server return filename is nil");
                transition(1);
                return;
            }
            mCoverUrl = coverUrl;
            if (TextUtils.isEmpty(mCoverUrl)) {
                ShareLog.e("ShareResourceGenerator", "server return coverurl is nil");
                transition(1);
                return;
            }
            // The cover is the raw firstFrame, not the cropped or overlaid thumbBitmap, written to
            // a unique file in the volatile cache directory.
            File thumb = FileUtils.createUniqueFile(Constants.volatileCacheDir);
            if (!ShareBitmapUtils.saveBitmap(firstFrame, thumb)) {
                ShareLog.e("ShareResourceGenerator", "save first frame failed");
                transition(1);
                return;
            }

            uploadTask = new UploadProgressTracker();
            CdnManager.getInstance().upload(0, thumb.toString(), vendor, token, null, new UploadCallback(vendor, token), uploadTask);
        }
    };

    void uploadCover() {

        // Checked before needUpload, so even a no-upload run fails here when no frame was
        // extracted.
        if (firstFrame == null) {
            ShareLog.e("ShareResourceGenerator", "first frame is null");
            transition(1);
            return;
        }

        if (!params.needUpload) {
            // Action 0 from state 3 goes to 4, so a no-upload run succeeds with a null filename,
            // token and cover URL.
            transition(0);
        } else {
            UploadTokenRequest request = new UploadTokenRequest(coverUploadCallback);
            request.requestUploadToken(BusinessMeta.buildBusinessJson("share_after_shooting", "jpg"));
        }
    }

    /**
     * One class serves both uploads. The same onSuccess action 0 advances 2 to 3 after the video
     * and 3 to 4 after the cover. Its fields are read only in the onCancel log.
     */
    class UploadCallback implements CdnUploadCallback {
        String fileToken;
        String filename;

        public UploadCallback(String vendor, String token) {
            this.filename = vendor;
            this.fileToken = token;
        }

        @Override
        public void onSuccess(String url) {
            ShareLog.i("ShareResourceGenerator", "upload success");
            transition(0);
        }

        @Override
        public void onCancel(String url) {
            // A cancelled upload counts as a failure and moves the run to state 5.
            ShareLog.e("ShareResourceGenerator", "token is overdue, filename: %s, fileToken: %s", filename, fileToken);
            transition(1);
        }

        @Override
        public void onFailure(String url) {
            ShareLog.e("ShareResourceGenerator", "upload failed");
            transition(1);
        }
    }

    void notifySuccess() {
        ShareLog.i("ShareResourceGenerator", "generate succ");
        if (generateCallback != null) {
            // filename and fileToken come from the video step and mCoverUrl from the cover step.
            // Each is null when its step skipped uploading.
            generateCallback.onSuccess(thumbBitmap, filename, mCoverUrl, mVideoWidth, mVideoHeight, fileToken);
        }
    }

    void notifyFailure() {
        ShareLog.e("ShareResourceGenerator", "generate failed");
        if (generateCallback != null) {
            generateCallback.onFailed();
        }
    }

    public interface GenerateCallback {
        public void onSuccess(Bitmap thumb, String filename, String coverUrl, int width, int height, String fileToken);

        public void onFailed();
    }

    /**
     * Long.parseLong throws on null or non-numeric text, so a missing duration yields
     * defaultValue.
     */
    private long parseLongOrDefault(String str, long defaultValue) {
        long value = defaultValue;
        try {
            value = Long.parseLong(str);
        } catch (Exception ignore) {
        }
        return value;
    }
}
