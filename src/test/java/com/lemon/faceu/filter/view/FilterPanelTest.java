package com.lemon.faceu.filter.view;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.BeautifyCategories;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.filter.FilterPanelPresenter;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.FilterManager;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.filter.event.FilterChangeEvent;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.version.VersionConfig;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterController;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lm.components.thread.event.EventBus;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The filter panel as the program builds it (panel view, FilterPanelPresenter.show, setCameraRatio,
 * registerListener, FilterDataManager.startInit, showPanel): the stored filter list shows its
 * groups and filters; a tap applies the filter (the FilterChangeEvent that the camera screen hands
 * to the renderer) and reports it; the intensity bar moves the renderer's filter strength.
 * The panel sits in a plain activity, not in the main screen (CameraFilterBase).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FilterPanelTest {

    static FilterInfo filter(long id, String category, long labelId) {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setName("f" + id);
        info.setDisplayName("Filter " + id);
        info.setCategory(category);
        info.setZipUrl(id + ".zip");
        info.setUnzipUrl("/data/filter/" + id + "_1");
        info.setDownloadStatus(3);
        info.setUseStatus(1);
        info.setVersion(1);
        info.setVisible(true);
        info.setLabelId(labelId);
        return info;
    }

    /**
     * What the filter server's list leaves on disk: the filters (the list always carries one of
     * each makeup kind, which the start applies by default), their labels, each category's order
     * and the url prefix.
     */
    static void storeFilterList(List<FilterInfo> given, FilterLabelInfo... labels) {
        List<FilterInfo> filters = new ArrayList<>(given);
        String[] makeup = BeautifyCategories.Categories.getMakeupTypes();
        for (int i = 0; i < makeup.length; i++) {
            filters.add(filter(900 + i, makeup[i], 0));
        }
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        for (FilterInfo info : filters) {
            storage.saveFilter(info);
        }
        storage.replaceLabelInfos(Arrays.asList(labels));
        List<FilterCategory> orders = new ArrayList<>();
        for (FilterCategory category : FilterManager.getInstance().getFilterCategoryList()) {
            FilterCategory order = new FilterCategory();
            order.setCategory(category.getCategory());
            order.setFilterInfoList(new ArrayList<FilterInfo>());
            for (FilterInfo info : filters) {
                if (info.getCategory().equals(category.getCategory())) {
                    order.getFilterInfoList().add(info);
                }
            }
            orders.add(order);
        }
        FilterManager.getInstance().updateFilterInfoOrders(orders);
        KVSysConfigStorage.getInstance().setString(20206, "http://127.0.0.1/filters/");
    }

    static FilterLabelInfo label(long id, String name, String category) {
        FilterLabelInfo label = new FilterLabelInfo();
        label.setLabelId(id);
        label.setRemarkName(name);
        label.setDisplayName(name);
        label.setCategory(category);
        label.setInsertOrder((int) id);
        return label;
    }

    /**
     * The filter data manager is one per process and keeps the filter storage it was made with; an
     * earlier test may have replaced the storage singleton since, so start from a new manager, as a
     * new process would.
     */
    static void newFilterDataManager() {
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(FilterDataManager.class, "sInstance"), "instance", null);
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    public static JSONObject reported(String event) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (JSONObject e : AppLog.getEvents()) {
                if (event.equals(e.optString("event"))) {
                    return e;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(event + " not reported");
    }

    public static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void panelShowsGroupsAndFiltersAndAppliesTheTappedOne() throws Exception {
        newFilterDataManager();
        AppStartTest.startApp();
        FilterInfo none = filter(100, "filter", 1);
        none.setIsNone(true);
        storeFilterList(Arrays.asList(none, filter(101, "filter", 1), filter(102, "filter", 2)),
                label(1, "Portrait", "filter"), label(2, "Food", "filter"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterPanel panel = new FilterPanel(activity);
        activity.setContentView(panel);
        FilterPanelPresenter presenter = new FilterPanelPresenter(panel);
        try {
            run(presenter, panel);
        } finally {
            // the filter data manager is one per process: leave no panel listening to it
            presenter.unregisterListener();
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    @Test
    public void panelHearsTheFilterDataUntilReleased() throws Exception {
        newFilterDataManager();
        AppStartTest.startApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterPanel panel = new FilterPanel(activity);
        activity.setContentView(panel);
        FilterPanelPresenter presenter = new FilterPanelPresenter(panel);
        try {
            presenter.show(null, VersionConfig.isNewVersion);
            View errorView = panel.findViewById(R.id.filter_load_error_tip_view);
            // a refreshed panel still shows a failed filter load (3)
            presenter.refreshPanel();
            FilterDataManager.getInstance().postFilterChanged(3);
            idle();
            assertEquals(View.VISIBLE, errorView.getVisibility());

            // a released one no longer hears it
            errorView.setVisibility(View.GONE);
            presenter.release();
            FilterDataManager.getInstance().postFilterChanged(3);
            idle();
            assertEquals(View.GONE, errorView.getVisibility());
        } finally {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
    }

    private void run(FilterPanelPresenter presenter, FilterPanel panel) throws Exception {
        presenter.show(null, VersionConfig.isNewVersion);
        presenter.setCameraRatio(0);
        presenter.registerListener();
        FilterDataManager.getInstance().startInit();
        idle();
        presenter.showPanel(false);
        idle();

        // the group bar names the groups; the strip holds the filters in their stored order
        List<String> shown = texts(panel, new ArrayList<String>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Portrait", "Food")));
        RecyclerView strip = panel.findViewById(R.id.rv_filter_panel_content_bar);
        List<String> filters = new ArrayList<>();
        View item = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView name = strip.getChildAt(i).findViewById(R.id.tv_filter_panel_item_content);
            filters.add(name.getText().toString());
            if ("Filter 102".contentEquals(name.getText())) {
                item = strip.getChildAt(i).findViewById(R.id.rl_filter_panel_item_content);
            }
        }
        assertEquals(Arrays.asList("Filter 100", "Filter 101", "Filter 102"), filters);

        final List<FilterChangeEvent> rendered = new ArrayList<>();
        EventBus.getInstance().subscribe("FilterChangeEvent", e -> rendered.add((FilterChangeEvent) e));
        item.performClick();
        idle();
        assertEquals(102L, rendered.get(rendered.size() - 1).resourceId);
        assertEquals("/data/filter/102_1", rendered.get(rendered.size() - 1).path);
        assertEquals(102L, FilterDataManager.getInstance().getPanelSelectedId());
        assertEquals(102L, reported("click_special_effect_filter").getJSONObject("params").getLong("filter_id"));

        final int[] strength = {-1};
        FilterStrengthDictionary.getInstance().setTargetFilter(new FilterController() {
            public void setStrength(int s) { strength[0] = s; }
            public String getFilterId() { return "102"; }
            public int getType() { return 5; }
        });
        AdjustPercentBar bar = panel.findViewById(R.id.filter_model_adjustor);
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals(bar.getPercent(), strength[0]);
        assertEquals(bar.getPercent(), FilterStrengthDictionary.getInstance().readStrength("102", 5, 100));
    }
}
