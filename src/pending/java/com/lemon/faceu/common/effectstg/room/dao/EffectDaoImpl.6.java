package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the effect table that maps each row of a query onto a new EffectInfo; the
 * RoomDatabase reference is final and shared by every query in this class.
 */
public class EffectDaoImpl extends BaseDao {
    private final RoomDatabase database;

    @Override
    public List<EffectInfo> queryInvalidEffects() {
        // The value 2 is written into the SQL text, so the statement has no bind arguments and
        // acquire takes 0 as its argument count; binding a parameter later would need that count
        // raised to match.
        RoomSQLiteQuery curQuery = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE use_status = 2", 0);
        Cursor cursor = database.query(curQuery);
        try {
            // Every index is looked up once, before the loop, instead of per row. Because the
            // query is SELECT *, a missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException and the whole call fails, so the table must keep every
            // column named here.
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
            // Several column names differ from the field they fill: downloaded feeds the download
            // status, auto_update the auto update flag, icon and click_icon the icon URLs,
            // auto_down the auto load flag and business_resource_path the business icon. Renaming
            // either side means changing only that one pair.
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
            // The list is sized from the row count, so a query that matches no rows gives an empty
            // list rather than null.
            List<EffectInfo> _result = new ArrayList<EffectInfo>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext both steps forward and ends
            // the loop after the last row.
            while (cursor.moveToNext()) {
                final EffectInfo _item2;
                _item2 = new EffectInfo();
                // The primitive getters never return null, so the isNull check is what keeps a
                // NULL column as null instead of a number; each nullable numeric column below
                // repeats this pattern.
                _item2.set_effectId(cursor.isNull(_cursorIndexOfId) ? null : cursor.getLong(_cursorIndexOfId));
                // Text columns are passed straight through with no null check, so a NULL column
                // reaches the setter as whatever getString gives for it.
                _item2.setName(cursor.getString(_cursorIndexOfName));
                _item2.setUnzipUrl(cursor.getString(_cursorIndexOfUnzipUrl));
                _item2.set_useStatus(cursor.isNull(_cursorIndexOfUseStatus) ? null : cursor.getInt(_cursorIndexOfUseStatus));
                // group_list holds a JSON array in a text column and is parsed into a list of
                // Long; the parsed result is only as good as the stored JSON.
                _item2.setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(_cursorIndexOfGroupList)));
                _item2.setDisplayName(cursor.getString(_cursorIndexOfDisplayName));
                _item2.set_version(cursor.isNull(_cursorIndexOfVersion) ? null : cursor.getInt(_cursorIndexOfVersion));
                _item2.set_type(cursor.isNull(_cursorIndexOfType) ? null : cursor.getInt(_cursorIndexOfType));
                _item2.setZipRelUrl(cursor.getString(_cursorIndexOfZipUrl));
                _item2.setMd5(cursor.getString(_cursorIndexOfMd5));
                _item2.set_downloadStatus(cursor.isNull(_cursorIndexOfDownloadStatus) ? null : cursor.getInt(_cursorIndexOfDownloadStatus));
                _item2.set_isAutoUpdate(cursor.isNull(_cursorIndexOfIsAutoUpdate) ? null : cursor.getInt(_cursorIndexOfIsAutoUpdate));
                // update_fail_time is read with getInt, so only values that fit in an int are read
                // back as stored.
                _item2.set_updateFailTime(cursor.isNull(_cursorIndexOfUpdateFailTime) ? null : cursor.getInt(_cursorIndexOfUpdateFailTime));
                _item2.setIconUrl(cursor.getString(_cursorIndexOfIconUrl));
                _item2.setSelIconUrl(cursor.getString(_cursorIndexOfSelIconUrl));
                _item2.setMeta(cursor.getString(_cursorIndexOfMeta));
                final Boolean _tmp;
                final Integer _tmp_1;
                _tmp_1 = cursor.isNull(_cursorIndexOfIsAutoLoad) ? null : cursor.getInt(_cursorIndexOfIsAutoLoad);
                // Flags are stored as integers and any nonzero value counts as true, so 1 and 2
                // both give true, 0 gives false and NULL gives null.
                _tmp = _tmp_1 == null ? null : _tmp_1 != 0;
                _item2.setAutoLoad(_tmp);
                final Long _tmp_2;
                // These columns are read with getLong and passed to Long setters, so values beyond
                // the int range keep their full width.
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
                // field_forbid_scene is parsed as a list of Integer, while recommend_ids further
                // down is parsed as a list of Long; the two converters are not interchangeable.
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
                // Same integer-to-Boolean rule as auto_down, where only 0 is false and NULL stays
                // null.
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
                // Same integer-to-Boolean rule, where only 0 is false and NULL stays null.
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
                // businessSticker, businessDeeplink, businessIcon, defaultText and
                // isVoiceRecognition are set directly on the fields rather than through setters,
                // so any logic a setter would apply is skipped for them.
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
                // Same integer-to-Boolean rule, where only 0 is false and NULL stays null.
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
                // isVoiceRecognition is read as text and kept as a String, with no conversion to a
                // Boolean as the other flags get.
                _item2.isVoiceRecognition = cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item2.setBusinessSchema(cursor.getString(_cursorIndexOfBusinessSchema));
                _item2.setBusinessText(cursor.getString(_cursorIndexOfBusinessText));
                _result.add(_item2);
            }
            // Every row has already been copied into EffectInfo objects, so the list stays usable
            // after the cursor is closed in the finally block.
            return _result;
        } finally {
            // The cursor is closed before the query is released, so it is never left open over a
            // query that has already gone back to the pool.
            cursor.close();
            curQuery.release();
        }
    }
}
