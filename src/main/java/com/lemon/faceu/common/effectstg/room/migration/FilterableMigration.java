/*
 * Schema step for versions 6 to 7 that requests four INTEGER columns on the effect table:
 * is_filterable, is_voice_change, field_is_user_front_camera and field_face_mode_icon, none with a
 * default.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

public class FilterableMigration extends EffectBaseMigration {

    public FilterableMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        addEffectColumn(database, "is_filterable", "INTEGER");
        addEffectColumn(database, "is_voice_change", "INTEGER");
        addEffectColumn(database, "field_is_user_front_camera", "INTEGER");
        addEffectColumn(database, "field_face_mode_icon", "INTEGER");
    }
}
