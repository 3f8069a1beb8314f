/*
 * Base for effect-group storage: it opens the shared EffectRoomDatabase, keeps its group DAO, and
 * reads or replaces the full stored group list.
 */
package com.lemon.faceu.common.effectstg;

import android.content.Context;

import com.lemon.faceu.common.database.ClonedLruCache;
import com.lemon.faceu.common.effectstg.room.dao.EffectGroupDao;
import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.room.utils.ListUtils;

import java.util.List;

public abstract class EffectGroupStorageBase extends ClonedLruCache {
	protected EffectRoomDatabase database;
	protected EffectGroupDao groupDao;

	/**
	 * Supplies the inherited cache with copies made by the EffectGroupInfo copy constructor.
	 */
	@Override
	protected Object cloneObject(Object obj) {
		EffectGroupInfo info = (EffectGroupInfo) obj;
		return copyGroupInfo(info);
	}

	public EffectGroupStorageBase(Context context) {
		this.database = EffectRoomDatabase.getInstance(context);
		groupDao = database.effectGroupDao();
	}

	public List<EffectGroupInfo> getEffectGroups() {
		List<EffectGroupInfo> groups = groupDao.queryAllGroups();
		return ListUtils.listOrEmpty(groups);
	}

	/**
	 * A null or empty list returns early, so the stored groups are kept rather than wiped.
	 * Otherwise every row is deleted, and each group's insert order is set to its list index
	 * before insertion; for example, [A, B] get orders 0 and 1. The caller's objects are changed
	 * in place.
	 */
	public void saveGroups(List<EffectGroupInfo> groups) {
		if (groups == null || groups.size() == 0) {
			return;
		}
		groupDao.deleteAllGroups();
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).setInsertOrder(i);
		}
		groupDao.insertGroups(groups);
	}

	protected EffectGroupInfo copyGroupInfo(EffectGroupInfo origin) {
		return new EffectGroupInfo(origin);
	}
}
