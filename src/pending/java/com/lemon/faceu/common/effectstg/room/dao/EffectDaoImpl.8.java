package com.lemon.faceu.common.effectstg.room.dao;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style data access for the effect table. Each query builds its SQL, binds its arguments, and
 * maps every result row to an EffectInfo column by column.
 */
public class EffectDaoImpl extends BaseDao {
    private final RoomDatabase database;

    /**
     * Loads the effect rows whose ids are in the given list and maps each row to an EffectInfo.
     */
    @Override
    public List<EffectInfo> queryByIds(List<Long> ids) {
        // The IN list is built at run time because Room cannot bind a whole list to one
        // placeholder. Each id gets its own "?".
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM effect WHERE id in (");
        int size = ids.size();
        // For 3 ids this appends "?,?,?", which gives "SELECT * FROM effect WHERE id in (?,?,?)".
        // An empty list appends nothing and leaves "in ()". SQLite accepts that and matches no
        // rows.
        StringUtil.appendPlaceholders(builder, size);
        // The argument count passed here must equal the number of placeholders, or binding past
        // the end fails. The acquired statement is pooled and must be released in the finally
        // block below.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.append(")").toString(), 0 + size);
        // SQLite bind indices start at 1, not 0. The index follows the list order, so the first id
        // fills the first "?".
        int index = 1;
        for (Long id : ids) {
            // A null id is bound as SQL NULL. "id in (NULL)" never compares equal, so a null entry
            // adds no rows and does not fail the query.
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id);
            }
            index++;
        }
        // The cursor is open from here on. It has to be closed on every path, which is why the
        // mapping below sits inside try/finally.
        Cursor cursor = database.query(statement);
        List<EffectInfo> result;
        // The finally block closes the cursor and releases the statement even when a column lookup
        // or a JSON converter throws partway through.
        try {
            // Column positions are looked up once, before the loop, rather than per row.
            // getColumnIndexOrThrow throws if the table lacks any of these names, so every column
            // listed here must exist in the effect schema.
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
            // The list is sized from the row count up front. Rows come back in SQLite's order, not
            // in the order of the ids passed in. Duplicate ids do not duplicate rows, because IN
            // matches each row at most once. With no matching rows the result is an empty list,
            // never null.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EffectInfo item;
                item = new EffectInfo();
                final Long tmp;
                // isNull is checked first because getLong returns 0 for SQL NULL. Without the
                // check, a missing value would become 0 instead of staying null. The same pattern
                // is used for every boxed Integer and Long field below.
                if (cursor.isNull(columnIndexOrThrow)) {
                    tmp = null;
                } else {
                    tmp = cursor.getLong(columnIndexOrThrow);
                }
                item.set_effectId(tmp);
                // getString already returns null for SQL NULL, so text columns need no isNull
                // check.
                item.setName(cursor.getString(columnIndexOrThrow2));
                item.setUnzipUrl(cursor.getString(columnIndexOrThrow3));
                final Integer tmp_2;
                if (cursor.isNull(columnIndexOrThrow4)) {
                    tmp_2 = null;
                } else {
                    tmp_2 = cursor.getInt(columnIndexOrThrow4);
                }
                item.set_useStatus(tmp_2);
                // group_list is stored as JSON text and decoded into a list of longs by the shared
                // converter. How NULL or malformed text is handled depends on that converter.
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
                // auto_down is stored as an integer but exposed as a Boolean. The conversion takes
                // two steps so that NULL is kept apart from false.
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
                    // Any nonzero value counts as true, so 1 and 2 both give true, and only 0
                    // gives false.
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
                // forbid_scene is decoded as a JSON list of integers, unlike group_list and
                // recommend_ids, which hold longs.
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
                // recommend_ids uses the same long-list JSON decoding as group_list.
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
                // is_ar follows the same three-state mapping as auto_down: NULL gives null, 0
                // gives false, and any other value gives true.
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
                // is_visible uses the same three-state mapping. A row with NULL here yields a null
                // Boolean, not false.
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
                // businessSticker is assigned as a field rather than through a setter. The isNull
                // check still keeps SQL NULL as null instead of 0.
                if (cursor.isNull(columnIndexOrThrow50)) {
                    item.businessSticker = null;
                } else {
                    item.businessSticker = cursor.getInt(columnIndexOrThrow50);
                }
                item.businessDeeplink = cursor.getString(columnIndexOrThrow51);
                item.businessIcon = cursor.getString(columnIndexOrThrow52);
                // text_sticker follows the same three-state Boolean mapping as the other flag
                // columns.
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
                // This column is read with getString, so its stored value reaches the field as
                // text without any numeric or Boolean conversion.
                item.isVoiceRecognition = cursor.getString(columnIndexOrThrow56);
                item.setBusinessSchema(cursor.getString(columnIndexOrThrow57));
                item.setBusinessText(cursor.getString(columnIndexOrThrow58));
                // The item is added only after every column is mapped. If a converter throws, the
                // partly filled item never reaches the list.
                result.add(item);
            }
        } finally {
            // The cursor is closed before the statement goes back to the pool. After release the
            // statement may be reused by another query, so it must not be touched here again.
            cursor.close();
            statement.release();
        }
        // result is always assigned inside the try. If the try throws, the exception propagates
        // after cleanup and this line is never reached.
        return result;
    }
}
