/*
 * Horizontal camera-mode picker. A RecyclerView holds video, shot and emoji labels between two
 * blank spacer cells, and scrolling keeps the selected label centred. A selection comes from a
 * tap, from a drag that snaps when the finger lifts, or from selectItem, selectCameraType or
 * selectDefault. Each path sets selectedPosition and posts a smooth scroll by the gap between that
 * cell and the running scrollOffset. The scroll listener adds up scrollOffset and re-aligns the
 * list when it goes idle, and updateTextColors recolours every cell from cameraType and the
 * highlight flags before the adapter rebinds. While follow shot is enabled and running, the video
 * label loops through a three-colour gradient.
 */
package com.lemon.faceu.core.camera.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.common.utlis.AccessibilityUtil;
import com.lemon.faceu.facade.R;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraTypeView extends RelativeLayout {
    /**
     * Three stops of the looping gradient that startColorAnimation paints on the video label,
     * going start to middle to end and back to start.
     */
    public static final int colorStart = Color.parseColor("#72B3F6");
    public static final int colorMiddle = Color.parseColor("#20D0F6");
    public static final int colorEnd = Color.parseColor("#61F4F0");


    /**
     * Width of a shot or emoji cell, and the distance one selection step covers in every shift and
     * snap calculation; the video cell uses the narrower width below.
     */
    static int itemWidth = DimenUtils.dpToPx(54.5f);
    static int videoItemWidth = DimenUtils.dpToPx(46.5f);

    /**
     * Labels keyed by the same type codes the cells use (0, 1 and 3); type 2 has no entry.
     */
    public static Map<Integer, String> typeNames = new HashMap<Integer, String>();

    static {
        typeNames.put(0, "pic");
        typeNames.put(3, "video");
        typeNames.put(1, "gif");
    }

    /**
     * One cell of the picker: its type code (-1 for a spacer), its label, its text colour and the
     * layout params whose width the adapter applies.
     */
    private class ItemData {
        int type;
        String title;
        int color;
        LinearLayout.LayoutParams params;
        ItemData(int type, String title, int color, LinearLayout.LayoutParams params) {
            this.type = type;
            this.title = title;
            this.color = color;
            this.params = params;
        }
    }

    /**
     * Cells in display order, rebuilt by initData; the first and last entries are spacers, and
     * bindItem treats them as blank by their position.
     */
    private List<ItemData> items = new ArrayList<ItemData>(6);

    Context mContext;
    RecyclerView recyclerView;
    TypeAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout.LayoutParams itemParams, videoParams, edgeParams, videoEdgeParams;
    /**
     * Type code of the current mode and of the one before it; selectPosition changes both
     * together, so getPreCameraType reports the mode that was left.
     */
    int cameraType = 0;
    int previousCameraType = 0;

    // text colors of the picture, gif, video and other type items
    int pictureColor, gifColor, videoColor, otherColor;
    int transparentColor, shadowColor;

    private boolean switchable = true;
    boolean normalHighlight = true;
    boolean followShotHighlight = false;

    /**
     * Adapter position of the selected cell; initData replaces the initial 3 with the index of the
     * cell whose type equals cameraType.
     */
    int selectedPosition = 3;
    /**
     * Sum of the horizontal dx since the initial scrollToPositionWithOffset, so 0 means the cell
     * at defaultIndex is in place and each itemWidth of offset is one cell further along.
     */
    private int scrollOffset = 0;
    private int textMarginTop = DimenUtils.dpToPx(14);
    /**
     * Reference index for scrollOffset: every shift and snap counts cells relative to it, so
     * setDefaultSelection changes where each later scroll lands.
     */
    public int defaultIndex;

    private boolean followShotEnabled;
    private boolean followShotRunning;

    /**
     * Cleared while the list is settling so that drags and taps are ignored in mid-animation;
     * setTouchAble can also set it from outside.
     */
    boolean touchEnabled = true;
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event, so the RecyclerView does not scroll while touch
            // is disabled.
            if (!touchEnabled) {
                return true;
            }
            // When the finger lifts, pick the cell nearest the current offset; returning false
            // still lets the RecyclerView handle the event itself.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                snapToNearestPosition();
            }
            return false;
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Last state passed to onScrollStateChanged; onScrolled reads it so that it corrects the
        // position only when the list is idle.
        private int scrollState;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset += dx;

            // A scroll that ends off the grid is followed by a scroll of the remaining gap.
            // Example: itemWidth 150, selectedPosition 3, defaultIndex 2 and scrollOffset 120 give
            // a shift of 150 - 120 = 30.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && scrollOffset != (selectedPosition - defaultIndex) * itemWidth) {
                int shift = (selectedPosition - defaultIndex) * itemWidth - scrollOffset;
                CameraTypeView.this.recyclerView.smoothScrollBy(shift, 0);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // While a fling or programmatic scroll settles, touchListener swallows touches and the
            // click handler ignores taps.
            touchEnabled = newState != RecyclerView.SCROLL_STATE_SETTLING;
            scrollState = newState;
        }
    };

    OnCameraTypeChangeListener listener;

    public void setChooseCameraTypeLsn(OnCameraTypeChangeListener lsn) {
        this.listener = lsn;
    }

    Handler mUiHandler;

    public CameraTypeView(Context context) {
        super(context);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_camera_type, this);
        shadowColor = ContextCompat.getColor(mContext, R.color.black_twenty_percent);
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);

        recyclerView = (RecyclerView) findViewById(R.id.rv_layout_camera_type);
        mUiHandler = new Handler(Looper.getMainLooper());
        adapter = new TypeAdapter(mContext);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);

        itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        videoParams = new LinearLayout.LayoutParams(videoItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Spacer widths let the first and last real cells reach the screen centre: (screenWidth -
        // cellWidth) / 2, for example (1080 - 150) / 2 = 465 px.
        edgeParams = new LinearLayout.LayoutParams((ViewUtils.getScreenWidth() - itemWidth) / 2, LinearLayout.LayoutParams.MATCH_PARENT);
        videoEdgeParams = new LinearLayout.LayoutParams((ViewUtils.getScreenWidth() - videoItemWidth) / 2, LinearLayout.LayoutParams.MATCH_PARENT);

        updateTextColors();
        initData();
        // Offsets the selected cell by half the free width so it starts centred; scrollOffset
        // counts from 0 at this position.
        layoutManager.scrollToPositionWithOffset(selectedPosition, (ViewUtils.getScreenWidth() - itemWidth) / 2);
    }

    public void setTextMarginTop(int textMarginTop) {
        this.textMarginTop = textMarginTop;
        // Rebinds so that bindTextItem applies the new top margin to every visible label.
        adapter.notifyDataSetChanged();
    }

    public boolean isFollowShotRunning() {
        return followShotRunning;
    }

    /**
     * Disabling also stops a running follow-shot animation. Enabling starts nothing on its own:
     * the animation begins only when the video cell is bound while followShotRunning is set.
     */
    public void setFollowShotEnable(boolean enable) {
        followShotEnabled = enable;
        if (!followShotEnabled) {
            stopFollowShot();
        }
    }

    /**
     * Cancels the animator and rebinds, so the video label goes back to its title and its stored
     * colour.
     */
    public void stopFollowShot() {
        followShotRunning = false;
        if (null != animator) {
            animator.cancel();
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    public void resetFollowShotTextTips() {
        // Writes 0 under this key and flushes it to storage straight away.
        KVSysConfigStorage.getInstance().setInt("sys_follow_shot_text_tips", 0);
        KVSysConfigStorage.getInstance().flush();
    }

    public void setSwitchAble(boolean able) {
        this.switchable = able;
    }

    private ValueAnimator animator;

    /**
     * Each bind of a follow-shot video cell builds a new animator; the field holds only the newest
     * one, which is the one stopFollowShot and onDetachedFromWindow cancel.
     */
    private void startColorAnimation(final TypeAdapter.TypeViewHolder holder) {
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once followShotRunning is false the animator removes its own listener and stops,
                // so it also ends without an outside cancel.
                if (!followShotRunning) {
                    animation.removeUpdateListener(this);
                    animation.cancel();
                    return;
                }

                // The 3-second cycle is split into thirds, and each third is rescaled to 0..1 for
                // one pair of colours. Example: a fraction of 0.5 falls in the second third, and
                // (0.5 - 0.3333) * 3 = 0.5 gives a colour halfway between colorMiddle and
                // colorEnd.
                float value = animation.getAnimatedFraction();
                if (value <= 0.33333334f) {
                    holder.textView.setTextColor((Integer) evaluator.evaluate(value * 3, colorStart, colorMiddle));
                } else if (value <= 0.6666667f) {
                    holder.textView.setTextColor((Integer) evaluator.evaluate((value - 0.33333334f) * 3, colorMiddle, colorEnd));
                } else if (value <= 1f) {
                    holder.textView.setTextColor((Integer) evaluator.evaluate((value - 0.6666667f) * 3, colorEnd, colorStart));
                }
            }
        });
        animator.start();
    }

    public void setDefaultSelection(int psition) {
        defaultIndex = psition;
    }

    public int getCurrentPosition() {
        return selectedPosition;
    }

    /**
     * Positions at or past the end of the list are ignored. The scroll and the type change run
     * later on the main thread, and they read selectedPosition when they run.
     */
    void selectPosition(final int position) {
        if (position >= items.size()) {
            return;
        }

        selectedPosition = position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Distance from the current offset to the target cell, counted in itemWidth steps
                // from defaultIndex. Example: itemWidth 150, position 1, defaultIndex 2 and
                // scrollOffset 0 give a shift of -150, one cell to the left.
                int shift = (selectedPosition - defaultIndex) * itemWidth - scrollOffset;
                recyclerView.smoothScrollBy(shift, 0);

                int type = items.get(position).type;
                // The type changes and the callback fires only when the type differs and a
                // listener is set; with no listener, cameraType stays as it was.
                if (cameraType != type && listener != null) {
                    previousCameraType = cameraType;
                    cameraType = type;
                    listener.onCameraTypeChanged(cameraType);
                }
            }
        });
    }

    /**
     * Either flag turns on the highlighted palette and the text shadow (see isHighlighted); the
     * colours are recomputed and every cell is rebound.
     */
    public void setNormalHighlight(boolean highlight) {
        normalHighlight = highlight;
        updateTextColors();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same palette logic as setNormalHighlight; the highlight stays on while either flag
     * is true.
     */
    public void setFollowShotHighlight(boolean highlight) {
        followShotHighlight = highlight;
        updateTextColors();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setTouchAble(boolean able) {
        this.touchEnabled = able;
    }

    /**
     * Rounds scrollOffset to the nearest whole cell within three cells of defaultIndex, with
     * boundaries at half cells, and posts the matching selectPosition. Example: with itemWidth
     * 100, an offset of -120 lies in [-150, -50), so defaultIndex - 1 is chosen. An offset beyond
     * 3.5 cells in either direction posts nothing.
     */
    private void snapToNearestPosition() {
        if (scrollOffset >= -itemWidth * 0.5f && scrollOffset <= itemWidth * 0.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex);
                }
            });
        } else if (scrollOffset < -itemWidth * 0.5f && scrollOffset >= -itemWidth * 1.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex - 1);
                }
            });
        } else if (scrollOffset < -itemWidth * 1.5f && scrollOffset >= -itemWidth * 2.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex - 2);
                }
            });
        } else if (scrollOffset < -itemWidth * 2.5f && scrollOffset >= -itemWidth * 3.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex - 3);
                }
            });
        } else if (scrollOffset > itemWidth * 0.5f && scrollOffset <= itemWidth * 1.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex + 1);
                }
            });
        } else if (scrollOffset > itemWidth * 1.5f && scrollOffset <= itemWidth * 2.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex + 2);
                }
            });
        } else if (scrollOffset > itemWidth * 2.5f && scrollOffset <= itemWidth * 3.5f) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(defaultIndex + 3);
                }
            });
        }
    }

    public void selectItem(final int index) {
        selectPosition(index);
    }

    /**
     * Does nothing when the type is already current; otherwise it selects the first cell with that
     * type, and a type that no cell has selects nothing.
     */
    public void selectCameraType(int type) {
        if (type == cameraType) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                selectPosition(i);
                return;
            }
        }
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getPreCameraType() {
        return previousCameraType;
    }

    /**
     * The cell of the current cameraType gets the main text colour and every other cell gets the
     * dimmer tips colour; the highlighted mode uses the white shades instead of the black ones. A
     * cameraType other than 0, 1, 2 or 3 keeps the previous colours.
     */
    private void updateTextColors() {
        int unPressedTextColor = R.color.common_black;
        int unPressedTipsColor = R.color.common_black_sixty_percent;

        int pressedTextColor = R.color.white;
        int pressedTipsColor = R.color.white_eighty_percent;

        if (cameraType == 0) {
            pictureColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTextColor : unPressedTextColor);
            gifColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            videoColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            otherColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
        } else if (cameraType == 1) {
            pictureColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            gifColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTextColor : unPressedTextColor);
            videoColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            otherColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
        } else if (cameraType == 3) {
            pictureColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            gifColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            videoColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTextColor : unPressedTextColor);
            otherColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
        } else if (cameraType == 2) {
            pictureColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            gifColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            videoColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTipsColor : unPressedTipsColor);
            otherColor = ContextCompat.getColor(mContext, isHighlighted() ? pressedTextColor : unPressedTextColor);
        }

        // Copies the computed colours onto the matching cells; spacers (type -1) match no branch
        // and keep their colour.
        for (ItemData data : items) {
            if (data.type == 2) {
                data.color = otherColor;
            } else if (data.type == 0) {
                data.color = pictureColor;
            } else if (data.type == 3) {
                data.color = videoColor;
            } else if (data.type == 1) {
                data.color = gifColor;
            }
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    boolean isHighlighted() {
        return normalHighlight || followShotHighlight;
    }

    /**
     * Binds each entry of items to a TextView holder; the view type is the entry's type code, but
     * every type inflates the same layout.
     */
    private class TypeAdapter extends RecyclerView.Adapter {

        Context context;
        LayoutInflater inflater;

        TypeAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            TypeViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
            }
        }

        @NonNull
        public TypeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType != -1) {
                view = inflater.inflate(com.lemon.faceu.common.R.layout.camera_type_item_layout, parent, false);
            } else {
                view = inflater.inflate(com.lemon.faceu.common.R.layout.camera_type_item_layout, parent, false);
            }
            return new TypeViewHolder(view);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TypeViewHolder) holder, position);
        }

        public void bindItem(@NonNull TypeViewHolder holder, final int position) {

            // The first and last adapter positions are the blank spacers, chosen by position
            // rather than by type.
            if (position == 0 || position == getItemCount() - 1) {
                bindEmptyItem(holder, position);
            } else {
                bindTextItem(holder, position);
            }

            ((TextView) holder.textView).setShadowLayer(DimenUtils.dpToPx(5), 0, 0, isHighlighted() ? shadowColor : transparentColor);
        }

        private void bindEmptyItem(TypeViewHolder holder, int position) {
            holder.textView.setText("");
            holder.textView.setOnClickListener(null);
            // Position 0 gets the spacer sized for the video cell, since the video cell sits next
            // to it; the last position gets the standard spacer.
            holder.textView.setLayoutParams(position == 0 ? videoEdgeParams : edgeParams);
        }

        private void bindTextItem(TypeViewHolder holder, final int position) {
            ItemData data = items.get(position);
            AccessibilityUtil.setContentDescription(holder.textView, data.title);
            holder.textView.setText(data.title);
            // Only the video cell shows the follow-shot label and gradient, and only while follow
            // shot is both enabled and running; otherwise it uses its stored colour.
            if (data.type == 3) {
                if (followShotEnabled && followShotRunning) {
                    holder.textView.setText(R.string.str_follow_video_shot);
                    startColorAnimation(holder);
                } else {
                    holder.textView.setTextColor(data.color);
                }
            } else {
                holder.textView.setTextColor(data.color);
            }

            // Reuses the view's own params as margin params and changes only the top margin and
            // width, so the layout's other settings survive each rebind.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams();
            params.topMargin = textMarginTop;
            params.width = data.params.width;
            holder.textView.setLayoutParams(params);

            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored while switching is disabled or touch is blocked, and a tap
                    // on the cell that is already selected does nothing.
                    if (!switchable || !touchEnabled) {
                        return;
                    }
                    if (selectedPosition != position) {
                        selectPosition(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    public interface OnCameraTypeChangeListener {
        /**
         * @param type the newly selected camera type
         */
        void onCameraTypeChanged(int type);
    }

    /**
     * Selects the first shot cell (type 0) and sets cameraType directly, without calling the
     * listener or touching previousCameraType. It then applies the given highlight flag, which
     * recolours and rebinds the cells.
     */
    public void selectDefault(final boolean normalHighlight) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == 0) {
                selectedPosition = i;
                break;
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int shift = (selectedPosition - defaultIndex) * itemWidth - scrollOffset;
                recyclerView.smoothScrollBy(shift, 0);
                cameraType = items.get(selectedPosition).type;
                setNormalHighlight(normalHighlight);
            }
        });
    }

    /**
     * Rebuilds the list as spacer, video, shot, emoji, spacer and makes the cell that matches
     * cameraType both the selection and the default index; with cameraType 0 that is index 2.
     */
    private void initData() {

        // Clears follow shot before the list is built, so the first bind starts no gradient.
        setFollowShotEnable(false);

        ItemData video = new ItemData(3, mContext.getString(R.string.str_video), videoColor, videoParams);
        ItemData shot = new ItemData(0, mContext.getString(R.string.str_shot), pictureColor, itemParams);
        ItemData emoji = new ItemData(1, mContext.getString(R.string.str_motion_emoji), gifColor, itemParams);
        ItemData leftEdge = new ItemData(-1, "", 0, videoEdgeParams);
        ItemData rightEdge = new ItemData(-1, "", 0, edgeParams);

        items.clear();
        items.add(leftEdge);
        items.add(video);
        items.add(shot);
        items.add(emoji);
        items.add(rightEdge);

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == cameraType) {
                selectedPosition = i;
                defaultIndex = selectedPosition;
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the looping animator so it no longer updates a label that is off screen.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
