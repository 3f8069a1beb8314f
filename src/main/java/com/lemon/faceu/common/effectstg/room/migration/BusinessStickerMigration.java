/*
 * Schema step for versions 17 to 18 that requests three business columns on the effect table, but
 * only while VersionConfig.disableBusinessSticker is false.
 */
package com.lemon.faceu.common.effectstg.room.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.support.annotation.NonNull;

import com.lemon.faceu.version.VersionConfig;

public class BusinessStickerMigration extends EffectBaseMigration {

    public BusinessStickerMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void onMigrate(@NonNull SupportSQLiteDatabase database) {
        // With the flag set, the step requests nothing, yet the database is still recorded as
        // version 18, so this step will not rerun later.
        if (!VersionConfig.disableBusinessSticker) {
            addEffectColumn(database, "business_sticker", "INTEGER");
            addEffectColumn(database, "business_deeplink", "TEXT");
            addEffectColumn(database, "business_resource_path", "TEXT");
        }
    }
}
