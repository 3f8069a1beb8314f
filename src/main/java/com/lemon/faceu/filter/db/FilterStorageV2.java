/*
 * Stores filters and filter labels for the current location in the filterV2 and filter_label_info
 * tables, and single filter lookups go through the inherited LRU cache first. Rows are keyed by id
 * together with country_code, so every query, update and insert is scoped to the location
 * AppSettings reports at call time. Reads turn Room FilterEntity rows into FilterInfo objects.
 * Writes go either through the DAO with toEntity, or straight to the writable SQLite database
 * using the FilterInfo's own content values inside a transaction. Writes of a single filter evict
 * its cached copy and notify listeners with an insert or update code; bulk updates only evict.
 */
package com.lemon.faceu.filter.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.room.utils.ListUtils;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.filter.db.room.dao.FilterDao;
import com.lemon.faceu.filter.db.room.dao.FilterLabelDao;
import com.lemon.faceu.filter.db.room.database.FilterRoomDatabase;
import com.lemon.faceu.filter.db.room.entity.FilterEntity;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;
import com.lemon.faceu.sdk.exceptions.CursorConvertException;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FilterStorageV2 extends ClonedLruCache {
    /**
     * These initialisers run when the singleton is built, so AppSettings must already hold a
     * context before the first getInstance call.
     */
    private FilterRoomDatabase database = FilterRoomDatabase.getInstance(AppSettings.getInstance().getContext());
    private FilterDao filterDao = database.filterDao();
    private FilterLabelDao labelDao = database.filterLabelDao();
    private FilterStorageV2() {
    }

    /**
     * Hooks the inherited cache's copy step to the FilterInfo copy constructor.
     */
    @Override
    protected Object cloneObject(Object obj) {
        return copyFilterInfo((FilterInfo) obj);
    }

    public static FilterStorageV2 getInstance() {
        return FilterStorageV2.SingletonHolder.instance;
    }

    /**
     * The current location doubles as the country code, so a location change switches which rows
     * every method sees and writes.
     */
    private static String getCountryCode() {
        return AppSettings.getInstance().getLocation();
    }

    public List<FilterInfo> getFilters() {
        List<FilterEntity> list = filterDao.queryByCategory(getCountryCode());
        return toFilterInfoList(list);
    }

    /**
     * Maps each entity in order; a null or empty input skips mapping and goes through
     * ListUtils.listOrEmpty instead.
     */
    private static List<FilterInfo> toFilterInfoList(List<FilterEntity> list) {
        List<FilterInfo> filterInfos = null;
        if (list != null && !list.isEmpty()) {
            filterInfos = new ArrayList<>(list.size());
            for (FilterEntity entity : list) {
                filterInfos.add(toFilterInfo(entity));
            }
        } else {
            filterInfos = ListUtils.listOrEmpty(filterInfos);
        }
        return filterInfos;
    }

    /**
     * Copies field by field, with the entity id becoming the resource id; null in gives null out.
     */
    private static FilterInfo toFilterInfo(FilterEntity entity) {
        FilterInfo info = null;
        if (entity != null) {
            info = new FilterInfo();
            info.setCategory(entity.getCategory());
            info.setCollectionTime(entity.getCollectionTime());
            info.setDetailType(entity.getType());
            info.setDisplayName(entity.getDisplayName());
            info.setDownloadStatus(entity.getDownloaded());
            info.setDownloadTime(entity.getDownloadTime());
            info.setFilterSubTitle(entity.getFilterSubTitle());
            info.setIcon(entity.getIcon());
            info.setIconSelected(entity.getIconSelected());
            info.setIsNew(entity.getIsNew());
            info.setMd5(entity.getMd5());
            info.setName(entity.getName());
            info.setResourceId(entity.getId());
            info.setUnzipUrl(entity.getUnzipUrl());
            info.setUpdateFailTime(entity.getUpdateFailTime());
            info.setUpdateVersion(entity.getUpdateVersion());
            info.setUseStatus(entity.getUseStatus());
            info.setUseTime(entity.getUseTime());
            info.setVersion(entity.getVersion());
            info.setZipUrl(entity.getZipUrl());
            info.setAutoDownload(entity.getAutoDown());
            info.setIsNone(entity.getIsNone());
            info.setVisible(entity.isVisible());
            info.setLabelId(entity.getLabelId());
            info.setSliderConfig(entity.getSlideConfig());
        }
        return info;
    }

    /**
     * Reverse of toFilterInfo, except that it also stamps the row with the current country code,
     * so saved entities always belong to the present location.
     */
    private static FilterEntity toEntity(FilterInfo info) {
        FilterEntity entity = null;
        if (info != null) {
            entity = new FilterEntity();
            entity.setAutoDown(info.isAutoDownload());
            entity.setCategory(info.getCategory());
            entity.setCollectionTime(info.getCollectionTime());
            entity.setType(info.getDetailType());
            entity.setDisplayName(info.getDisplayName());
            entity.setDownloaded(info.getDownloadStatus());
            entity.setDownloadTime(info.getDownloadTime());
            entity.setFilterSubTitle(info.getFilterSubTitle());
            entity.setIcon(info.getIcon());
            entity.setIconSelected(info.getIconSelected());
            entity.setIsNew(info.getIsNew());
            entity.setMd5(info.getMd5());
            entity.setName(info.getName());
            entity.setIsNone(info.isNone());
            entity.setId(info.getResourceId());
            entity.setUnzipUrl(info.getUnzipPath());
            entity.setUpdateFailTime(info.getUpdateFailTime());
            entity.setUpdateVersion(info.getUpdateVersion());
            entity.setUseStatus(info.getUseStatus());
            entity.setUseTime(info.getUseTime());
            entity.setVersion(info.getVersion());
            entity.setVisible(info.isVisible());
            entity.setZipUrl(info.getZipUrl());
            entity.setCountryCode(getCountryCode());
            entity.setLabelId(info.getLabelId());
            entity.setSlideConfig(info.getSliderConfig());
        }
        return entity;
    }

    public List<FilterInfo> getSecondaryFilters() {
        List<FilterEntity> list = filterDao.queryByDisplayName(getCountryCode());
        return toFilterInfoList(list);
    }

    /**
     * True when the category query for the current location counts at least one row.
     */
    public boolean hasCachedFilters() {
        int count = filterDao.countByCategory(getCountryCode());
        return count != 0;
    }

    /**
     * The list must not be null; an empty list returns before opening a transaction.
     */
    public void updateFilters(List<FilterInfo> list) {
        if (list.size() == 0) {
            return;
        }

        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            for (FilterInfo info : list) {
                // Matches the row by resource id and current country code, so a filter stored
                // under another location is left alone.
                db.update("filterV2", SQLiteDatabase.CONFLICT_REPLACE, info.getDatabaseContentValues(), "id=? AND country_code=?",
                        new String[]{String.valueOf(info.getResourceId()), getCountryCode()});
                // Evicts the cached copy so the next getFilterById reads the updated row.
                remove(info.getResourceId());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("FilterStorageV2", "update effect info list error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues addCountryCode(ContentValues contentValues) {
        contentValues.put("country_code", getCountryCode());
        return contentValues;
    }

    /**
     * Inserts every filter of the list in one transaction, replacing rows that clash, and adds the
     * current country code to each row's values.
     */
    public void insertFilters(List<FilterInfo> list) {
        if (list.size() == 0) {
            return;
        }

        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            Set<Long> insertSet = new HashSet<>();
            for (FilterInfo info : list) {
                // Duplicate resource ids within the list are skipped after the first; ids [5,7,5]
                // insert rows 5 and 7 once each.
                if (!insertSet.contains(info.getResourceId())) {
                    insertSet.add(info.getResourceId());
                    db.insert("filterV2", SQLiteDatabase.CONFLICT_REPLACE, addCountryCode(info.getDatabaseContentValues()));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("FilterStorageV2", "update effect info list error:" + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null or empty list returns early, so the stored labels are kept rather than wiped.
     */
    public void replaceLabelInfos(List<FilterLabelInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Clears all labels before inserting; since this runs in the transaction, a failed
            // insert also undoes the delete.
            db.delete("filter_label_info", null, null);
            Logger2.i("FilterStorageV2", "delete all data FromDb");
            int labelOrder = 0;
            Iterator<FilterLabelInfo> iterator = list.iterator();

            while (iterator.hasNext()) {
                FilterLabelInfo info = iterator.next();
                // Numbers the labels 0, 1, 2 in list order and writes that order into each
                // passed-in object.
                info.setInsertOrder(labelOrder++);
                db.insert("filter_label_info", SQLiteDatabase.CONFLICT_REPLACE, info.getDatabaseContentValues());
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("FilterStorageV2", "insertLabelInfoList error:" + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Checks the cache first, then the database by id and current country code; any exception
     * yields null.
     */
    public FilterInfo getFilterById(long resourceId) {
        try {
            FilterInfo info = (FilterInfo) get(resourceId);
            if (info != null) {
                return info;
            }

            // A row read here is not put into the cache.
            return toFilterInfo(filterDao.queryByIdAndCategory(resourceId, getCountryCode()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty or null id list returns a new empty list without querying.
     */
    public List<FilterInfo> getFiltersByIds(List<Long> idList) {
        if (idList == null || idList.size() == 0) {
            return new ArrayList<>();
        }

        List<FilterInfo> fInfos = toFilterInfoList(filterDao.queryByIdsAndCategory(idList, getCountryCode()));
        if (fInfos == null || fInfos.isEmpty()) {
            return ListUtils.listOrEmpty(fInfos);
        }

        // Reorders the results against idList, keyed by resource id.
        ListUtils.reorder(fInfos, idList, new ListUtils.KeyExtractor() {
            @Override
            public Object getKey(Object obj) {
                return keyOf((FilterInfo) obj);
            }

            public Long keyOf(FilterInfo info) {
                return info.getResourceId();
            }
        });

        // Caches each result under its resource id, so later getFilterById calls can skip the
        // database.
        for (FilterInfo info : fInfos) {
            put(info.getResourceId(), info);
        }
        return ListUtils.listOrEmpty(fInfos);
    }

    public boolean saveFilter(FilterInfo info) {
        return this.saveFilterInfo(info, true);
    }

    /**
     * With replace set, the whole call is handed to upsertFilter, which does its own eviction and
     * notification; the rest of this method runs only when replace is false.
     */
    public boolean saveFilterInfo(FilterInfo filterInfo, boolean replace) {
        boolean result = false;
        boolean isExists;
        if (replace) {
            return upsertFilter(filterInfo.getResourceId(), filterInfo.getBitMask(), filterInfo.getDatabaseContentValues());
        } else {
            isExists = toFilterInfo(filterDao.queryByIdAndCategory(filterInfo.getResourceId(), getCountryCode())) != null;
            // Updates through the DAO when a row exists for this id and location, otherwise
            // inserts; an insert counts as successful unless it returns -1.
            result = (isExists ? filterDao.update(toEntity(filterInfo)) != 0 : -1 != filterDao.insert(toEntity(filterInfo)));
        }

        // Evicts the cached copy before listeners are told, so a listener reading back gets the
        // stored row.
        remove(filterInfo.getResourceId());

        // 2 notifies an update of an existing filter, 0 an insert
        if (isExists) {
            notifyListeners(2, filterInfo.getResourceId(), filterInfo.getBitMask());
        } else {
            notifyListeners(0, filterInfo.getResourceId(), filterInfo.getBitMask());
        }

        return result;
    }

    /**
     * Writes the given content values directly, updating the row for this id and location when it
     * exists, else inserting it with the country code added.
     */
    public boolean upsertFilter(Long resourceId, long bitMask, ContentValues contentValues) {
        boolean result = false;
        boolean isExists = false;
        try {
            isExists = filterDao.queryByIdAndCategory(resourceId, getCountryCode()) != null;

            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            result = (isExists ? db.update("filterV2", SQLiteDatabase.CONFLICT_REPLACE, contentValues, "id=? AND country_code=?", new String[]{String.valueOf(resourceId), getCountryCode()}) != 0
                    : -1 != db.insert("filterV2", SQLiteDatabase.CONFLICT_REPLACE, addCountryCode(contentValues)));
        } catch (Throwable throwable) {
            // Any throwable gives false, but eviction and notification below still happen; if the
            // existence query itself failed, isExists stays false and listeners get the insert
            // code.
            result = false;
        }

        remove(resourceId);

        // 2 notifies an update of an existing filter, 0 an insert
        if (isExists) {
            notifyListeners(2, resourceId, bitMask);
        } else {
            notifyListeners(0, resourceId, bitMask);
        }

        return result;
    }

    public void addObserver(int type, Listener listener) {
        addListener(type, listener);
    }

    public void removeObserver(int type, Listener listener) {
        removeListener(type, listener);
    }

    protected FilterInfo copyFilterInfo(FilterInfo filterInfo) {
        return new FilterInfo(filterInfo);
    }

    public List<FilterInfo> getLocalFilters() {
        List<FilterEntity> list = filterDao.queryByCountryCode(getCountryCode());
        return toFilterInfoList(list);
    }

    /**
     * Reads every row of the table named filter from the effect database into EffectInfo objects;
     * the result is never null.
     */
    public List<EffectInfo> loadLegacyFilters() {
        SupportSQLiteDatabase db = EffectRoomDatabase.getInstance(AppSettings.getInstance().getContext()).getOpenHelper().getWritableDatabase();
        ArrayList<EffectInfo> filterList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = db.query("SELECT * FROM filter");
            if (cursor.moveToFirst()) {
                do {
                    EffectInfo result = new EffectInfo();
                    try {
                        result.convertFrom(cursor);
                        filterList.add(result);
                    } catch (CursorConvertException e) {
                        // A row that fails conversion is logged and skipped; other exceptions end
                        // the scan, keeping rows read so far, and the cursor is closed either way.
                        Logger2.e("FilterStorageV2", "convert failed, " + e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger2.i("FilterStorageV2", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return filterList;
    }

    public List<FilterLabelInfo> getFilterLabels() {
        return labelDao.loadAllLabels();
    }

    /**
     * The holder class is initialised only on the first getInstance call, so the store and its
     * database open lazily, and the JVM's class initialisation creates exactly one instance.
     */
    private static class SingletonHolder {
        private static FilterStorageV2 instance = new FilterStorageV2();
    }
}
