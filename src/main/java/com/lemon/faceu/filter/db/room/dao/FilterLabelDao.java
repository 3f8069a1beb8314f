/*
 * Room DAO for filter_label_info: writes come from BaseDao, and loadAllLabels returns every label
 * sorted by insert_order, smallest first.
 */
package com.lemon.faceu.filter.db.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.lemon.faceu.common.effectstg.room.dao.BaseDao;
import com.lemon.faceu.filter.db.room.entity.FilterLabelInfo;

import java.util.List;

@Dao
public abstract class FilterLabelDao implements BaseDao<FilterLabelInfo> {

    @Query("SELECT * FROM filter_label_info ORDER BY insert_order ASC")
    public abstract List<FilterLabelInfo> loadAllLabels();
}
