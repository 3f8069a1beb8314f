/*
 * A full-screen overlay for managing filters: a vertical RecyclerView fed by FilterDataManager
 * through FilterPanelAdapter, with fade item animations and drag reordering through
 * ItemTouchHelper. show and animateHide play 200 ms view animations whose listeners switch
 * visibility and turn the item animator off and on; hide dismisses at once. The panel also hides
 * when the empty area above is touched, or on a fast fling toward the top that starts while the
 * list is already there. Events go to panelListener, and the fragment is held weakly for tips.
 */
package com.lemon.faceu.filter.filterpanel.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.filterpanel.animation.FadeItemAnimator;
import com.lemon.faceu.filter.view.touch.DragController;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.uimodule.anim.AnimationListenerAdapter;
import com.lemon.faceu.uimodule.anim.AnimationLoader;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.fragment.FullScreenFragment;
import com.lm.components.utils.CameraModeUtils;
import com.lm.components.utils.DimenUtils;

import java.lang.ref.WeakReference;

public class FilterPanelManageLayout extends FrameLayout {

    private Context mContext;
    private View rootView;

    /**
     * Flipped at once by show, animateHide and hide, not when an animation ends.
     */
    private boolean showing;

    private Animation showAnimation, hideAnimation;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FadeItemAnimator itemAnimator;
    private FilterPanelAdapter adapter;
    private ItemTouchHelper touchHelper;

    private FilterPanelListener panelListener;

    private Handler mUiHandler;

    private WeakReference<FullScreenFragment> callbackRef;

    /**
     * Sampled only when a touch drag starts scrolling.
     */
    private boolean atTop;  // 列表是否已经到顶
    /**
     * 1000 dp/s converted to pixels and compared with RecyclerView fling velocities.
     */
    private int flingThreshold = DimenUtils.dpToPx(1000);
    /**
     * Starts at 0, so the first animateHide is never throttled.
     */
    private long lastToggleTime = 0;

    public FilterPanelManageLayout(@NonNull Context context) {
        this(context, null);
    }

    public FilterPanelManageLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterPanelManageLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        this.mUiHandler = new Handler(Looper.getMainLooper());

        // show
        showAnimation = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_show, 200, showListener);
        showAnimation.setInterpolator(Interpolators.easeOut());

        hideAnimation = AnimationLoader.loadAnimationWithListener(R.anim.anim_choosed_hide, 200, hideListener);
        hideAnimation.setInterpolator(Interpolators.easeIn());

        // Inflating with this as root attaches the layout under this frame and returns this same
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.filter_pannel_manage_layout, this);
        recyclerView = rootView.findViewById(R.id.rv_filter_manage);
        setupRecyclerView();

        // Reads views from rootView, so it must run after the inflate.
        adjustHeight();

        rootView.findViewById(R.id.top_empty_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animateHide();
                }
                // Every touch on the empty area is consumed so it can't reach views beneath, but
                // only ACTION_DOWN hides.
                return true;
            }
        });
    }

    // SETUP==========================================================================================================
    protected void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // itemCallback and filterCallback are field initializers, which run before the constructor
        // body, so they are set when this is called from the constructor.
        adapter = new FilterPanelAdapter(recyclerView, mContext, itemCallback, filterCallback);
        // refresh the data list
        adapter.setData(FilterDataManager.getInstance().getFilterInfoList(), FilterDataManager.getInstance().getPanelBeautyList());
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        // The adapter receives data updates until onDetachedFromWindow removes it, and again once
        // onAttachedToWindow adds it back.
        FilterDataManager.getInstance().addPanelChangeListener(adapter);

        setupItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The adapter serves as the FilterManageCallback. setRangeEnd mainly turns on range
        // checks, because FilterDragCallback reads the range live.
        FilterDragCallback callback = new FilterDragCallback(adapter);
        callback.setRangeEnd(adapter.getEndPosition());
        callback.setRangeStart(adapter.getStartPosition());
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(flingListener);
    }

    private void setupItemAnimator() {
        itemAnimator = new FadeItemAnimator();
        itemAnimator.setAddDuration(100);
        itemAnimator.setRemoveDuration(100);
        itemAnimator.setMoveDuration(150);
        itemAnimator.setChangeDuration(50);
        // Overrides the 100 ms set above, so add fades last 50 ms.
        itemAnimator.setAddDuration(50);
        // With change animations off, row updates are shown without the change animation.
        itemAnimator.setSupportsChangeAnimations(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-register after a detach; the listener set keeps a single registration.
        FilterDataManager.getInstance().addPanelChangeListener(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is removed before the super call.
        FilterDataManager.getInstance().removePanelChangeListener(adapter);
        super.onDetachedFromWindow();
    }

    // ANIMATION==========================================================================================================
    public void show() {
        if (rootView != null && !showing) {
            // Clears any running hide animation before starting the show.
            clearAnimation();
            startAnimation(showAnimation);
            showing = true;
            adapter.notifyDataSetChanged();
            // Finds the selected filter's row after every row has been rebound, and jumps there.
            int position = adapter.findItemPosition(FilterDataManager.getInstance().getPanelSelectedId(), FilterDataManager.getInstance().isPanelInitialized());
            recyclerView.scrollToPosition(position);
        }
    }

    public void animateHide() {
        // 防止重复触发
        if (rootView != null && showing && (SystemClock.uptimeMillis() - lastToggleTime) > 500) {
            clearAnimation();
            startAnimation(hideAnimation);
            showing = false;
            lastToggleTime = SystemClock.uptimeMillis();
            if (panelListener != null) {
                // onHide fires when the hide animation starts, not when it ends.
                panelListener.onHide();
            }
        }
    }

    public void hide() {
        if (showing) {
            showing = false;
            // Skips the animation and onHide. The item animator stays off until showListener's
            // onAnimationEnd puts it back.
            recyclerView.setItemAnimator(null);
            setVisibility(GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setCallbacks(FilterPanelListener callback, FullScreenFragment fragment) {
        this.panelListener = callback;
        // Held weakly so the panel doesn't keep the fragment alive; each use checks get() first.
        callbackRef = new WeakReference<>(fragment);
    }

    // LISTENER===========================================================================================================
    /**
     * 处理滚动到列表顶部时的滑动
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                // canScrollVertically(-1) is false when there is no content above.
                atTop = !FilterPanelManageLayout.this.recyclerView.canScrollVertically(-1);
            }
        }
    };

    RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Example: at a density of 3 the threshold is 3000 px/s, so a velocityY of -3500 that
            // starts at the top hides the panel. Returning false lets the fling proceed normally.
            if (atTop && velocityY < -flingThreshold) {
                animateHide();
            }
            return false;
        }
    };

    AnimationListenerAdapter hideListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Item animations stay off from the start of a hide until the next show ends.
            recyclerView.setItemAnimator(null);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(GONE);
        }
    };

    AnimationListenerAdapter showListener = new AnimationListenerAdapter() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Made visible at the start, because hide and the end of the hide animation leave the
            // layout GONE.
            setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (panelListener != null) {
                panelListener.onShown();
            }
            // Item animations come back only after the show animation has finished.
            recyclerView.setItemAnimator(itemAnimator);
        }
    };

    DragController itemCallback = new DragController() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            // Starts the drag the adapter asks for. touchHelper is assigned in setupRecyclerView
            // before any drag can occur.
            touchHelper.startDrag(viewHolder);
        }
    };

    FilterPanelAdapter.FilterActionListener filterCallback = new FilterPanelAdapter.FilterActionListener() {
        @Override
        public void onFilterCollected(long id) {
            if (callbackRef.get() != null) {
                // Only shows a tip; the collected id is not used here.
                callbackRef.get().showCenterTip(mContext.getResources().getString(R.string.str_filter_collected_tips));
            }
        }

        @Override
        public void onFilterApplied(long id) {
            if (panelListener != null) {
                panelListener.onItemSelected(id);
            }
        }
    };

    // METHOD====================================================================================================================
    private void adjustHeight() {
        int width = ViewUtils.getScreenWidth();
        int height = CameraModeUtils.getScreenHeight();

        // Example: 1080x2160 gives a ratio of 2.0 and fixes the list area at 420 dp, while
        // 1080x1920 (about 1.78) keeps the layout's height.
        if (((float) height) / width >= 2) {
            View recyclerLayout = rootView.findViewById(R.id.fl_recycler_view);
            ViewGroup.LayoutParams params = recyclerLayout.getLayoutParams();
            params.height = DimenUtils.dpToPx(420);
            recyclerLayout.setLayoutParams(params);
        }
    }

    // CALLBACK=========================================================================================================
    public interface FilterPanelListener {
        void onHide();

        void onShown();

        void onItemSelected(long id);
    }
}
