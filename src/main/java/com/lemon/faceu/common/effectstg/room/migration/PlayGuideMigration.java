/*
 * Schema step for versions 15 to 16 that requests is_need_show_play_guidance, defaulting to 0, on
 * the effect table, and creates the effect_play_guide table.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class PlayGuideMigration extends EffectBaseMigration {

    public PlayGuideMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_need_show_play_guidance", "INTEGER DEFAULT 0");
        // IF NOT EXISTS keeps an already present table as it is, and rows inserted without
        // has_shown get 0.
        database.execSQL("CREATE TABLE if not exists effect_play_guide (id integer PRIMARY KEY," +
                "btn_title text," +
                "btn_title_color text," +
                "btn_bg_color text," +
                "material_file text," +
                "has_shown integer DEFAULT 0," +
                "effect_version integer)");
    }
}
