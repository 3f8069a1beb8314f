/*
 * Shared Room insert and update methods that each DAO here inherits for its entity.
 */
package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Update;

public interface BaseDao<T>{
    @Insert
    long insert(T entity);

    @Update
    int update(T entity);

}
