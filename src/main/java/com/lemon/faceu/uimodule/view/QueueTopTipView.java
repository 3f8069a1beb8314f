/*
 * Shows a queue of short tip banners one at a time, each with its own background color, text,
 * display length and an id that picks progress, text or icon mode. enqueue adds a tip and tries to
 * show it. updateDisplay shows the head of the queue, stamps lastShowTime and schedules the
 * main-looper ticker with the tip's length. Each tick calls updateDisplay again, so the next tip
 * replaces the current one, or the view hides once the queue is empty. The ticker runs on the main
 * looper and the queue has no locking, so all calls belong on the main thread.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;
import com.lm.components.log.AppLogger;
import com.lm.components.thread.TimerHandler;

import java.util.LinkedList;
import java.util.Queue;

public class QueueTopTipView extends FrameLayout {

    /**
     * One queued tip. Its length is in milliseconds, since it is compared with elapsed
     * System.currentTimeMillis time, and its id selects the display mode chosen in updateDisplay.
     */
    static class TipItem {
        public String text;
        public int color;
        public int length;
        public int id;

        public TipItem(String text, int color, int length, int id) {
            this.text = text;
            this.color = color;
            this.length = length;
            this.id = id;
        }
    };

    private GradientDrawable backgroundDrawable;
    TextView textView;
    ProgressBar progressBar;
    ImageView mImageView;
    Animation showAnim, hideAnim;

    TipItem currentTip;

    /**
     * Wall-clock time at which currentTip was shown, used to measure how long it has been up.
     */
    long lastShowTime;
    Queue<TipItem> tipQueue = new LinkedList<>();

    public QueueTopTipView(Context context) {
        this(context, null);
    }

    public QueueTopTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QueueTopTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_queue_top_tip_view, this);
        backgroundDrawable = (GradientDrawable)((RelativeLayout)view.findViewById(R.id.rl_tips_layout)).getBackground();
        textView = (TextView)view.findViewById(R.id.tv_queue_top_tips_view);
        mImageView = (ImageView)view.findViewById(R.id.iv_queue_top_tips_view);
        progressBar = (ProgressBar)view.findViewById(R.id.pb_processing);
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_in);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tips_popup_out);
    }

    TimerHandler.TickListener tickCallback = new TimerHandler.TickListener() {
        @Override
        public void onTick() {
            updateDisplay(true, false);
        }
    };

    TimerHandler ticker = new TimerHandler(Looper.getMainLooper(), tickCallback);

    /**
     * With keepAll false, every older queued tip is dropped and the current one is cut short, so
     * the new tip shows at once; with keepAll true it waits its turn.
     */
    public void enqueue(String text, int color, int length, int id, boolean keepAll) {
        tipQueue.add(new TipItem(text, color, length, id));
        updateDisplay(keepAll, false);
    }

    /**
     * Forces the current tip off and shows the next queued one, or hides the view when none is
     * left.
     */
    public void showNextTip() {
        updateDisplay(true, true);
    }

    private void updateDisplay(boolean keepAll, boolean isGoNext) {
        long curTick = System.currentTimeMillis();
        // A tip stays up while it has run for less than its length minus 100 ms. For a 2000 ms tip
        // shown 1500 ms ago, 1500 < 1900 returns early, while a tick at 1950 ms goes on, so a tick
        // firing slightly early still advances.
        if(!isGoNext && currentTip != null && keepAll && curTick - lastShowTime < currentTip.length - 100) {
            AppLogger.i("QueueTopTipView", "startTick: %d, length: %d, curTick: %d", lastShowTime, currentTip.length, curTick);
            return;
        }

        // Cleared first so that, once the queue is empty, no stale tip stops a later enqueue from
        // showing at once.
        currentTip = null;
        if(!keepAll) {
            // Polling from the head keeps only the most recently enqueued tip.
            while (tipQueue.size() > 1) {
                tipQueue.poll();
            }
        }
        if(tipQueue.size() <= 0) {
            AppLogger.i("QueueTopTipView", "no item in queue");
            setVisibility(INVISIBLE);
            return ;
        }
        currentTip = tipQueue.poll();
        lastShowTime = System.currentTimeMillis();

        backgroundDrawable.setColor(currentTip.color);
        textView.setText(currentTip.text == null ? "" : currentTip.text);

        // id -2: progress with text, -1: progress only, 0: text only, otherwise an icon resource with text
        if (currentTip.id == -2) {
            progressBar.setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            mImageView.setVisibility(GONE);
        } else if(currentTip.id == -1) {
            progressBar.setVisibility(VISIBLE);
            textView.setVisibility(GONE);
            mImageView.setVisibility(GONE);
        } else if(currentTip.id == 0) {
            mImageView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            textView.setVisibility(VISIBLE);
        } else {
            mImageView.setImageResource(currentTip.id);
            mImageView.setVisibility(VISIBLE);
            textView.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
        }

        // The tick re-enters updateDisplay with keepAll true, which ends this tip once its length
        // has passed.
        ticker.schedule(currentTip.length);
        setVisibility(VISIBLE);
    }

    /**
     * Animates only when the view is already visible. Hiding plays hideAnim, and setting VISIBLE
     * again, as each new tip does, replays showAnim. From invisible or gone the change applies
     * without animation.
     */
    @Override
    public void setVisibility(int visibility) {
        if(getVisibility() != View.VISIBLE) {
            super.setVisibility(visibility);
            return;
        }

        clearAnimation();
        if(View.INVISIBLE == visibility || View.GONE == visibility) {
            startAnimation(hideAnim);
        } else {
            startAnimation(showAnim);
        }

        super.setVisibility(visibility);
    }
}
