/*
 * Connects a FilterController to the FilterDataManager singleton for swipe switching and keeps
 * both in step with panel selections. Controller picks arrive in callback, which adds the filter
 * to the panel when it has no unzip path and applies it otherwise. Panel selections come back
 * through panelSelectListener, which posts a FilterSwitchEvent, notifies the Listener and stores
 * the new position in the controller. In collected mode, selections not flagged as sub-thread
 * calls and results not flagged as data changes are ignored. The controller is created lazily and
 * stays null until a category named "filter" exists.
 */
package com.lemon.faceu.filter;

import com.lemon.faceu.common.CommonCallbacks;
import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.event.FilterSwitchEvent;
import com.lemon.faceu.filter.filterpanel.FilterPanelItemListener;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.StringUtils2;

public class FilterManager {
    private Listener listener;
    private FilterController controller;
    /**
     * Holds the last isFromUser value from the controller callback; postSwitchEvent receives it as
     * isInFilterMode.
     */
    private boolean isFromUser;
    private FilterController.Callback2 callback = new FilterController.Callback2() {
        @Override
        public void onSelected(int originalIndex, FilterInfo info, boolean isFromUser, boolean isPreviewMode) {
            FilterManager.this.isFromUser = isFromUser;
            // An empty unzip path sends the filter to addToPanel instead of applying it.
            if (StringUtils2.isEmpty(info.getUnzipPath())) {
                FilterDataManager.getInstance().addToPanel(info);
            }else {
                FilterDataManager.getInstance().applyFilterInternal(info, isPreviewMode, true);
            }
        }
    };
    private FilterPanelItemListener panelSelectListener = new FilterPanelItemListener() {
        @Override
        public void onItemSelected(boolean isSubThreadCall, int collectionIndex, FilterInfo info, boolean isPreviewMode, boolean isFromUser, boolean playChangeSound) {
            // In collected mode, only sub-thread calls get through.
            if (isCollectedMode && !isSubThreadCall) {
                return;
            }
            if (!EffectUtils.isFilterType(info.getCategory())) {
                return;
            }
            if (controller != null) {
                if (isFromUser) {
                    // Passes the field, not the parameter, so the wrap-around rule depends on the
                    // last controller callback.
                    postSwitchEvent(info.getDisplayName(), collectionIndex, FilterManager.this.isFromUser, info.getFilterSubTitle());
                }
                if (listener != null) {
                    // Sends the controller's previous position and its highest index (count - 1)
                    // before setCurrentIndex below updates it.
                    listener.onFilterChanged(isSubThreadCall, controller.getCurrentIndex(), controller.getCount() - 1, collectionIndex, info, isPreviewMode);
                    listener.onSwitch(isFromUser && playChangeSound);
                }
                // Must run after the event and listener calls, because both read the previous
                // position.
                controller.setCurrentIndex(collectionIndex);
            }
        }
    };
    private CommonCallbacks.LongResultCallback collectionListener = new CommonCallbacks.LongResultCallback() {
        @Override
        public void onResult(boolean isDataChange, String category, long filterId) {
            if (isCollectedMode && !isDataChange) {
                return;
            }
            if (EffectUtils.isFilterType(category) && controller != null) {
                // Moves the controller to the id's position, or to 0 if the id is absent, without
                // applying the filter.
                controller.selectById(filterId);
            }
        }
    };

    private boolean isCollectedMode;

    public FilterManager() {
        // Read once; this field is not changed again in this class.
        isCollectedMode = FilterDataManager.getInstance().isFilterSetPrimary();
        ensureController();
    }

    private void ensureController(){
        // Creates the controller at most once; while the category is missing, each prev/next call
        // tries again.
        if (controller == null) {
            FilterCategory category = FilterDataManager.getInstance().getCategoryByName("filter");
            if (category != null) {
                controller = new FilterController(category);
                controller.setCallback(callback);
                // Starts the controller at the panel's selected filter id.
                controller.selectById(FilterDataManager.getInstance().getPanelSelectedId());
            }
        }
    }

    public void registerListeners() {
        FilterDataManager.getInstance().addProgressListener(collectionListener);
        FilterDataManager.getInstance().addPanelItemListener(panelSelectListener);

    }

    public void unregisterListeners() {
        FilterDataManager.getInstance().removeProgressListener(collectionListener);
        FilterDataManager.getInstance().removePanelItemListener(panelSelectListener);
        // Also detaches the panel listener that the controller added in its constructor.
        if (controller != null) {
            controller.unregisterListener();
        }
    }

    public void selectPrev() {
        ensureController();
        if (controller != null) {
            controller.selectPrev();
        }
    }

    public void selectNext() {
        ensureController();
        if (controller != null) {
            controller.selectNext();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void postSwitchEvent(String name, int positionInPlayList, boolean isInFilterMode, String filterSubtitle) {
        // A filter with no name posts no event.
        if (StringUtils2.isEmpty(name)) {
            return;
        }
        int currentIndex = controller.getCurrentIndex();
        // A move to a higher position counts as next. When isInFilterMode is true, wrap-around
        // moves are flipped: with 5 entries, 0 to 4 becomes pre and 4 to 0 becomes next.
        String dir = positionInPlayList > currentIndex ? FilterSwitchEvent.DIRECTION_NEXT : FilterSwitchEvent.DIRECTION_PRE;
        if (isInFilterMode) {
            int count = controller.getCount();
            int max = count - 1;
            if (currentIndex == 0 && positionInPlayList == max) {
                dir = FilterSwitchEvent.DIRECTION_PRE;
            } else if(currentIndex == max && positionInPlayList == 0 )  {
                dir = FilterSwitchEvent.DIRECTION_NEXT;
            }
        }
        FilterSwitchEvent filterSwitchEvent = new FilterSwitchEvent();
        filterSwitchEvent.filterName = name;
        filterSwitchEvent.direction = dir;
        filterSwitchEvent.filterSubtitle = filterSubtitle;
        EventBus.getInstance().post(filterSwitchEvent);
    }

    public interface Listener {
        void onFilterChanged(boolean isSubThreadCall, int originalIndex, int originalTotalCount, int curIndex, FilterInfo info, boolean isPreviewMode);
        void onSwitch(boolean isSwitch);
    }
}
