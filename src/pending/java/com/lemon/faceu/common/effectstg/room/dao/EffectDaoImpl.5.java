package com.lemon.faceu.common.effectstg.room.dao;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written mapping from rows of the effect table to EffectInfo, read through the held
 * RoomDatabase. Each column read here must keep its name in step with the table schema, because a
 * mismatch makes the lookup below throw.
 */
public class EffectDaoImpl extends BaseDao {
    private final RoomDatabase database;

    // Reads the effects set to auto-update and maps each database row onto an EffectInfo.
    @Override
    public List<EffectInfo> queryUpdatableEffects(){
        final String _sql =
            "SELECT * FROM effect WHERE auto_update = 2";
        // The query has no bind arguments, so the pooled statement is acquired with 0. It must be
        // given back exactly once, which the finally block does after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The cursor is obtained before the try, so the finally block only runs once there is a
        // cursor to close.
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once, before the loop, rather than once per row.
            // getColumnIndexOrThrow throws if a name is absent from the result, so renaming a
            // column in the table without changing it here fails the whole call instead of reading
            // the wrong data. The finally block still closes the cursor in that case.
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
            // The column is named field_is_user_front_camera, without "face", although the
            // variable and setter names contain it.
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
            // ratio_limited is read through a variable named EffectRatioLimited and ends up in
            // set_ratioLimited.
            final int _cursorIndexOfEffectRatioLimited = _cursor.getColumnIndexOrThrow("ratio_limited");
            final int _cursorIndexOfIsVisible = _cursor.getColumnIndexOrThrow("is_visible");
            final int _cursorIndexOfIconType = _cursor.getColumnIndexOrThrow("icon_type");
            final int _cursorIndexOfIsLocationSticker = _cursor.getColumnIndexOrThrow("is_location_sticker");
            final int _cursorIndexOfIsNeedShowPlayGuidance = _cursor.getColumnIndexOrThrow("is_need_show_play_guidance");
            final int _cursorIndexOfAdjustBarConfig = _cursor.getColumnIndexOrThrow("adjust_bar_config");
            final int _cursorIndexOfBusinessSticker = _cursor.getColumnIndexOrThrow("business_sticker");
            final int _cursorIndexOfBusinessDeeplink = _cursor.getColumnIndexOrThrow("business_deeplink");
            // The business_resource_path column fills businessIcon, so a rename on either side has
            // to be changed here too.
            final int _cursorIndexOfBusinessIcon = _cursor.getColumnIndexOrThrow("business_resource_path");
            final int _cursorIndexOfTextSticker = _cursor.getColumnIndexOrThrow("text_sticker");
            final int _cursorIndexOfDefaultText = _cursor.getColumnIndexOrThrow("default_text");
            final int _cursorIndexOfTextLimited = _cursor.getColumnIndexOrThrow("text_limited");
            // This column name is camelCase, unlike the snake_case names around it. It must match
            // the table's column name exactly.
            final int _cursorIndexOfIsVoiceRecognition = _cursor.getColumnIndexOrThrow("isVoiceRecognition");
            final int _cursorIndexOfBusinessSchema = _cursor.getColumnIndexOrThrow("business_schema");
            final int _cursorIndexOfBusinessText = _cursor.getColumnIndexOrThrow("business_text");
            // The list is sized from the row count. With no matching rows, the loop never runs and
            // an empty list is returned, never null.
            final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
            // A new cursor sits before the first row, so moveToNext both advances to each row and
            // ends the loop after the last one.
            while(_cursor.moveToNext()) {
                final EffectInfo _item;
                _item = new EffectInfo();
                final Long _tmp;
                // isNull is checked before reading, so a NULL column stays null in the boxed field
                // instead of turning into whatever number the cursor would give for it. Every
                // numeric column below follows the same pattern.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfId);
                }
                // The row's id column becomes the item's _effectId. A NULL id is passed on as
                // null.
                _item.set_effectId(_tmp);
                final String _tmpName;
                // getString gives null for a NULL column, so text columns are read directly
                // without an isNull check.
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
                // group_list is stored as JSON text and turned into a List<Long> by the converter.
                // The raw string, which may be null, is passed straight to it.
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
                // zip_url fills the field set by setZipRelUrl. The column and setter names differ,
                // so search by column name when changing either.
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
                // The downloaded column fills _downloadStatus as a nullable Integer, not a
                // Boolean.
                _item.set_downloadStatus(_tmpDownloadStatus);
                final Integer _tmpIsAutoUpdate;
                if (_cursor.isNull(_cursorIndexOfAutoUpdate)) {
                    _tmpIsAutoUpdate = null;
                } else {
                    // Because of the WHERE clause, every item this method returns has
                    // _isAutoUpdate set to 2.
                    _tmpIsAutoUpdate = _cursor.getInt(_cursorIndexOfAutoUpdate);
                }
                _item.set_isAutoUpdate(_tmpIsAutoUpdate);
                final Integer _tmpUpdateFailTime;
                if (_cursor.isNull(_cursorIndexOfUpdateFailTime)) {
                    _tmpUpdateFailTime = null;
                } else {
                    // update_fail_time is read as a 32-bit int, while use_time, download_time and
                    // the other time columns are read as long.
                    _tmpUpdateFailTime = _cursor.getInt(_cursorIndexOfUpdateFailTime);
                }
                _item.set_updateFailTime(_tmpUpdateFailTime);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                // icon fills setIconUrl and click_icon fills setSelIconUrl. The column names do
                // not match the setter names.
                _item.setIconUrl(_tmpIcon);
                final String _tmpClickIcon;
                _tmpClickIcon = _cursor.getString(_cursorIndexOfClickIcon);
                _item.setSelIconUrl(_tmpClickIcon);
                final String _tmpMeta;
                _tmpMeta = _cursor.getString(_cursorIndexOfMeta);
                _item.setMeta(_tmpMeta);
                // auto_down is an integer column read into a tri-state Boolean. NULL gives null, 0
                // gives false, and any other value gives true. For example, 1 and 2 both become
                // true.
                final Boolean _tmpAutoLoad;
                final Integer _tmp_1;
                if (_cursor.isNull(_cursorIndexOfAutoDown)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfAutoDown);
                }
                if (_tmp_1 == null) {
                    _tmpAutoLoad = null;
                } else {
                    // Zero maps to false and every other stored integer maps to true.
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
                // field_forbid_scene is JSON text decoded into a list of Integer, not Long as for
                // group_list and recommend_ids. Swapping the two converters would change the
                // element type.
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
                // recommend_ids is decoded the same way as group_list.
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
                // is_ar uses the same NULL/0/non-zero mapping to Boolean as auto_down.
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
                // is_visible maps to Boolean in the same way: NULL gives null, 0 gives false, and
                // anything else gives true.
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
                // icon_type is stored through set_smallIconType.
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
                // businessSticker, businessDeeplink and businessIcon are written straight to the
                // item's fields instead of through setters. Anything a setter would do is
                // therefore skipped for them.
                if (_cursor.isNull(_cursorIndexOfBusinessSticker)) {
                    _item.businessSticker = null;
                } else {
                    _item.businessSticker = _cursor.getInt(_cursorIndexOfBusinessSticker);
                }
                _item.businessDeeplink = _cursor.getString(_cursorIndexOfBusinessDeeplink);
                _item.businessIcon = _cursor.getString(_cursorIndexOfBusinessIcon);
                // text_sticker is read as an Integer first and then converted to Boolean by the
                // same rule, non-zero meaning true.
                final Integer _tmpTextSticker;
                if (_cursor.isNull(_cursorIndexOfTextSticker)) {
                    _tmpTextSticker = null;
                } else {
                    _tmpTextSticker = _cursor.getInt(_cursorIndexOfTextSticker);
                }
                final Boolean _tmpTextSticker1;
                if (_tmpTextSticker == null) {
                    _tmpTextSticker1 = null;
                } else {
                    _tmpTextSticker1 = _tmpTextSticker != 0;
                }
                _item.setTextSticker(_tmpTextSticker1);
                // defaultText is also assigned as a field directly.
                _item.defaultText = _cursor.getString(_cursorIndexOfDefaultText);
                final Integer _tmpTextLimited;
                if (_cursor.isNull(_cursorIndexOfTextLimited)) {
                    _tmpTextLimited = null;
                } else {
                    _tmpTextLimited = _cursor.getInt(_cursorIndexOfTextLimited);
                }
                _item.setTextLimited(_tmpTextLimited);
                // isVoiceRecognition is read as text and stored unchanged. Despite the "is"
                // prefix, no Boolean conversion is applied.
                _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
                _item.setBusinessSchema(_cursor.getString(_cursorIndexOfBusinessSchema));
                _item.setBusinessText(_cursor.getString(_cursorIndexOfBusinessText));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing and releasing run on both the normal return and any exception thrown while
            // mapping. The cursor is closed first, and then the statement goes back to the pool.
            // After release, _statement must not be used again.
            _cursor.close();
            _statement.release();
        }
    }
}
