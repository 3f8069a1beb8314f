/*
 * Provides one process-wide Room database named effect_res_db at schema version 23, over four
 * entity classes, with list fields stored through JsonListConverters. getInstance builds it lazily
 * on first request and returns the same object afterwards, and Room's generated subclass supplies
 * the two DAO getters. The builder registers a chain of migrations, each raising the schema by
 * exactly one version. An older install is therefore upgraded step by step from its stored version
 * up to 23 when the database is first opened.
 */
package com.lemon.faceu.common.effectstg.room.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.lemon.faceu.common.effectstg.EffectGroupInfo;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;
import com.lemon.faceu.common.effectstg.room.dao.EffectGroupDao;
import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;
import com.lemon.faceu.common.effectstg.room.dao.EffectInfoDao;
import com.lemon.faceu.common.effectstg.room.migration.AdjustBarMigration;
import com.lemon.faceu.common.effectstg.room.migration.ArFilterMigration;
import com.lemon.faceu.common.effectstg.room.migration.BusinessSchemaMigration;
import com.lemon.faceu.common.effectstg.room.migration.BusinessStickerMigration;
import com.lemon.faceu.common.effectstg.room.migration.CollectionTimeMigration;
import com.lemon.faceu.common.effectstg.room.migration.DirtyEffectMigration;
import com.lemon.faceu.common.effectstg.room.migration.EmptyMigration;
import com.lemon.faceu.common.effectstg.room.migration.FilterV2Migration;
import com.lemon.faceu.common.effectstg.room.migration.FilterableMigration;
import com.lemon.faceu.common.effectstg.room.migration.GameFieldMigration;
import com.lemon.faceu.common.effectstg.room.migration.GameMigration;
import com.lemon.faceu.common.effectstg.room.migration.InterEffectMigration;
import com.lemon.faceu.common.effectstg.room.migration.LocationStickerMigration;
import com.lemon.faceu.common.effectstg.room.migration.NodeTypeMigration;
import com.lemon.faceu.common.effectstg.room.migration.PlayGuideMigration;
import com.lemon.faceu.common.effectstg.room.migration.TagMigration;
import com.lemon.faceu.common.effectstg.room.migration.TextStickerMigration;
import com.lemon.faceu.common.effectstg.room.migration.TouchableMigration;
import com.lemon.faceu.common.effectstg.room.migration.TraceMigration;
import com.lemon.faceu.common.effectstg.room.migration.VisibleMigration;
import com.lemon.faceu.common.effectstg.room.migration.VoiceRecognitionMigration;
import com.lemon.faceu.common.effectstg.room.migration.VolumeControlMigration;
import com.lemon.faceu.common.room.BaseRoomDatabase;

/**
 * The version here must equal the end version of the last migration registered in getInstance.
 * Raising it to 24 needs a matching 23-to-24 migration added there, or Room finds no upgrade path
 * for existing installs.
 */
@Database(entities = {EffectInfo.class, EffectGroupInfo.class, EffectUnzipEntity.class, MaskedEffectEntity.class}, version = 23)
@TypeConverters(JsonListConverters.class)
public abstract class EffectRoomDatabase extends BaseRoomDatabase {

    // volatile makes the fully built database visible to other threads once it is assigned, which
    // the double-checked lock below relies on.
    private static volatile EffectRoomDatabase instance;

    // The context is read only by the call that builds the instance; later calls ignore it and
    // return the cached object. The application context is taken so that no shorter-lived context
    // is held by the singleton.
    public static EffectRoomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectRoomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), EffectRoomDatabase.class, "effect_res_db")
                            .allowMainThreadQueries()
                            .addMigrations(new TagMigration(1, 2), new DirtyEffectMigration(2, 3),
                                    new VolumeControlMigration(3, 4), new NodeTypeMigration(4, 5),
                                    new TouchableMigration(5, 6), new FilterableMigration(6, 7),
                                    new GameMigration(7, 8), new CollectionTimeMigration(8, 9),
                                    new TraceMigration(9, 10), new ArFilterMigration(10, 11),
                                    new VisibleMigration(11, 12), new InterEffectMigration(12, 13),
                                    new FilterV2Migration(13, 14), new LocationStickerMigration(14, 15),
                                    new PlayGuideMigration(15, 16), new AdjustBarMigration(16, 17),
                                    new BusinessStickerMigration(17, 18), new TextStickerMigration(18, 19),
                                    new VoiceRecognitionMigration(19, 20), new BusinessSchemaMigration(20, 21),
                                    new EmptyMigration(21, 22), new GameFieldMigration(22, 23))
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract EffectInfoDao effectDao();
    public abstract EffectGroupDao effectGroupDao();
}
