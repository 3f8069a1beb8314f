/*
 * Reads and writes effect rows in the shared EffectRoomDatabase, either through the effect DAO or,
 * for batch and partial writes, through raw SupportSQLiteDatabase calls on the "effect" table. A
 * busy flag set from outside makes lookups by id and the waiting writes spin until it is cleared.
 * Single upserts notify registered listeners with the effect id and bitmask, sending 0 after an
 * insert and 2 after an update. The inherited cache is given copies made by the EffectInfo copy
 * constructor.
 */
package com.lemon.faceu.common.effectstg;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.effectstg.room.dao.EffectInfoDao;
import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.room.utils.ListUtils;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EffectStorageBase extends ClonedLruCache {
    protected EffectRoomDatabase database;
    protected EffectInfoDao dao;
    /**
     * Shared between the thread calling setBusy and threads waiting in waitUntilIdle; it starts
     * cleared.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    @Override
    protected Object cloneObject(Object obj) {
        EffectInfo info = (EffectInfo) obj;
        return copyEffect(info);
    }

    protected EffectStorageBase(Context context) {
        this.database = EffectRoomDatabase.getInstance(context);
        dao = database.effectDao();
    }

    /**
     * compareAndSet(!busy, busy) changes the flag only when it holds the opposite value, so
     * repeated calls with the same value leave it as is.
     */
    public void setBusy(boolean busy) {
        this.busy.compareAndSet(!busy, busy);
    }

    // spins until the busy flag is cleared
    private void waitUntilIdle() {
        while (busy.get()) {
        }
    }

    public List<EffectInfo> getOnlineEffects() {
        return ListUtils.listOrEmpty(dao.queryVisibleEffects());
    }

    public List<EffectInfo> getOfflineEffects() {
        return ListUtils.listOrEmpty(dao.queryDownloadedEffects());
    }

    public List<EffectInfo> getDirtyEffects() {
        return ListUtils.listOrEmpty(dao.queryUpdatableEffects());
    }

    public List<EffectInfo> getUnzipEffects() {
        return ListUtils.listOrEmpty(dao.queryInvalidEffects());
    }

    public boolean deleteOfflineEffects() {
        dao.deleteInvalidEffects();
        Logger2.i("IEffectStorageV2", "delete DownLine data FromDb");
        return true;
    }

    /**
     * Inserts first, then updates, without waiting for the busy flag. Either list may be empty,
     * but neither may be null, since size() is called on both.
     */
    public void saveEffects(List<EffectInfo> insert, List<EffectInfo> update) {
        insertEffects(insert);
        updateEffectsInTransaction(update, false);
    }

    /**
     * Unlike saveEffects, this waits for the busy flag to clear before updating.
     */
    public void updateEffects(List<EffectInfo> update) {
        updateEffectsInTransaction(update, true);
    }

    /**
     * Each effect updates the row matching its id, all in one transaction. If any update throws,
     * the exception is logged and the transaction ends without being marked successful, so none of
     * the batch is committed.
     */
    private void updateEffectsInTransaction(List<EffectInfo> update, boolean wait) {
        if (wait) {
            waitUntilIdle();
        }

        if (update.size() == 0) {
            return;
        }

        SupportSQLiteDatabase sqLiteDatabase = database.getOpenHelper().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (EffectInfo info : update) {
                sqLiteDatabase.update("effect", SQLiteDatabase.CONFLICT_REPLACE,
                    info.getDatabaseContentValues(), "id=?", new String[]{String.valueOf(info.getEffectId())});
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("IEffectStorageV2", "update effect info list error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    private void insertEffects(List<EffectInfo> insert) {
        if (insert.size() == 0) {
            return;
        }

        SupportSQLiteDatabase sqLiteDatabase = database.getOpenHelper().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Tracks the ids already inserted in this batch, so for duplicate ids only the first
            // effect is written; for example, ids [7, 7, 9] insert two rows.
            Set<Long> insertIds = new HashSet<>();

            for (EffectInfo info : insert) {
                if (!insertIds.contains(info.getEffectId())) {
                    insertIds.add(info.getEffectId());
                    sqLiteDatabase.insert("effect", SQLiteDatabase.CONFLICT_REPLACE, info.getDatabaseContentValues());
                }
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.i("IEffectStorageV2", "update effect info list error:" + e.toString());
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns null both when no row exists and when the DAO query throws.
     */
    public EffectInfo getEffect(long effectId) {
        waitUntilIdle();
        try {
            return dao.getEffectById(effectId);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null or empty ids give a new empty list without a query, though the busy wait still runs
     * first.
     */
    public List<EffectInfo> getEffectsByIds(List<Long> ids) {
        waitUntilIdle();
        if (ids == null || ids.size() == 0) {
            return new ArrayList<>();
        }

        List<EffectInfo> effects = null;
        try {
            effects = dao.queryByIds(ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is passed to ListUtils.reorder with the requested ids, keyed by each effect's
        // id. A failed query leaves effects null, and listOrEmpty then yields an empty list.
        if (effects != null && !effects.isEmpty()) {
            ListUtils.reorder(effects, ids, new ListUtils.KeyExtractor<Long, EffectInfo>() {
                @Override
                public Long getKey(EffectInfo effectInfo) {
                    return effectInfo.getEffectId();
                }
            });
        }
        return ListUtils.listOrEmpty(effects);
    }

    public boolean saveEffect(EffectInfo info) {
        return upsertEffect(info, true);
    }

    /**
     * With waitUnbusy true, the effect's content values and bitmask go through upsertEffectValues.
     * Otherwise the DAO updates or inserts the entity and listeners get 2 or 0. Exceptions are
     * caught and printed; one thrown before result is assigned makes the method return false.
     */
    public boolean upsertEffect(EffectInfo info, boolean waitUnbusy) {
        waitUntilIdle();
        boolean result = false;
        try {
            boolean isUpdate = (dao.getEffectById(info.getEffectId()) != null);
            if (waitUnbusy) {
                result = upsertEffectValues(info.getEffectId(), info.getBitMask(), info.getDatabaseContentValues());
            } else {
                if (isUpdate) {
                    result = (dao.update(info) != 0);
                } else {
                    result = (-1L != dao.insert(info));
                }
                if (isUpdate) {
                    notifyListeners(2, info.getEffectId(), info.getBitMask());
                } else {
                    notifyListeners(0, info.getEffectId(), info.getBitMask());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A DAO lookup of the id decides between update and insert. Unlike upsertEffect, this method
     * catches no exceptions. Listeners are notified even when nothing changed; for example, an
     * update touching zero rows still sends 2 and returns false.
     */
    public boolean upsertEffectValues(Long id, long bitmask, ContentValues values) {
        waitUntilIdle();
        boolean result = false;
        boolean isUpdate = (dao.getEffectById(id) != null);
        SupportSQLiteDatabase sqLiteDatabase = database.getOpenHelper().getWritableDatabase();

        if (isUpdate) {
            int affected = sqLiteDatabase.update("effect", SQLiteDatabase.CONFLICT_REPLACE,
                    values, "id=?", new String[]{String.valueOf(id)});
            result = (affected != 0);
        } else {
            Log.e("IEffectStorageV2", "values: " + values);
            final long rowId = sqLiteDatabase.insert("effect", SQLiteDatabase.CONFLICT_REPLACE, values);
            result = (-1L != rowId);
        }

        if (isUpdate) {
            notifyListeners(2, id, bitmask);
        } else {
            notifyListeners(0, id, bitmask);
        }

        return result;
    }

    public void registerCallback(int bitmask, Listener listener) {
        addListener(bitmask, listener);
    }

    public void unregisterCallback(int bitmask, Listener listener) {
        removeListener(bitmask, listener);
    }

    protected EffectInfo copyEffect(EffectInfo origin) {
        return new EffectInfo(origin);
    }
}
