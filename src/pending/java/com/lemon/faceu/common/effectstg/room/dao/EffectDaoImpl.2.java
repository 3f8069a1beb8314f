package com.lemon.faceu.common.effectstg.room.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.room.converter.JsonListConverters;
import com.lemon.faceu.common.effectstg.room.entity.EffectUnzipEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the effect and dirty_effect tables. Each write runs in its own transaction, and
 * each read releases its cursor and query in a finally block, so a thrown exception never leaves a
 * transaction open or a pooled statement held.
 */
public class EffectDaoImpl extends EffectInfoDao {
  /**
   * Every query, transaction and statement below goes through this one database handle. Calls that
   * nest inside a caller's transaction join it rather than committing on their own.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __effectInfoInsertionAdapterOfEffectInfo;

  private final EntityInsertionAdapter __effectUnzipEntityInsertionAdapterOfEffectUnzipEntity;

  private final EntityDeletionOrUpdateAdapter __effectInfoUpdateAdapterOfEffectInfo;

  /**
   * Shared statements are pooled and reused across calls. Each acquire() must be paired with
   * exactly one release(), or later callers will not get the pooled statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearDirtyEffect;

  private final SharedSQLiteStatement __preparedStmtOfClearDirtyEffects;

  /**
   * Returns the SQLite row id that insertAndReturnId reports for the new row. If the adapter
   * throws, setTransactionSuccessful is skipped and endTransaction rolls the insert back.
   */
  public long insertEffect(final EffectInfo info) {
    __db.beginTransaction();
    try {
      long _result = __effectInfoInsertionAdapterOfEffectInfo.insertAndReturnId(info);
      // Marking success must come after the insert and before the finally block. endTransaction
      // commits only if this flag was set, so moving it above the insert would commit even when
      // the insert fails.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEffectEntity(final EffectUnzipEntity dirtyEffectEntity) {
    __db.beginTransaction();
    try {
      __effectUnzipEntityInsertionAdapterOfEffectUnzipEntity.insert(dirtyEffectEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the update adapter changed. Room matches the entity by primary key,
   * so 0 means no stored row had that key, and nothing is written.
   */
  public int updateEffect(final EffectInfo info) {
    __db.beginTransaction();
    try {
      // The count starts at 0 and adds the adapter's result. A failed update never reaches the
      // return, because the exception skips it and the transaction rolls back.
      int _total = 0;
      _total += __effectInfoUpdateAdapterOfEffectInfo.handle(info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEffects() {
    // The statement is acquired before the transaction begins, and it is released only after
    // endTransaction. Releasing it earlier would hand a statement that is still executing to
    // another caller.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirtyEffect.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release stays in the finally block so the pooled statement goes back even when
      // executeUpdateDelete throws.
      __preparedStmtOfClearDirtyEffect.release(_stmt);
    }
  }

  @Override
  public void deleteInvalidEffects() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearDirtyEffects.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearDirtyEffects.release(_stmt);
    }
  }

  @Override
  public List<EffectInfo> queryAllEffects() {
    final String _sql = "SELECT * FROM effect WHERE downloaded = 3 AND use_status = 1 ORDER BY download_time ASC";
    // The argument count is 0 because the SQL has no '?' placeholders. Adding a bound parameter
    // would mean raising this count and binding the value before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This read runs outside any transaction, so it sees only data that was committed before the
    // query ran.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. Renaming or
      // dropping any column below breaks this whole query before a single row is read. Several
      // column names differ from their fields: "downloaded" feeds downloadStatus, "auto_down"
      // feeds autoLoad, "icon" feeds iconUrl, and "business_resource_path" feeds businessIcon.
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
      // The list is presized to the row count. Each row becomes one new EffectInfo, in cursor
      // order.
      final List<EffectInfo> _result = new ArrayList<EffectInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EffectInfo _item;
        _item = new EffectInfo();
        final Long _tmpEffectId;
        // Cursor.getLong returns 0 for a NULL column. The isNull check keeps a missing id as null
        // rather than turning it into 0. Every Integer and Long column below uses the same check
        // for the same reason.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpEffectId = null;
        } else {
          _tmpEffectId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.set_effectId(_tmpEffectId);
        final String _tmpName;
        // getString already returns null for a NULL column, so text columns need no isNull check.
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
        // group_list is stored as JSON text. The raw string, which may be null, is handed to the
        // converter, which decides what an empty or null value becomes.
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
        // The INTEGER column becomes a nullable Boolean. NULL stays null, 0 becomes false, and any
        // other value becomes true; for example, 2 becomes true. is_ar, is_visible and
        // text_sticker are read the same way below.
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
        // field_forbid_scene is decoded as a list of Integer. group_list and recommend_ids are
        // decoded as lists of Long, so the two converters must not be swapped.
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
        // businessSticker, businessDeeplink, businessIcon, defaultText and isVoiceRecognition are
        // written straight to fields instead of through setters. Any logic added to setters for
        // these fields will not run here.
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
        // isVoiceRecognition is read as text with no conversion, so whatever string is stored
        // comes back unchanged.
        _item.isVoiceRecognition = _cursor.getString(_cursorIndexOfIsVoiceRecognition);
        final String _tmpBusinessSchema;
        _tmpBusinessSchema = _cursor.getString(_cursorIndexOfBusinessSchema);
        _item.setBusinessSchema(_tmpBusinessSchema);
        final String _tmpBusinessText;
        _tmpBusinessText = _cursor.getString(_cursorIndexOfBusinessText);
        _item.setBusinessText(_tmpBusinessText);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool. Both steps sit in the
      // finally block, so a missing column or a converter exception still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the unzip paths stored in the dirty_effect table.
  @Override
  public List<String> queryAllEffectNames() {
    final String _sql = "SELECT unzip_url FROM dirty_effect";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // An empty dirty_effect table yields an empty list. Duplicate or NULL unzip_url values are
      // returned as they are stored.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is valid only because unzip_url is the single selected column. Adding columns to
        // the SELECT in front of it would shift this index.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
