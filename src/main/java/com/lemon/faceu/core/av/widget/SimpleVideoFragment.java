/*
 * Shows one local video inside this fragment's layout, with a footer holding a play button, a seek
 * bar and begin/end time labels. The path and loop flag come from the arguments, and a
 * VideoPlayerWrapper draws into the container. The wrapper reports back through playerCallback,
 * which updates the button icon, seek bar and times, and forwards start and release events to a
 * parent fragment that implements PlaybackListener. Taps on the container slide the footer in or
 * out with animations unless the control layer is hidden, and that flag survives instance-state
 * saves. onPause and onResume pause and resume playback only when the lifecycle itself caused the
 * pause.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;

public class SimpleVideoFragment extends Fragment {

    /**
     * Picked up in onAttach only when the parent fragment implements it: started fires on each
     * MediaPlayer start, released when the wrapper stops its player.
     */
    public interface PlaybackListener {
        void started();
        void released();
    }

    VideoPlayerWrapper player;
    String videoPath;
    boolean mLooping;
    boolean keepPlaying = false;

    private PlaybackListener listener;
    /**
     * When true the footer stays GONE and container taps are ignored; saved and restored under
     * "key_nop_control_layer".
     */
    private boolean controlLayerHidden;
    private RelativeLayout container;

    private ImageView playButton;
    private View footer;
    private TextView beginTimeView, endTimeView;
    private VideoSeekbar seekbar;

    private Animation showFooterAnimation, hideFooterAnimation;
    /**
     * Tracks animated hiding separately from visibility, because the fill-after hide animation
     * leaves the footer VISIBLE but out of view.
     */
    private boolean footerHidden = false;
    private boolean animationsLoaded = false;

    /**
     * Set when a drag starts during playback, so that playback resumes when the finger lifts.
     */
    private boolean resumeAfterSeek = false;
    /**
     * Lets onResume restart only playback that onPause itself stopped, not a video the user
     * paused.
     */
    private boolean pausedByLifecycle = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof PlaybackListener) {
            listener = (PlaybackListener)getParentFragment();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fg_simple_video, container,false);

        Logger2.d("SimpleVideoFragment","onCreateView");
        Bundle args = getArguments();
        if (args != null) {
            videoPath = args.getString("video_path");
            // Looping defaults to true when the argument is absent.
            mLooping = args.getBoolean("video_loop", true);
        }
        if (savedInstanceState != null) {
            controlLayerHidden = savedInstanceState.getBoolean("key_nop_control_layer");
        }
        this.container = rootView.findViewById(R.id.simple_video_conatiner);
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlLayerHidden) {
                    return;
                }
                toggleFooter();
            }
        });
        this.beginTimeView = rootView.findViewById(R.id.simple_video_time_begin);
        this.endTimeView = rootView.findViewById(R.id.simple_video_time_end);
        this.playButton = rootView.findViewById(R.id.simple_video_play_btn);
        this.seekbar = rootView.findViewById(R.id.simple_video_progress);
        this.footer = rootView.findViewById(R.id.simple_video_footer);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });

        seekbar.setProgress(0);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; onProgress updates call setProgress with fromUser false,
                // so they don't loop back into a seek.
                if (fromUser) {
                    // Before the player is prepared this only stores the position, and the wrapper
                    // applies it on start.
                    player.seekTo(progress);
                    beginTimeView.setText(BeautifyController.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isShowing is true only while the MediaPlayer is actually playing, so a drag on a
                // paused video leaves it paused afterwards.
                if (player.isShowing()) {
                    resumeAfterSeek = true;
                    player.pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (resumeAfterSeek){
                    resumeAfterSeek = false;
                    player.play();
                }
            }
        });

        beginTimeView.setText(BeautifyController.formatTime(0));
        endTimeView.setText(BeautifyController.formatTime(0));

        // Must run after container is found; with an empty path it returns early and player stays
        // null.
        initPlayer();
        loadAnimations();
        footer.setVisibility(View.GONE);
        footer.setVisibility(controlLayerHidden ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // reset removes the texture view and releases the MediaPlayer, which fires onStop and so
        // listener.released.
        if (player != null) {
            player.reset();
        }
        player = null;
        super.onDestroyView();
    }

    public void setControlLayerHidden(boolean controlLayerHidden) {
        this.controlLayerHidden = controlLayerHidden;
        // Before onCreateView the footer is null, so only the flag is stored and onCreateView
        // applies it.
        if (this.footer != null) {
            this.footer.setVisibility(controlLayerHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void setKeepPlaying(boolean keepPlaying) {
        this.keepPlaying = keepPlaying;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only playback that was requested is paused here, so a video the user paused stays paused
        // after onResume.
        if (player != null && player.isPlayWhenReady()) {
            player.pause();
            pausedByLifecycle = true;
        }
        Logger2.d("SimpleVideoFragment","onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null && pausedByLifecycle) {
            player.play();
        }
        pausedByLifecycle = false;
        Logger2.d("SimpleVideoFragment","onResume");
    }

    public void mute() {
        if(player != null) {
            player.mute();
        }
    }

    private void initPlayer() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // The wrapper is reused; open resets any previous player and view before starting the new
        // file.
        if (player == null) {
            player = new VideoPlayerWrapper(getContext());
        }
        player.open(container, videoPath, playerCallback, mLooping);
    }

    public void pauseVideo() {
        if(player != null) {
            player.pause();
            playButton.setImageResource(R.drawable.video_player);
        }
    }

    public void playVideo() {
        if(player != null) {
            player.play();
            playButton.setImageResource(R.drawable.video_player_pause);
        }
    }

    public void togglePlay() {
        if (player != null) {
            // The result is the new requested state, so the icon can show pause while the player
            // is still preparing.
            boolean playing = player.togglePlayback();
            playButton.setImageResource(playing ? R.drawable.video_player_pause : R.drawable.video_player);
        }
    }

    VideoPlayerWrapper.PlayerCallback playerCallback = new VideoPlayerWrapper.PlayerCallback() {
        @Override
        public void onPrepared() {
            if (seekbar != null && player != null) {
                // A duration of 0 (not prepared or unknown) makes the bar non-seekable.
                seekbar.setSeekable(player.getDuration() > 0);
            }
        }

        @Override
        public void onStart() {
            playButton.setImageResource(R.drawable.video_player_pause);
            // The footer hides itself each time playback starts; a tap brings it back.
            hideFooter();
            if (listener != null) {
                listener.started();
            }
        }

        @Override
        public void onPause() {
            playButton.setImageResource(R.drawable.video_player);
        }

        @Override
        public void onStop() {
            playButton.setImageResource(R.drawable.video_player);
            if(listener != null) {
                listener.released();
            }
        }

        @Override
        public void onCompleted() {
            playButton.setImageResource(R.drawable.video_player);
        }

        @Override
        public void onProgress(int current, int max) {
            // Called about once a second while playing, and once more with current equal to max on
            // completion.
            seekbar.setProgress(current);
            seekbar.setMax(max);
            beginTimeView.setText(BeautifyController.formatTime(current));
            endTimeView.setText(BeautifyController.formatTime(max));
        }
    };

    private void loadAnimations(){
        // Animations are loaded once per fragment instance, even though onCreateView can run
        // again.
        if (animationsLoaded) {
            return;
        }
        animationsLoaded = true;
        showFooterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_simple_video_footer_show);
        hideFooterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_simple_video_footer_hide);
        // Fill-after keeps the end frame, so the footer stays hidden or shown without changing its
        // visibility.
        showFooterAnimation.setFillAfter(true);
        hideFooterAnimation.setFillAfter(true);
    }

    private void hideFooter() {
        if (footerHidden) {
            return;
        }
        footerHidden = true;
        // If the footer is GONE (control layer hidden) only the flag flips, with no animation.
        if (footer.getVisibility() == View.VISIBLE) {
            footer.clearAnimation();
            footer.startAnimation(hideFooterAnimation);
        }
    }

    private void showFooter() {
        if (!footerHidden) {
            return;
        }
        // A footer made GONE by setControlLayerHidden is made visible before the show animation
        // plays.
        if (footer.getVisibility() != View.VISIBLE) {
            footer.setVisibility(View.VISIBLE);
        }
        footerHidden = false;
        footer.clearAnimation();
        footer.startAnimation(showFooterAnimation);
    }

    private void toggleFooter() {
        if (footerHidden) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreateView; the footer-hidden animation state is not saved.
        outState.putBoolean("key_nop_control_layer", controlLayerHidden);
    }
}
