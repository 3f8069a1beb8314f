package com.lemon.faceu.common.effectstg.room.dao;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;

import java.util.ArrayList;
import java.util.List;

// Loads the effects whose auto_update column is 3 and maps each row to an EffectInfo.
public class EffectDaoImpl extends EffectInfoDao {
    private final RoomDatabase database;

    /**
     * Reads every matching row in a single pass and builds a new EffectInfo for each one, filling
     * every mapped column.
     */
    @Override
    public List<EffectInfo> queryDownloadedEffects() {
        // The SQL has no bind arguments, hence the count of 0. Every returned row has auto_update
        // equal to 3, and that value is copied into each item through set_isAutoUpdate.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM effect WHERE auto_update = 3", 0);
        Cursor cursor = this.database.query(query);
        try {
            // Every column index is resolved once, before any row is read. If a column is missing
            // from the table, getColumnIndexOrThrow throws IllegalArgumentException here, and the
            // finally block still cleans up.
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
            // getCount sizes the list up front. When no rows match, the method returns an empty
            // list, never null.
            List<EffectInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EffectInfo item = new EffectInfo();
                // getLong and getInt return 0 for a SQL NULL, so the isNull check is what keeps a
                // missing value as null instead of 0. Every boxed column below follows the same
                // pattern.
                item.set_effectId(cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex)));
                item.setName(cursor.getString(nameIndex));
                item.setUnzipUrl(cursor.getString(unzipUrlIndex));
                item.set_useStatus(cursor.isNull(useStatusIndex) ? null : Integer.valueOf(cursor.getInt(useStatusIndex)));
                // The raw column text is passed to the converter unchanged, so a NULL or malformed
                // group_list yields whatever JsonListConverters returns for it. The same applies
                // to forbid_scene and recommend_ids.
                item.setGroupList(JsonListConverters.fromJsonLongList(cursor.getString(groupListIndex)));
                item.setDisplayName(cursor.getString(displayNameIndex));
                item.set_version(cursor.isNull(versionIndex) ? null : Integer.valueOf(cursor.getInt(versionIndex)));
                item.set_type(cursor.isNull(typeIndex) ? null : Integer.valueOf(cursor.getInt(typeIndex)));
                // Column names and member names differ in several places. zip_url feeds
                // setZipRelUrl, click_icon feeds setSelIconUrl, auto_down feeds setAutoLoad,
                // icon_type feeds set_smallIconType, and business_resource_path feeds
                // businessIcon. Renaming either side means updating the string here.
                item.setZipRelUrl(cursor.getString(zipUrlIndex));
                item.setMd5(cursor.getString(md5Index));
                item.set_downloadStatus(cursor.isNull(downloadStatusIndex) ? null : Integer.valueOf(cursor.getInt(downloadStatusIndex)));
                item.set_isAutoUpdate(cursor.isNull(autoUpdateIndex) ? null : Integer.valueOf(cursor.getInt(autoUpdateIndex)));
                item.set_updateFailTime(cursor.isNull(updateFailTimeIndex) ? null : Integer.valueOf(cursor.getInt(updateFailTimeIndex)));
                item.setIconUrl(cursor.getString(iconIndex));
                item.setSelIconUrl(cursor.getString(clickIconIndex));
                item.setMeta(cursor.getString(metaIndex));
                // auto_down is stored as an integer. NULL stays null, 0 becomes false, and any
                // other value, such as 1 or 2, becomes true.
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
                // is_ar uses the same integer-to-Boolean rule: NULL stays null, and any non-zero
                // value becomes true.
                Integer arTemp = cursor.isNull(isArIndex) ? null : Integer.valueOf(cursor.getInt(isArIndex));
                item.setAr(arTemp == null ? null : arTemp != 0);
                item.setFilterSubtitle(cursor.getString(filterSubtitleIndex));
                item.set_ratioLimited(cursor.isNull(ratioLimitedIndex) ? null : Integer.valueOf(cursor.getInt(ratioLimitedIndex)));
                // is_visible uses the same integer-to-Boolean rule, so a NULL visibility is passed
                // on as null, not false.
                Integer visibleTemp = cursor.isNull(isVisibleIndex) ? null : Integer.valueOf(cursor.getInt(isVisibleIndex));
                item.setVisible(visibleTemp == null ? null : visibleTemp != 0);
                item.set_smallIconType(cursor.isNull(iconTypeIndex) ? null : Integer.valueOf(cursor.getInt(iconTypeIndex)));
                item.set_isLocationSticker(cursor.isNull(isLocationStickerIndex) ? null : Integer.valueOf(cursor.getInt(isLocationStickerIndex)));
                item.set_isNeedShowPlayGuidance(cursor.isNull(isNeedShowPlayGuidanceIndex) ? null : Integer.valueOf(cursor.getInt(isNeedShowPlayGuidanceIndex)));
                item.setAdjustBarConfig(cursor.getString(adjustBarConfigIndex));
                // businessSticker is assigned directly rather than through a setter. The explicit
                // branch keeps NULL apart from 0 in the same way as the isNull checks above.
                if (cursor.isNull(businessStickerIndex)) {
                    item.businessSticker = null;
                } else {
                    item.businessSticker = cursor.getInt(businessStickerIndex);
                }
                item.businessDeeplink = cursor.getString(businessDeeplinkIndex);
                item.businessIcon = cursor.getString(businessResourcePathIndex);
                // text_sticker uses the same integer-to-Boolean rule as auto_down.
                Integer textStickerTemp = cursor.isNull(textStickerIndex) ? null : Integer.valueOf(cursor.getInt(textStickerIndex));
                item.setTextSticker(textStickerTemp == null ? null : textStickerTemp != 0);
                item.defaultText = cursor.getString(defaultTextIndex);
                item.setTextLimited(cursor.isNull(textLimitedIndex) ? null : Integer.valueOf(cursor.getInt(textLimitedIndex)));
                // isVoiceRecognition is read as text with getString, not as an integer, and its
                // column name is camel case, unlike the others.
                item.isVoiceRecognition = cursor.getString(isVoiceRecognitionIndex);
                item.setBusinessSchema(cursor.getString(businessSchemaIndex));
                item.setBusinessText(cursor.getString(businessTextIndex));
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed before the query goes back to RoomSQLiteQuery's pool. Both
            // steps run even when a column lookup or a setter throws, so no exit path leaves
            // either one open.
            cursor.close();
            query.release();
        }
    }
}
