package com.lemon.faceu.filter.filterpanel;

import android.app.Application;
import android.content.Context;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.data.FilterCategory;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Managing filters: swapping two collected filters and hiding one are written to filter_db, so a
 * panel built again from the same category shows the new order without the hidden filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterPanelDataManagerTest {

    private static FilterInfo filter(long id, long collectionTime) {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setName("f" + id);
        info.setDisplayName("f" + id);
        info.setCategory("filter");
        info.setZipUrl("f" + id + ".zip");
        info.setDownloadStatus(3);
        info.setUseStatus(1);
        info.setVersion(1);
        info.setVisible(true);
        info.setCollectionTime(collectionTime);
        return info;
    }

    private static List<Long> ids(List<FilterInfo> infos) {
        List<Long> ids = new ArrayList<>();
        for (FilterInfo info : infos) {
            ids.add(info.getResourceId());
        }
        return ids;
    }

    private static FilterCategory category() {
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        FilterCategory category = new FilterCategory();
        category.setCategory("filter");
        category.setFilterInfoList(new ArrayList<>(Arrays.asList(storage.getFilterById(1), storage.getFilterById(4))));
        return category;
    }

    @Test
    public void reorderAndHideAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("loc", "CN").commit();
        AppSettings.initialize(context);
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        FilterInfo none = filter(1, 0);
        none.setIsNone(true);
        storage.saveFilter(none);
        storage.saveFilter(filter(2, 100));
        storage.saveFilter(filter(3, 200));
        storage.saveFilter(filter(4, 0));

        FilterPanelDataManager panel = new FilterPanelDataManager();
        panel.applyCategory(category());
        assertEquals(Arrays.asList(1L, 3L, 2L, 4L), ids(panel.getVisibleFilterInfoList()));

        panel.swapCollectedFilters(3, 2);
        panel.hideFilter(4);
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(panel.getVisibleFilterInfoList()));

        for (int i = 0; i < 50 && storage.getFilterById(4).isVisible(); i++) {
            Thread.sleep(100);
        }
        FilterPanelDataManager reopened = new FilterPanelDataManager();
        reopened.applyCategory(category());
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(reopened.getVisibleFilterInfoList()));
    }

    /** The stored selection lands on its own row of the panel when a filter before it is hidden. */
    @Test
    public void selectionAfterAHiddenFilterPointsAtItsRow() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("loc", "CN").commit();
        AppSettings.initialize(context);
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        FilterInfo none = filter(11, 0);
        none.setIsNone(true);
        storage.saveFilter(none);
        storage.saveFilter(filter(12, 0));
        storage.saveFilter(filter(13, 0));
        FilterCategory category = new FilterCategory();
        category.setCategory("filter");
        category.setFilterInfoList(new ArrayList<>(Arrays.asList(storage.getFilterById(11), storage.getFilterById(12), storage.getFilterById(13))));

        FilterPanelDataManager panel = new FilterPanelDataManager();
        panel.applyCategory(category);
        panel.hideFilter(12);
        panel.updateSelectedIndex(13);

        int index = panel.getSelectedIndex(FilterDataManager.getInstance().isFilterSetPrimary());
        assertEquals(13L, panel.getVisibleFilterInfoList().get(index).getResourceId());
    }
}
