/*
 * Declares Room read queries over the filterV2 table, each filtered by the country_code column.
 * Writes come from BaseDao, and Room supplies the method bodies from the SQL strings.
 */
package com.lemon.faceu.filter.db.room.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.lemon.faceu.common.effectstg.room.dao.BaseDao;
import com.lemon.faceu.filter.db.room.entity.FilterEntity;

import java.util.List;

@Dao
public abstract class FilterDao implements BaseDao<FilterEntity> {

    @Query("SELECT * FROM filterV2 WHERE country_code = :category AND id IN (:ids)")
    public abstract List<FilterEntity> queryByIdsAndCategory(List<Long> ids, String category);

    @Query("SELECT * FROM filterV2 WHERE country_code = :category")
    public abstract List<FilterEntity> queryByCategory(String category);

    /**
     * The argument is compared with country_code, and only rows whose use_status is 2 are
     * returned.
     */
    @Query("SELECT * FROM filterV2 WHERE use_status = 2 AND country_code = :displayName")
    public abstract List<FilterEntity> queryByDisplayName(String displayName);

    @Query("SELECT COUNT(*) FROM filterV2 WHERE country_code = :category")
    public abstract int countByCategory(String category);

    /**
     * Keeps rows with use_status 1 and a positive collection_time, newest collection_time first.
     */
    @Query("SELECT * FROM filterV2 WHERE collection_time > 0 AND use_status = 1 AND country_code = :countryCode ORDER BY collection_time DESC")
    public abstract List<FilterEntity> queryByCountryCode(String countryCode);

    /**
     * Room returns null here when no row matches both the id and the country code.
     */
    @Query("SELECT * FROM filterV2 WHERE id = :id AND country_code = :displayName")
    public abstract FilterEntity queryByIdAndCategory(long id, String displayName);
}
