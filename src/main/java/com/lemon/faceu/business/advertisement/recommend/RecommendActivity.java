/*
 * Shows a full-screen recommendation page whose background is either a looping video or a decoded
 * image, with a configurable action button, a close button and, for video, a sound toggle.
 * onCreate reads the item from the intent. For video, it builds a TextureView and queues source,
 * looping and prepare requests on a VideoPlayer. The surface callback and the prepared callback
 * each check shared state under mLock, so whichever arrives second attaches the surface and sets
 * the crop transform. The container stays transparent until playback starts, then fades in, and
 * button, back-key and player-error exits all go through finish.
 */
package com.lemon.faceu.business.advertisement.recommend;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lemon.faceu.business.advertisement.recommend.RecommendItem.PlayButton;
import com.lemon.faceu.common.settings.FeatureSwitch;
import com.lemon.faceu.common.events.FinishDecorateFragmentEvent;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.fragment.BaseActivity;
import com.lemon.faceu.uimodule.view.RebuildTextureView;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements PlayerCallback so VideoPlayer can report errors, which close the page.
 */
public class RecommendActivity extends BaseActivity implements VideoPlayer.PlayerCallback {

    private static final String TAG = "RecommendActivity";

    /**
     * Forwards focus changes to CameraModeUtils only when FeatureSwitch is on, matching the setup
     * call at the end of onCreate.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if ( FeatureSwitch.isEnabled() ) {
            CameraModeUtils.onWindowFocusChanged(this, hasFocus);
        }
    }

    /**
     * Holds the activity weakly so the TextureView's listener does not keep a finished activity
     * alive; each callback that touches the activity first checks it is still there.
     */
    private static class SurfaceListener implements TextureView.SurfaceTextureListener {
        private WeakReference<RecommendActivity> activityRef = null;
        SurfaceListener(final RecommendActivity activity) {
            activityRef = new WeakReference<RecommendActivity>(activity);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            RecommendActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            // If the player is already prepared, this callback came second, so it must apply the
            // crop transform and attach the surface itself; otherwise PreparedListener does both
            // once it sees surfaceReady.
            synchronized (activity.mLock) {
                activity.surface = new Surface(surface);
                activity.mSurfaceWidth = width;
                activity.mSurfaceHeight = height;
                if (activity.playbackStarted) {
                    Matrix matrix = activity.computeTransform(width, height, activity.videoPlayer.getVideoWidth(), activity.videoPlayer.getVideoHeight());
                    activity.textureView.setTransform(matrix);
                    activity.videoPlayer.setSurface(activity.surface);
                }
                // Set last and inside the lock, so PreparedListener never sees the flag without
                // the surface and its size.
                activity.surfaceReady = true;
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            RecommendActivity activity = activityRef.get();
            if (null != activity) {
                // Clearing surfaceReady under the lock means a prepared callback arriving
                // afterwards skips attaching the released surface.
                synchronized (activity.mLock) {
                    activity.surfaceReady = false;
                    if (null != activity.surface) {
                        activity.surface.release();
                        activity.surface = null;
                    }
                }
            }
            // Returning true lets the TextureView release the SurfaceTexture, per the TextureView
            // contract.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    /**
     * Reacts to the player becoming prepared; this may run off the UI thread, so view changes are
     * posted to the views' queues.
     */
    private static class PreparedListener implements MediaPlayer.OnPreparedListener {
        private WeakReference<RecommendActivity> activityRef = null;
        PreparedListener(final RecommendActivity activity) {
            activityRef = new WeakReference<RecommendActivity>(activity);
        }

        @Override
        public void onPrepared(final MediaPlayer player) {
            final RecommendActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            synchronized (activity.mLock) {
                // The surface is already available, so this callback is second: it attaches the
                // surface and computes the transform from the video size and the stored surface
                // size.
                if (activity.surfaceReady) {
                    final int videoWidth = player.getVideoWidth();
                    final int videoHeight = player.getVideoHeight();
                    // setTransform touches the view, hence the post; the video size is read now,
                    // while the player is at hand.
                    activity.textureView.post(new Runnable() {
                        @Override
                        public void run() {
                            Matrix matrix = activity.computeTransform(activity.mSurfaceWidth, activity.mSurfaceHeight, videoWidth, videoHeight);
                            activity.textureView.setTransform(matrix);
                        }
                    });
                    player.setSurface(activity.surface);
                }
                // Playback starts even without a surface; because playbackStarted is set here
                // under the same lock, the surface callback will attach one later.
                player.start();
                activity.playbackStarted = true;
            }

            // Applies the initial sound state now, since VideoPlayer drops volume requests sent
            // before preparation.
            activity.updateSound();
            // Reveals the container that onCreate made transparent.
            activity.mContainer.post(new Runnable() {
                @Override
                public void run() {
                    activity.fadeInContainer(true);
                }
            });

        }
    }

    /**
     * Decodes an image file on a background thread at a reduced size and sets it on a weakly held
     * ImageView.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private WeakReference<ImageView> imageViewRef = null;
        ImageLoadTask(ImageView imageView) {
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeScaled(params);
        }

        protected Bitmap decodeScaled(String... params) {
            // If the view is already gone there is nothing to show, so decoding is skipped.
            ImageView imageView = imageViewRef.get();
            if (null == imageView) {
                return null;
            }

            // Only the first argument is used; an empty path or a missing file yields null, which
            // onPostExecute passes to setImageBitmap.
            String path = params[0];
            if (TextUtils.isEmpty(path)) {
                return null;
            }

            File f = new File(path);
            if ( !f.exists() ) {
                return null;
            }

            final int screenWidth = ViewUtils.getScreenWidth();
            final int screenHeight = ViewUtils.getScreenHeight();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            final int imageWidth = options.outWidth;
            final int imageHeight = options.outHeight;

            // Doubles the sample while the image at the next size would still cover the screen in
            // both dimensions, so the decoded bitmap is never smaller than the screen. Example:
            // with a 1080x1920 screen and a 4320x7680 image, the halves 2160x3840 pass at sample 1
            // and 2 and fail at 4 (540 < 1080), so sample is 4 and the bitmap is 1080x1920. An
            // image no larger than the screen keeps sample 1.
            int sample = 1;
            if (imageWidth > screenWidth || imageHeight > screenHeight) {
                int halfWidth = imageWidth / 2;
                int halfHeight = imageHeight / 2;
                while ((halfWidth / sample >= screenWidth) && (halfHeight / sample >= screenHeight)) {
                    sample *= 2;
                }
            }

            // The second pass decodes the pixels with the chosen power-of-two subsampling.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been collected while decoding; then the bitmap is dropped.
            ImageView imageView = imageViewRef.get();
            if ( null == imageView ) {
                return;
            }

            imageView.setImageBitmap(bitmap);
        }
    }

    private RelativeLayout mContainer = null;
    /**
     * Created only for a video background; it is null for images and after onDestroy, which is why
     * callers check it.
     */
    private VideoPlayer videoPlayer = null;
    private RecommendItem recommendData = null;

    /**
     * Only the background image task is kept, so onDestroy can cancel it.
     */
    private ImageLoadTask imageTask = null;
    private RebuildTextureView textureView = null;

    /**
     * Built on the first animated fade and reused after that.
     */
    private ObjectAnimator fadeAnimator = null;

    // Guards the surface and playback state shared by the surface and player callbacks
    private final Object mLock = new Object();
    /**
     * Set once the player has been prepared and started; it tells the surface callback that it
     * must attach the surface itself.
     */
    private boolean playbackStarted = false;
    private boolean surfaceReady = false;
    private Surface surface = null;
    /**
     * Surface size as last reported by onSurfaceTextureAvailable; the prepared callback uses it to
     * compute the transform.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    /**
     * Reports the click with its deeplink, posts FinishDecorateFragmentEvent, then opens the
     * deeplink. recommendData is non-null here because onCreate finishes before registering
     * listeners when it is missing.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PlayButton playBtn = recommendData.getPlayButton();
            if (null != playBtn) {

                String deeplink = playBtn.getDeeplink();

                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("deeplink_path", deeplink);
                ReportManager.getInstance().reportEvent("click_option_edit_rec_page", reportMap, new StatsPltf[]{StatsPltf.UM, StatsPltf.TOUTIAO});

                EventBus.getInstance().post(new FinishDecorateFragmentEvent());
                DeeplinkRouter.open(RecommendActivity.this, deeplink);

            } else {
                Logger2.w(TAG, "onClick: playBtn == null, please check your global config data");
            }

            // The page finishes whether or not a play button was configured.
            RecommendActivity.this.finish();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reportCancelAndFinish();
        }
    };

    private ImageView soundButton = null;
    /**
     * The desired audio state; it starts false unless the item's audio switch sets it.
     */
    private boolean soundEnabled = false;
    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the state, sends the matching volume, then swaps the icon to match.
            soundEnabled = !soundEnabled;
            updateSound();
            if (soundEnabled) {
                soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            } else {
                soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        // The item arrives as a Parcelable extra; without it, or without its background file on
        // disk, the page closes immediately.
        recommendData = getIntent().getParcelableExtra("recommend_data");
        if (null == recommendData) {
            Logger2.w(TAG, "onCreate: mRecommendData == null, finish");
            finish();
            return;
        }

        if ( !RecommendHelper.isBackgroundFileExist(recommendData) ) {
            Logger2.w(TAG, "onCreate: !RecommendHelper.isBackgroundFileExist(mRecommendData)");
            finish();
            return;
        }


        mContainer = (RelativeLayout) findViewById(R.id.container);
        ImageView playBtn = (ImageView) findViewById(R.id.iv_btn_play);
        ImageView closeBtn = (ImageView) findViewById(R.id.iv_btn_close);
        soundButton = (ImageView) findViewById(R.id.iv_btn_sound);

        playBtn.setOnClickListener(playClickListener);
        closeBtn.setOnClickListener(closeClickListener);
        soundButton.setOnClickListener(soundClickListener);

        String backgroundFilePath = RecommendHelper.getBackgroundFilePath(recommendData);
        // Resource type 1 selects a video background; any other value shows the background file as
        // an image.
        if (recommendData.getResType() == 1) {
            // Audio switch 2 shows the sound button muted and 3 shows it with sound on; other
            // values leave the button as the layout defines it and soundEnabled false.
            if (recommendData.getAudioSwitch() == 2) {
                soundEnabled = false;
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(R.drawable.ic_btn_sound_disable);
            } else if (recommendData.getAudioSwitch() == 3) {
                soundEnabled = true;
                soundButton.setVisibility(View.VISIBLE);
                soundButton.setImageResource(R.drawable.ic_btn_sound_enable);
            }

            // The constructor already queued player creation, so the requests below run after it
            // on the player thread, in call order: source, looping, then prepare, which
            // setOnPreparedListener queues.
            videoPlayer = new VideoPlayer();
            videoPlayer.setListener(this);

            textureView = new RebuildTextureView(this);
            textureView.setSurfaceTextureListener(new SurfaceListener(this));
            // Index 0 puts the video behind the buttons already in the container.
            mContainer.addView(textureView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            videoPlayer.setDataSource(backgroundFilePath);
            videoPlayer.setLooping(true);
            videoPlayer.setOnPreparedListener(new PreparedListener(this));

            // Hides the container until PreparedListener fades it in; if the player never
            // prepares, it stays transparent.
            fadeInContainer(false);

        } else {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mContainer.addView(imageView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            imageTask = new ImageLoadTask(imageView);
            imageTask.execute(backgroundFilePath);
        }

        // do/while(false) scopes the button setup. The break skips only the button setup, so the
        // CameraModeUtils setup below still runs.
        do {
            // Without a downloaded button image, the button keeps its layout size and position.
            boolean isBtnExist = RecommendHelper.isButtonFileExist(recommendData);
            if ( !isBtnExist ) {
                break;
            }
            PlayButton button = recommendData.getPlayButton();
            String buttonFile = RecommendHelper.getButtonFilePath(button);
            ImageLoadTask imageLoadTask = new ImageLoadTask(playBtn);
            imageLoadTask.execute(buttonFile);

            final int screenWidth = ViewUtils.getScreenWidth();
            final int screenHeight = ViewUtils.getScreenHeight();
            // The button takes half its configured width and height, converted from dp to pixels.
            int buttonWidth = DimenUtils.dpToPx(button.getWidth() / 2);
            int buttonHeight = DimenUtils.dpToPx(button.getHeight() / 2);
            // The margins place the button at a fraction of the free space: with a 1080 px screen,
            // a 300 px button and getLocLeft 0.5, the left margin is (1080 - 300) * 0.5 = 390,
            // which centres it; the bottom margin works the same way vertically.
            int leftPadding = (int) ((screenWidth - buttonWidth) * button.getLocLeft());
            int bottomPadding = (int) ((screenHeight - buttonHeight) * button.getLocDown());

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playBtn.getLayoutParams();
            params.width = buttonWidth;
            params.height = buttonHeight;
            params.leftMargin = leftPadding;
            params.bottomMargin = bottomPadding;
            playBtn.setLayoutParams(params);

        } while (false);

        if ( FeatureSwitch.isEnabled() ) {
            CameraModeUtils.setup(this);
        }

    }

    /**
     * Reports a cancel with the deeplink when a play button is configured, then always finishes.
     */
    private void reportCancelAndFinish() {
        PlayButton playBtn = recommendData.getPlayButton();
        if (null != playBtn) {
            String deeplink = playBtn.getDeeplink();
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put("deeplink_path", deeplink);
            ReportManager.getInstance().reportEvent("click_cancel_edit_rec_page", reportMap, new StatsPltf[]{StatsPltf.UM, StatsPltf.TOUTIAO});
        }
        finish();
    }

    /**
     * Back is consumed so that it reports a cancel before finishing; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            reportCancelAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns soundEnabled into a volume request; both branches do nothing once the player is gone.
     */
    private void updateSound() {
        if (soundEnabled) {
            unmuteAudio();
        } else {
            muteAudio();
        }
    }

    /**
     * Nothing to do on completion; the player is set to loop.
     */
    @Override
    public void onCompletion() {
    }

    /**
     * With animation, fades the container from transparent to opaque over 500 ms; without, it only
     * makes the container transparent, which onCreate uses to hide it before playback.
     */
    private void fadeInContainer(boolean enableAnimation) {
        if (enableAnimation) {
            if (null == fadeAnimator) {
                fadeAnimator = ObjectAnimator
                        .ofFloat(mContainer, "alpha", 0.f, 1.f);
                fadeAnimator.setDuration(500);
            }
            fadeAnimator.start();
        } else {
            mContainer.setAlpha(0.f);
        }
    }

    /**
     * Queues a start, which VideoPlayer ignores until prepare has succeeded; on the first resume
     * it is queued after onCreate's setup requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != videoPlayer) {
            videoPlayer.start();
        }
    }

    /**
     * Queues a pause, which is likewise ignored before preparation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.pause();
        }
    }

    /**
     * destroy clears the player's callback at once and queues release and thread shutdown;
     * dropping the reference makes later sound changes no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != videoPlayer) {
            videoPlayer.destroy();
            videoPlayer = null;
        }
        // A running task is cancelled without interrupting the decode, and AsyncTask then skips
        // onPostExecute.
        if (null != imageTask && imageTask.getStatus() == AsyncTask.Status.RUNNING) {
            imageTask.cancel(false);
        }
    }

    /**
     * Every finish of this page, from buttons, the back key, onCreate checks and player errors,
     * gets the fade-out transition here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_activity_fadeout);
    }

    /**
     * VideoPlayer calls this from its player thread when the file is missing or cannot be set or
     * prepared; the page closes.
     */
    @Override
    public void onError() {
        Logger2.w(TAG, "onMediaError: ");
        finish();
    }

    /**
     * Volume requests are queued and take effect only once the player is prepared.
     */
    public void muteAudio() {
        if (videoPlayer != null) {
            videoPlayer.setVolume(0.f);
        }
    }

    public void unmuteAudio() {
        if (videoPlayer != null) {
            videoPlayer.setVolume(1.f);
        }
    }

    /**
     * Builds a matrix for the TextureView, which stretches video to the view, so the video keeps
     * its aspect ratio, fills the view and is centred with the overflow cropped. rate compares the
     * video's aspect with the view's; above 1 the video is relatively taller.
     */
    public Matrix computeTransform(final int viewWidth, final int viewHeight, final int videoWidth, final int videoHeight) {

        Matrix matrix = new Matrix();

        // For a 1080x1920 view, a 1080x2400 video gives rate 1.25: height scales by 1.25 and
        // shifts by (1 - 1.25) * 1920 / 2 = -240, cropping 240 px top and bottom. A 1280x720 video
        // gives about 0.316: width scales by about 3.16 and shifts by about -1167. Equal aspects
        // give an identity matrix. The division is in float, so a zero video width yields Infinity
        // or NaN rather than an exception.
        float rate = (float) (videoHeight * viewWidth) / (videoWidth * viewHeight);

        if (rate > 1.f) {
            // video is relatively taller than the view: stretch height, center vertically
            matrix.postScale(1.f, rate);
            matrix.postTranslate(0, (1 - rate) * viewHeight / 2.f);
        } else {
            // video is relatively wider than the view: stretch width, center horizontally
            float scaleWidth = 1.f / rate;
            matrix.postScale(scaleWidth, 1.f);
            matrix.postTranslate((1 - scaleWidth) * viewWidth / 2.f, 0);
        }
        return matrix;
    }
}
