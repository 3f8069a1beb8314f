/*
 * Declares the Room operations on the effect_group table: a bulk insert, a full listing sorted by
 * group_insert_order, a delete of every row, and a lookup by id. EffectGroupDaoImpl provides the
 * bodies.
 */
package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;

import com.lemon.faceu.common.effectstg.EffectGroupInfo;

import java.util.List;

@Dao
public abstract class EffectGroupDao implements BaseDao<EffectGroupInfo> {
    @Insert
    @Transaction
    public abstract void insertGroups(List<EffectGroupInfo> infos);

    @Query("SELECT * FROM effect_group ORDER BY group_insert_order ASC")
    public abstract List<EffectGroupInfo> queryAllGroups();

    @Query("DELETE FROM effect_group")
    public abstract void deleteAllGroups();

    /**
     * Returns null when no row has the given id.
     */
    @Query("SELECT * FROM effect_group WHERE id = :id")
    public abstract EffectGroupInfo getGroupById(long id);
}
