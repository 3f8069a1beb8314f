/*
 * Couples a horizontal thumbnail strip (VideoPreviewAdapter in a RecyclerView) with a
 * VideoSeekBarView holding two marks. Their positions become a start time and length reported to
 * OnVideoSeekBarSeekListener. Positions are counted in segments of VideoSeekBarView.segmentWidth
 * pixels, each worth stepFrame seconds for videos of 10 s or more and a fifth of the duration for
 * shorter ones. The strip's scroll is kept as a running pixel total and combined with the left
 * mark's x to get the absolute start. setup must run first, since it inflates the layout and
 * creates the views and adapter.
 */
package com.lemon.faceu.editor.panel.cut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.editor.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.DimenUtils;

import java.util.Locale;

public class VideoSeekLayout extends RelativeLayout {

    private static final String TAG = "FragmentVideoSeekBar";

    private Context mContext;

    private RecyclerView recyclerView;

    private VideoSeekBarView seekBarView;

    private TextView durationText;

    /**
     * Left and right mark x positions in pixels; resetMarks moves the right one to five segments
     * after the left.
     */
    private float markLeft = DimenUtils.dp2px(46);

    private float markRight = ViewUtils.getScreenWidth() - DimenUtils.dp2px(46);

    /**
     * Lets onScrolled trigger a single initial thumbnail load.
     */
    private boolean firstScroll = true;

    private String videoPath;

    /**
     * Selected length in seconds, compared with duration by isDurationChanged.
     */
    private float selectedDuration = 0.0f;

    private OnVideoSeekBarSeekListener seekListener;

    /**
     * Start of the selection in segments, counted from the first thumbnail.
     */
    private float absoluteStartFrame;
    private float duration;
    /**
     * Seconds per segment for long videos; replaced by setup.
     */
    private int stepFrame = 2;

    private VideoPreviewAdapter previewAdapter;

    /**
     * Adapter positions of the first and last fully visible rows, set when scrolling stops;
     * resetMarks starts lastFrame at 5.
     */
    private float firstFrame;
    private float lastFrame;
    int markCount = 10;
    private boolean isShortVideo;

    private VideoSeekBarView.OnMarkMoveListener markMoveListener = new VideoSeekBarView.OnMarkMoveListener() {

        // Turns the left mark's x into segments from the first thumbnail. While the strip is
        // scrolled less than sideMargin, the part of that margin still on screen is subtracted
        // first. E.g. sideMargin 40, scroll 10, markLeft 130 and segmentWidth 60 give (130 - 30) /
        // 60 ≈ 1.67 segments, a start of about 3.33 s at stepFrame 2. The label always updates,
        // but the listener, which must already be set, hears only when isBySeek is true.
        @Override
        @SuppressLint("DefaultLocale")
        public void onMarkMoved(float startX, float endX, boolean isBySeek) {

            markLeft = startX;
            markRight = endX;

            float scrollFrame = getScrollFrameOffset();
            float markStart;

            if (recycleScrollX > VideoSeekBarView.sideMargin) {
                markStart = markLeft / VideoSeekBarView.segmentWidth;
            } else {
                markStart =
                        (markLeft - (VideoSeekBarView.sideMargin - recycleScrollX)) / VideoSeekBarView.segmentWidth;
            }

            float durationFrame = (markRight - markLeft) / VideoSeekBarView.segmentWidth;
            absoluteStartFrame = scrollFrame + markStart;

            if (isShortVideo) {
                // 需要/5来获得具体时间，因为总共就5格
                selectedDuration = duration * durationFrame / 5;
                durationText.setText(String.format(Locale.ENGLISH, "%.1fs", selectedDuration));
                if (isBySeek) {
                    seekListener.onRangeChanged(absoluteStartFrame * duration / 5, selectedDuration);
                }
            } else {
                selectedDuration = stepFrame * durationFrame;
                durationText.setText(String.format(Locale.ENGLISH, "%.1fs", selectedDuration));
                if (isBySeek) {
                    seekListener.onRangeChanged(absoluteStartFrame * stepFrame, selectedDuration);
                }
            }

            Logger2.i(TAG,
                    "absoluteStartFrame is " + absoluteStartFrame + " durationFrame is " + durationFrame);
        }

        // Touching a mark reports onSeekFinished, the same call made when the strip starts
        // dragging or settling.
        @Override
        public void onMarkTouchStart() {
            if (seekListener != null) {
                seekListener.onSeekFinished();
            }
        }

        // playIndex is an x position; its distance from the left mark, in segments, is added to
        // the start and converted to seconds. E.g. start 1.5 segments, playIndex 60 px right of
        // markLeft, segmentWidth 60 and stepFrame 2 give (1.5 + 1) * 2 = 5 s.
        @Override
        public void onMarkReleased(float playIndex) {
            if (seekListener != null) {
                float framePeriod = absoluteStartFrame + ((playIndex - markLeft) / VideoSeekBarView.segmentWidth);

                float playTime;
                if (isShortVideo) {
                    playTime = framePeriod * duration / 5;
                } else {
                    playTime = framePeriod * stepFrame;
                }

                seekListener.seekTo(playTime);

                Logger2.i(TAG, "play mark play index " + playIndex +
                        " start frame is " + playTime + " start time is " + playTime);
            }
        }
    };

    /**
     * Sum of every dx passed to onScrolled, i.e. the strip's horizontal scroll in pixels.
     */
    private int recycleScrollX;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // When scrolling stops, thumbnails load from the first fully visible row through three
            // rows past the last (the end index is exclusive), with the header at 0 moved to 1.
            // The selection is then recomputed as in onMarkMoved and always reported, so the
            // listener must be set.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //1.获取最后的可见Item
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //2.获取最后一个可见view的位置
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstFrame = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    lastFrame = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                    if (firstFrame == 0) {
                        firstFrame = 1;
                    }
                    previewAdapter.loadThumbnails((int) firstFrame, (int) lastFrame + 4);

                    Logger2.i(TAG,
                            "mFirstFrame is " + firstFrame + " mLaseFrame is " + lastFrame);

                    float scrollFrame = getScrollFrameOffset();
                    float markStart;
                    if (recycleScrollX > VideoSeekBarView.sideMargin) {
                        markStart = markLeft / VideoSeekBarView.segmentWidth;
                    } else {
                        markStart =
                                (markLeft - (VideoSeekBarView.sideMargin - recycleScrollX)) / VideoSeekBarView.segmentWidth;
                    }

                    float durationFrame = (markRight - markLeft) / VideoSeekBarView.segmentWidth;
                    absoluteStartFrame = scrollFrame + markStart;
                    if (isShortVideo) {
                        selectedDuration = duration * durationFrame / 5;
                        seekListener.onRangeChanged(absoluteStartFrame * duration / 5, selectedDuration);
                    } else {
                        selectedDuration = stepFrame * durationFrame;
                        seekListener.onRangeChanged(absoluteStartFrame * stepFrame, selectedDuration);
                    }

                    Logger2.i(TAG,
                            "absoluteStartFrame is " + absoluteStartFrame + " durationFrame is " + durationFrame);
                }
            } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                // Any fling or drag reports onSeekFinished.
                if (seekListener != null) {
                    seekListener.onSeekFinished();
                }
            } else if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                if (seekListener != null) {
                    seekListener.onSeekFinished();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The first onScrolled normally loads rows 1 through 8, since firstFrame is still 0
            // and lastFrame is still 5 from resetMarks; this fills the strip before any scroll has
            // settled.
            if (firstScroll) {
                previewAdapter.loadThumbnails((int) (firstFrame + 1), (int) lastFrame + 4);
                firstScroll = false;
            }
            recycleScrollX += dx;
            Logger2.i(TAG, "mRecycleScrollX is " + recycleScrollX);
        }
    };

    public void setmOnVideoSeekBarSeekListener(OnVideoSeekBarSeekListener listener) {
        this.seekListener = listener;
    }

    public VideoSeekLayout(Context context) {
        this(context, null);
    }

    public VideoSeekLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view before initView looks up its children; stepFrame is
     * stored first because initView builds the adapter with it.
     */
    public void setup(String videoPath, int markCount, int stepFrame) {
        LayoutInflater.from(getContext()).inflate(R.layout.frag_video_seekbar, this);
        this.videoPath = videoPath;
        this.markCount = markCount;
        this.stepFrame = stepFrame;

        mContext = getContext();

        initView();
    }

    /**
     * The adapter is created before resetMarks, which reads the duration back from it.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_video_preview);
        seekBarView = (VideoSeekBarView) findViewById(R.id.view_video_seek_bar);
        durationText = (TextView) findViewById(R.id.tvCurrentDuration);

        previewAdapter = new VideoPreviewAdapter(recyclerView, mContext, videoPath, stepFrame);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL
                , false));
        recyclerView.setAdapter(previewAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        seekBarView.setOnMarkMoveListener(markMoveListener);

        resetMarks();
    }

    /**
     * Both branches place the marks 5 segments apart.
     */
    @SuppressLint("DefaultLocale")
    private void resetMarks() {
        duration = previewAdapter.getVideoDuration();

        float timeLen;

        // From 10 s up, the marks start 5 segments apart, labelled 5 * stepFrame s, with timeLen
        // stepFrame. Shorter videos are split into 5 equal parts, e.g. 7 s gives 1.4 s each. This
        // includes a duration of 0 when it cannot be read.
        if (duration >= 10) {
            durationText.setText(String.format(Locale.ENGLISH, "%.1fs", 5f * stepFrame));
            timeLen = stepFrame;
            lastFrame = 5;

            isShortVideo = false;
            selectedDuration = 5f * stepFrame;
        } else {
            durationText.setText(String.format(Locale.ENGLISH, "%.1fs", duration));
            timeLen = duration / 5;
            lastFrame = 5;

            isShortVideo = true;
            selectedDuration = duration;
        }

        seekBarView.setMarkRange(lastFrame, markCount, timeLen);
        // E.g. 46 dp plus 5 * segmentWidth.
        markRight = markLeft + lastFrame * VideoSeekBarView.segmentWidth;
    }

    /**
     * Segments scrolled past the leading sideMargin, or 0 before that; e.g. sideMargin 40,
     * segmentWidth 60 and scroll 190 give 2.5.
     */
    private float getScrollFrameOffset() {
        return recycleScrollX < VideoSeekBarView.sideMargin ? 0
                : (recycleScrollX - VideoSeekBarView.sideMargin) / VideoSeekBarView.segmentWidth;
    }

    /**
     * For short videos the initial selection equals the whole duration, so this is false until the
     * marks change it; for long ones it starts as 5 * stepFrame against the duration. The floats
     * are compared exactly.
     */
    public boolean isDurationChanged() {
        return selectedDuration != duration;
    }

    /**
     * Does nothing before setup, since seekBarView is only assigned in initView.
     */
    public void setCurrentPos(float currentPos) {
        if (seekBarView != null) {
            seekBarView.setCurrentPos(currentPos);
        }
    }

    /**
     * The times passed to seekTo and onRangeChanged are in seconds.
     */
    public interface OnVideoSeekBarSeekListener {
        void onSeekFinished();

        void seekTo(float seek);

        void onRangeChanged(float startTime, float duration);
    }
}
