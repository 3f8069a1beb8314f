package com.lemon.faceu.filter.db.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.lemon.faceu.common.effectstg.room.dao.BaseDao;
import com.lemon.faceu.filter.db.room.entity.FilterEntity;

import java.util.List;

/**
 * Room data-access object for FilterEntity rows; the generic insert and update come from BaseDao.
 */
@Dao
public abstract class FilterDao implements BaseDao<FilterEntity> {

    @Query
    public abstract List<FilterEntity> queryByIdsAndCategory(List<Long> ids, String category);

    @Query
    public abstract List<FilterEntity> queryByCategory(String category);

    @Query
    public abstract List<FilterEntity> queryByDisplayName(String displayName);

    /**
     * Returns only a row count as int, without loading any entities.
     */
    @Query
    public abstract int countByCategory(String category);

    @Query
    public abstract List<FilterEntity> queryByCountryCode(String countryCode);

    @Query
    public abstract FilterEntity queryByIdAndCategory(long id, String displayName);
}
