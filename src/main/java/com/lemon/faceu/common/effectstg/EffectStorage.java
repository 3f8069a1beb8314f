/*
 * Singleton effect store built on EffectStorageBase. It adds queries for all effects and for
 * recorded unzip entries, saves an effect's unzip URL, and reads or writes play-guide rows through
 * MaskedEffectEntity.
 */
package com.lemon.faceu.common.effectstg;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;
import com.lemon.faceu.common.room.utils.ListUtils;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.List;

/**
 * This class is for Material storage
 */
public class EffectStorage extends EffectStorageBase {
    private static volatile EffectStorage instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance once, using the
     * application context from AppSettings.
     */
    public static EffectStorage getInstance() {
        if (instance == null) {
            synchronized (EffectStorage.class) {
                if (instance == null) {
                    instance = new EffectStorage(AppSettings.getInstance().getContext()
                            .getApplicationContext());
                }
            }
        }

        return instance;
    }

    private EffectStorage(Context context) {
        super(context);
    }

    public List<EffectInfo> getAllEffects() {
        return ListUtils.listOrEmpty(dao.queryAllEffects());
    }

    /**
     * Removes the recorded old unzip paths (dirty_effect rows) and always returns true.
     */
    public boolean deleteDirtyEffects() {
        dao.clearDirtyEffects();
        Logger2.i("EffectStorageV2", "delete all dirty effect FromDb");
        return true;
    }

    public List<String> getUnzipUrls() {
        return ListUtils.listOrEmpty(dao.queryAllEffectNames());
    }

    /**
     * Only the effect id and unzip URL of the given info are copied into the new unzip entity
     * before the DAO inserts it.
     */
    public void saveUnzipInfo(EffectInfo info) {
        EffectUnzipEntity unzipEntity = new EffectUnzipEntity();
        unzipEntity.setEffectId(info.getEffectId());
        unzipEntity.setUnzipUrl(info.getUnzipUrl());
        dao.insertEffectEntity(unzipEntity);
    }

    public List<EffectInfo> getDirtyEffects2() {
        return ListUtils.listOrEmpty(dao.queryEffectsOrdered());
    }

    public MaskedEffectEntity getMaskedEffect(long effectId) {
        return dao.queryEffectBaseById(effectId);
    }

    /**
     * Chooses update or insert by whether the DAO already returns a row for this effect id. It
     * returns true when the update changed at least one row, or when the insert did not return -1.
     */
    public boolean savePlayGuide(MaskedEffectEntity effectEntity) {
        boolean isUpdate = (dao.queryEffectBaseById(effectEntity.getEffectId()) != null);
        SupportSQLiteDatabase sqLiteDatabase = database.getOpenHelper().getWritableDatabase();
        if (isUpdate) {
            // The values come from getDatabaseContentValues(), so only the columns whose setters
            // were called on the entity are written.
            int affected = sqLiteDatabase.update(
                    "effect_play_guide",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    effectEntity.getDatabaseContentValues(),
                    "id=?",
                    new String[]{String.valueOf(effectEntity.getEffectId())});
            return affected != 0;
        } else {
            final long rows = sqLiteDatabase.insert("effect_play_guide",
                    SQLiteDatabase.CONFLICT_REPLACE,
                    effectEntity.getDatabaseContentValues());
            return (-1L != rows);
        }
    }
}
