package com.lemon.faceu.common.effectstg.room;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.room.database.EffectRoomDatabase;
import com.lemon.faceu.common.effectstg.room.migration.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sticker database left at any old version (1 to 22) opens at version 23: every step runs in
 * turn, Room's schema check passes, and the stored sticker is still there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectRoomMigrationTest {

    // The tables as the first version had them: today's columns less those the steps add.
    private static final String V1_GROUP = "CREATE TABLE `effect_group` (`id` INTEGER, `name` TEXT, `display_name` TEXT, `icon_url` TEXT, `click_icon` TEXT, `group_items` TEXT, `filter_type` INTEGER, `filter_level` INTEGER, `icon_size` INTEGER, `group_insert_order` INTEGER, `default_checked_id` INTEGER, PRIMARY KEY(`id`))";
    private static final String V1_EFFECT = "CREATE TABLE `effect` (`id` INTEGER, `name` TEXT, `unzip_url` TEXT, `use_status` INTEGER, `group_list` TEXT, `display_name` TEXT, `version` INTEGER, `type` INTEGER, `zip_url` TEXT, `md5` TEXT, `downloaded` INTEGER, `icon` TEXT, `click_icon` TEXT, `meta` TEXT, `auto_down` INTEGER, `use_time` INTEGER, `online_time` INTEGER, `is_new` INTEGER, `download_time` INTEGER, `effect_type` INTEGER, `share_text` TEXT, PRIMARY KEY(`id`))";

    private static Migration[] steps() {
        return new Migration[]{new TagMigration(1, 2), new DirtyEffectMigration(2, 3),
                new VolumeControlMigration(3, 4), new NodeTypeMigration(4, 5),
                new TouchableMigration(5, 6), new FilterableMigration(6, 7),
                new GameMigration(7, 8), new CollectionTimeMigration(8, 9),
                new TraceMigration(9, 10), new ArFilterMigration(10, 11),
                new VisibleMigration(11, 12), new InterEffectMigration(12, 13),
                new FilterV2Migration(13, 14), new LocationStickerMigration(14, 15),
                new PlayGuideMigration(15, 16), new AdjustBarMigration(16, 17),
                new BusinessStickerMigration(17, 18), new TextStickerMigration(18, 19),
                new VoiceRecognitionMigration(19, 20), new BusinessSchemaMigration(20, 21),
                new EmptyMigration(21, 22), new GameFieldMigration(22, 23)};
    }

    private static void makeOldDatabase(Context context, final int version) {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name("effect_res_db")
                        .callback(new SupportSQLiteOpenHelper.Callback(version) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL(V1_GROUP);
                                db.execSQL(V1_EFFECT);
                                db.execSQL("INSERT INTO effect (id, name, unzip_url) VALUES (7, 'cat', '/x/7')");
                                for (Migration step : steps()) {
                                    if (step.endVersion <= version) {
                                        step.migrate(db);
                                    }
                                }
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        helper.getWritableDatabase();
        helper.close();
    }

    @Test
    public void everyOldVersionMigratesToTheCurrentSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field instance = EffectRoomDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        for (int version = 1; version <= 22; version++) {
            context.deleteDatabase("effect_res_db");
            makeOldDatabase(context, version);
            instance.set(null, null);
            EffectRoomDatabase db = EffectRoomDatabase.getInstance(context);
            SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
            assertEquals(23, sql.getVersion());
            Cursor cursor = sql.query("SELECT name, is_visible FROM effect WHERE id = ?", new Object[]{7});
            assertTrue("from version " + version, cursor.moveToFirst());
            assertEquals("cat", cursor.getString(0));
            cursor.close();
            db.close();
        }
    }
}
