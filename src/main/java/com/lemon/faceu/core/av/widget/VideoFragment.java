/*
 * Shows one video, named by a path in the fragment's arguments, inside a RelativeLayout sized from
 * the screen width and a content ratio. onCreateView reads the arguments, sizes the container and
 * then creates a VideoWatcher on it. While resumeAutoPlay is set, onPause and onResume pause and
 * replay the video. The paused and pausedInBackground flags both stop a video that has just
 * started, and paused also keeps playVideo from resuming. Playback events are forwarded to the
 * parent fragment when it implements PlaybackCallback.
 */
package com.lemon.faceu.core.av.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.core.camera.CameraFilterBase;
import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.CameraModeUtils;

public class VideoFragment extends Fragment {

    RelativeLayout container;
    VideoWatcher videoWatcher;
    String videoPath;
    FrameLayout.LayoutParams layoutParams;
    LayoutParamsCallback layoutCallback;
    /**
     * Width divided by height of the video. It must be positive unless dontFitCameraRatio is set,
     * because the height is the screen width divided by it.
     */
    float contentRatio;
    boolean mLooping;
    boolean dontFitCameraRatio;
    /**
     * Read from the arguments. A value of 1 together with CameraModeUtils.useTopMargin puts a tall
     * video under the top tool bar.
     */
    private int cameraRatio;

    public interface PlaybackCallback {
        void onPausedByFocusLoss();
        void started();
        void released();
    }
    private PlaybackCallback playbackCallback;

    boolean paused = false;   // 暂停，整个生命周期
    boolean resumeAutoPlay = true; //resume的时候是否播放 ，默认播放
    boolean mIsSilent = false;	//静音状态

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment can receive playback events. With any other host,
        // playbackCallback stays null and events are only logged.
        if (getParentFragment() instanceof PlaybackCallback) {
            playbackCallback = (PlaybackCallback)getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.frag_video, container, false);
        Logger2.d("FragmentVideo","onCreateView");

        Bundle args = getArguments();
        // With no arguments, videoPath stays null, so initVideo returns early and no video is
        // created.
        if (args != null) {
            videoPath = args.getString("video_path");
            mLooping = args.getBoolean("video_loop", true);
            contentRatio = args.getFloat("content_ratio");
            dontFitCameraRatio = args.getBoolean("dont_fit_camera_ratio");
            cameraRatio = args.getInt("camera_ratio");
        }

        // The container must be set before adjustLayout reads its params. Sizing must come before
        // initVideo, which builds the watcher from the width and height in layoutParams.
        this.container = rl;
        adjustLayout();
        initVideo();
        return rl;
    }

    /**
     * Only adjustLayout calls this callback, so it must be set before onCreateView to receive the
     * size.
     */
    public void setLayoutCallback(LayoutParamsCallback callback) {
        layoutCallback = callback;
    }

    /**
     * Lets a tall video sit under the top tool bar when the screen has room for it. It is read
     * only while the layout is built.
     */
    private boolean topAligned = false;
    public void setTopAligned(boolean val) {
        topAligned = val;
    }

    void adjustLayout() {
        // The cast relies on inflation having generated FrameLayout params from the parent
        // container.
        layoutParams = (FrameLayout.LayoutParams)container.getLayoutParams();
        if (dontFitCameraRatio) {
            // Sizes to content and leaves topMargin as inflated.
            layoutParams.width = layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = ViewUtils.getScreenWidth();
            // Example: a screen width of 1080 and a ratio of 0.75 give a height of 1440.
            layoutParams.height = (int)(ViewUtils.getScreenWidth() / contentRatio);

            if (contentRatio == 1) {
                layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
            } else if (contentRatio < 1) {
                if (cameraRatio == 1 && CameraModeUtils.useTopMargin()) {
                    layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                } else if ((ViewUtils.getScreenHeight() - layoutParams.height) < CameraFilterBase.topToolBarHeight || !topAligned) {
                    layoutParams.topMargin = 0;
                } else {
                    layoutParams.topMargin = CameraFilterBase.topToolBarHeight;
                }
            } else {
                // A wide video is centred vertically. Example: a display height of 1920 and a
                // height of 720 (1080 / 1.5) give a top margin of 600.
                layoutParams.topMargin = (CameraModeUtils.getDisplayHeight() - layoutParams.height) / 2;
            }


        }

        container.setLayoutParams(layoutParams);

        if (layoutCallback != null) {
            // The callback gets a RelativeLayout copy of the final size and top margin, not the
            // container's own params.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            rlParams.topMargin = layoutParams.topMargin;
            layoutCallback.onLayoutChanged(rlParams);
        }
    }

    VideoWatcher.Listener videoCallback = new VideoWatcher.Listener() {
        @Override
        public void onStart() {
            Logger2.d("FragmentVideo","video onStart");
            // Playback can begin after the fragment was paused or sent to the background. In that
            // case it is paused as soon as it starts.
            if (paused || pausedInBackground) {
                pauseVideo();
            }
        }

        @Override
        public void onStop() {
            Logger2.d("FragmentVideo","video onStop");
        }

        @Override
        public void onPaused() {
            Logger2.d("FragmentVideo","video pausedByFocusLoss");
            if(playbackCallback != null) {
                playbackCallback.onPausedByFocusLoss();
            }
        }

        @Override
        public void started() {
            Logger2.d("FragmentVideo","video started");
            Logger2.d("performance", "video started start");
            if (playbackCallback != null) {
                playbackCallback.started();
            }
        }

        @Override
        public void released() {
            Logger2.d("FragmentVideo","video released");
            Logger2.d("performance", "video released start");
            if (playbackCallback != null) {
                playbackCallback.released();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Dropping the reference makes the next initVideo build a new watcher on the new view.
        videoWatcher = null;
        super.onDestroyView();
    }

    public void setPaused(boolean paused) {
        // Only sets the flag. Current playback continues until pauseVideo or the next onStart.
        this.paused = paused;
    }
    public boolean isPaused() {return paused;}

    boolean pausedInBackground = false;
    @Override
    public void onPause() {
        super.onPause();
        Logger2.d("FragmentVideo","onPause");
        // When resumeAutoPlay is false, the lifecycle neither pauses nor replays the video.
        if (resumeAutoPlay) {
            pauseVideo();
        }
        // Set after pausing, so a video that starts while the fragment is in the background is
        // paused in onStart.
        pausedInBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("FragmentVideo","onResume");
        if (resumeAutoPlay) {
            playVideo();
        }
        pausedInBackground = false;
    }

    public void pauseVideo() {
        if (videoWatcher != null) {
            videoWatcher.pausePlayback();
        }
    }

    public void resume() {
        playVideo();
    }

    public void pauseBySilence() {
        if (videoWatcher != null) {
            videoWatcher.reset();
        }
    }

    public void playVideo() {
        // First re-creates or re-shows the watcher. Playback then resumes only if the watcher is
        // not already showing and is available, and the fragment is not paused.
        initVideo();
        if (videoWatcher != null && !videoWatcher.isShowing()
                && !paused && videoWatcher.isAvailable()) {
            videoWatcher.resumePlayback();
        }
    }

    public void mute() {
        // The flag is recorded even when no watcher exists yet.
        mIsSilent = true;
        if (videoWatcher != null) {
            videoWatcher.mute();
        }
    }

    public void unmute() {
        mIsSilent = false;
        if (videoWatcher != null) {
            videoWatcher.unmute();
        }
    }

    private void initVideo() {
        Logger2.d("performance", "start init VideoWatcherWrap");
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // A new watcher is sized to the current layoutParams. An existing one is shown again only
        // after it was released; otherwise it is left as it is.
        if (videoWatcher == null) {
            videoWatcher = new VideoWatcher(container, layoutParams.width, layoutParams.height);
            videoWatcher.showVideo(videoPath, videoCallback, mLooping);
        } else if (videoWatcher.isReleased()) {
            videoWatcher.showVideo(videoPath, videoCallback, mLooping);
        }
    }

    public void setVolume(float volume) {
        if (videoWatcher != null) {
            videoWatcher.setVolume(volume);
        }
    }

    public interface LayoutParamsCallback {
        void onLayoutChanged(RelativeLayout.LayoutParams params);
    }
}
