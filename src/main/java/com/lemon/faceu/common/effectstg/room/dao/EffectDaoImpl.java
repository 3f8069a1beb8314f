/*
 * Maps EffectInfo objects to and from rows of the effect table through Room's SQLite layer, and
 * also writes and reads the dirty_effect table and reads one row of effect_play_guide. The
 * constructor builds every statement holder once: two insert adapters, a delete adapter, an update
 * adapter and four fixed SQL statements, all bound to the single RoomDatabase kept in a field.
 * Each write method runs inside a begin, mark-successful, end transaction, so an exception rolls
 * it back. Each read acquires a pooled query, walks a Cursor, copies the columns into new objects,
 * then closes the cursor and releases the query in a finally block.
 */
package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.MaskedEffectEntity;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;
import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.List;

// Room DAO implementation for the effect and dirty_effect tables.
@SuppressWarnings("unchecked")
public class EffectDaoImpl extends EffectInfoDao {

    /**
     * The database that every adapter, shared statement and pooled query in this class runs
     * against. The write methods open and end their transactions on it, and the statements
     * executed inside those transactions are created from the same object, so the statement and
     * the transaction around it act on the same database. It is assigned once in the constructor
     * and never replaced, which is why the adapters built there can capture it safely as their
     * owner.
     */
    private final RoomDatabase roomDatabase;

    /**
     * Holds the 58-column INSERT OR REPLACE for an EffectInfo together with the code that binds
     * one object into it. insertEffect uses it through insertAndReturnId, which binds, executes
     * and returns the SQLite row id of the row just written. The column list and the bind indexes
     * inside the anonymous class have to change together, and the same is true of the update
     * adapter and of every reader further down, which look the same columns up by name.
     */
    private final EntityInsertionAdapter effectInsertionAdapterOfEffectInfo;

    /**
     * Holds the two-column INSERT OR REPLACE into dirty_effect for an EffectUnzipEntity.
     * insertEffectEntity is the method that runs it, through the adapter's insert call, which
     * binds and executes without returning a row id. Only the effect id and the unzip path are
     * written; nothing else about the entity reaches the table, and queryAllEffectNames later
     * reads back just the unzip_url column of these rows.
     */
    private final EntityInsertionAdapter dirtyEffectInsertionAdapterOfEffectUnzipEntity;

    /**
     * Holds a DELETE that removes the effect row whose id equals the id of the EffectInfo passed
     * in. Only the id is bound, so the other fields of that object have no influence on which row
     * goes. Like the update adapter, it is driven through handle, which returns the number of rows
     * the statement removed, so a caller can tell from a result of 0 that no row had that id.
     */
    private final EntityDeletionOrUpdateAdapter effectDeletionAdapterOfEffectInfo;

    /**
     * Holds the whole-row UPDATE for an EffectInfo. It rewrites all 58 columns of the row whose id
     * matches, binding 59 values in total because the id appears once in the SET list and again in
     * the WHERE clause. updateEffect drives it through handle, which returns how many rows the
     * statement changed, so the caller can see whether a row with that id existed.
     */
    private final EntityDeletionOrUpdateAdapter effectUpdateAdapterOfEffectInfo;

    /**
     * Holds the parameterless DELETE FROM dirty_effect run by clearDirtyEffects. A
     * SharedSQLiteStatement compiles its SQL on first use and hands the same compiled statement
     * back on later acquires while it is free, so repeated calls avoid recompiling. A caller must
     * pair every acquire with a release, which clearDirtyEffects does in its finally block.
     */
    private final SharedSQLiteStatement clearDirtyEffectStatement;

    /**
     * Its SQL deletes from effect, not from dirty_effect: rows whose use_status equals 2 are
     * removed and all others stay. deleteInvalidEffects is the method that runs it, and
     * queryInvalidEffects selects exactly the same rows, so the two can be used together to look
     * at rows before they are removed. The holder compiles once and is reused like the other
     * shared statements.
     */
    private final SharedSQLiteStatement clearDirtyEffectsStatement;

    /**
     * Holds an unconditional DELETE FROM effect used by deleteAllEffects. With no WHERE clause it
     * empties the effect table in one statement, while dirty_effect and effect_play_guide keep
     * their rows. Because it takes no parameters, the statement can be executed straight after
     * acquire with no binding step.
     */
    private final SharedSQLiteStatement deleteAllEffectsStatement;

    /**
     * Holds an UPDATE that sets downloaded to 0 on rows where it is currently 1. Rows holding any
     * other downloaded value, including NULL, 3 or 0, are not touched, since the WHERE clause
     * compares for equality with 1. Like the other shared statements, it takes no parameters and
     * must be released after each acquire.
     */
    private final SharedSQLiteStatement resetDownloadedStatement;

    /**
     * Creates all adapters and shared statements at construction time, each bound to the database
     * passed in. No SQL is compiled here: Room asks createQuery for the text only when a statement
     * is first acquired, so construction itself does no database work and can happen before the
     * database is opened for queries.
     */
    public EffectDaoImpl(RoomDatabase roomDatabase) {
        this.roomDatabase = roomDatabase;
        // The anonymous insertion adapter keeps createQuery and bind in step: the nth column named
        // in the INSERT is filled by the bind call using index n. Adding a column therefore needs
        // three edits here, a name in the list, one more question mark and a bind at the matching
        // index, plus the same change in the update adapter and a lookup in each reader.
        this.effectInsertionAdapterOfEffectInfo = new EntityInsertionAdapter<EffectInfo>(roomDatabase) {
            // Room calls this when it first compiles the statement and then keeps the compiled
            // form, so the returned text has to be constant for the lifetime of the adapter; a
            // string built from changing values would not be seen after the first compile.
            @Override
            public String createQuery() {
                // Fifty-eight column names and fifty-eight question marks. OR REPLACE means that
                // when the new row would break a uniqueness constraint, SQLite deletes the
                // clashing row and then inserts, so writing an effect whose key already exists
                // overwrites the stored row with the new values instead of failing with a
                // constraint error.
                return "INSERT OR REPLACE INTO `effect`(`id`,`name`,`unzip_url`,`use_status`,`group_list`,`display_name`,`version`,`type`,`zip_url`,`md5`,`downloaded`,`auto_update`,`update_fail_time`,`icon`,`click_icon`,`meta`,`auto_down`,`use_time`,`update_version`,`online_time`,`is_new`,`download_time`,`effect_type`,`tag_type`,`tag_link`,`tag_extra`,`panel_tips`,`volume_control`,`is_mix`,`is_touchable`,`field_is_user_front_camera`,`field_face_mode_icon`,`field_is_game`,`field_forbid_scene`,`is_filterable`,`is_voice_change`,`node_type`,`recommend_ids`,`collection_time`,`cyclic_count`,`share_text`,`is_ar`,`filter_subtitle`,`ratio_limited`,`is_visible`,`icon_type`,`is_location_sticker`,`is_need_show_play_guidance`,`adjust_bar_config`,`business_sticker`,`business_deeplink`,`business_resource_path`,`text_sticker`,`default_text`,`text_limited`,`isVoiceRecognition`,`business_schema`,`business_text`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the 58 placeholders from the EffectInfo in column order. Each nullable value
            // is tested for null first and bound as SQL NULL in that case, because passing a null
            // boxed Integer or Long to bindLong would unbox it and throw a NullPointerException.
            // Strings use bindString, whole numbers use bindLong, and lists and Booleans are
            // converted before binding.
            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // Parameter 1 is the id. Binding NULL for a null id rather than unboxing it lets
                // an EffectInfo without an id still be passed to the insert; what SQLite then
                // stores for the id depends on how the effect table defines that column, which
                // this adapter leaves to the database.
                if (value.get_effectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_effectId());
                }
                // Text properties go through bindString and numeric properties through bindLong;
                // an Integer such as a version of 7 reaches bindLong by unboxing and widening, so
                // the column receives the integer 7, and the readers fetch it back with getInt.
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
                // The group list is turned into one string by JsonListConverters.toJsonLongList
                // before binding, so group_list holds text rather than a list. When the converter
                // returns null the column is written as NULL. The readers reverse this with
                // fromJsonLongList, so the to and from converters for this column must be changed
                // together.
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
                // getZipRelUrl feeds the zip_url column. Property and column names differ in
                // several places, for example getIconUrl goes to icon and getSelIconUrl to
                // click_icon below, so the column list in createQuery, not the getter names, shows
                // where each value lands.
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
                // _downloadStatus is written to the downloaded column. queryAllEffects filters on
                // downloaded = 3 and the reset statement changes downloaded from 1 to 0, so the
                // value bound here decides whether a row is picked up by those two.
                if (value.get_downloadStatus() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, value.get_downloadStatus());
                }
                // _isAutoUpdate is written to auto_update, the column that queryDownloadedEffects
                // compares with 3 and queryUpdatableEffects compares with 2; a NULL here keeps the
                // row out of both of those selections.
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
                // meta is bound as an unchanged string and read back with getString, so this class
                // neither parses nor checks its content.
                if (value.getMeta() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getMeta());
                }
                // SQLite has no Boolean binder, so a Boolean is first turned into 1 or 0, with
                // null kept as null and bound as NULL. For example isAutoLoad true binds 1 to
                // auto_down and false binds 0. The readers turn any non-zero number back into
                // true, so only 0 reads as false.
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
                // use_time is a Long bound with bindLong and read back with getLong, so its full
                // 64-bit range survives the round trip; the same holds for update_version,
                // online_time, download_time and collection_time.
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
                // is_new, like the other Integer flags written in this method, is stored as a
                // plain number rather than converted through the Boolean route, so the readers
                // return it as an Integer and any value, not just 0 or 1, comes back unchanged.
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
                // The forbidden-scene list goes through toJsonIntList, not the Long converter used
                // for group_list and recommend_ids, and the readers rebuild it with
                // fromJsonIntList as a List<Integer>. A null result from the converter is written
                // as NULL.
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
                // recommend_ids uses the same Long list conversion as group_list; the readers
                // rebuild it with fromJsonLongList, so the writer here and those readers have to
                // use matching converters.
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
                // isAr follows the same Boolean route as isAutoLoad: true to 1, false to 0, null
                // to NULL, and lands in is_ar.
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
                // isVisible lands in is_visible. queryVisibleEffects selects rows where that
                // column equals 1, which is the value a true isVisible is bound as here, so an
                // object saved with isVisible true can be found by that query when its use_status
                // is also 1.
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
                // _smallIconType is stored in icon_type, which is separate from the icon column
                // that holds the text bound at position 14.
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
                // businessSticker, businessDeeplink, businessIcon, defaultText and
                // isVoiceRecognition are read as public fields of EffectInfo rather than through
                // getters; the readers below assign them the same way, directly as fields.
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
                // businessIcon is stored in the business_resource_path column, and the readers put
                // that column back into businessIcon.
                if (value.businessIcon == null) {
                    statement.bindNull(52);
                } else {
                    statement.bindString(52, value.businessIcon);
                }
                // getTextSticker returns a Boolean, so it goes through the same 1, 0 or NULL
                // conversion and is written to text_sticker.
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
                // isVoiceRecognition is a String and is bound with bindString, so its column
                // receives text, unlike the Boolean properties above that become 1 or 0.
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
                // Parameter 58 is the last placeholder of the INSERT. In the update adapter the
                // WHERE id takes parameter 59, so a column added to both would become 59 there and
                // push the WHERE id to 60.
                if (value.getBusinessText() == null) {
                    statement.bindNull(58);
                } else {
                    statement.bindString(58, value.getBusinessText());
                }
            }
        };
        // The second insertion adapter writes dirty_effect rows of two columns. It shares the
        // database with the effect adapters but compiles and caches its own statement.
        this.dirtyEffectInsertionAdapterOfEffectUnzipEntity = new EntityInsertionAdapter<EffectUnzipEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a second write that clashes on a uniqueness constraint
                // overwrite the existing row instead of raising a constraint error.
                return "INSERT OR REPLACE INTO `dirty_effect`(`id`,`unzip_url`) VALUES (?,?)";
            }

            // Binds the two values in the same order as the column list: the effect id at index 1
            // and the unzip path at index 2.
            @Override
            public void bind(SupportSQLiteStatement statement, EffectUnzipEntity value) {
                // Both values are nullable; a null effect id or unzip path is bound as NULL rather
                // than unboxed or passed to bindString.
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
        // The deletion adapter; its handle method binds the given object, runs the DELETE and
        // returns the number of rows removed, which is 0 when no row has that id.
        this.effectDeletionAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // The WHERE clause compares on id alone, so every other field of the object passed
                // in is ignored when picking the row to remove.
                return "DELETE FROM `effect` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // A null id binds NULL, and because id = NULL is never true in SQL, that delete
                // removes no rows and handle reports 0.
                if (value.get_effectId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, value.get_effectId());
                }
            }
        };
        // The update adapter for whole-row rewrites. It binds 59 values: parameters 1 to 58 in the
        // same order as the insert, and parameter 59 for the WHERE clause.
        this.effectUpdateAdapterOfEffectInfo = new EntityDeletionOrUpdateAdapter<EffectInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE on an UPDATE means that if the new values clash with a uniqueness
                // constraint, SQLite deletes the clashing row so the update can proceed. The id is
                // both set and matched, and bind gives both the same value, so an update leaves a
                // row at the id it already had.
                return "UPDATE OR REPLACE `effect` SET `id` = ?,`name` = ?,`unzip_url` = ?,`use_status` = ?,`group_list` = ?,`display_name` = ?,`version` = ?,`type` = ?,`zip_url` = ?,`md5` = ?,`downloaded` = ?,`auto_update` = ?,`update_fail_time` = ?,`icon` = ?,`click_icon` = ?,`meta` = ?,`auto_down` = ?,`use_time` = ?,`update_version` = ?,`online_time` = ?,`is_new` = ?,`download_time` = ?,`effect_type` = ?,`tag_type` = ?,`tag_link` = ?,`tag_extra` = ?,`panel_tips` = ?,`volume_control` = ?,`is_mix` = ?,`is_touchable` = ?,`field_is_user_front_camera` = ?,`field_face_mode_icon` = ?,`field_is_game` = ?,`field_forbid_scene` = ?,`is_filterable` = ?,`is_voice_change` = ?,`node_type` = ?,`recommend_ids` = ?,`collection_time` = ?,`cyclic_count` = ?,`share_text` = ?,`is_ar` = ?,`filter_subtitle` = ?,`ratio_limited` = ?,`is_visible` = ?,`icon_type` = ?,`is_location_sticker` = ?,`is_need_show_play_guidance` = ?,`adjust_bar_config` = ?,`business_sticker` = ?,`business_deeplink` = ?,`business_resource_path` = ?,`text_sticker` = ?,`default_text` = ?,`text_limited` = ?,`isVoiceRecognition` = ?,`business_schema` = ?,`business_text` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectInfo value) {
                // Parameters 1 through 58 repeat the insert adapter's bindings one for one; any
                // change to the column list has to be made in both adapters and in every reader
                // below, or rows written by one path will read differently from rows written by
                // the other.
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
                // auto_down receives 1, 0 or NULL just as on insert, so inserting an object and
                // later updating the same row with the same object writes identical values.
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
                // Parameter 59 is the id again, for WHERE `id` = ?. For example an EffectInfo with
                // id 42 sets id to 42 and updates the row whose id is 42; a null id binds NULL,
                // matches no row, and handle returns 0.
                if (value.get_effectId() == null) {
                    statement.bindNull(59);
                } else {
                    statement.bindLong(59, value.get_effectId());
                }
            }
        };
        // The four shared statements below take no parameters, so each can be executed directly
        // after acquire, with no bind calls in between.
        this.clearDirtyEffectStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Removes every row of dirty_effect with no filter; effect rows are untouched.
                final String _query = "DELETE FROM dirty_effect";
                return _query;
            }
        };
        this.clearDirtyEffectsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Only rows whose use_status equals 2 are removed; rows with NULL or any other
                // use_status remain.
                final String _query = "DELETE FROM effect WHERE use_status = 2";
                return _query;
            }
        };
        this.deleteAllEffectsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Empties the effect table; dirty_effect and effect_play_guide keep their rows.
                final String _query = "DELETE FROM effect";
                return _query;
            }
        };
        this.resetDownloadedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The WHERE clause leaves every row whose downloaded value is anything other than
                // 1; for example rows at 3, the value queryAllEffects looks for, stay as they are.
                final String _query = "UPDATE effect SET downloaded = 0 WHERE downloaded = 1";
                return _query;
            }
        };
    }

    /**
     * The entry point declared by EffectInfoDao; it forwards to insertEffect, so both names run
     * the same transaction and return the same row id.
     */
    @Override
    public long insert(EffectInfo object) {
        return insertEffect(object);
    }

    /**
     * Forwards to updateEffect and returns its count of changed rows, so callers of either name
     * get the same result.
     */
    @Override
    public int update(EffectInfo object) {
        return updateEffect(object);
    }







  /**
   * Inserts or replaces one effect row in its own transaction and returns the row id from
   * insertAndReturnId. If the insert throws, setTransactionSuccessful is skipped and
   * endTransaction in finally rolls the write back before the exception reaches the caller.
   */
  public long insertEffect(final EffectInfo info) {
    // beginTransaction comes before the try, so the finally block, and its endTransaction, runs
    // only once a transaction has actually started.
    roomDatabase.beginTransaction();
    try {
      // insertAndReturnId acquires the adapter's statement, binds the object, executes the insert
      // and releases the statement again, returning the row id SQLite reports for the new row.
      long _result = effectInsertionAdapterOfEffectInfo.insertAndReturnId(info);
      // Marks the work for commit; without this call endTransaction would roll the insert back
      // even though no exception occurred.
      roomDatabase.setTransactionSuccessful();
      return _result;
    } finally {
      // Commits or rolls back depending on whether setTransactionSuccessful ran; it runs after the
      // return value is computed and before the caller receives it.
      roomDatabase.endTransaction();
    }
  }

  /**
   * Writes one dirty_effect row in a transaction. The adapter's insert returns nothing, so callers
   * learn only whether the call completed or threw, not which row id was used.
   */
  @Override
  public void insertEffectEntity(final EffectUnzipEntity dirtyEffectEntity) {
    roomDatabase.beginTransaction();
    try {
      // A clash on a uniqueness constraint replaces the earlier dirty_effect row because of OR
      // REPLACE in the adapter's SQL, so the same call can be repeated without a constraint error.
      dirtyEffectInsertionAdapterOfEffectUnzipEntity.insert(dirtyEffectEntity);
      roomDatabase.setTransactionSuccessful();
    } finally {
      roomDatabase.endTransaction();
    }
  }

  /**
   * Rewrites one effect row in a transaction and returns the number of rows handle reports as
   * changed; the running total starts at 0 and is added to once, for the single object passed in.
   */
  public int updateEffect(final EffectInfo info) {
    roomDatabase.beginTransaction();
    try {
      int _total = 0;
      // handle binds all 59 parameters and runs the UPDATE; for example an id present in the table
      // gives 1, while an id that no row has gives 0 and nothing is written.
      _total += effectUpdateAdapterOfEffectInfo.handle(info);
      roomDatabase.setTransactionSuccessful();
      // The count is returned from inside the try, so endTransaction still runs and commits before
      // the caller sees the number.
      return _total;
    } finally {
      roomDatabase.endTransaction();
    }
  }

  /**
   * Deletes every effect row in one transaction. The statement is acquired before beginTransaction
   * and released after endTransaction, so it stays held for the whole unit of work and is only
   * handed back once the transaction is finished.
   */
  @Override
  public void deleteAllEffects() {
    // acquire is outside the try: if it throws, there is no statement to release and no
    // transaction to end, so the finally block is not needed yet.
    final SupportSQLiteStatement _stmt = deleteAllEffectsStatement.acquire();
    roomDatabase.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows deleted; this method discards that count
      // and reports nothing to its caller.
      _stmt.executeUpdateDelete();
      roomDatabase.setTransactionSuccessful();
    } finally {
      roomDatabase.endTransaction();
      // Release comes after endTransaction so the compiled statement is given back only when the
      // delete is committed or rolled back; a later call then gets the same statement from
      // acquire.
      deleteAllEffectsStatement.release(_stmt);
    }
  }

  /**
   * Empties dirty_effect with the same order as deleteAllEffects: acquire, begin, execute, mark
   * successful, end, release. Rows in effect are untouched.
   */
  @Override
  public void clearDirtyEffects() {
    final SupportSQLiteStatement _stmt = clearDirtyEffectStatement.acquire();
    roomDatabase.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      roomDatabase.setTransactionSuccessful();
    } finally {
      roomDatabase.endTransaction();
      clearDirtyEffectStatement.release(_stmt);
    }
  }

  @Override
  public void deleteInvalidEffects() {
    // clearDirtyEffectsStatement, with the trailing s, holds the use_status = 2 delete on effect;
    // clearDirtyEffects above uses clearDirtyEffectStatement, a different field holding the
    // dirty_effect delete.
    final SupportSQLiteStatement _stmt = clearDirtyEffectsStatement.acquire();
    roomDatabase.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      roomDatabase.setTransactionSuccessful();
    } finally {
      roomDatabase.endTransaction();
      clearDirtyEffectsStatement.release(_stmt);
    }
  }

  /**
   * Lists effect rows matching two status values, oldest download_time first, and maps each into a
   * new EffectInfo. It is a plain read with no transaction of its own.
   */
  @Override
  public List<EffectInfo> queryAllEffects() {
    // downloaded must equal 3 and use_status 1. SQLite orders NULL below every number, so in this
    // ascending sort rows without a download_time come before rows that have one.
    final String _sql = "SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC";
    // The query takes zero bound arguments. RoomSQLiteQuery objects are pooled, so this one is
    // returned to the pool by release in the finally block and must not be touched afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor holds the matching rows; every exit from the try, normal or by exception, closes
    // it before the query is released.
    final Cursor _cursor = roomDatabase.query(_statement);
    try {
      // Each column index is looked up once by name before the loop, so the loop itself does no
      // name lookups. getColumnIndexOrThrow throws IllegalArgumentException when the result has no
      // column of that name, which stops the read before any object is built.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOf_useStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOf_version = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOf_type = _cursor.getColumnIndexOrThrow("type");
      // The local names follow the EffectInfo properties while the strings are the column names;
      // zip_url, downloaded, icon, click_icon and auto_down are places where the two differ.
      final int _cursorIndexOfZipRelUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOf_downloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOf_isAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
      final int _cursorIndexOf_updateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
      final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOf_useTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOf_updateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
      final int _cursorIndexOf_isNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOf_downloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOf_effectType = _cursor.getColumnIndexOrThrow("effect_type");
      final int _cursorIndexOf_tagType = _cursor.getColumnIndexOrThrow("tag_type");
      final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
      final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
      final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
      final int _cursorIndexOf_volumeControl = _cursor.getColumnIndexOrThrow("volume_control");
      final int _cursorIndexOf_isMix = _cursor.getColumnIndexOrThrow("is_mix");
      final int _cursorIndexOf_isTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
      final int _cursorIndexOf_userFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
      final int _cursorIndexOf_faceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
      final int _cursorIndexOf_isGame = _cursor.getColumnIndexOrThrow("field_is_game");
      final int _cursorIndexOf_forbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
      final int _cursorIndexOf_isFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
      final int _cursorIndexOf_isVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
      final int _cursorIndexOf_nodeType = _cursor.getColumnIndexOrThrow("node_type");
      final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
      final int _cursorIndexOf_collectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOf_cyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
      final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
      final int _cursorIndexOfAr = _cursor.getColumnIndexOrThrow("is_ar");
      final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
      final int _cursorIndexOf_ratioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOf_smallIconType = _cursor.getColumnIndexOrThrow("icon_type");
      final int _cursorIndexOf_isLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
      final int _cursorIndexOf_isNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
      final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
      final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
      final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
      final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
      final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
      final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
      final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
      final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
      final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
      final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
      // getCount sizes the list to the number of rows up front, so adding each row never needs the
      // backing array to grow.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      // The cursor starts before the first row and moveToNext returns false after the last, so a
      // query with no matches returns an empty list rather than null.
      while(_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmpEffectId;
        // isNull is checked before getLong because the value getLong returns for a NULL column is
        // left to the cursor implementation; the check keeps a database NULL as a Java null
        // instead of some number such as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpEffectId = null;
        } else {
          _tmpEffectId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.set_effectId(_tmpEffectId);
        final String _tmpName;
        // Text columns are copied with getString and no isNull test; for SQLite cursors a NULL
        // text column comes back as null, so the property is set to null as well.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmp_useStatus;
        if (_cursor.isNull(_cursorIndexOf_useStatus)) {
          _tmp_useStatus = null;
        } else {
          _tmp_useStatus = _cursor.getInt(_cursorIndexOf_useStatus);
        }
        _item.set_useStatus(_tmp_useStatus);
        final List<Long> _tmpGroupList;
        final String _tmp;
        // The group_list text is passed to fromJsonLongList even when it is null, so that
        // converter decides what a missing value becomes on the EffectInfo.
        _tmp = _cursor.getString(_cursorIndexOfGroupList);
        _tmpGroupList = JsonListConverters.fromJsonLongList(_tmp);
        _item.setGroupList(_tmpGroupList);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final Integer _tmp_version;
        if (_cursor.isNull(_cursorIndexOf_version)) {
          _tmp_version = null;
        } else {
          _tmp_version = _cursor.getInt(_cursorIndexOf_version);
        }
        _item.set_version(_tmp_version);
        final Integer _tmp_type;
        if (_cursor.isNull(_cursorIndexOf_type)) {
          _tmp_type = null;
        } else {
          _tmp_type = _cursor.getInt(_cursorIndexOf_type);
        }
        _item.set_type(_tmp_type);
        final String _tmpZipRelUrl;
        _tmpZipRelUrl = _cursor.getString(_cursorIndexOfZipRelUrl);
        _item.setZipRelUrl(_tmpZipRelUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final Integer _tmp_downloadStatus;
        if (_cursor.isNull(_cursorIndexOf_downloadStatus)) {
          _tmp_downloadStatus = null;
        } else {
          _tmp_downloadStatus = _cursor.getInt(_cursorIndexOf_downloadStatus);
        }
        _item.set_downloadStatus(_tmp_downloadStatus);
        final Integer _tmp_isAutoUpdate;
        if (_cursor.isNull(_cursorIndexOf_isAutoUpdate)) {
          _tmp_isAutoUpdate = null;
        } else {
          _tmp_isAutoUpdate = _cursor.getInt(_cursorIndexOf_isAutoUpdate);
        }
        _item.set_isAutoUpdate(_tmp_isAutoUpdate);
        final Integer _tmp_updateFailTime;
        if (_cursor.isNull(_cursorIndexOf_updateFailTime)) {
          _tmp_updateFailTime = null;
        } else {
          // update_fail_time is read with getInt into an Integer, with NULL kept as null by the
          // isNull test above it.
          _tmp_updateFailTime = _cursor.getInt(_cursorIndexOf_updateFailTime);
        }
        _item.set_updateFailTime(_tmp_updateFailTime);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _item.setSelIconUrl(_tmpSelIconUrl);
        final String _tmpMeta;
        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
        _item.setMeta(_tmpMeta);
        // auto_down is read as an Integer first and then turned into a Boolean: NULL gives null, 0
        // gives false, and any other number gives true, so a stored 1 and a stored 5 both read as
        // true.
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAutoLoad);
        }
        final Boolean _tmpAutoLoad;
        if (_tmp_2 == null) {
          _tmpAutoLoad = null;
        } else {
          _tmpAutoLoad = _tmp_2 != 0;
        }
        _item.setAutoLoad(_tmpAutoLoad);
        final Long _tmp_useTime;
        if (_cursor.isNull(_cursorIndexOf_useTime)) {
          _tmp_useTime = null;
        } else {
          // use_time is read with getLong into a Long, matching the bindLong used when it was
          // written, so values beyond the int range keep all 64 bits.
          _tmp_useTime = _cursor.getLong(_cursorIndexOf_useTime);
        }
        _item.set_useTime(_tmp_useTime);
        final Long _tmp_updateVersion;
        if (_cursor.isNull(_cursorIndexOf_updateVersion)) {
          _tmp_updateVersion = null;
        } else {
          _tmp_updateVersion = _cursor.getLong(_cursorIndexOf_updateVersion);
        }
        _item.set_updateVersion(_tmp_updateVersion);
        final Long _tmpOnlineTs;
        if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
          _tmpOnlineTs = null;
        } else {
          _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
        }
        _item.setOnlineTs(_tmpOnlineTs);
        final Integer _tmp_isNew;
        if (_cursor.isNull(_cursorIndexOf_isNew)) {
          _tmp_isNew = null;
        } else {
          _tmp_isNew = _cursor.getInt(_cursorIndexOf_isNew);
        }
        _item.set_isNew(_tmp_isNew);
        final Long _tmp_downloadTime;
        if (_cursor.isNull(_cursorIndexOf_downloadTime)) {
          _tmp_downloadTime = null;
        } else {
          _tmp_downloadTime = _cursor.getLong(_cursorIndexOf_downloadTime);
        }
        _item.set_downloadTime(_tmp_downloadTime);
        final Integer _tmp_effectType;
        if (_cursor.isNull(_cursorIndexOf_effectType)) {
          _tmp_effectType = null;
        } else {
          _tmp_effectType = _cursor.getInt(_cursorIndexOf_effectType);
        }
        _item.set_effectType(_tmp_effectType);
        final Integer _tmp_tagType;
        if (_cursor.isNull(_cursorIndexOf_tagType)) {
          _tmp_tagType = null;
        } else {
          _tmp_tagType = _cursor.getInt(_cursorIndexOf_tagType);
        }
        _item.set_tagType(_tmp_tagType);
        final String _tmpTagLink;
        _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
        _item.setTagLink(_tmpTagLink);
        final String _tmpTagExtra;
        _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
        _item.setTagExtra(_tmpTagExtra);
        final String _tmpPanelTips;
        _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
        _item.setPanelTips(_tmpPanelTips);
        final Integer _tmp_volumeControl;
        if (_cursor.isNull(_cursorIndexOf_volumeControl)) {
          _tmp_volumeControl = null;
        } else {
          _tmp_volumeControl = _cursor.getInt(_cursorIndexOf_volumeControl);
        }
        _item.set_volumeControl(_tmp_volumeControl);
        final Integer _tmp_isMix;
        if (_cursor.isNull(_cursorIndexOf_isMix)) {
          _tmp_isMix = null;
        } else {
          _tmp_isMix = _cursor.getInt(_cursorIndexOf_isMix);
        }
        _item.set_isMix(_tmp_isMix);
        final Integer _tmp_isTouchable;
        if (_cursor.isNull(_cursorIndexOf_isTouchable)) {
          _tmp_isTouchable = null;
        } else {
          _tmp_isTouchable = _cursor.getInt(_cursorIndexOf_isTouchable);
        }
        _item.set_isTouchable(_tmp_isTouchable);
        final Integer _tmp_userFrontFacingCamera;
        if (_cursor.isNull(_cursorIndexOf_userFrontFacingCamera)) {
          _tmp_userFrontFacingCamera = null;
        } else {
          _tmp_userFrontFacingCamera = _cursor.getInt(_cursorIndexOf_userFrontFacingCamera);
        }
        _item.set_userFrontFacingCamera(_tmp_userFrontFacingCamera);
        final Integer _tmp_faceModeIcon;
        if (_cursor.isNull(_cursorIndexOf_faceModeIcon)) {
          _tmp_faceModeIcon = null;
        } else {
          _tmp_faceModeIcon = _cursor.getInt(_cursorIndexOf_faceModeIcon);
        }
        _item.set_faceModeIcon(_tmp_faceModeIcon);
        final Integer _tmp_isGame;
        if (_cursor.isNull(_cursorIndexOf_isGame)) {
          _tmp_isGame = null;
        } else {
          _tmp_isGame = _cursor.getInt(_cursorIndexOf_isGame);
        }
        _item.set_isGame(_tmp_isGame);
        // field_forbid_scene is rebuilt with fromJsonIntList, the reverse of the toJsonIntList
        // call in the two writing adapters.
        final List<Integer> _tmp_forbidSceneList;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOf_forbidSceneList);
        _tmp_forbidSceneList = JsonListConverters.fromJsonIntList(_tmp_1);
        _item.set_forbidSceneList(_tmp_forbidSceneList);
        final Integer _tmp_isFilterable;
        if (_cursor.isNull(_cursorIndexOf_isFilterable)) {
          _tmp_isFilterable = null;
        } else {
          _tmp_isFilterable = _cursor.getInt(_cursorIndexOf_isFilterable);
        }
        _item.set_isFilterable(_tmp_isFilterable);
        final Integer _tmp_isVoiceChange;
        if (_cursor.isNull(_cursorIndexOf_isVoiceChange)) {
          _tmp_isVoiceChange = null;
        } else {
          _tmp_isVoiceChange = _cursor.getInt(_cursorIndexOf_isVoiceChange);
        }
        _item.set_isVoiceChange(_tmp_isVoiceChange);
        final Integer _tmp_nodeType;
        if (_cursor.isNull(_cursorIndexOf_nodeType)) {
          _tmp_nodeType = null;
        } else {
          _tmp_nodeType = _cursor.getInt(_cursorIndexOf_nodeType);
        }
        _item.set_nodeType(_tmp_nodeType);
        // recommend_ids keeps its raw text in its own local and goes through the same Long list
        // converter as group_list.
        final List<Long> _tmpRecommendIds;
        final String _tmpRecommendIdsJson;
        _tmpRecommendIdsJson = _cursor.getString(_cursorIndexOfRecommendIds);
        _tmpRecommendIds = JsonListConverters.fromJsonLongList(_tmpRecommendIdsJson);
        _item.setRecommendIds(_tmpRecommendIds);
        final Long _tmp_collectionTime;
        if (_cursor.isNull(_cursorIndexOf_collectionTime)) {
          _tmp_collectionTime = null;
        } else {
          _tmp_collectionTime = _cursor.getLong(_cursorIndexOf_collectionTime);
        }
        _item.set_collectionTime(_tmp_collectionTime);
        final Integer _tmp_cyclicCount;
        if (_cursor.isNull(_cursorIndexOf_cyclicCount)) {
          _tmp_cyclicCount = null;
        } else {
          _tmp_cyclicCount = _cursor.getInt(_cursorIndexOf_cyclicCount);
        }
        _item.set_cyclicCount(_tmp_cyclicCount);
        final String _tmpShareText;
        _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
        _item.setShareText(_tmpShareText);
        // is_ar, is_visible and text_sticker use the same two steps as auto_down: a nullable
        // Integer first, then null, false for 0, or true for any other number.
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfAr);
        }
        final Boolean _tmpAr;
        if (_tmp_3 == null) {
          _tmpAr = null;
        } else {
          _tmpAr = _tmp_3 != 0;
        }
        _item.setAr(_tmpAr);
        final String _tmpFilterSubtitle;
        _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
        _item.setFilterSubtitle(_tmpFilterSubtitle);
        final Integer _tmp_ratioLimited;
        if (_cursor.isNull(_cursorIndexOf_ratioLimited)) {
          _tmp_ratioLimited = null;
        } else {
          _tmp_ratioLimited = _cursor.getInt(_cursorIndexOf_ratioLimited);
        }
        _item.set_ratioLimited(_tmp_ratioLimited);
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_4 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_4 != 0;
        }
        _item.setVisible(_tmpVisible);
        final Integer _tmp_smallIconType;
        if (_cursor.isNull(_cursorIndexOf_smallIconType)) {
          _tmp_smallIconType = null;
        } else {
          _tmp_smallIconType = _cursor.getInt(_cursorIndexOf_smallIconType);
        }
        _item.set_smallIconType(_tmp_smallIconType);
        final Integer _tmp_isLocationSticker;
        if (_cursor.isNull(_cursorIndexOf_isLocationSticker)) {
          _tmp_isLocationSticker = null;
        } else {
          _tmp_isLocationSticker = _cursor.getInt(_cursorIndexOf_isLocationSticker);
        }
        _item.set_isLocationSticker(_tmp_isLocationSticker);
        final Integer _tmp_isNeedShowPlayGuidance;
        if (_cursor.isNull(_cursorIndexOf_isNeedShowPlayGuidance)) {
          _tmp_isNeedShowPlayGuidance = null;
        } else {
          _tmp_isNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOf_isNeedShowPlayGuidance);
        }
        _item.set_isNeedShowPlayGuidance(_tmp_isNeedShowPlayGuidance);
        final String _tmpAdjustBarConfig;
        _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
        _item.setAdjustBarConfig(_tmpAdjustBarConfig);
        // businessSticker is a public Integer field set directly; the isNull test keeps a missing
        // value as null instead of whatever getInt would produce.
        if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
          _item.businessSticker = null;
        } else {
          _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
        }
        _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
        // business_resource_path is read into the businessIcon field, the reverse of the writers,
        // which put businessIcon into that column.
        _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTextSticker)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfTextSticker);
        }
        final Boolean _tmpTextSticker;
        if (_tmp_5 == null) {
          _tmpTextSticker = null;
        } else {
          _tmpTextSticker = _tmp_5 != 0;
        }
        _item.setTextSticker(_tmpTextSticker);
        _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
        final Integer _tmpTextLimited;
        if (_cursor.isNull(_cursorIndexOfTextLimited)) {
          _tmpTextLimited = null;
        } else {
          _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
        }
        _item.setTextLimited(_tmpTextLimited);
        // isVoiceRecognition is text, read with getString and stored straight into the public
        // field, matching the bindString used when writing it.
        _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
        final String _tmpBusinessSchema;
        _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
        _item.setBusinessSchema(_tmpBusinessSchema);
        final String _tmpBusinessText;
        _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
        _item.setBusinessText(_tmpBusinessText);
        // The filled object joins the list in cursor order, which here is the download_time order
        // set by the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled query goes back only when
      // nothing can read through it any more.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the unzip paths stored in the dirty_effect table.
  @Override
  public List<String> queryAllEffectNames() {
    // There is no ORDER BY, so the paths come back in whatever order SQLite returns them;
    // insertEffectEntity is the method that writes these values.
    final String _sql = "SELECT unzip_url FROM dirty_effect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = roomDatabase.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column because the SELECT names just unzip_url; a NULL unzip_url is
        // added to the list as a null entry rather than skipped.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }



    // Reads the collected effects that are in use, most recently collected first.
    @Override
    public List<EffectInfo> queryEffectsOrdered() {
        // collection_time > 0 drops rows where it is NULL or 0, and DESC puts the largest value
        // first; for example values 300, 0 and 120 return the rows with 300 and then 120, and the
        // row with 0 is left out.
        final String _sql = "SELECT * FROM effect WHERE collection_time > 0 AND use_status = 1 ORDER BY collection_time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = roomDatabase.query(_statement);
        try {
            // The same 58 column lookups as in queryAllEffects, under different local names; the
            // mapping below sets the same EffectInfo properties from the same columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTime = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessResourcePath = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmpEffectId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpEffectId = null;
                } else {
                    _tmpEffectId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmpEffectId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfGroupList);
                // The converter is named with its full package here although it is imported at the
                // top; both forms call the same static method.
                _tmpGroupList = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonLongList(_tmp);
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                // zip_url is read into ZipRelUrl, mirroring the adapters, which write getZipRelUrl
                // to that column.
                _item.setZipRelUrl(_tmpZipUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmp_isAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmp_isAutoUpdate = null;
                } else {
                    _tmp_isAutoUpdate = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmp_isAutoUpdate);
                final Integer _tmp_updateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmp_updateFailTime = null;
                } else {
                    _tmp_updateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmp_updateFailTime);
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIcon);
                _item.setIconUrl(_tmpIconUrl);
                final String _tmpSelIconUrl;
                _tmpSelIconUrl = _cursor.getString(_cursorIndexOfClickIcon);
                _item.setSelIconUrl(_tmpSelIconUrl);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Boolean _tmpAutoLoad;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                // The conditional compresses the Integer-to-Boolean step into one line. Its type
                // is Boolean, so a null _tmp_1 yields null without unboxing, while a non-null one
                // is compared with 0.
                _tmpAutoLoad = _tmp_1 == null ? null : _tmp_1 != 0;
                _item.setAutoLoad(_tmpAutoLoad);
                final Long _tmp_useTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_useTime = null;
                } else {
                    _tmp_useTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmp_useTime);
                final Long _tmp_updateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_updateVersion = null;
                } else {
                    _tmp_updateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmp_updateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTime)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTime);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmp_isNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_isNew = null;
                } else {
                    _tmp_isNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmp_isNew);
                final Long _tmp_downloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_downloadTime = null;
                } else {
                    _tmp_downloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmp_downloadTime);
                final Integer _tmp_effectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_effectType = null;
                } else {
                    _tmp_effectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmp_effectType);
                final Integer _tmp_tagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_tagType = null;
                } else {
                    _tmp_tagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmp_tagType);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmp_volumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_volumeControl = null;
                } else {
                    _tmp_volumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmp_volumeControl);
                final Integer _tmp_isMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_isMix = null;
                } else {
                    _tmp_isMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmp_isMix);
                final Integer _tmp_isTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_isTouchable = null;
                } else {
                    _tmp_isTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmp_isTouchable);
                final Integer _tmp_userFrontFacingCamera;
                if (_cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmp_userFrontFacingCamera = null;
                } else {
                    _tmp_userFrontFacingCamera = _cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item.set_userFrontFacingCamera(_tmp_userFrontFacingCamera);
                final Integer _tmp_faceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_faceModeIcon = null;
                } else {
                    _tmp_faceModeIcon = _cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmp_faceModeIcon);
                final Integer _tmp_isGame;
                if (_cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_isGame = null;
                } else {
                    _tmp_isGame = _cursor.getInt(_cursorIndexOfIsGame);
                }
                _item.set_isGame(_tmp_isGame);
                final List<Integer> _tmp_forbidSceneList;
                final String _tmp_1_1;
                _tmp_1_1 = _cursor.getString(_cursorIndexOfForbidSceneList);
                _tmp_forbidSceneList = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonIntList(_tmp_1_1);
                _item.set_forbidSceneList(_tmp_forbidSceneList);
                final Integer _tmp_isFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_isFilterable = null;
                } else {
                    _tmp_isFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmp_isFilterable);
                final Integer _tmp_isVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_isVoiceChange = null;
                } else {
                    _tmp_isVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmp_isVoiceChange);
                final Integer _tmp_nodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_nodeType = null;
                } else {
                    _tmp_nodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmp_nodeType);
                final List<Long> _tmpRecommendIds;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRecommendIds);
                _tmpRecommendIds = com.lemon.faceu.common.effectstg.room.converter.JsonListConverters.fromJsonLongList(_tmp_2);
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmp_collectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_collectionTime = null;
                } else {
                    _tmp_collectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmp_collectionTime);
                final Integer _tmp_cyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_cyclicCount = null;
                } else {
                    _tmp_cyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmp_cyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Boolean _tmpIsAr;
                final Integer _tmp_2_1;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_2_1 = null;
                } else {
                    _tmp_2_1 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                // Same one-line conversion for is_ar: NULL stays null, 0 is false, anything else
                // is true.
                _tmpIsAr = _tmp_2_1 == null ? null : _tmp_2_1 != 0;
                _item.setAr(_tmpIsAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmp_ratioLimited;
                if (_cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_ratioLimited = null;
                } else {
                    _tmp_ratioLimited = _cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item.set_ratioLimited(_tmp_ratioLimited);
                final Boolean _tmpVisible;
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                _tmpVisible = _tmp_3 == null ? null : _tmp_3 != 0;
                _item.setVisible(_tmpVisible);
                final Integer _tmp_smallIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmp_smallIconType = null;
                } else {
                    _tmp_smallIconType = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmp_smallIconType);
                final Integer _tmp_isLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_isLocationSticker = null;
                } else {
                    _tmp_isLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmp_isLocationSticker);
                final Integer _tmp_isNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_isNeedShowPlayGuidance = null;
                } else {
                    _tmp_isNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmp_isNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessResourcePath);
                final Boolean _tmpTextSticker;
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                _tmpTextSticker = _tmp_4 == null ? null : _tmp_4 != 0;
                _item.setTextSticker(_tmpTextSticker);
                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmp_textLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_textLimited = null;
                } else {
                    _tmp_textLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmp_textLimited);
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                // business_schema and business_text are passed from getString straight to their
                // setters with no locals in between.
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _result.add(_item);
            }
            // The list is in collection_time order, largest first, as the SQL set it.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }



    /**
     * Reads effect rows whose auto_update column equals 3, mapping each with one-line
     * conditionals. Apart from the WHERE clause, the column lookups and the property mapping match
     * the other list readers.
     */
    @Override
    public List<EffectInfo> queryDownloadedEffects() {
        // The filter is on auto_update, the column written from _isAutoUpdate; the downloaded
        // column plays no part in which rows are returned, and with no ORDER BY the row order is
        // left to SQLite.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE auto_update = 3", 0);
        Cursor cursor = this.roomDatabase.query(query);
        try {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            int unzipUrlIndex = cursor.getColumnIndexOrThrow("unzip_url");
            int useStatusIndex = cursor.getColumnIndexOrThrow("use_status");
            int groupListIndex = cursor.getColumnIndexOrThrow("group_list");
            int displayNameIndex = cursor.getColumnIndexOrThrow("display_name");
            int versionIndex = cursor.getColumnIndexOrThrow("version");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            int zipUrlIndex = cursor.getColumnIndexOrThrow("zip_url");
            int md5Index = cursor.getColumnIndexOrThrow("md5");
            int downloadStatusIndex = cursor.getColumnIndexOrThrow("downloaded");
            int autoUpdateIndex = cursor.getColumnIndexOrThrow("auto_update");
            int updateFailTimeIndex = cursor.getColumnIndexOrThrow("update_fail_time");
            int iconIndex = cursor.getColumnIndexOrThrow("icon");
            int clickIconIndex = cursor.getColumnIndexOrThrow("click_icon");
            int metaIndex = cursor.getColumnIndexOrThrow("meta");
            int autoLoadIndex = cursor.getColumnIndexOrThrow("auto_down");
            int useTimeIndex = cursor.getColumnIndexOrThrow("use_time");
            int updateVersionIndex = cursor.getColumnIndexOrThrow("update_version");
            int onlineTimeIndex = cursor.getColumnIndexOrThrow("online_time");
            int isNewIndex = cursor.getColumnIndexOrThrow("is_new");
            int downloadTimeIndex = cursor.getColumnIndexOrThrow("download_time");
            int effectTypeIndex = cursor.getColumnIndexOrThrow("effect_type");
            int tagTypeIndex = cursor.getColumnIndexOrThrow("tag_type");
            int tagLinkIndex = cursor.getColumnIndexOrThrow("tag_link");
            int tagExtraIndex = cursor.getColumnIndexOrThrow("tag_extra");
            int panelTipsIndex = cursor.getColumnIndexOrThrow("panel_tips");
            int volumeControlIndex = cursor.getColumnIndexOrThrow("volume_control");
            int isMixIndex = cursor.getColumnIndexOrThrow("is_mix");
            int isTouchableIndex = cursor.getColumnIndexOrThrow("is_touchable");
            int userFrontCameraIndex = cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            int faceModeIconIndex = cursor.getColumnIndexOrThrow("field_face_mode_icon");
            int isGameIndex = cursor.getColumnIndexOrThrow("field_is_game");
            int forbidSceneIndex = cursor.getColumnIndexOrThrow("field_forbid_scene");
            int isFilterableIndex = cursor.getColumnIndexOrThrow("is_filterable");
            int isVoiceChangeIndex = cursor.getColumnIndexOrThrow("is_voice_change");
            int nodeTypeIndex = cursor.getColumnIndexOrThrow("node_type");
            int recommendIdsIndex = cursor.getColumnIndexOrThrow("recommend_ids");
            int collectionTimeIndex = cursor.getColumnIndexOrThrow("collection_time");
            int cyclicCountIndex = cursor.getColumnIndexOrThrow("cyclic_count");
            int shareTextIndex = cursor.getColumnIndexOrThrow("share_text");
            int isArIndex = cursor.getColumnIndexOrThrow("is_ar");
            int filterSubtitleIndex = cursor.getColumnIndexOrThrow("filter_subtitle");
            int ratioLimitedIndex = cursor.getColumnIndexOrThrow("ratio_limited");
            int isVisibleIndex = cursor.getColumnIndexOrThrow("is_visible");
            int iconTypeIndex = cursor.getColumnIndexOrThrow("icon_type");
            int isLocationStickerIndex = cursor.getColumnIndexOrThrow("is_location_sticker");
            int isNeedShowPlayGuidanceIndex = cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            int adjustBarConfigIndex = cursor.getColumnIndexOrThrow("adjust_bar_config");
            int businessStickerIndex = cursor.getColumnIndexOrThrow("business_sticker");
            int businessDeeplinkIndex = cursor.getColumnIndexOrThrow("business_deeplink");
            int businessResourcePathIndex = cursor.getColumnIndexOrThrow("business_resource_path");
            int textStickerIndex = cursor.getColumnIndexOrThrow("text_sticker");
            int defaultTextIndex = cursor.getColumnIndexOrThrow("default_text");
            int textLimitedIndex = cursor.getColumnIndexOrThrow("text_limited");
            int isVoiceRecognitionIndex = cursor.getColumnIndexOrThrow("isVoiceRecognition");
            int businessSchemaIndex = cursor.getColumnIndexOrThrow("business_schema");
            int businessTextIndex = cursor.getColumnIndexOrThrow("business_text");
            // Capacity comes from getCount as in the other readers; the diamond operator infers
            // ArrayList<EffectInfo>.
            List<EffectInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EffectInfo item = new EffectInfo();
                // Long.valueOf boxes the value explicitly; when isNull is true the conditional
                // yields null, so set_effectId receives null and no unboxing takes place.
                item.set_effectId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                item.setName(cursor.getString(nameIndex));
                item.setUnzipUrl(cursor.getString(unzipUrlIndex));
                item.set_useStatus(cursor.isNull(useStatusIndex) ? null : Integer.valueOf(cursor.getInt(useStatusIndex)));
                item.setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(groupListIndex)));
                item.setDisplayName(cursor.getString(displayNameIndex));
                item.set_version(cursor.isNull(versionIndex) ? null : Integer.valueOf(cursor.getInt(versionIndex)));
                item.set_type(cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex)));
                item.setZipRelUrl(cursor.getString(zipUrlIndex));
                item.setMd5(cursor.getString(md5Index));
                item.set_downloadStatus(cursor.isNull(downloadStatusIndex) ? null : Integer.valueOf(cursor.getInt(downloadStatusIndex)));
                item.set_isAutoUpdate(cursor.isNull(autoUpdateIndex) ? null : Integer.valueOf(cursor.getInt(autoUpdateIndex)));
                item.set_updateFailTime(cursor.isNull(updateFailTimeIndex) ? null : Integer.valueOf(cursor.getInt(updateFailTimeIndex)));
                item.setIconUrl(cursor.getString(iconIndex));
                item.setSelIconUrl(cursor.getString(clickIconIndex));
                item.setMeta(cursor.getString(metaIndex));
                // temp is null for a NULL auto_down; otherwise the Boolean set on the next line is
                // true for every non-zero number and false only for 0.
                Integer temp = cursor.isNull(autoLoadIndex) ? null : Integer.valueOf(cursor.getInt(autoLoadIndex));
                item.setAutoLoad(temp == null ? null : temp != 0);
                item.set_useTime(cursor.isNull(useTimeIndex) ? null : Long.valueOf(cursor.getLong(useTimeIndex)));
                item.set_updateVersion(cursor.isNull(updateVersionIndex) ? null : Long.valueOf(cursor.getLong(updateVersionIndex)));
                item.setOnlineTs(cursor.isNull(onlineTimeIndex) ? null : Long.valueOf(cursor.getLong(onlineTimeIndex)));
                item.set_isNew(cursor.isNull(isNewIndex) ? null : Integer.valueOf(cursor.getInt(isNewIndex)));
                item.set_downloadTime(cursor.isNull(downloadTimeIndex) ? null : Long.valueOf(cursor.getLong(downloadTimeIndex)));
                item.set_effectType(cursor.isNull(effectTypeIndex) ? null : Integer.valueOf(cursor.getInt(effectTypeIndex)));
                item.set_tagType(cursor.isNull(tagTypeIndex) ? null : Integer.valueOf(cursor.getInt(tagTypeIndex)));
                item.setTagLink(cursor.getString(tagLinkIndex));
                item.setTagExtra(cursor.getString(tagExtraIndex));
                item.setPanelTips(cursor.getString(panelTipsIndex));
                item.set_volumeControl(cursor.isNull(volumeControlIndex) ? null : Integer.valueOf(cursor.getInt(volumeControlIndex)));
                item.set_isMix(cursor.isNull(isMixIndex) ? null : Integer.valueOf(cursor.getInt(isMixIndex)));
                item.set_isTouchable(cursor.isNull(isTouchableIndex) ? null : Integer.valueOf(cursor.getInt(isTouchableIndex)));
                item.set_userFrontFacingCamera(cursor.isNull(userFrontCameraIndex) ? null : Integer.valueOf(cursor.getInt(userFrontCameraIndex)));
                item.set_faceModeIcon(cursor.isNull(faceModeIconIndex) ? null : Integer.valueOf(cursor.getInt(faceModeIconIndex)));
                item.set_isGame(cursor.isNull(isGameIndex) ? null : Integer.valueOf(cursor.getInt(isGameIndex)));
                item.set_forbidSceneList(JsonListConverters.fromJsonIntList(cursor.getString(forbidSceneIndex)));
                item.set_isFilterable(cursor.isNull(isFilterableIndex) ? null : Integer.valueOf(cursor.getInt(isFilterableIndex)));
                item.set_isVoiceChange(cursor.isNull(isVoiceChangeIndex) ? null : Integer.valueOf(cursor.getInt(isVoiceChangeIndex)));
                item.set_nodeType(cursor.isNull(nodeTypeIndex) ? null : Integer.valueOf(cursor.getInt(nodeTypeIndex)));
                item.setRecommendIds(JsonListConverters.fromJsonLongList(cursor.getString(recommendIdsIndex)));
                item.set_collectionTime(cursor.isNull(collectionTimeIndex) ? null : Long.valueOf(cursor.getLong(collectionTimeIndex)));
                item.set_cyclicCount(cursor.isNull(cyclicCountIndex) ? null : Integer.valueOf(cursor.getInt(cyclicCountIndex)));
                item.setShareText(cursor.getString(shareTextIndex));
                Integer arTemp = cursor.isNull(isArIndex) ? null : Integer.valueOf(cursor.getInt(isArIndex));
                item.setAr(arTemp == null ? null : arTemp != 0);
                item.setFilterSubtitle(cursor.getString(filterSubtitleIndex));
                item.set_ratioLimited(cursor.isNull(ratioLimitedIndex) ? null : Integer.valueOf(cursor.getInt(ratioLimitedIndex)));
                Integer visibleTemp = cursor.isNull(isVisibleIndex) ? null : Integer.valueOf(cursor.getInt(isVisibleIndex));
                item.setVisible(visibleTemp == null ? null : visibleTemp != 0);
                item.set_smallIconType(cursor.isNull(iconTypeIndex) ? null : Integer.valueOf(cursor.getInt(iconTypeIndex)));
                item.set_isLocationSticker(cursor.isNull(isLocationStickerIndex) ? null : Integer.valueOf(cursor.getInt(isLocationStickerIndex)));
                item.set_isNeedShowPlayGuidance(cursor.isNull(isNeedShowPlayGuidanceIndex) ? null : Integer.valueOf(cursor.getInt(isNeedShowPlayGuidanceIndex)));
                item.setAdjustBarConfig(cursor.getString(adjustBarConfigIndex));
                // An if statement is used for businessSticker because it is a field assignment
                // rather than a setter call; the effect is the same null-preserving read.
                if (cursor.isNull(businessStickerIndex)) {
                    item.businessSticker = null;
                } else {
                    item.businessSticker = cursor.getInt(businessStickerIndex);
                }
                item.businessDeeplink = cursor.getString(businessDeeplinkIndex);
                item.businessIcon = cursor.getString(businessResourcePathIndex);
                Integer textStickerTemp = cursor.isNull(textStickerIndex) ? null : Integer.valueOf(cursor.getInt(textStickerIndex));
                item.setTextSticker(textStickerTemp == null ? null : textStickerTemp != 0);
                item.defaultText = cursor.getString(defaultTextIndex);
                item.setTextLimited(cursor.isNull(textLimitedIndex) ? null : Integer.valueOf(cursor.getInt(textLimitedIndex)));
                item.isVoiceRecognition = cursor.getString(isVoiceRecognitionIndex);
                item.setBusinessSchema(cursor.getString(businessSchemaIndex));
                item.setBusinessText(cursor.getString(businessTextIndex));
                result.add(item);
            }
            // An empty cursor leaves result empty, never null.
            return result;
        } finally {
            // Close, then release: the same order as the other readers, so the pooled query is
            // never handed back while its cursor is open.
            cursor.close();
            query.release();
        }
    }



    // Reads the effects set to auto-update and maps each database row onto an EffectInfo.
    @Override
    public List<EffectInfo> queryUpdatableEffects(){
        // Rows are selected when auto_update equals 2; a NULL in auto_update is never equal to 2,
        // so such rows are left out.
        final String _sql =
            "SELECT * FROM effect WHERE auto_update = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = roomDatabase.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            final int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
            final int _cursorIndexOfAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            final int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final int _cursorIndexOfClickIcon = _cursor.getColumnIndexOrThrow("click_icon");
            final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            final int _cursorIndexOfAutoDown = _cursor.getColumnIndexOrThrow("auto_down");
            final int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            final int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            final int _cursorIndexOfOnlineTime = _cursor.getColumnIndexOrThrow("online_time");
            final int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            final int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            final int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            final int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            final int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            final int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            final int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            final int _cursorIndexOfFieldIsUserFrontFaceCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int _cursorIndexOfFieldFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int _cursorIndexOfFieldIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            final int _cursorIndexOfFieldForbidScene = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            final int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            final int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            final int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            final int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            final int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            final int _cursorIndexOfEffectRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            // List capacity comes from the row count, as elsewhere.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                _item.set_effectId(_tmp);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpUnzipUrl;
                _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
                _item.setUnzipUrl(_tmpUnzipUrl);
                final Integer _tmpUseStatus;
                if (_cursor.isNull(_cursorIndexOfUseStatus)) {
                    _tmpUseStatus = null;
                } else {
                    _tmpUseStatus = _cursor.getInt(_cursorIndexOfUseStatus);
                }
                _item.set_useStatus(_tmpUseStatus);
                final List<Long> _tmpGroupList;
                // The string read and the JSON conversion happen in one expression here, without a
                // local for the raw text.
                _tmpGroupList = JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfGroupList));
                _item.setGroupList(_tmpGroupList);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                _item.setDisplayName(_tmpDisplayName);
                final Integer _tmpVersion;
                if (_cursor.isNull(_cursorIndexOfVersion)) {
                    _tmpVersion = null;
                } else {
                    _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
                }
                _item.set_version(_tmpVersion);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                _item.set_type(_tmpType);
                final String _tmpZipUrl;
                _tmpZipUrl = _cursor.getString(_cursorIndexOfZipUrl);
                _item.setZipRelUrl(_tmpZipUrl);
                final String _tmpMd5;
                _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
                _item.setMd5(_tmpMd5);
                final Integer _tmpDownloadStatus;
                if (_cursor.isNull(_cursorIndexOfDownloaded)) {
                    _tmpDownloadStatus = null;
                } else {
                    _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloaded);
                }
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpIsAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmpIsAutoUpdate = null;
                } else {
                    _tmpIsAutoUpdate = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmpIsAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmpUpdateFailTime);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIconUrl(_tmpIcon);
                final String _tmpClickIcon;
                _tmpClickIcon = _cursor.getString(_cursorIndexOfClickIcon);
                _item.setSelIconUrl(_tmpClickIcon);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                final Boolean _tmpAutoLoad;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                // The null test and the != 0 test give null, false or true for auto_down; for
                // instance a stored 0 yields false, not null.
                if (_tmp_1 == null) {
                    _tmpAutoLoad = null;
                } else {
                    _tmpAutoLoad = _tmp_1 != 0;
                }
                _item.setAutoLoad(_tmpAutoLoad);
                final Long _tmpUseTime;
                if (_cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmpUseTime = null;
                } else {
                    _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
                }
                _item.set_useTime(_tmpUseTime);
                final Long _tmpUpdateVersion;
                if (_cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmpUpdateVersion = null;
                } else {
                    _tmpUpdateVersion = _cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item.set_updateVersion(_tmpUpdateVersion);
                final Long _tmpOnlineTs;
                if (_cursor.isNull(_cursorIndexOfOnlineTime)) {
                    _tmpOnlineTs = null;
                } else {
                    _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTime);
                }
                _item.setOnlineTs(_tmpOnlineTs);
                final Integer _tmpIsNew;
                if (_cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmpIsNew = null;
                } else {
                    _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew);
                }
                _item.set_isNew(_tmpIsNew);
                final Long _tmpDownloadTime;
                if (_cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmpDownloadTime = null;
                } else {
                    _tmpDownloadTime = _cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item.set_downloadTime(_tmpDownloadTime);
                final Integer _tmpEffectType;
                if (_cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmpEffectType = null;
                } else {
                    _tmpEffectType = _cursor.getInt(_cursorIndexOfEffectType);
                }
                _item.set_effectType(_tmpEffectType);
                final Integer _tmpTagType;
                if (_cursor.isNull(_cursorIndexOfTagType)) {
                    _tmpTagType = null;
                } else {
                    _tmpTagType = _cursor.getInt(_cursorIndexOfTagType);
                }
                _item.set_tagType(_tmpTagType);
                final String _tmpTagLink;
                _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
                _item.setTagLink(_tmpTagLink);
                final String _tmpTagExtra;
                _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
                _item.setTagExtra(_tmpTagExtra);
                final String _tmpPanelTips;
                _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
                _item.setPanelTips(_tmpPanelTips);
                final Integer _tmpVolumeControl;
                if (_cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmpVolumeControl = null;
                } else {
                    _tmpVolumeControl = _cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item.set_volumeControl(_tmpVolumeControl);
                final Integer _tmpIsMix;
                if (_cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmpIsMix = null;
                } else {
                    _tmpIsMix = _cursor.getInt(_cursorIndexOfIsMix);
                }
                _item.set_isMix(_tmpIsMix);
                final Integer _tmpIsTouchable;
                if (_cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmpIsTouchable = null;
                } else {
                    _tmpIsTouchable = _cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item.set_isTouchable(_tmpIsTouchable);
                final Integer _tmpFieldIsUserFrontFaceCamera;
                if (_cursor.isNull(_cursorIndexOfFieldIsUserFrontFaceCamera)) {
                    _tmpFieldIsUserFrontFaceCamera = null;
                } else {
                    _tmpFieldIsUserFrontFaceCamera = _cursor.getInt(_cursorIndexOfFieldIsUserFrontFaceCamera);
                }
                _item.set_userFrontFacingCamera(_tmpFieldIsUserFrontFaceCamera);
                final Integer _tmpFieldFaceModeIcon;
                if (_cursor.isNull(_cursorIndexOfFieldFaceModeIcon)) {
                    _tmpFieldFaceModeIcon = null;
                } else {
                    _tmpFieldFaceModeIcon = _cursor.getInt(_cursorIndexOfFieldFaceModeIcon);
                }
                _item.set_faceModeIcon(_tmpFieldFaceModeIcon);
                final Integer _tmpFieldIsGame;
                if (_cursor.isNull(_cursorIndexOfFieldIsGame)) {
                    _tmpFieldIsGame = null;
                } else {
                    _tmpFieldIsGame = _cursor.getInt(_cursorIndexOfFieldIsGame);
                }
                _item.set_isGame(_tmpFieldIsGame);
                final List<Integer> _tmpForbidScenes;
                _tmpForbidScenes = JsonListConverters.fromJsonIntList(_cursor.getString(_cursorIndexOfFieldForbidScene));
                _item.set_forbidSceneList(_tmpForbidScenes);
                final Integer _tmpIsFilterable;
                if (_cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmpIsFilterable = null;
                } else {
                    _tmpIsFilterable = _cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item.set_isFilterable(_tmpIsFilterable);
                final Integer _tmpIsVoiceChange;
                if (_cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmpIsVoiceChange = null;
                } else {
                    _tmpIsVoiceChange = _cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item.set_isVoiceChange(_tmpIsVoiceChange);
                final Integer _tmpNodeType;
                if (_cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmpNodeType = null;
                } else {
                    _tmpNodeType = _cursor.getInt(_cursorIndexOfNodeType);
                }
                _item.set_nodeType(_tmpNodeType);
                final List<Long> _tmpRecommendIds;
                _tmpRecommendIds = JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfRecommendIds));
                _item.setRecommendIds(_tmpRecommendIds);
                final Long _tmpCollectionTime;
                if (_cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmpCollectionTime = null;
                } else {
                    _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item.set_collectionTime(_tmpCollectionTime);
                final Integer _tmpCyclicCount;
                if (_cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmpCyclicCount = null;
                } else {
                    _tmpCyclicCount = _cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item.set_cyclicCount(_tmpCyclicCount);
                final String _tmpShareText;
                _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
                _item.setShareText(_tmpShareText);
                final Boolean _tmpIsAr;
                final Integer _tmp_2;
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsAr);
                }
                if (_tmp_2 == null) {
                    _tmpIsAr = null;
                } else {
                    _tmpIsAr = _tmp_2 != 0;
                }
                _item.setAr(_tmpIsAr);
                final String _tmpFilterSubtitle;
                _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
                _item.setFilterSubtitle(_tmpFilterSubtitle);
                final Integer _tmpEffectRatioLimited;
                if (_cursor.isNull(_cursorIndexOfEffectRatioLimited)) {
                    _tmpEffectRatioLimited = null;
                } else {
                    _tmpEffectRatioLimited = _cursor.getInt(_cursorIndexOfEffectRatioLimited);
                }
                _item.set_ratioLimited(_tmpEffectRatioLimited);
                final Boolean _tmpIsVisible;
                final Integer _tmp_3;
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsVisible);
                }
                if (_tmp_3 == null) {
                    _tmpIsVisible = null;
                } else {
                    _tmpIsVisible = _tmp_3 != 0;
                }
                _item.setVisible(_tmpIsVisible);
                final Integer _tmpIconType;
                if (_cursor.isNull(_cursorIndexOfIconType)) {
                    _tmpIconType = null;
                } else {
                    _tmpIconType = _cursor.getInt(_cursorIndexOfIconType);
                }
                _item.set_smallIconType(_tmpIconType);
                final Integer _tmpIsLocationSticker;
                if (_cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmpIsLocationSticker = null;
                } else {
                    _tmpIsLocationSticker = _cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item.set_isLocationSticker(_tmpIsLocationSticker);
                final Integer _tmpIsNeedShowPlayGuidance;
                if (_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmpIsNeedShowPlayGuidance = null;
                } else {
                    _tmpIsNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item.set_isNeedShowPlayGuidance(_tmpIsNeedShowPlayGuidance);
                final String _tmpAdjustBarConfig;
                _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
                _item.setAdjustBarConfig(_tmpAdjustBarConfig);
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                final Integer _tmpTextSticker;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                // _tmpTextSticker holds the raw Integer and _tmpTextSticker1 the Boolean made from
                // it; only the Boolean reaches setTextSticker.
                final Boolean _tmpTextSticker1;
                if (_tmpTextSticker == null) {
                    _tmpTextSticker1 = null;
                } else {
                    _tmpTextSticker1 = _tmpTextSticker != 0;
                }
                _item.setTextSticker(_tmpTextSticker1);
                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmpTextLimited);
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _result.add(_item);
            }
            // The return runs before the finally block, yet the cursor is still closed and the
            // query released before the caller receives the list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }



    /**
     * Reads effect rows whose use_status is 2, the same rows deleteInvalidEffects removes; no
     * ORDER BY is given, so row order is left to SQLite.
     */
    @Override
    public List<EffectInfo> queryInvalidEffects() {
        // The SQL has no parameters, so the argument count passed to acquire is 0.
        RoomSQLiteQuery curQuery = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE use_status = 2", 0);
        Cursor cursor = roomDatabase.query(curQuery);
        try {
            int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUnzipUrl = cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfGroupList = cursor.getColumnIndexOrThrow("group_list");
            int _cursorIndexOfDisplayName = cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfDownloadStatus = cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIsAutoUpdate = cursor.getColumnIndexOrThrow("auto_update");
            int _cursorIndexOfUpdateFailTime = cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfIconUrl = cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfSelIconUrl = cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfMeta = cursor.getColumnIndexOrThrow("meta");
            int _cursorIndexOfIsAutoLoad = cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfUseTime = cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfUpdateVersion = cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfOnlineTs = cursor.getColumnIndexOrThrow("online_time");
            int _cursorIndexOfIsNew = cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfEffectType = cursor.getColumnIndexOrThrow("effect_type");
            int _cursorIndexOfTagType = cursor.getColumnIndexOrThrow("tag_type");
            int _cursorIndexOfTagLink = cursor.getColumnIndexOrThrow("tag_link");
            int _cursorIndexOfTagExtra = cursor.getColumnIndexOrThrow("tag_extra");
            int _cursorIndexOfPanelTips = cursor.getColumnIndexOrThrow("panel_tips");
            int _cursorIndexOfVolumeControl = cursor.getColumnIndexOrThrow("volume_control");
            int _cursorIndexOfIsMix = cursor.getColumnIndexOrThrow("is_mix");
            int _cursorIndexOfIsTouchable = cursor.getColumnIndexOrThrow("is_touchable");
            int _cursorIndexOfUserFrontFacingCamera = cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            int _cursorIndexOfFaceModeIcon = cursor.getColumnIndexOrThrow("field_face_mode_icon");
            int _cursorIndexOfIsGame = cursor.getColumnIndexOrThrow("field_is_game");
            int _cursorIndexOfForbidSceneList = cursor.getColumnIndexOrThrow("field_forbid_scene");
            int _cursorIndexOfIsFilterable = cursor.getColumnIndexOrThrow("is_filterable");
            int _cursorIndexOfIsVoiceChange = cursor.getColumnIndexOrThrow("is_voice_change");
            int _cursorIndexOfNodeType = cursor.getColumnIndexOrThrow("node_type");
            int _cursorIndexOfRecommendIds = cursor.getColumnIndexOrThrow("recommend_ids");
            int _cursorIndexOfCollectionTime = cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfCyclicCount = cursor.getColumnIndexOrThrow("cyclic_count");
            int _cursorIndexOfShareText = cursor.getColumnIndexOrThrow("share_text");
            int _cursorIndexOfIsAr = cursor.getColumnIndexOrThrow("is_ar");
            int _cursorIndexOfFilterSubtitle = cursor.getColumnIndexOrThrow("filter_subtitle");
            int _cursorIndexOfRatioLimited = cursor.getColumnIndexOrThrow("ratio_limited");
            int _cursorIndexOfIsVisible = cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfSmallIconType = cursor.getColumnIndexOrThrow("icon_type");
            int _cursorIndexOfIsLocationSticker = cursor.getColumnIndexOrThrow("is_location_sticker");
            int _cursorIndexOfIsNeedShowPlayGuidance = cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            int _cursorIndexOfAdjustBarConfig = cursor.getColumnIndexOrThrow("adjust_bar_config");
            int _cursorIndexOfBusinessSticker = cursor.getColumnIndexOrThrow("business_sticker");
            int _cursorIndexOfBusinessDeeplink = cursor.getColumnIndexOrThrow("business_deeplink");
            int _cursorIndexOfBusinessIcon = cursor.getColumnIndexOrThrow("business_resource_path");
            int _cursorIndexOfIsTextSticker = cursor.getColumnIndexOrThrow("text_sticker");
            int _cursorIndexOfDefaultText = cursor.getColumnIndexOrThrow("default_text");
            int _cursorIndexOfTextLimited = cursor.getColumnIndexOrThrow("text_limited");
            int _cursorIndexOfIsVoiceRecognition = cursor.getColumnIndexOrThrow("isVoiceRecognition");
            int _cursorIndexOfBusinessSchema = cursor.getColumnIndexOrThrow("business_schema");
            int _cursorIndexOfBusinessText = cursor.getColumnIndexOrThrow("business_text");
            List<EffectInfo> _result = new ArrayList<EffectInfo>(cursor.getCount());
            while (cursor.moveToNext()) {
                final EffectInfo _item2;
                _item2 = new EffectInfo();
                // Mixing null with a primitive long in a conditional makes Java box the long, so
                // the expression is a Long and a NULL id gives null instead of a
                // NullPointerException.
                _item2.set_effectId(cursor.isNull(_cursorIndexOfId) ? null : cursor.getLong(_cursorIndexOfId));
                _item2.setName(cursor.getString(_cursorIndexOfName));
                _item2.setUnzipUrl(cursor.getString(_cursorIndexOfUnzipUrl));
                _item2.set_useStatus(cursor.isNull(_cursorIndexOfUseStatus) ? null : cursor.getInt(_cursorIndexOfUseStatus));
                _item2.setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(_cursorIndexOfGroupList)));
                _item2.setDisplayName(cursor.getString(_cursorIndexOfDisplayName));
                _item2.set_version(cursor.isNull(_cursorIndexOfVersion) ? null : cursor.getInt(_cursorIndexOfVersion));
                _item2.set_type(cursor.isNull(_cursorIndexOfType) ? null : cursor.getInt(_cursorIndexOfType));
                _item2.setZipRelUrl(cursor.getString(_cursorIndexOfZipUrl));
                _item2.setMd5(cursor.getString(_cursorIndexOfMd5));
                _item2.set_downloadStatus(cursor.isNull(_cursorIndexOfDownloadStatus) ? null : cursor.getInt(_cursorIndexOfDownloadStatus));
                _item2.set_isAutoUpdate(cursor.isNull(_cursorIndexOfIsAutoUpdate) ? null : cursor.getInt(_cursorIndexOfIsAutoUpdate));
                _item2.set_updateFailTime(cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : cursor.getInt(_cursorIndexOfUpdateFailTime));
                _item2.setIconUrl(cursor.getString(_cursorIndexOfIconUrl));
                _item2.setSelIconUrl(cursor.getString(_cursorIndexOfSelIconUrl));
                _item2.setMeta(cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp;
                final Integer _tmp_1;
                // Both steps are conditionals: _tmp_1 is null or the int value, and _tmp is null
                // or the result of comparing it with 0.
                _tmp_1 = cursor.isNull(_cursorIndexOfIsAutoLoad) ? null : cursor.getInt(_cursorIndexOfIsAutoLoad);
                _tmp = _tmp_1 == null ? null : _tmp_1 != 0;
                _item2.setAutoLoad(_tmp);
                final Long _tmp_2;
                // The block-style if statements from here on do the same null-preserving read as
                // the one-line conditionals above.
                if (cursor.isNull(_cursorIndexOfUseTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(_cursorIndexOfUseTime);
                }
                _item2.set_useTime(_tmp_2);
                final Long _tmp_3;
                if (cursor.isNull(_cursorIndexOfUpdateVersion)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = cursor.getLong(_cursorIndexOfUpdateVersion);
                }
                _item2.set_updateVersion(_tmp_3);
                final Long _tmp_4;
                if (cursor.isNull(_cursorIndexOfOnlineTs)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = cursor.getLong(_cursorIndexOfOnlineTs);
                }
                _item2.setOnlineTs(_tmp_4);
                final Integer _tmp_5;
                if (cursor.isNull(_cursorIndexOfIsNew)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = cursor.getInt(_cursorIndexOfIsNew);
                }
                _item2.set_isNew(_tmp_5);
                final Long _tmp_6;
                if (cursor.isNull(_cursorIndexOfDownloadTime)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = cursor.getLong(_cursorIndexOfDownloadTime);
                }
                _item2.set_downloadTime(_tmp_6);
                final Integer _tmp_7;
                if (cursor.isNull(_cursorIndexOfEffectType)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = cursor.getInt(_cursorIndexOfEffectType);
                }
                _item2.set_effectType(_tmp_7);
                final Integer _tmp_8;
                if (cursor.isNull(_cursorIndexOfTagType)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = cursor.getInt(_cursorIndexOfTagType);
                }
                _item2.set_tagType(_tmp_8);
                _item2.setTagLink(cursor.getString(_cursorIndexOfTagLink));
                _item2.setTagExtra(cursor.getString(_cursorIndexOfTagExtra));
                _item2.setPanelTips(cursor.getString(_cursorIndexOfPanelTips));
                final Integer _tmp_9;
                if (cursor.isNull(_cursorIndexOfVolumeControl)) {
                    _tmp_9 = null;
                } else {
                    _tmp_9 = cursor.getInt(_cursorIndexOfVolumeControl);
                }
                _item2.set_volumeControl(_tmp_9);
                final Integer _tmp_10;
                if (cursor.isNull(_cursorIndexOfIsMix)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = cursor.getInt(_cursorIndexOfIsMix);
                }
                _item2.set_isMix(_tmp_10);
                final Integer _tmp_11;
                if (cursor.isNull(_cursorIndexOfIsTouchable)) {
                    _tmp_11 = null;
                } else {
                    _tmp_11 = cursor.getInt(_cursorIndexOfIsTouchable);
                }
                _item2.set_isTouchable(_tmp_11);
                final Integer _tmp_12;
                if (cursor.isNull(_cursorIndexOfUserFrontFacingCamera)) {
                    _tmp_12 = null;
                } else {
                    _tmp_12 = cursor.getInt(_cursorIndexOfUserFrontFacingCamera);
                }
                _item2.set_userFrontFacingCamera(_tmp_12);
                final Integer _tmp_13;
                if (cursor.isNull(_cursorIndexOfFaceModeIcon)) {
                    _tmp_13 = null;
                } else {
                    _tmp_13 = cursor.getInt(_cursorIndexOfFaceModeIcon);
                }
                _item2.set_faceModeIcon(_tmp_13);
                final Integer _tmp_14;
                if (cursor.isNull(_cursorIndexOfIsGame)) {
                    _tmp_14 = null;
                } else {
                    _tmp_14 = cursor.getInt(_cursorIndexOfIsGame);
                }
                _item2.set_isGame(_tmp_14);
                _item2.set_forbidSceneList(JsonListConverters.fromJsonIntList(cursor.getString(_cursorIndexOfForbidSceneList)));
                final Integer _tmp_15;
                if (cursor.isNull(_cursorIndexOfIsFilterable)) {
                    _tmp_15 = null;
                } else {
                    _tmp_15 = cursor.getInt(_cursorIndexOfIsFilterable);
                }
                _item2.set_isFilterable(_tmp_15);
                final Integer _tmp_16;
                if (cursor.isNull(_cursorIndexOfIsVoiceChange)) {
                    _tmp_16 = null;
                } else {
                    _tmp_16 = cursor.getInt(_cursorIndexOfIsVoiceChange);
                }
                _item2.set_isVoiceChange(_tmp_16);
                final Integer _tmp_17;
                if (cursor.isNull(_cursorIndexOfNodeType)) {
                    _tmp_17 = null;
                } else {
                    _tmp_17 = cursor.getInt(_cursorIndexOfNodeType);
                }
                _item2.set_nodeType(_tmp_17);
                // setRecommendIds receives the converted list directly; the statement spans two
                // lines but is a single call.
                _item2.setRecommendIds(
                    JsonListConverters.fromJsonLongList(cursor.getString(_cursorIndexOfRecommendIds)));
                final Long _tmp_18;
                if (cursor.isNull(_cursorIndexOfCollectionTime)) {
                    _tmp_18 = null;
                } else {
                    _tmp_18 = cursor.getLong(_cursorIndexOfCollectionTime);
                }
                _item2.set_collectionTime(_tmp_18);
                final Integer _tmp_19;
                if (cursor.isNull(_cursorIndexOfCyclicCount)) {
                    _tmp_19 = null;
                } else {
                    _tmp_19 = cursor.getInt(_cursorIndexOfCyclicCount);
                }
                _item2.set_cyclicCount(_tmp_19);
                _item2.setShareText(cursor.getString(_cursorIndexOfShareText));
                final Boolean _tmp_20;
                final Integer _tmp_21;
                _tmp_21 = cursor.isNull(_cursorIndexOfIsAr) ? null : cursor.getInt(_cursorIndexOfIsAr);
                _tmp_20 = _tmp_21 == null ? null : _tmp_21 != 0;
                _item2.setAr(_tmp_20);
                _item2.setFilterSubtitle(cursor.getString(_cursorIndexOfFilterSubtitle));
                final Integer _tmp_22;
                if (cursor.isNull(_cursorIndexOfRatioLimited)) {
                    _tmp_22 = null;
                } else {
                    _tmp_22 = cursor.getInt(_cursorIndexOfRatioLimited);
                }
                _item2.set_ratioLimited(_tmp_22);
                final Boolean _tmp_23;
                final Integer _tmp_24;
                _tmp_24 = cursor.isNull(_cursorIndexOfIsVisible) ? null : cursor.getInt(_cursorIndexOfIsVisible);
                _tmp_23 = _tmp_24 == null ? null : _tmp_24 != 0;
                _item2.setVisible(_tmp_23);
                final Integer _tmp_25;
                if (cursor.isNull(_cursorIndexOfSmallIconType)) {
                    _tmp_25 = null;
                } else {
                    _tmp_25 = cursor.getInt(_cursorIndexOfSmallIconType);
                }
                _item2.set_smallIconType(_tmp_25);
                final Integer _tmp_26;
                if (cursor.isNull(_cursorIndexOfIsLocationSticker)) {
                    _tmp_26 = null;
                } else {
                    _tmp_26 = cursor.getInt(_cursorIndexOfIsLocationSticker);
                }
                _item2.set_isLocationSticker(_tmp_26);
                final Integer _tmp_27;
                if (cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance)) {
                    _tmp_27 = null;
                } else {
                    _tmp_27 = cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance);
                }
                _item2.set_isNeedShowPlayGuidance(_tmp_27);
                _item2.setAdjustBarConfig(cursor.getString(_cursorIndexOfAdjustBarConfig));
                if (cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item2.businessSticker = null;
                } else {
                    _item2.businessSticker = cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item2.businessDeeplink = cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item2.businessIcon = cursor.getString(_cursorIndexOfBusinessIcon);
                final Boolean _tmp_28;
                final Integer _tmp_29;
                _tmp_29 = cursor.isNull(_cursorIndexOfIsTextSticker) ? null : cursor.getInt(_cursorIndexOfIsTextSticker);
                _tmp_28 = _tmp_29 == null ? null : _tmp_29 != 0;
                _item2.setTextSticker(_tmp_28);
                _item2.defaultText = cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmp_30;
                if (cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmp_30 = null;
                } else {
                    _tmp_30 = cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item2.setTextLimited(_tmp_30);
                _item2.isVoiceRecognition = cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item2.setBusinessSchema(cursor.getString(_cursorIndexOfBusinessSchema));
                _item2.setBusinessText(cursor.getString(_cursorIndexOfBusinessText));
                // Rows are added in the order the cursor delivers them, which the SQL leaves to
                // SQLite.
                _result.add(_item2);
            }
            return _result;
        } finally {
            cursor.close();
            curQuery.release();
        }
    }



    // Reads one effect row by its id and maps its columns onto an EffectInfo; null when no row matches.
    @Override
    public EffectInfo getEffectById(long effectId) {
        // These locals are declared ahead of the query and serve the single row read below;
        // valueOf is reused for is_ar, is_visible and text_sticker in turn.
        Integer _tmpBusinessSticker;
        Boolean valueOf;
        Integer _tmpIsAr;
        Integer _tmpVisible;
        Integer _tmpTextSticker;
        // One bound argument, the effect id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE id = ?", 1);
        // Index 1 matches the single ? in the SQL; bindLong takes a primitive, so no null id can
        // reach this query.
        _statement.bindLong(1, effectId);
        Cursor _cursor = this.roomDatabase.query(_statement);
        try {
            Integer _tmpAutoLoad;
            Boolean _tmpAutoLoad2;
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
            int _cursorIndexOfUseStatus = _cursor.getColumnIndexOrThrow("use_status");
            int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
            int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
            int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
            int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            int _cursorIndexOfZipUrl = _cursor.getColumnIndexOrThrow("zip_url");
            int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
            int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
            int _cursorIndexOfIsAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
            int _cursorIndexOfUpdateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
            int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
            int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
            int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
            int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
            int _cursorIndexOfUseTime = _cursor.getColumnIndexOrThrow("use_time");
            int _cursorIndexOfUpdateVersion = _cursor.getColumnIndexOrThrow("update_version");
            int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
            int _cursorIndexOfIsNew = _cursor.getColumnIndexOrThrow("is_new");
            int _cursorIndexOfDownloadTime = _cursor.getColumnIndexOrThrow("download_time");
            int _cursorIndexOfEffectType = _cursor.getColumnIndexOrThrow("effect_type");
            int _cursorIndexOfTagType = _cursor.getColumnIndexOrThrow("tag_type");
            int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
            int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
            int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
            int _cursorIndexOfVolumeControl = _cursor.getColumnIndexOrThrow("volume_control");
            int _cursorIndexOfIsMix = _cursor.getColumnIndexOrThrow("is_mix");
            int _cursorIndexOfIsTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
            int _cursorIndexOfUserFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            int _cursorIndexOfFaceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
            int _cursorIndexOfIsGame = _cursor.getColumnIndexOrThrow("field_is_game");
            int _cursorIndexOfForbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
            int _cursorIndexOfIsFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
            int _cursorIndexOfIsVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
            int _cursorIndexOfNodeType = _cursor.getColumnIndexOrThrow("node_type");
            int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
            int _cursorIndexOfCollectionTime = _cursor.getColumnIndexOrThrow("collection_time");
            int _cursorIndexOfCyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
            int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
            int _cursorIndexOfIsAr = _cursor.getColumnIndexOrThrow("is_ar");
            int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
            int _cursorIndexOfRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            int _cursorIndexOfSmallIconType = _cursor.getColumnIndexOrThrow("icon_type");
            int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            int _cursorIndexOfBusinessResourcePath = _cursor.getColumnIndexOrThrow("business_resource_path");
            int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            EffectInfo _result = null;
            // moveToFirst reads the first matching row if there is one; with no row _result stays
            // null, and any further matching row would be ignored.
            if (_cursor.moveToFirst()) {
                _result = new EffectInfo();
                _result.set_effectId(_cursor.isNull(_cursorIndexOfId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfId)));
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setUnzipUrl(_cursor.getString(_cursorIndexOfUnzipUrl));
                _result.set_useStatus(_cursor.isNull(_cursorIndexOfUseStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUseStatus)));
                _result.setGroupList(JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfGroupList)));
                _result.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _result.set_version(_cursor.isNull(_cursorIndexOfVersion) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfVersion)));
                _result.set_type(_cursor.isNull(_cursorIndexOfType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfType)));
                _result.setZipRelUrl(_cursor.getString(_cursorIndexOfZipUrl));
                _result.setMd5(_cursor.getString(_cursorIndexOfMd5));
                _result.set_downloadStatus(_cursor.isNull(_cursorIndexOfDownloadStatus) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDownloadStatus)));
                _result.set_isAutoUpdate(_cursor.isNull(_cursorIndexOfIsAutoUpdate) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsAutoUpdate)));
                _result.set_updateFailTime(_cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUpdateFailTime)));
                _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
                _result.setSelIconUrl(_cursor.getString(_cursorIndexOfSelIconUrl));
                _result.setMeta(_cursor.getString(_cursorIndexOfMeta));
                // auto_down: NULL gives null; otherwise Boolean.valueOf of a non-zero test, so 1
                // becomes true and 0 false.
                if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
                    _tmpAutoLoad = null;
                } else {
                    _tmpAutoLoad = Integer.valueOf(_cursor.getInt(_cursorIndexOfAutoLoad));
                }
                if (_tmpAutoLoad == null) {
                    _tmpAutoLoad2 = null;
                } else {
                    _tmpAutoLoad2 = Boolean.valueOf(_tmpAutoLoad.intValue() != 0);
                }
                _result.setAutoLoad(_tmpAutoLoad2);
                _result.set_useTime(_cursor.isNull(_cursorIndexOfUseTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUseTime)));
                _result.set_updateVersion(_cursor.isNull(_cursorIndexOfUpdateVersion) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfUpdateVersion)));
                _result.setOnlineTs(_cursor.isNull(_cursorIndexOfOnlineTs) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfOnlineTs)));
                _result.set_isNew(_cursor.isNull(_cursorIndexOfIsNew) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNew)));
                _result.set_downloadTime(_cursor.isNull(_cursorIndexOfDownloadTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfDownloadTime)));
                _result.set_effectType(_cursor.isNull(_cursorIndexOfEffectType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfEffectType)));
                _result.set_tagType(_cursor.isNull(_cursorIndexOfTagType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTagType)));
                _result.setTagLink(_cursor.getString(_cursorIndexOfTagLink));
                _result.setTagExtra(_cursor.getString(_cursorIndexOfTagExtra));
                _result.setPanelTips(_cursor.getString(_cursorIndexOfPanelTips));
                _result.set_volumeControl(_cursor.isNull(_cursorIndexOfVolumeControl) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfVolumeControl)));
                _result.set_isMix(_cursor.isNull(_cursorIndexOfIsMix) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsMix)));
                _result.set_isTouchable(_cursor.isNull(_cursorIndexOfIsTouchable) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsTouchable)));
                _result.set_userFrontFacingCamera(_cursor.isNull(_cursorIndexOfUserFrontFacingCamera) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfUserFrontFacingCamera)));
                _result.set_faceModeIcon(_cursor.isNull(_cursorIndexOfFaceModeIcon) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfFaceModeIcon)));
                _result.set_isGame(_cursor.isNull(_cursorIndexOfIsGame) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsGame)));
                _result.set_forbidSceneList(JsonListConverters.fromJsonIntList(_cursor.getString(_cursorIndexOfForbidSceneList)));
                _result.set_isFilterable(_cursor.isNull(_cursorIndexOfIsFilterable) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsFilterable)));
                _result.set_isVoiceChange(_cursor.isNull(_cursorIndexOfIsVoiceChange) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVoiceChange)));
                _result.set_nodeType(_cursor.isNull(_cursorIndexOfNodeType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfNodeType)));
                _result.setRecommendIds(JsonListConverters.fromJsonLongList(_cursor.getString(_cursorIndexOfRecommendIds)));
                _result.set_collectionTime(_cursor.isNull(_cursorIndexOfCollectionTime) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfCollectionTime)));
                _result.set_cyclicCount(_cursor.isNull(_cursorIndexOfCyclicCount) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfCyclicCount)));
                _result.setShareText(_cursor.getString(_cursorIndexOfShareText));
                if (_cursor.isNull(_cursorIndexOfIsAr)) {
                    _tmpIsAr = null;
                } else {
                    _tmpIsAr = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsAr));
                }
                // valueOf gets its first value here and is assigned again for is_visible and
                // text_sticker before each setter, so no value carries from one field to the next.
                if (_tmpIsAr == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpIsAr.intValue() != 0);
                }
                _result.setAr(valueOf);
                _result.setFilterSubtitle(_cursor.getString(_cursorIndexOfFilterSubtitle));
                _result.set_ratioLimited(_cursor.isNull(_cursorIndexOfRatioLimited) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfRatioLimited)));
                if (_cursor.isNull(_cursorIndexOfIsVisible)) {
                    _tmpVisible = null;
                } else {
                    _tmpVisible = Integer.valueOf(_cursor.getInt(_cursorIndexOfIsVisible));
                }
                if (_tmpVisible == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpVisible.intValue() != 0);
                }
                _result.setVisible(valueOf);
                _result.set_smallIconType(_cursor.isNull(_cursorIndexOfSmallIconType) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfSmallIconType)));
                _result.set_isLocationSticker(_cursor.isNull(_cursorIndexOfIsLocationSticker) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsLocationSticker)));
                _result.set_isNeedShowPlayGuidance(_cursor.isNull(_cursorIndexOfIsNeedShowPlayGuidance) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfIsNeedShowPlayGuidance)));
                _result.setAdjustBarConfig(_cursor.getString(_cursorIndexOfAdjustBarConfig));
                // business_sticker passes through the local declared at the top before it is
                // stored in the public field.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _tmpBusinessSticker = null;
                } else {
                    _tmpBusinessSticker = Integer.valueOf(_cursor.getInt(_cursorIndexOfBusinessSticker));
                }
                _result.businessSticker = _tmpBusinessSticker;
                _result.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _result.businessIcon = _cursor.getString(_cursorIndexOfBusinessResourcePath);
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = Integer.valueOf(_cursor.getInt(_cursorIndexOfTextSticker));
                }
                if (_tmpTextSticker == null) {
                    valueOf = null;
                } else {
                    valueOf = Boolean.valueOf(_tmpTextSticker.intValue() != 0);
                }
                _result.setTextSticker(valueOf);
                _result.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                _result.setTextLimited(_cursor.isNull(_cursorIndexOfTextLimited) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTextLimited)));
                _result.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _result.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _result.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
            }
            // Returns null when no row had the id, otherwise the filled EffectInfo; the finally
            // block closes and releases either way.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }



    /**
     * Loads the effect rows whose ids are in the given list and maps each row to an EffectInfo.
     */
    @Override
    public List<EffectInfo> queryByIds(List<Long> ids) {
        // The IN list is built by hand because its length depends on the list passed in;
        // StringUtil supplies the builder and the comma-separated placeholders.
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM effect WHERE id in (");
        // size fixes both the placeholder count and the bind count; a null list throws
        // NullPointerException here, before any query is acquired.
        int size = ids.size();
        // appendPlaceholders writes size question marks separated by commas; for three ids the SQL
        // becomes SELECT * FROM effect WHERE id in (?,?,?).
        StringUtil.appendPlaceholders(builder, size);
        // The closing parenthesis is appended inside the acquire call, and the argument count
        // equals size, so the pooled query has one slot per id.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.append(")").toString(), 0 + size);
        int index = 1;
        // Binding starts at index 1 and rises by one per element, following the iteration order of
        // the list.
        for (Long id : ids) {
            // A null element binds NULL; SQL never finds id equal to NULL, so it matches no row.
            // For example ids 5, null and 9 can return at most the rows with ids 5 and 9.
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id);
            }
            index++;
        }
        // The query runs only after every placeholder has been bound.
        Cursor cursor = roomDatabase.query(statement);
        // result is declared outside the try so the return can come after the finally block.
        List<EffectInfo> result;
        try {
            final int columnIndexOrThrow = cursor.getColumnIndexOrThrow("id");
            final int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("name");
            final int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("unzip_url");
            final int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("use_status");
            final int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("group_list");
            final int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("display_name");
            final int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("version");
            final int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("type");
            final int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("zip_url");
            final int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("md5");
            final int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("downloaded");
            final int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("auto_update");
            final int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("update_fail_time");
            final int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("icon");
            final int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("click_icon");
            final int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("meta");
            final int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("auto_down");
            final int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("use_time");
            final int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("update_version");
            final int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("online_time");
            final int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow("is_new");
            final int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow("download_time");
            final int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow("effect_type");
            final int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow("tag_type");
            final int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow("tag_link");
            final int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow("tag_extra");
            final int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow("panel_tips");
            final int columnIndexOrThrow28 = cursor.getColumnIndexOrThrow("volume_control");
            final int columnIndexOrThrow29 = cursor.getColumnIndexOrThrow("is_mix");
            final int columnIndexOrThrow30 = cursor.getColumnIndexOrThrow("is_touchable");
            final int columnIndexOrThrow31 = cursor.getColumnIndexOrThrow("field_is_user_front_camera");
            final int columnIndexOrThrow32 = cursor.getColumnIndexOrThrow("field_face_mode_icon");
            final int columnIndexOrThrow33 = cursor.getColumnIndexOrThrow("field_is_game");
            final int columnIndexOrThrow34 = cursor.getColumnIndexOrThrow("field_forbid_scene");
            final int columnIndexOrThrow35 = cursor.getColumnIndexOrThrow("is_filterable");
            final int columnIndexOrThrow36 = cursor.getColumnIndexOrThrow("is_voice_change");
            final int columnIndexOrThrow37 = cursor.getColumnIndexOrThrow("node_type");
            final int columnIndexOrThrow38 = cursor.getColumnIndexOrThrow("recommend_ids");
            final int columnIndexOrThrow39 = cursor.getColumnIndexOrThrow("collection_time");
            final int columnIndexOrThrow40 = cursor.getColumnIndexOrThrow("cyclic_count");
            final int columnIndexOrThrow41 = cursor.getColumnIndexOrThrow("share_text");
            final int columnIndexOrThrow42 = cursor.getColumnIndexOrThrow("is_ar");
            final int columnIndexOrThrow43 = cursor.getColumnIndexOrThrow("filter_subtitle");
            final int columnIndexOrThrow44 = cursor.getColumnIndexOrThrow("ratio_limited");
            final int columnIndexOrThrow45 = cursor.getColumnIndexOrThrow("is_visible");
            final int columnIndexOrThrow46 = cursor.getColumnIndexOrThrow("icon_type");
            final int columnIndexOrThrow47 = cursor.getColumnIndexOrThrow("is_location_sticker");
            final int columnIndexOrThrow48 = cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int columnIndexOrThrow49 = cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int columnIndexOrThrow50 = cursor.getColumnIndexOrThrow("business_sticker");
            final int columnIndexOrThrow51 = cursor.getColumnIndexOrThrow("business_deeplink");
            final int columnIndexOrThrow52 = cursor.getColumnIndexOrThrow("business_resource_path");
            final int columnIndexOrThrow53 = cursor.getColumnIndexOrThrow("text_sticker");
            final int columnIndexOrThrow54 = cursor.getColumnIndexOrThrow("default_text");
            final int columnIndexOrThrow55 = cursor.getColumnIndexOrThrow("text_limited");
            final int columnIndexOrThrow56 = cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int columnIndexOrThrow57 = cursor.getColumnIndexOrThrow("business_schema");
            final int columnIndexOrThrow58 = cursor.getColumnIndexOrThrow("business_text");
            // A row appears once even if its id is passed twice, because IN tests membership; for
            // example ids 5 and 5 give one row.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EffectInfo item;
                item = new EffectInfo();
                final Long tmp;
                if (cursor.isNull(columnIndexOrThrow)) {
                    tmp = null;
                } else {
                    tmp = cursor.getLong(columnIndexOrThrow);
                }
                item.set_effectId(tmp);
                item.setName(cursor.getString(columnIndexOrThrow2));
                item.setUnzipUrl(cursor.getString(columnIndexOrThrow3));
                final Integer tmp_2;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    tmp_2 = null;
                } else {
                    tmp_2 = cursor.getInt(columnIndexOrThrow4);
                }
                item.set_useStatus(tmp_2);
                item.setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(columnIndexOrThrow5)));
                item.setDisplayName(cursor.getString(columnIndexOrThrow6));
                final Integer tmp_3;
                if (cursor.isNull(columnIndexOrThrow7)) {
                    tmp_3 = null;
                } else {
                    tmp_3 = cursor.getInt(columnIndexOrThrow7);
                }
                item.set_version(tmp_3);
                final Integer tmp_4;
                if (cursor.isNull(columnIndexOrThrow8)) {
                    tmp_4 = null;
                } else {
                    tmp_4 = cursor.getInt(columnIndexOrThrow8);
                }
                item.set_type(tmp_4);
                item.setZipRelUrl(cursor.getString(columnIndexOrThrow9));
                item.setMd5(cursor.getString(columnIndexOrThrow10));
                final Integer tmp_5;
                if (cursor.isNull(columnIndexOrThrow11)) {
                    tmp_5 = null;
                } else {
                    tmp_5 = cursor.getInt(columnIndexOrThrow11);
                }
                item.set_downloadStatus(tmp_5);
                final Integer tmp_6;
                if (cursor.isNull(columnIndexOrThrow12)) {
                    tmp_6 = null;
                } else {
                    tmp_6 = cursor.getInt(columnIndexOrThrow12);
                }
                item.set_isAutoUpdate(tmp_6);
                final Integer tmp_7;
                if (cursor.isNull(columnIndexOrThrow13)) {
                    tmp_7 = null;
                } else {
                    tmp_7 = cursor.getInt(columnIndexOrThrow13);
                }
                item.set_updateFailTime(tmp_7);
                item.setIconUrl(cursor.getString(columnIndexOrThrow14));
                item.setSelIconUrl(cursor.getString(columnIndexOrThrow15));
                item.setMeta(cursor.getString(columnIndexOrThrow16));
                // auto_down: _tmp holds the Integer and _tmp_2 the Boolean built from it, null
                // staying null.
                final Integer _tmp;
                if (cursor.isNull(columnIndexOrThrow17)) {
                    _tmp = null;
                } else {
                    _tmp = cursor.getInt(columnIndexOrThrow17);
                }
                final Boolean _tmp_2;
                if (_tmp == null) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _tmp != 0;
                }
                item.setAutoLoad(_tmp_2);
                final Long tmp_8;
                if (cursor.isNull(columnIndexOrThrow18)) {
                    tmp_8 = null;
                } else {
                    tmp_8 = cursor.getLong(columnIndexOrThrow18);
                }
                item.set_useTime(tmp_8);
                final Long tmp_9;
                if (cursor.isNull(columnIndexOrThrow19)) {
                    tmp_9 = null;
                } else {
                    tmp_9 = cursor.getLong(columnIndexOrThrow19);
                }
                item.set_updateVersion(tmp_9);
                final Long tmp_10;
                if (cursor.isNull(columnIndexOrThrow20)) {
                    tmp_10 = null;
                } else {
                    tmp_10 = cursor.getLong(columnIndexOrThrow20);
                }
                item.setOnlineTs(tmp_10);
                final Integer tmp_11;
                if (cursor.isNull(columnIndexOrThrow21)) {
                    tmp_11 = null;
                } else {
                    tmp_11 = cursor.getInt(columnIndexOrThrow21);
                }
                item.set_isNew(tmp_11);
                final Long tmp_12;
                if (cursor.isNull(columnIndexOrThrow22)) {
                    tmp_12 = null;
                } else {
                    tmp_12 = cursor.getLong(columnIndexOrThrow22);
                }
                item.set_downloadTime(tmp_12);
                final Integer tmp_13;
                if (cursor.isNull(columnIndexOrThrow23)) {
                    tmp_13 = null;
                } else {
                    tmp_13 = cursor.getInt(columnIndexOrThrow23);
                }
                item.set_effectType(tmp_13);
                final Integer tmp_14;
                if (cursor.isNull(columnIndexOrThrow24)) {
                    tmp_14 = null;
                } else {
                    tmp_14 = cursor.getInt(columnIndexOrThrow24);
                }
                item.set_tagType(tmp_14);
                item.setTagLink(cursor.getString(columnIndexOrThrow25));
                item.setTagExtra(cursor.getString(columnIndexOrThrow26));
                item.setPanelTips(cursor.getString(columnIndexOrThrow27));
                final Integer tmp_15;
                if (cursor.isNull(columnIndexOrThrow28)) {
                    tmp_15 = null;
                } else {
                    tmp_15 = cursor.getInt(columnIndexOrThrow28);
                }
                item.set_volumeControl(tmp_15);
                final Integer tmp_16;
                if (cursor.isNull(columnIndexOrThrow29)) {
                    tmp_16 = null;
                } else {
                    tmp_16 = cursor.getInt(columnIndexOrThrow29);
                }
                item.set_isMix(tmp_16);
                final Integer tmp_17;
                if (cursor.isNull(columnIndexOrThrow30)) {
                    tmp_17 = null;
                } else {
                    tmp_17 = cursor.getInt(columnIndexOrThrow30);
                }
                item.set_isTouchable(tmp_17);
                final Integer tmp_18;
                if (cursor.isNull(columnIndexOrThrow31)) {
                    tmp_18 = null;
                } else {
                    tmp_18 = cursor.getInt(columnIndexOrThrow31);
                }
                item.set_userFrontFacingCamera(tmp_18);
                final Integer tmp_19;
                if (cursor.isNull(columnIndexOrThrow32)) {
                    tmp_19 = null;
                } else {
                    tmp_19 = cursor.getInt(columnIndexOrThrow32);
                }
                item.set_faceModeIcon(tmp_19);
                final Integer tmp_20;
                if (cursor.isNull(columnIndexOrThrow33)) {
                    tmp_20 = null;
                } else {
                    tmp_20 = cursor.getInt(columnIndexOrThrow33);
                }
                item.set_isGame(tmp_20);
                item.set_forbidSceneList(JsonListConverters.fromJsonIntList(cursor.getString(columnIndexOrThrow34)));
                final Integer tmp_21;
                if (cursor.isNull(columnIndexOrThrow35)) {
                    tmp_21 = null;
                } else {
                    tmp_21 = cursor.getInt(columnIndexOrThrow35);
                }
                item.set_isFilterable(tmp_21);
                final Integer tmp_22;
                if (cursor.isNull(columnIndexOrThrow36)) {
                    tmp_22 = null;
                } else {
                    tmp_22 = cursor.getInt(columnIndexOrThrow36);
                }
                item.set_isVoiceChange(tmp_22);
                final Integer tmp_23;
                if (cursor.isNull(columnIndexOrThrow37)) {
                    tmp_23 = null;
                } else {
                    tmp_23 = cursor.getInt(columnIndexOrThrow37);
                }
                item.set_nodeType(tmp_23);
                item.setRecommendIds(JsonListConverters.fromJsonLongList(cursor.getString(columnIndexOrThrow38)));
                final Long tmp_24;
                if (cursor.isNull(columnIndexOrThrow39)) {
                    tmp_24 = null;
                } else {
                    tmp_24 = cursor.getLong(columnIndexOrThrow39);
                }
                item.set_collectionTime(tmp_24);
                final Integer tmp_25;
                if (cursor.isNull(columnIndexOrThrow40)) {
                    tmp_25 = null;
                } else {
                    tmp_25 = cursor.getInt(columnIndexOrThrow40);
                }
                item.set_cyclicCount(tmp_25);
                item.setShareText(cursor.getString(columnIndexOrThrow41));
                // is_ar, is_visible and text_sticker use pairs of locals in the same way: Integer
                // first, then null, true for non-zero, false for 0.
                final Integer _tmp_3;
                if (cursor.isNull(columnIndexOrThrow42)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = cursor.getInt(columnIndexOrThrow42);
                }
                final Boolean _tmp_4;
                if (_tmp_3 == null) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _tmp_3 != 0;
                }
                item.setAr(_tmp_4);
                item.setFilterSubtitle(cursor.getString(columnIndexOrThrow43));
                final Integer tmp_26;
                if (cursor.isNull(columnIndexOrThrow44)) {
                    tmp_26 = null;
                } else {
                    tmp_26 = cursor.getInt(columnIndexOrThrow44);
                }
                item.set_ratioLimited(tmp_26);
                final Integer _tmp_5;
                if (cursor.isNull(columnIndexOrThrow45)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = cursor.getInt(columnIndexOrThrow45);
                }
                final Boolean _tmp_6;
                if (_tmp_5 == null) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _tmp_5 != 0;
                }
                item.setVisible(_tmp_6);
                final Integer tmp_27;
                if (cursor.isNull(columnIndexOrThrow46)) {
                    tmp_27 = null;
                } else {
                    tmp_27 = cursor.getInt(columnIndexOrThrow46);
                }
                item.set_smallIconType(tmp_27);
                final Integer tmp_28;
                if (cursor.isNull(columnIndexOrThrow47)) {
                    tmp_28 = null;
                } else {
                    tmp_28 = cursor.getInt(columnIndexOrThrow47);
                }
                item.set_isLocationSticker(tmp_28);
                final Integer tmp_29;
                if (cursor.isNull(columnIndexOrThrow48)) {
                    tmp_29 = null;
                } else {
                    tmp_29 = cursor.getInt(columnIndexOrThrow48);
                }
                item.set_isNeedShowPlayGuidance(tmp_29);
                item.setAdjustBarConfig(cursor.getString(columnIndexOrThrow49));
                if (cursor.isNull(columnIndexOrThrow50)) {
                    item.businessSticker = null;
                } else {
                    item.businessSticker = cursor.getInt(columnIndexOrThrow50);
                }
                item.businessDeeplink = cursor.getString(columnIndexOrThrow51);
                item.businessIcon = cursor.getString(columnIndexOrThrow52);
                final Integer _tmp_7;
                if (cursor.isNull(columnIndexOrThrow53)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = cursor.getInt(columnIndexOrThrow53);
                }
                final Boolean _tmp_8;
                if (_tmp_7 == null) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _tmp_7 != 0;
                }
                item.setTextSticker(_tmp_8);
                item.defaultText = cursor.getString(columnIndexOrThrow54);
                final Integer tmp_30;
                if (cursor.isNull(columnIndexOrThrow55)) {
                    tmp_30 = null;
                } else {
                    tmp_30 = cursor.getInt(columnIndexOrThrow55);
                }
                item.setTextLimited(tmp_30);
                item.isVoiceRecognition = cursor.getString(columnIndexOrThrow56);
                item.setBusinessSchema(cursor.getString(columnIndexOrThrow57));
                item.setBusinessText(cursor.getString(columnIndexOrThrow58));
                result.add(item);
            }
        } finally {
            cursor.close();
            statement.release();
        }
        // The list is returned after finally, so the cursor is closed and the query released
        // first; rows come in the order SQLite yields, not the order of the ids passed in.
        return result;
    }

  // Effects shown in the panel: visible rows still in use.
@Override
  public List<EffectInfo> queryVisibleEffects() {
    // Both tests must hold: is_visible exactly 1 and use_status exactly 1. A row stored with
    // is_visible 2 reads as visible true in the other readers but is not returned here.
    final String _sql = "SELECT * FROM effect WHERE is_visible = 1 AND use_status = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = roomDatabase.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUnzipUrl = _cursor.getColumnIndexOrThrow("unzip_url");
      final int _cursorIndexOf_useStatus = _cursor.getColumnIndexOrThrow("use_status");
      final int _cursorIndexOfGroupList = _cursor.getColumnIndexOrThrow("group_list");
      final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("display_name");
      final int _cursorIndexOf_version = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOf_type = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfZipRelUrl = _cursor.getColumnIndexOrThrow("zip_url");
      final int _cursorIndexOfMd5 = _cursor.getColumnIndexOrThrow("md5");
      final int _cursorIndexOf_downloadStatus = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOf_isAutoUpdate = _cursor.getColumnIndexOrThrow("auto_update");
      final int _cursorIndexOf_updateFailTime = _cursor.getColumnIndexOrThrow("update_fail_time");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("icon");
      final int _cursorIndexOfSelIconUrl = _cursor.getColumnIndexOrThrow("click_icon");
      final int _cursorIndexOfMeta = _cursor.getColumnIndexOrThrow("meta");
      final int _cursorIndexOfAutoLoad = _cursor.getColumnIndexOrThrow("auto_down");
      final int _cursorIndexOf_useTime = _cursor.getColumnIndexOrThrow("use_time");
      final int _cursorIndexOf_updateVersion = _cursor.getColumnIndexOrThrow("update_version");
      final int _cursorIndexOfOnlineTs = _cursor.getColumnIndexOrThrow("online_time");
      final int _cursorIndexOf_isNew = _cursor.getColumnIndexOrThrow("is_new");
      final int _cursorIndexOf_downloadTime = _cursor.getColumnIndexOrThrow("download_time");
      final int _cursorIndexOf_effectType = _cursor.getColumnIndexOrThrow("effect_type");
      final int _cursorIndexOf_tagType = _cursor.getColumnIndexOrThrow("tag_type");
      final int _cursorIndexOfTagLink = _cursor.getColumnIndexOrThrow("tag_link");
      final int _cursorIndexOfTagExtra = _cursor.getColumnIndexOrThrow("tag_extra");
      final int _cursorIndexOfPanelTips = _cursor.getColumnIndexOrThrow("panel_tips");
      final int _cursorIndexOf_volumeControl = _cursor.getColumnIndexOrThrow("volume_control");
      final int _cursorIndexOf_isMix = _cursor.getColumnIndexOrThrow("is_mix");
      final int _cursorIndexOf_isTouchable = _cursor.getColumnIndexOrThrow("is_touchable");
      final int _cursorIndexOf_userFrontFacingCamera = _cursor.getColumnIndexOrThrow("field_is_user_front_camera");
      final int _cursorIndexOf_faceModeIcon = _cursor.getColumnIndexOrThrow("field_face_mode_icon");
      final int _cursorIndexOf_isGame = _cursor.getColumnIndexOrThrow("field_is_game");
      final int _cursorIndexOf_forbidSceneList = _cursor.getColumnIndexOrThrow("field_forbid_scene");
      final int _cursorIndexOf_isFilterable = _cursor.getColumnIndexOrThrow("is_filterable");
      final int _cursorIndexOf_isVoiceChange = _cursor.getColumnIndexOrThrow("is_voice_change");
      final int _cursorIndexOf_nodeType = _cursor.getColumnIndexOrThrow("node_type");
      final int _cursorIndexOfRecommendIds = _cursor.getColumnIndexOrThrow("recommend_ids");
      final int _cursorIndexOf_collectionTime = _cursor.getColumnIndexOrThrow("collection_time");
      final int _cursorIndexOf_cyclicCount = _cursor.getColumnIndexOrThrow("cyclic_count");
      final int _cursorIndexOfShareText = _cursor.getColumnIndexOrThrow("share_text");
      final int _cursorIndexOfAr = _cursor.getColumnIndexOrThrow("is_ar");
      final int _cursorIndexOfFilterSubtitle = _cursor.getColumnIndexOrThrow("filter_subtitle");
      final int _cursorIndexOf_ratioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
      final int _cursorIndexOfVisible = _cursor.getColumnIndexOrThrow("is_visible");
      final int _cursorIndexOf_smallIconType = _cursor.getColumnIndexOrThrow("icon_type");
      final int _cursorIndexOf_isLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
      final int _cursorIndexOf_isNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
      final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
      final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
      final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
      final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
      final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
      final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
      final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
      final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
      final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
      final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
      // Capacity comes from the row count; no match returns an empty list.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmpEffectId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpEffectId = null;
        } else {
          _tmpEffectId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.set_effectId(_tmpEffectId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpUnzipUrl;
        _tmpUnzipUrl = _cursor.getString(_cursorIndexOfUnzipUrl);
        _item.setUnzipUrl(_tmpUnzipUrl);
        final Integer _tmp_useStatus;
        if (_cursor.isNull(_cursorIndexOf_useStatus)) {
          _tmp_useStatus = null;
        } else {
          _tmp_useStatus = _cursor.getInt(_cursorIndexOf_useStatus);
        }
        _item.set_useStatus(_tmp_useStatus);
        final List<Long> _tmpGroupList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfGroupList);
        _tmpGroupList = JsonListConverters.fromJsonLongList(_tmp);
        _item.setGroupList(_tmpGroupList);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.setDisplayName(_tmpDisplayName);
        final Integer _tmp_version;
        if (_cursor.isNull(_cursorIndexOf_version)) {
          _tmp_version = null;
        } else {
          _tmp_version = _cursor.getInt(_cursorIndexOf_version);
        }
        _item.set_version(_tmp_version);
        final Integer _tmp_type;
        if (_cursor.isNull(_cursorIndexOf_type)) {
          _tmp_type = null;
        } else {
          _tmp_type = _cursor.getInt(_cursorIndexOf_type);
        }
        _item.set_type(_tmp_type);
        final String _tmpZipRelUrl;
        _tmpZipRelUrl = _cursor.getString(_cursorIndexOfZipRelUrl);
        _item.setZipRelUrl(_tmpZipRelUrl);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        _item.setMd5(_tmpMd5);
        final Integer _tmp_downloadStatus;
        if (_cursor.isNull(_cursorIndexOf_downloadStatus)) {
          _tmp_downloadStatus = null;
        } else {
          _tmp_downloadStatus = _cursor.getInt(_cursorIndexOf_downloadStatus);
        }
        _item.set_downloadStatus(_tmp_downloadStatus);
        final Integer _tmp_isAutoUpdate;
        if (_cursor.isNull(_cursorIndexOf_isAutoUpdate)) {
          _tmp_isAutoUpdate = null;
        } else {
          _tmp_isAutoUpdate = _cursor.getInt(_cursorIndexOf_isAutoUpdate);
        }
        _item.set_isAutoUpdate(_tmp_isAutoUpdate);
        final Integer _tmp_updateFailTime;
        if (_cursor.isNull(_cursorIndexOf_updateFailTime)) {
          _tmp_updateFailTime = null;
        } else {
          _tmp_updateFailTime = _cursor.getInt(_cursorIndexOf_updateFailTime);
        }
        _item.set_updateFailTime(_tmp_updateFailTime);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpSelIconUrl;
        _tmpSelIconUrl = _cursor.getString(_cursorIndexOfSelIconUrl);
        _item.setSelIconUrl(_tmpSelIconUrl);
        final String _tmpMeta;
        _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
        _item.setMeta(_tmpMeta);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAutoLoad)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAutoLoad);
        }
        final Boolean _tmpAutoLoad;
        if (_tmp_2 == null) {
          _tmpAutoLoad = null;
        } else {
          _tmpAutoLoad = _tmp_2 != 0;
        }
        _item.setAutoLoad(_tmpAutoLoad);
        final Long _tmp_useTime;
        if (_cursor.isNull(_cursorIndexOf_useTime)) {
          _tmp_useTime = null;
        } else {
          _tmp_useTime = _cursor.getLong(_cursorIndexOf_useTime);
        }
        _item.set_useTime(_tmp_useTime);
        final Long _tmp_updateVersion;
        if (_cursor.isNull(_cursorIndexOf_updateVersion)) {
          _tmp_updateVersion = null;
        } else {
          _tmp_updateVersion = _cursor.getLong(_cursorIndexOf_updateVersion);
        }
        _item.set_updateVersion(_tmp_updateVersion);
        final Long _tmpOnlineTs;
        if (_cursor.isNull(_cursorIndexOfOnlineTs)) {
          _tmpOnlineTs = null;
        } else {
          _tmpOnlineTs = _cursor.getLong(_cursorIndexOfOnlineTs);
        }
        _item.setOnlineTs(_tmpOnlineTs);
        final Integer _tmp_isNew;
        if (_cursor.isNull(_cursorIndexOf_isNew)) {
          _tmp_isNew = null;
        } else {
          _tmp_isNew = _cursor.getInt(_cursorIndexOf_isNew);
        }
        _item.set_isNew(_tmp_isNew);
        final Long _tmp_downloadTime;
        if (_cursor.isNull(_cursorIndexOf_downloadTime)) {
          _tmp_downloadTime = null;
        } else {
          _tmp_downloadTime = _cursor.getLong(_cursorIndexOf_downloadTime);
        }
        _item.set_downloadTime(_tmp_downloadTime);
        final Integer _tmp_effectType;
        if (_cursor.isNull(_cursorIndexOf_effectType)) {
          _tmp_effectType = null;
        } else {
          _tmp_effectType = _cursor.getInt(_cursorIndexOf_effectType);
        }
        _item.set_effectType(_tmp_effectType);
        final Integer _tmp_tagType;
        if (_cursor.isNull(_cursorIndexOf_tagType)) {
          _tmp_tagType = null;
        } else {
          _tmp_tagType = _cursor.getInt(_cursorIndexOf_tagType);
        }
        _item.set_tagType(_tmp_tagType);
        final String _tmpTagLink;
        _tmpTagLink = _cursor.getString(_cursorIndexOfTagLink);
        _item.setTagLink(_tmpTagLink);
        final String _tmpTagExtra;
        _tmpTagExtra = _cursor.getString(_cursorIndexOfTagExtra);
        _item.setTagExtra(_tmpTagExtra);
        final String _tmpPanelTips;
        _tmpPanelTips = _cursor.getString(_cursorIndexOfPanelTips);
        _item.setPanelTips(_tmpPanelTips);
        final Integer _tmp_volumeControl;
        if (_cursor.isNull(_cursorIndexOf_volumeControl)) {
          _tmp_volumeControl = null;
        } else {
          _tmp_volumeControl = _cursor.getInt(_cursorIndexOf_volumeControl);
        }
        _item.set_volumeControl(_tmp_volumeControl);
        final Integer _tmp_isMix;
        if (_cursor.isNull(_cursorIndexOf_isMix)) {
          _tmp_isMix = null;
        } else {
          _tmp_isMix = _cursor.getInt(_cursorIndexOf_isMix);
        }
        _item.set_isMix(_tmp_isMix);
        final Integer _tmp_isTouchable;
        if (_cursor.isNull(_cursorIndexOf_isTouchable)) {
          _tmp_isTouchable = null;
        } else {
          _tmp_isTouchable = _cursor.getInt(_cursorIndexOf_isTouchable);
        }
        _item.set_isTouchable(_tmp_isTouchable);
        final Integer _tmp_userFrontFacingCamera;
        if (_cursor.isNull(_cursorIndexOf_userFrontFacingCamera)) {
          _tmp_userFrontFacingCamera = null;
        } else {
          _tmp_userFrontFacingCamera = _cursor.getInt(_cursorIndexOf_userFrontFacingCamera);
        }
        _item.set_userFrontFacingCamera(_tmp_userFrontFacingCamera);
        final Integer _tmp_faceModeIcon;
        if (_cursor.isNull(_cursorIndexOf_faceModeIcon)) {
          _tmp_faceModeIcon = null;
        } else {
          _tmp_faceModeIcon = _cursor.getInt(_cursorIndexOf_faceModeIcon);
        }
        _item.set_faceModeIcon(_tmp_faceModeIcon);
        final Integer _tmp_isGame;
        if (_cursor.isNull(_cursorIndexOf_isGame)) {
          _tmp_isGame = null;
        } else {
          _tmp_isGame = _cursor.getInt(_cursorIndexOf_isGame);
        }
        _item.set_isGame(_tmp_isGame);
        final List<Integer> _tmp_forbidSceneList;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOf_forbidSceneList);
        _tmp_forbidSceneList = JsonListConverters.fromJsonIntList(_tmp_1);
        _item.set_forbidSceneList(_tmp_forbidSceneList);
        final Integer _tmp_isFilterable;
        if (_cursor.isNull(_cursorIndexOf_isFilterable)) {
          _tmp_isFilterable = null;
        } else {
          _tmp_isFilterable = _cursor.getInt(_cursorIndexOf_isFilterable);
        }
        _item.set_isFilterable(_tmp_isFilterable);
        final Integer _tmp_isVoiceChange;
        if (_cursor.isNull(_cursorIndexOf_isVoiceChange)) {
          _tmp_isVoiceChange = null;
        } else {
          _tmp_isVoiceChange = _cursor.getInt(_cursorIndexOf_isVoiceChange);
        }
        _item.set_isVoiceChange(_tmp_isVoiceChange);
        final Integer _tmp_nodeType;
        if (_cursor.isNull(_cursorIndexOf_nodeType)) {
          _tmp_nodeType = null;
        } else {
          _tmp_nodeType = _cursor.getInt(_cursorIndexOf_nodeType);
        }
        _item.set_nodeType(_tmp_nodeType);
        final List<Long> _tmpRecommendIds;
        final String _tmpRecommendIdsJson;
        _tmpRecommendIdsJson = _cursor.getString(_cursorIndexOfRecommendIds);
        _tmpRecommendIds = JsonListConverters.fromJsonLongList(_tmpRecommendIdsJson);
        _item.setRecommendIds(_tmpRecommendIds);
        final Long _tmp_collectionTime;
        if (_cursor.isNull(_cursorIndexOf_collectionTime)) {
          _tmp_collectionTime = null;
        } else {
          _tmp_collectionTime = _cursor.getLong(_cursorIndexOf_collectionTime);
        }
        _item.set_collectionTime(_tmp_collectionTime);
        final Integer _tmp_cyclicCount;
        if (_cursor.isNull(_cursorIndexOf_cyclicCount)) {
          _tmp_cyclicCount = null;
        } else {
          _tmp_cyclicCount = _cursor.getInt(_cursorIndexOf_cyclicCount);
        }
        _item.set_cyclicCount(_tmp_cyclicCount);
        final String _tmpShareText;
        _tmpShareText = _cursor.getString(_cursorIndexOfShareText);
        _item.setShareText(_tmpShareText);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAr)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfAr);
        }
        final Boolean _tmpAr;
        if (_tmp_3 == null) {
          _tmpAr = null;
        } else {
          _tmpAr = _tmp_3 != 0;
        }
        _item.setAr(_tmpAr);
        final String _tmpFilterSubtitle;
        _tmpFilterSubtitle = _cursor.getString(_cursorIndexOfFilterSubtitle);
        _item.setFilterSubtitle(_tmpFilterSubtitle);
        final Integer _tmp_ratioLimited;
        if (_cursor.isNull(_cursorIndexOf_ratioLimited)) {
          _tmp_ratioLimited = null;
        } else {
          _tmp_ratioLimited = _cursor.getInt(_cursorIndexOf_ratioLimited);
        }
        _item.set_ratioLimited(_tmp_ratioLimited);
        // is_visible is still converted even though the WHERE clause fixes it at 1, so every
        // EffectInfo returned here has visible set to true.
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible;
        if (_tmp_4 == null) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _tmp_4 != 0;
        }
        _item.setVisible(_tmpVisible);
        final Integer _tmp_smallIconType;
        if (_cursor.isNull(_cursorIndexOf_smallIconType)) {
          _tmp_smallIconType = null;
        } else {
          _tmp_smallIconType = _cursor.getInt(_cursorIndexOf_smallIconType);
        }
        _item.set_smallIconType(_tmp_smallIconType);
        final Integer _tmp_isLocationSticker;
        if (_cursor.isNull(_cursorIndexOf_isLocationSticker)) {
          _tmp_isLocationSticker = null;
        } else {
          _tmp_isLocationSticker = _cursor.getInt(_cursorIndexOf_isLocationSticker);
        }
        _item.set_isLocationSticker(_tmp_isLocationSticker);
        final Integer _tmp_isNeedShowPlayGuidance;
        if (_cursor.isNull(_cursorIndexOf_isNeedShowPlayGuidance)) {
          _tmp_isNeedShowPlayGuidance = null;
        } else {
          _tmp_isNeedShowPlayGuidance = _cursor.getInt(_cursorIndexOf_isNeedShowPlayGuidance);
        }
        _item.set_isNeedShowPlayGuidance(_tmp_isNeedShowPlayGuidance);
        final String _tmpAdjustBarConfig;
        _tmpAdjustBarConfig = _cursor.getString(_cursorIndexOfAdjustBarConfig);
        _item.setAdjustBarConfig(_tmpAdjustBarConfig);
        if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
          _item.businessSticker = null;
        } else {
          _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
        }
        _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
        _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTextSticker)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfTextSticker);
        }
        final Boolean _tmpTextSticker;
        if (_tmp_5 == null) {
          _tmpTextSticker = null;
        } else {
          _tmpTextSticker = _tmp_5 != 0;
        }
        _item.setTextSticker(_tmpTextSticker);
        _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
        final Integer _tmpTextLimited;
        if (_cursor.isNull(_cursorIndexOfTextLimited)) {
          _tmpTextLimited = null;
        } else {
          _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
        }
        _item.setTextLimited(_tmpTextLimited);
        _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
        final String _tmpBusinessSchema;
        _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
        _item.setBusinessSchema(_tmpBusinessSchema);
        final String _tmpBusinessText;
        _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
        _item.setBusinessText(_tmpBusinessText);
        _result.add(_item);
      }
      // Rows come back in the order SQLite picks, since the SQL has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the play-guide row of an effect; null when it has none.
  @Override
  public MaskedEffectEntity queryEffectBaseById(long id) {
    // The column list comes from the constant EffectInfo.BASE_INFO and the table is
    // effect_play_guide; the lookups below throw unless that selection includes id, btn_title,
    // btn_title_color, btn_bg_color, material_file, has_shown and effect_version.
    final String _sql = "SELECT " + EffectInfo.BASE_INFO + " FROM effect_play_guide WHERE id = ?";
    // One argument slot, for the id bound on the next line.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    final Cursor _cursor = roomDatabase.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBtnTitle = _cursor.getColumnIndexOrThrow("btn_title");
      final int _cursorIndexOfBtnTitleColor = _cursor.getColumnIndexOrThrow("btn_title_color");
      final int _cursorIndexOfBtnBgColor = _cursor.getColumnIndexOrThrow("btn_bg_color");
      final int _cursorIndexOfMaterialFile = _cursor.getColumnIndexOrThrow("material_file");
      final int _cursorIndexOfHasShown = _cursor.getColumnIndexOrThrow("has_shown");
      final int _cursorIndexOfEffectVersion = _cursor.getColumnIndexOrThrow("effect_version");
      // _result is final and assigned once in each branch of the if, so the compiler checks that
      // both paths set it.
      final MaskedEffectEntity _result;
      // Only the first matching row is used; with no row for the id the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new MaskedEffectEntity();
        // The id column goes to _effectId, with NULL kept as null by the conditional, which boxes
        // the long.
        _result.set_effectId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
        // btn_title goes to displayName, btn_title_color to iconUrl and btn_bg_color to md5;
        // callers read those properties to get the button values back.
        _result.setDisplayName(_cursor.getString(_cursorIndexOfBtnTitle));
        _result.setIconUrl(_cursor.getString(_cursorIndexOfBtnTitleColor));
        _result.setMd5(_cursor.getString(_cursorIndexOfBtnBgColor));
        // material_file is placed in zipRelUrl.
        _result.setZipRelUrl(_cursor.getString(_cursorIndexOfMaterialFile));
        // has_shown becomes a Boolean through setAr: NULL gives null, 0 gives false, any other
        // number true.
        _result.setAr(_cursor.isNull(_cursorIndexOfHasShown) ? null : _cursor.getInt(_cursorIndexOfHasShown) != 0);
        // effect_version is read as an Integer into setType, with NULL kept as null.
        _result.setType(_cursor.isNull(_cursorIndexOfEffectVersion) ? null : _cursor.getInt(_cursorIndexOfEffectVersion));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing happen whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }
}
