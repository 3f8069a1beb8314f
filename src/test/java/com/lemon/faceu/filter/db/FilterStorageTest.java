package com.lemon.faceu.filter.db;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.FilterEventHelper;
import com.lemon.faceu.filter.db.room.database.FilterRoomDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * filter_db: the first open copies the filter rows that the effect database still holds, and
 * FilterStorageV2 keeps what the filter data commands store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterStorageTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("loc", "CN").commit();
        AppSettings.initialize(context);
        // the single (not per-location) old table: the flag stays off until a filter panel shows,
        // and a panel shown by an earlier test in this process must not carry it over
        FilterEventHelper.setEnabled(false);
        // the databases and the storage are process singletons: start each test from fresh ones
        setStatic(EffectRoomDatabase.class, "instance", null);
        // a panel opened by an earlier test in this sandbox may have left it on
        com.lemon.faceu.filter.FilterEventHelper.setEnabled(false);
        setStatic(FilterRoomDatabase.class, "INSTANCE", null);
        try {
            java.lang.reflect.Constructor<FilterStorageV2> c = FilterStorageV2.class.getDeclaredConstructor();
            c.setAccessible(true);
            setStatic(Class.forName("com.lemon.faceu.filter.db.FilterStorageV2$SingletonHolder"), "instance", c.newInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            java.lang.reflect.Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static FilterInfo filter(long id, String name, int status) {
        FilterInfo info = new FilterInfo();
        info.setResourceId(id);
        info.setName(name);
        info.setDisplayName(name);
        info.setCategory("filter");
        info.setZipUrl(name + ".zip");
        info.setDownloadStatus(status);
        info.setUseStatus(1);
        info.setVersion(1);
        return info;
    }

    @Test
    public void firstOpenCopiesOldFilterRowsOutOfTheEffectDatabase() {
        SupportSQLiteDatabase effectDb = EffectRoomDatabase.getInstance(RuntimeEnvironment.getApplication())
                .getOpenHelper().getWritableDatabase();
        effectDb.execSQL("CREATE TABLE filterV2 (id INTEGER, unzip_url TEXT, use_status INTEGER, category TEXT, "
                + "display_name TEXT, version INTEGER, type INTEGER, zip_url TEXT, md5 TEXT, name TEXT, downloaded INTEGER, "
                + "is_visible INTEGER, collection_time INTEGER)");
        effectDb.execSQL("INSERT INTO filterV2 (id, use_status, category, display_name, version, zip_url, name, downloaded, is_visible, collection_time) "
                + "VALUES (7, 1, 'filter', 'Old seven', 3, 'seven.zip', 'seven', 3, 1, 0)");

        List<FilterInfo> filters = FilterStorageV2.getInstance().getFilters();

        assertEquals(1, filters.size());
        FilterInfo copied = filters.get(0);
        assertEquals(7, copied.getResourceId());
        assertEquals("Old seven", copied.getDisplayName());
        assertEquals(3, copied.getVersion());
        assertEquals(3, copied.getDownloadStatus());
        // the old table is dropped once its rows are copied
        assertTrue(FilterRoomDatabase.getInstance(RuntimeEnvironment.getApplication()) != null);
        assertFalse(effectDb.query("SELECT 1 FROM sqlite_master WHERE type='table' AND name='filterV2'").moveToFirst());
    }

    @Test
    public void storedFiltersComeBackInTheOrderAskedAndUpdatesReachListeners() {
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        List<FilterInfo> list = new ArrayList<>(Arrays.asList(filter(1, "one", 0), filter(2, "two", 0), filter(3, "three", 0)));
        storage.insertFilters(list);

        List<FilterInfo> ordered = storage.getFiltersByIds(Arrays.asList(3L, 1L, 2L));
        assertEquals(3, ordered.get(0).getResourceId());
        assertEquals(1, ordered.get(1).getResourceId());
        assertEquals(2, ordered.get(2).getResourceId());

        final List<Long> notified = new ArrayList<>();
        storage.addObserver(2, new com.lemon.faceu.common.database.ClonedLruCache.Listener() {
            @Override
            public void onChanged(int event, long key, long errorCode) {
                notified.add(key);
            }
        });
        FilterInfo changed = storage.getFilterById(2);
        assertNotNull(changed);
        changed.resetMask();
        changed.setDownloadStatus(3);
        changed.setUnzipUrl("/data/filter/2_1_d");
        assertTrue(storage.saveFilter(changed));

        FilterInfo reread = storage.getFilterById(2);
        assertEquals(3, reread.getDownloadStatus());
        assertEquals("/data/filter/2_1_d", reread.getUnzipPath());
        // fields outside the change mask keep their stored values
        assertEquals("two", reread.getName());
        assertEquals(Arrays.asList(2L), notified);
    }

    @Test
    public void savingWithoutReplaceKeepsTheSliderConfig() {
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        FilterInfo info = filter(4, "four", 0);
        info.setSliderConfig("0,50,100");
        storage.insertFilters(new ArrayList<>(Arrays.asList(info)));

        FilterInfo stored = storage.getFilterById(4);
        stored.setDownloadStatus(3);
        assertTrue(storage.saveFilterInfo(stored, false));

        FilterInfo reread = storage.getFilterById(4);
        assertEquals(3, reread.getDownloadStatus());
        assertEquals("0,50,100", reread.getSliderConfig());
    }

    @Test
    public void downLineFiltersLoseTheirUnzippedFolders() throws Exception {
        java.io.File root = RuntimeEnvironment.getApplication().getFilesDir();
        java.io.File offline = new java.io.File(root, "filter_offline");
        java.io.File live = new java.io.File(root, "filter_live");
        assertTrue(offline.mkdirs() && live.mkdirs());
        FilterInfo gone = filter(8, "gone", 3);
        gone.setUseStatus(2);
        gone.setUnzipUrl(offline.getAbsolutePath());
        FilterInfo kept = filter(9, "kept", 3);
        kept.setUnzipUrl(live.getAbsolutePath());
        FilterStorageV2 storage = FilterStorageV2.getInstance();
        storage.insertFilters(new ArrayList<>(Arrays.asList(gone, kept)));

        com.lemon.faceu.filter.data.data.FilterCleaner.clearDownLineFilters(storage);

        for (int i = 0; i < 100 && offline.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(offline.exists());
        assertTrue(live.exists());
    }
}
