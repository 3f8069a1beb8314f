package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;
import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;

// Room DAO implementation for the effect and dirty_effect tables.
@SuppressWarnings("unchecked")
public class EffectDaoImpl extends EffectInfoDao {

    private final RoomDatabase roomDatabase;

    private final EntityInsertionAdapter effectInsertionAdapterOfEffectInfo;

    private final EntityInsertionAdapter dirtyEffectInsertionAdapterOfEffectUnzipEntity;

    private final EntityDeletionOrUpdateAdapter effectDeletionAdapterOfEffectInfo;

    private final EntityDeletionOrUpdateAdapter effectUpdateAdapterOfEffectInfo;

    private final SharedSQLiteStatement clearDirtyEffectStatement;

    private final SharedSQLiteStatement clearDirtyEffectsStatement;

    private final SharedSQLiteStatement deleteAllEffectsStatement;

    private final SharedSQLiteStatement resetDownloadedStatement;

    /**
     * Every adapter and shared statement is built once here and bound to the same roomDatabase, so
     * all writes from this DAO go through one database. Room compiles each query text when it is
     * first used, not at construction.
     */
    public EffectDaoImpl(RoomDatabase roomDatabase) {
        this.roomDatabase = roomDatabase;
        this.effectInsertionAdapterOfEffectInfo = new EntityInsertionAdapter<EffectInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column list and the placeholder list both hold 58 entries, and their order
                // sets the 1-based index that bind() uses. Adding, removing or reordering a column
                // means changing this string, every index in bind() below, and the update adapter
                // too. Otherwise values land in the wrong columns without any error. OR REPLACE
                // means a row that clashes on id, or on any other unique constraint, is deleted
                // and the new row is written in its place rather than the insert failing.
                return "INSERT OR REPLACE INTO `effect`(`id`,`name`,`unzip_url`,`use_status`,`group_list`,`display_name`,`version`,`type`,`zip_url`,`md5`,`downloaded`,`auto_update`,`update_fail_time`,`icon`,`click_icon`,`meta`,`auto_down`,`use_time`,`update_version`,`online_time`,`is_new`,`download_time`,`effect_type`,`tag_type`,`tag_link`,`tag_extra`,`panel_tips`,`volume_control`,`is_mix`,`is_touchable`,`field_is_user_front_camera`,`field_face_mode_icon`,`field_is_game`,`field_forbid_scene`,`is_filterable`,`is_voice_change`,`node_type`,`recommend_ids`,`collection_time`,`cyclic_count`,`share_text`,`is_ar`,`filter_subtitle`,`ratio_limited`,`is_visible`,`icon_type`,`is_location_sticker`,`is_need_show_play_guidance`,`adjust_bar_config`,`business_sticker`,`business_deeplink`,`business_resource_path`,`text_sticker`,`default_text`,`text_limited`,`isVoiceRecognition`,`business_schema`,`business_text`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // Each nullable field follows the same rule: null is bound as SQL NULL, never as 0
                // or an empty string. Readers must therefore treat NULL as its own value. Index 1
                // is the id.
                if (value.get_effectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_effectId());
                }
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getUnzipUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUnzipUrl());
                }
                if (value.get_useStatus() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.get_useStatus());
                }
                final String _tmp;
                // The group list is stored as a single JSON text column. When the converter
                // returns null, the column is NULL. Because the list is one string, SQL cannot
                // filter on a single element except by matching text.
                _tmp = JsonListConverters.toJsonLongList(value.getGroupList());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDisplayName());
                }
                if (value.get_version() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.get_version());
                }
                if (value.get_type() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.get_type());
                }
                // The getter name and the column name differ here: getZipRelUrl goes into zip_url.
                // Keep this mapping in mind when renaming either side.
                if (value.getZipRelUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getZipRelUrl());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMd5());
                }
                // get_downloadStatus is written to the downloaded column, the same column
                // resetDownloadedStatement compares against 1.
                if (value.get_downloadStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.get_downloadStatus());
                }
                if (value.get_isAutoUpdate() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, value.get_isAutoUpdate());
                }
                if (value.get_updateFailTime() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, value.get_updateFailTime());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getIconUrl());
                }
                // getSelIconUrl is written to the click_icon column.
                if (value.getSelIconUrl() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getSelIconUrl());
                }
                if (value.getMeta() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getMeta());
                }
                // The nullable Boolean is stored as an integer: TRUE becomes 1, FALSE becomes 0,
                // and null stays NULL. The three states survive a round trip only if the reader
                // maps NULL apart from 0. The same rule applies to isAr, isVisible and
                // getTextSticker further down.
                final Integer _tmp_1;
                if (value.isAutoLoad() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.isAutoLoad() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp_1);
                }
                if (value.get_useTime() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, value.get_useTime());
                }
                if (value.get_updateVersion() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.get_updateVersion());
                }
                // getOnlineTs is written to the online_time column.
                if (value.getOnlineTs() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, value.getOnlineTs());
                }
                if (value.get_isNew() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, value.get_isNew());
                }
                if (value.get_downloadTime() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, value.get_downloadTime());
                }
                if (value.get_effectType() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, value.get_effectType());
                }
                if (value.get_tagType() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, value.get_tagType());
                }
                if (value.getTagLink() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getTagLink());
                }
                if (value.getTagExtra() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getTagExtra());
                }
                if (value.getPanelTips() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, value.getPanelTips());
                }
                if (value.get_volumeControl() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, value.get_volumeControl());
                }
                if (value.get_isMix() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, value.get_isMix());
                }
                if (value.get_isTouchable() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, value.get_isTouchable());
                }
                // The next three fields go to columns with a field_ prefix
                // (field_is_user_front_camera, field_face_mode_icon, field_is_game), which the
                // getter names do not carry.
                if (value.get_userFrontFacingCamera() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, value.get_userFrontFacingCamera());
                }
                if (value.get_faceModeIcon() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, value.get_faceModeIcon());
                }
                if (value.get_isGame() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, value.get_isGame());
                }
                final String _tmp_2;
                // This list is converted with the int-list converter, while group_list and
                // recommend_ids use the long-list converter. A reader must use the matching
                // converter for each column.
                _tmp_2 = JsonListConverters.toJsonIntList(value.get_forbidSceneList());
                if (_tmp_2 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_2);
                }
                if (value.get_isFilterable() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindLong(35, value.get_isFilterable());
                }
                if (value.get_isVoiceChange() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindLong(36, value.get_isVoiceChange());
                }
                if (value.get_nodeType() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindLong(37, value.get_nodeType());
                }
                final String _tmp_3;
                _tmp_3 = JsonListConverters.toJsonLongList(value.getRecommendIds());
                if (_tmp_3 == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, _tmp_3);
                }
                if (value.get_collectionTime() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, value.get_collectionTime());
                }
                if (value.get_cyclicCount() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, value.get_cyclicCount());
                }
                if (value.getShareText() == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, value.getShareText());
                }
                final Integer _tmp_4;
                if (value.isAr() == null) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = value.isAr() ? 1 : 0;
                }
                if (_tmp_4 == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindLong(42, _tmp_4);
                }
                if (value.getFilterSubtitle() == null) {
                    statement.bindNull(43);
                } else {
                    statement.bindString(43, value.getFilterSubtitle());
                }
                if (value.get_ratioLimited() == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindLong(44, value.get_ratioLimited());
                }
                final Integer _tmp_5;
                if (value.isVisible() == null) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = value.isVisible() ? 1 : 0;
                }
                if (_tmp_5 == null) {
                    statement.bindNull(45);
                } else {
                    statement.bindLong(45, _tmp_5);
                }
                // get_smallIconType is written to the icon_type column.
                if (value.get_smallIconType() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindLong(46, value.get_smallIconType());
                }
                if (value.get_isLocationSticker() == null) {
                    statement.bindNull(47);
                } else {
                    statement.bindLong(47, value.get_isLocationSticker());
                }
                if (value.get_isNeedShowPlayGuidance() == null) {
                    statement.bindNull(48);
                } else {
                    statement.bindLong(48, value.get_isNeedShowPlayGuidance());
                }
                if (value.getAdjustBarConfig() == null) {
                    statement.bindNull(49);
                } else {
                    statement.bindString(49, value.getAdjustBarConfig());
                }
                // From here on several values are read straight from public fields rather than
                // through getters. Renaming those fields changes what is bound here.
                if (value.businessSticker == null) {
                    statement.bindNull(50);
                } else {
                    statement.bindLong(50, value.businessSticker);
                }
                if (value.businessDeeplink == null) {
                    statement.bindNull(51);
                } else {
                    statement.bindString(51, value.businessDeeplink);
                }
                // businessIcon is written to the business_resource_path column, not to a column
                // named after icons.
                if (value.businessIcon == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, value.businessIcon);
                }
                final Integer _tmp_6;
                if (value.getTextSticker() == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = value.getTextSticker() ? 1 : 0;
                }
                if (_tmp_6 == null) {
                    statement.bindNull(53);
                } else {
                    statement.bindLong(53, _tmp_6);
                }
                if (value.defaultText == null) {
                    statement.bindNull(54);
                } else {
                    statement.bindString(54, value.defaultText);
                }
                if (value.getTextLimited() == null) {
                    statement.bindNull(55);
                } else {
                    statement.bindLong(55, value.getTextLimited());
                }
                // isVoiceRecognition is bound as a string, so the column holds text. A reader that
                // expects an integer flag in this column will not match what is written here.
                if (value.isVoiceRecognition == null) {
                    statement.bindNull(56);
                } else {
                    statement.bindString(56, value.isVoiceRecognition);
                }
                if (value.getBusinessSchema() == null) {
                    statement.bindNull(57);
                } else {
                    statement.bindString(57, value.getBusinessSchema());
                }
                if (value.getBusinessText() == null) {
                    statement.bindNull(58);
                } else {
                    statement.bindString(58, value.getBusinessText());
                }
            }
        };
        // Insertion adapter for dirty_effect, which holds only an id and an unzip_url.
        this.dirtyEffectInsertionAdapterOfEffectUnzipEntity = new EntityInsertionAdapter<EffectUnzipEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a second insert with the same id overwrite that row's unzip_url
                // instead of adding a duplicate.
                return "INSERT OR REPLACE INTO `dirty_effect`(`id`,`unzip_url`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectUnzipEntity value) {
                if (value.getEffectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.getEffectId());
                }
                if (value.getUnzipUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUnzipUrl());
                }
            }
        };
        // Deletes match on id alone, and every other field of the passed EffectInfo is ignored.
        this.effectDeletionAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `effect` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // A null id binds NULL. Since `id = NULL` is never true in SQL, that delete
                // removes no row rather than failing.
                if (value.get_effectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_effectId());
                }
            }
        };
        // Update adapter for effect. It rewrites every column of the row whose id matches.
        this.effectUpdateAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // There are 58 SET placeholders plus one WHERE placeholder, 59 in all. The SET
                // list must stay in the same order as the insert column list so that both bind()
                // bodies keep the same indices. OR REPLACE means a unique-constraint clash removes
                // the other row instead of aborting the update.
                return "UPDATE OR REPLACE `effect` SET `id` = ?,`name` = ?,`unzip_url` = ?,`use_status` = ?,`group_list` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`downloaded` = ?,`auto_update` = ?,`update_fail_time` = ?,`icon` = ?,`click_icon` = ?,`meta` = ?,`auto_down` = ?,`use_time` = ?,`update_version` = ?,`online_time` = ?,`is_new` = ?,`download_time` = ?,`effect_type` = ?,`tag_type` = ?,`tag_link` = ?,`tag_extra` = ?,`panel_tips` = ?,`volume_control` = ?,`is_mix` = ?,`is_touchable` = ?,`field_is_user_front_camera` = ?,`field_face_mode_icon` = ?,`field_is_game` = ?,`field_forbid_scene` = ?,`is_filterable` = ?,`is_voice_change` = ?,`node_type` = ?,`recommend_ids` = ?,`collection_time` = ?,`cyclic_count` = ?,`share_text` = ?,`is_ar` = ?,`filter_subtitle` = ?,`ratio_limited` = ?,`is_visible` = ?,`icon_type` = ?,`is_location_sticker` = ?,`is_need_show_play_guidance` = ?,`adjust_bar_config` = ?,`business_sticker` = ?,`business_deeplink` = ?,`business_resource_path` = ?,`text_sticker` = ?,`default_text` = ?,`text_limited` = ?,`isVoiceRecognition` = ?,`business_schema` = ?,`business_text` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // Index 1 is the id written by SET, and index 59 (bound last) is the id in the
                // WHERE clause. Both come from get_effectId, so this path never moves a row to a
                // new id.
                if (value.get_effectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_effectId());
                }
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getUnzipUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUnzipUrl());
                }
                if (value.get_useStatus() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.get_useStatus());
                }
                final String _tmp;
                _tmp = JsonListConverters.toJsonLongList(value.getGroupList());
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                if (value.getDisplayName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDisplayName());
                }
                if (value.get_version() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, value.get_version());
                }
                if (value.get_type() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, value.get_type());
                }
                if (value.getZipRelUrl() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getZipRelUrl());
                }
                if (value.getMd5() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getMd5());
                }
                if (value.get_downloadStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.get_downloadStatus());
                }
                if (value.get_isAutoUpdate() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, value.get_isAutoUpdate());
                }
                if (value.get_updateFailTime() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, value.get_updateFailTime());
                }
                if (value.getIconUrl() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getIconUrl());
                }
                if (value.getSelIconUrl() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getSelIconUrl());
                }
                if (value.getMeta() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getMeta());
                }
                final Integer _tmp_1;
                if (value.isAutoLoad() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.isAutoLoad() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindLong(17, _tmp_1);
                }
                if (value.get_useTime() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, value.get_useTime());
                }
                if (value.get_updateVersion() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindLong(19, value.get_updateVersion());
                }
                if (value.getOnlineTs() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindLong(20, value.getOnlineTs());
                }
                if (value.get_isNew() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindLong(21, value.get_isNew());
                }
                if (value.get_downloadTime() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindLong(22, value.get_downloadTime());
                }
                if (value.get_effectType() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, value.get_effectType());
                }
                if (value.get_tagType() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindLong(24, value.get_tagType());
                }
                if (value.getTagLink() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, value.getTagLink());
                }
                if (value.getTagExtra() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, value.getTagExtra());
                }
                if (value.getPanelTips() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, value.getPanelTips());
                }
                if (value.get_volumeControl() == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, value.get_volumeControl());
                }
                if (value.get_isMix() == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, value.get_isMix());
                }
                if (value.get_isTouchable() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, value.get_isTouchable());
                }
                if (value.get_userFrontFacingCamera() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, value.get_userFrontFacingCamera());
                }
                if (value.get_faceModeIcon() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindLong(32, value.get_faceModeIcon());
                }
                if (value.get_isGame() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindLong(33, value.get_isGame());
                }
                final String _tmp_2;
                _tmp_2 = JsonListConverters.toJsonIntList(value.get_forbidSceneList());
                if (_tmp_2 == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, _tmp_2);
                }
                if (value.get_isFilterable() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindLong(35, value.get_isFilterable());
                }
                if (value.get_isVoiceChange() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindLong(36, value.get_isVoiceChange());
                }
                if (value.get_nodeType() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindLong(37, value.get_nodeType());
                }
                final String _tmp_3;
                _tmp_3 = JsonListConverters.toJsonLongList(value.getRecommendIds());
                if (_tmp_3 == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, _tmp_3);
                }
                if (value.get_collectionTime() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindLong(39, value.get_collectionTime());
                }
                if (value.get_cyclicCount() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, value.get_cyclicCount());
                }
                if (value.getShareText() == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, value.getShareText());
                }
                final Integer _tmp_4;
                if (value.isAr() == null) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = value.isAr() ? 1 : 0;
                }
                if (_tmp_4 == null) {
                    statement.bindNull(42);
                } else {
                    statement.bindLong(42, _tmp_4);
                }
                if (value.getFilterSubtitle() == null) {
                    statement.bindNull(43);
                } else {
                    statement.bindString(43, value.getFilterSubtitle());
                }
                if (value.get_ratioLimited() == null) {
                    statement.bindNull(44);
                } else {
                    statement.bindLong(44, value.get_ratioLimited());
                }
                final Integer _tmp_5;
                if (value.isVisible() == null) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = value.isVisible() ? 1 : 0;
                }
                if (_tmp_5 == null) {
                    statement.bindNull(45);
                } else {
                    statement.bindLong(45, _tmp_5);
                }
                if (value.get_smallIconType() == null) {
                    statement.bindNull(46);
                } else {
                    statement.bindLong(46, value.get_smallIconType());
                }
                if (value.get_isLocationSticker() == null) {
                    statement.bindNull(47);
                } else {
                    statement.bindLong(47, value.get_isLocationSticker());
                }
                if (value.get_isNeedShowPlayGuidance() == null) {
                    statement.bindNull(48);
                } else {
                    statement.bindLong(48, value.get_isNeedShowPlayGuidance());
                }
                if (value.getAdjustBarConfig() == null) {
                    statement.bindNull(49);
                } else {
                    statement.bindString(49, value.getAdjustBarConfig());
                }
                if (value.businessSticker == null) {
                    statement.bindNull(50);
                } else {
                    statement.bindLong(50, value.businessSticker);
                }
                if (value.businessDeeplink == null) {
                    statement.bindNull(51);
                } else {
                    statement.bindString(51, value.businessDeeplink);
                }
                if (value.businessIcon == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, value.businessIcon);
                }
                final Integer _tmp_6;
                if (value.getTextSticker() == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = value.getTextSticker() ? 1 : 0;
                }
                if (_tmp_6 == null) {
                    statement.bindNull(53);
                } else {
                    statement.bindLong(53, _tmp_6);
                }
                if (value.defaultText == null) {
                    statement.bindNull(54);
                } else {
                    statement.bindString(54, value.defaultText);
                }
                if (value.getTextLimited() == null) {
                    statement.bindNull(55);
                } else {
                    statement.bindLong(55, value.getTextLimited());
                }
                if (value.isVoiceRecognition == null) {
                    statement.bindNull(56);
                } else {
                    statement.bindString(56, value.isVoiceRecognition);
                }
                if (value.getBusinessSchema() == null) {
                    statement.bindNull(57);
                } else {
                    statement.bindString(57, value.getBusinessSchema());
                }
                if (value.getBusinessText() == null) {
                    statement.bindNull(58);
                } else {
                    statement.bindString(58, value.getBusinessText());
                }
                // This is the WHERE key. A null id matches no row, so the update changes nothing.
                if (value.get_effectId() == null) {
                    statement.bindNull(59);
                } else {
                    statement.bindLong(59, value.get_effectId());
                }
            }
        };
        // Empties the whole dirty_effect table. Despite the near-identical field name, this is a
        // different statement from clearDirtyEffectsStatement, which targets the effect table.
        this.clearDirtyEffectStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dirty_effect";
                return _query;
            }
        };
        // Deletes only effect rows whose use_status is exactly 2. Rows with any other value, or
        // with NULL, are kept, and dirty_effect is not touched.
        this.clearDirtyEffectsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM effect WHERE use_status = 2";
                return _query;
            }
        };
        // Removes every row of effect but leaves dirty_effect as it is.
        this.deleteAllEffectsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM effect";
                return _query;
            }
        };
        // Only rows at exactly 1 are changed. Other values and NULL are left alone. For example,
        // rows with downloaded 0, 1, 2 and NULL end up as 0, 0, 2 and NULL.
        this.resetDownloadedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE effect SET downloaded = 0 WHERE downloaded = 1";
                return _query;
            }
        };
    }

    /**
     * This is the untyped entry point from the base class. The cast throws ClassCastException for
     * anything that is not an EffectInfo, before the database is touched.
     */
    @Override
    public long insert(Object object) {
        return insertEffect((EffectInfo) object);
    }

    /**
     * Same cast rule as insert: a non-EffectInfo argument throws ClassCastException before any
     * update runs.
     */
    @Override
    public int update(Object object) {
        return updateEffect((EffectInfo) object);
    }

}
