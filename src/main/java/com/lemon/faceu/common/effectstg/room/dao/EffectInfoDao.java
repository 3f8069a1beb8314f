/*
 * Declares Room operations for effect records: an insert of an unzip entity, lookups by id or by
 * id list, listings filtered by download_state, effect_index and category, and deletes. Most reads
 * target the effect_info table and sort by insert_order. queryAllEffects reads the effect table
 * instead and filters on downloaded and use_status.
 */
package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;
import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;

import java.util.List;

@Dao
public abstract class EffectInfoDao implements BaseDao<EffectInfo> {
    @Insert
    @Transaction
    public abstract void insertEffectEntity(EffectUnzipEntity info);

    /**
     * Room expands the ids into the IN list when the query runs; an empty list selects nothing.
     */
    @Query("SELECT * FROM effect WHERE id IN (:ids)")
    public abstract List<EffectInfo> queryByIds(List<Long> ids);

    @Query("SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC")
    public abstract List<EffectInfo> queryAllEffects();

    @Query("SELECT " + MaskedEffectEntity.BASE_INFO_WITHOUT_FILES + " FROM effect_info ORDER BY insert_order ASC")
    public abstract List<String> queryAllEffectNames();

    @Query("SELECT * FROM effect_info ORDER BY insert_order ASC")
    public abstract List<EffectInfo> queryEffectsOrdered();

    /**
     * AND binds tighter than OR, so this reads as effect_group_id IS NOT NULL OR (effect_index =
     * 10 AND download_state != 7). A row with a group id and state 7 is still returned, while a
     * row without a group id needs index 10 and a state other than 7.
     */
    @Query("SELECT * FROM effect_info WHERE effect_group_id IS NOT NULL OR effect_index = 10 AND download_state != 7 ORDER BY insert_order ASC")
    public abstract List<EffectInfo> queryVisibleEffects();

    @Query("SELECT * FROM effect_info WHERE download_state=8")
    public abstract List<EffectInfo> queryDownloadedEffects();

    /**
     * LIMIT caps the result at 300 rows, and with no ORDER BY, which rows are kept is not fixed.
     */
    @Query("SELECT * FROM effect_info WHERE effect_index = 10 AND download_state=6 AND effect_category_id = 3 LIMIT 300")
    public abstract List<EffectInfo> queryUpdatableEffects();

    @Query("SELECT * FROM effect_info WHERE download_state=7")
    public abstract List<EffectInfo> queryInvalidEffects();

    @Query("DELETE FROM effect_info")
    public abstract void deleteAllEffects();

    /** Forgets the old unzip paths that insertEffectEntity recorded. */
    @Query("DELETE FROM dirty_effect")
    public abstract void clearDirtyEffects();

    @Query("DELETE FROM effect_info WHERE download_state=7")
    public abstract void deleteInvalidEffects();


    /**
     * Selects only the columns that EffectInfo.BASE_INFO names and maps them into a
     * MaskedEffectEntity.
     */
    @Query("SELECT " + EffectInfo.BASE_INFO + " FROM effect_info WHERE id = :id")
    public abstract MaskedEffectEntity queryEffectBaseById(long id);

    /**
     * Returns the full row for the id, or null when none exists, as Room does for single-object
     * queries.
     */
    @Query("SELECT * FROM effect_info WHERE id = :id")
    public abstract EffectInfo getEffectById(long id);
}
