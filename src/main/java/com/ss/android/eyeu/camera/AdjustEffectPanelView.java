/*
 * Implements a bottom sheet that lets the user pick a camera filter or set beauty and reshape
 * levels, reporting every choice to a PanelListener. After the layout is inflated, bind must run
 * first: it stores the initial values, looks up the child views, builds the horizontal filter list
 * and inflates the intensity slider. The three tab buttons call selectPanel, which shows either
 * the filter list or the single slider that beauty and reshape share. currentPanel records the
 * active tab so that slider changes reach the right callback. show and hide slide the panel in and
 * out and tell the listener.
 */
package com.ss.android.eyeu.camera;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.bytedance.article.common.utility.ScreenUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.FilterCatalog;

import java.util.ArrayList;
import java.util.List;

public class AdjustEffectPanelView extends RelativeLayout {

    private View filterButton;
    private View beautyButton;
    private View reshapeButton;
    private RecyclerView filterRecyclerView;

    private LinearLayoutManager layoutManager;
    private FilterAdapter filterAdapter;
    private IntensitySelectPanel intensityPanel;
    private PanelListener listener;

    /**
     * Active tab: 0 is filters, 1 is beauty, 2 is reshape. The default of 0 means slider events
     * are ignored until a beauty or reshape tab is chosen.
     */
    private int currentPanel;
    /**
     * Defaults of 3 only hold until bind overwrites both levels.
     */
    private int beautyIntensity = 3;
    private int reshapeIntensity = 3;
    private String filterName;

    /**
     * Icons line up by position with the names built in setupFilterList, and entry 0 is the
     * unfiltered original.
     */
    private static final int[] filterIcons = {
            R.drawable.original, R.drawable.age, R.drawable.tranquility, R.drawable.reveries,
            R.drawable.serenity, R.drawable.mist, R.drawable.melancholy, R.drawable.lullaby, R.drawable.flipped, R.drawable.memories
    };

    public AdjustEffectPanelView(Context context) {
        super(context);
    }

    public AdjustEffectPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustEffectPanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after the children are inflated and before show, because selectPanel uses the
     * buttons and views looked up here. Run it only once, since inflating the ViewStub replaces it
     * and a second lookup of the stub finds nothing.
     */
    public void bind(String filterName, int beautyIntensity, int reshapeIntensity, PanelListener listener) {

        this.listener = listener;
        this.filterName = filterName;
        this.beautyIntensity = beautyIntensity;
        this.reshapeIntensity = reshapeIntensity;

        filterButton = findViewById(R.id.ll_filter);
        beautyButton = findViewById(R.id.ll_beauty);
        reshapeButton = findViewById(R.id.ll_reshape);
        filterRecyclerView = (RecyclerView) findViewById(R.id.rv_adjust_panel);

        filterButton.setOnClickListener(tabClickListener);
        beautyButton.setOnClickListener(tabClickListener);
        reshapeButton.setOnClickListener(tabClickListener);

        // Together with the empty listener on the inner panel, only taps on the surrounding area
        // reach this handler and dismiss the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Consume clicks on the panel itself so they do not dismiss it
        findViewById(R.id.ll_adjust_panel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) { }
        });

        // The filter list needs filterRecyclerView, which is looked up just above.
        setupFilterList();
        setupIntensityPanel();

    }

    private void setupIntensityPanel() {
        // A single slider serves both beauty and reshape, so selectPanel reloads its index from
        // the stored level on each tab switch.
        intensityPanel = (IntensitySelectPanel) ((ViewStub) findViewById(R.id.vs_intensity_select_panel)).inflate();
        intensityPanel.setIntensityListener(new IntensitySelectPanel.IntensityListener() {
            @Override
            public void onIntensityChanged(int index) {
                // Events that arrive while the filter tab is active fall through both branches and
                // are dropped.
                if (currentPanel == 1) {
                    beautyIntensity = index;
                    // Unlike show and hide, these callbacks do not check for null, so bind needs a
                    // non-null listener once the slider or list is used.
                    listener.onBeautyChanged(index);

                } else if (currentPanel == 2) {
                    reshapeIntensity = index;
                    listener.onReshapeChanged(index);

                }
            }
        });

    }

    private void setupFilterList() {
        String[] filterNames = {
                getContext().getString(R.string.filter_original), getContext().getString(R.string.filter_young),
                getContext().getString(R.string.filter_leaf), getContext().getString(R.string.filter_tokyo),
                getContext().getString(R.string.filter_pink), getContext().getString(R.string.filter_mist),
                getContext().getString(R.string.filter_dream), getContext().getString(R.string.filter_lullaby),
                getContext().getString(R.string.filter_autumn), getContext().getString(R.string.filter_black)
        };

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecyclerView.setLayoutManager(layoutManager);

        List<FilterAdapter.FilterItem> filterItemList = new ArrayList<>();

        // The original entry comes first, so catalog thumbnail i maps to name and icon i + 1. With
        // ten names and icons, the catalog may hold at most nine thumbnails.
        filterItemList.add(new FilterAdapter.FilterItem(filterNames[0], filterIcons[0]));
        for (int i = 0; i < FilterCatalog.thumbnails.length; i++) {
            filterItemList.add(new FilterAdapter.FilterItem(filterNames[i + 1], filterIcons[i + 1]));
        }

        filterAdapter = new FilterAdapter(getContext(), new FilterAdapter.FilterClickListener() {
            @Override
            public void onFilterClick(int filterIndex) {
                listener.onFilterSelected(filterIndex);
            }
        });
        filterAdapter.setItems(filterItemList);
        filterRecyclerView.setAdapter(filterAdapter);

        // Full spacing at both ends of the list, half spacing between items
        filterRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The 7dp gap is converted once to pixels. With 14px, for example, neighbours get 7 +
            // 7 = 14px between them and each end also gets 14px, so all gaps match.
            private int offset = (int) ScreenUtils.dpToPx(getContext(), 7.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = offset;
                } else {
                    outRect.left = offset / 2;
                }

                // A list of one item is both first and last and gets the full offset on both
                // sides.
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = offset;
                } else {
                    outRect.right = offset / 2;
                }

                outRect.bottom = 0;
                outRect.top = 0;
            }
        });

        // Position 0 is the "original" entry, so catalog indices are shifted by one
        int filterNameIndex = FilterCatalog.names.indexOf(this.filterName);
        filterRecyclerView.scrollToPosition(filterNameIndex >= 0 ? filterNameIndex + 1 : 0);
        filterAdapter.setSelectedPosition(filterNameIndex >= 0 ? filterNameIndex + 1 : 0);
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_filter:
                    selectPanel(0);
                    break;
                case R.id.ll_beauty:
                    selectPanel(1);
                    break;
                case R.id.ll_reshape:
                    selectPanel(2);
                    break;
            }
        }
    };

    /**
     * Every tab is cleared and both content views are hidden first, so exactly one button ends up
     * selected. An index outside 0 to 2 leaves all of them unselected and hidden.
     */
    private void selectPanel(int index) {
        currentPanel = index;
        filterButton.setSelected(false);
        beautyButton.setSelected(false);
        reshapeButton.setSelected(false);
        intensityPanel.setVisibility(GONE);
        filterRecyclerView.setVisibility(GONE);

        if (index == 0) {
            filterButton.setSelected(true);
            filterRecyclerView.setVisibility(VISIBLE);

        } else if (index == 1) {
            beautyButton.setSelected(true);
            intensityPanel.setVisibility(VISIBLE);
            intensityPanel.setIndex(beautyIntensity);

        } else if (index == 2) {
            reshapeButton.setSelected(true);
            intensityPanel.setVisibility(VISIBLE);
            intensityPanel.setIndex(reshapeIntensity);
        }
    }

    /**
     * This stays true during the slide-out, because visibility only becomes GONE when that
     * animation ends.
     */
    public boolean isPanelVisible() {
        return (getVisibility() == VISIBLE);
    }

    /**
     * The listener is told before the panel appears, and every show resets to the filter tab
     * whatever tab was open last.
     */
    public void show() {
        if (listener != null) {
            listener.onPanelShow();
        }
        setVisibility(VISIBLE);
        selectPanel(0);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    }

    /**
     * Set while the slide-out runs so repeated hide calls during it start no second animation. It
     * stays false until the animation actually starts.
     */
    boolean animating = false;

    public void hide() {

        if (!animating) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only here, after the slide finishes, so the content
                    // stays visible while it moves.
                    setVisibility(GONE);
                    animating = false;
                    if (listener != null) {
                        listener.onPanelHide();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }

    /**
     * Callbacks for the panel's owner. Filter clicks pass the adapter's index through unchanged,
     * and intensity callbacks receive the slider index.
     */
    public interface PanelListener {
        void onPanelShow();

        void onFilterSelected(int filterIndex);

        void onPanelHide();

        void onBeautyChanged(int beautyIndex);

        void onReshapeChanged(int reshapeIndex);
    }
}
