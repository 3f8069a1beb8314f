/*
 * Classifies effect tags and ids as makeup, filter, beautify, skin, complexion or body reshape,
 * and keeps static shared state: a name-to-id map and an enabled flag. It saves and loads the
 * last-checked effect ids as one ';'-joined string in KVSysConfigStorage. It also decides from a
 * resource's params file whether the old beauty deformation applies, maps face-style indexes to
 * names, and reads a filter's saved makeup strength.
 */
package com.lemon.faceu.common.effectstg;

import android.text.TextUtils;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.UseOldBeautyZipEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectUtils {

  /**
   * Filled by putNameId and read by getIdByName, on which isMakeupId depends. It is public and
   * static, so any caller can change it.
   */
  public static HashMap<String, Long> nameToIdMap = new HashMap<>();
  private static boolean enabled = false;

  // 是否是美妆类型素材
  public static boolean isSkinOrMakeupType(String tag) {
    // tag must not be null, because a switch on a null String throws NullPointerException.
    switch (tag) {
      case "skin":
      case "lipstick":
      case "blusher":
      case "eyebrows":
      case "shadow":
      case "eye shadow":
      case "eyeliner":
      case "hair coloring":
      case "contacts":
        return true;
      default:
        return false;
    }
  }

  // 是否是面部美妆类型素材（不含skin）
  public static boolean isFacialMakeupType(String tag) {
    // Same tags as isSkinOrMakeupType minus "skin". Because it uses equals, a null tag returns
    // false.
    if ("lipstick".equals(tag)
        || "blusher".equals(tag)
        || "eyebrows".equals(tag)
        || "shadow".equals(tag)
        || "eye shadow".equals(tag)
        || "eyeliner".equals(tag)
        || "contacts".equals(tag)
        || "hair coloring".equals(tag)) {
      return true;
    }
    return false;
  }

  // 是否是美妆类型素材，通过素材id判断，id为null时也返回true
  public static boolean isMakeupId(Long effectId) {
    // A null id counts as makeup. A name missing from nameToIdMap resolves to -1, so an id of -1
    // matches whenever any of these names is unregistered. Auto-unboxing makes these value
    // comparisons, not Long identity checks.
    return effectId == null ||
        effectId == getIdByName("blusher") ||
        effectId == getIdByName("lipstick") ||
        effectId == getIdByName("eyebrows") ||
        effectId == getIdByName("eye shadow") ||
        effectId == getIdByName("eyeliner") ||
        effectId == getIdByName("contacts") ||
        effectId == getIdByName("hair coloring") ||
        effectId == getIdByName("shadow");
  }

  public static boolean isFilterType(String tag) {
    return "filter".equals(tag);
  }

  public static boolean isBeautifyType(String tag) {
    return "beautify".equals(tag);
  }

  public static boolean isSkinType(String tag) {
    return "skin".equals(tag);
  }

  // 是否是调整类型素材
  public static boolean isComplexionType(String tag) {
    return "complexion".equals(tag);
  }

  public static boolean isBodyReshapeType(String tag) {
    return "body_reshape".equals(tag);
  }

  public static List<Long> loadCheckedIds() {
    String lastEffectId = KVSysConfigStorage.getInstance()
        .getString(28);
    List<Long> effectList = new ArrayList<>();
    if (TextUtils.isEmpty(lastEffectId)) {
      return effectList;
    }

    String[] lastEffectIdArr = lastEffectId.split(";");
    for (String effectId : lastEffectIdArr) {
      // 默认值
      Long effectIdLong = StringUtils2.parseLong(effectId, -1L);
      effectList.add(effectIdLong);
    }

    return effectList;
  }

  /**
   * 保存所有类型最后使用的ID
   */
  public static void saveCheckedIds(List<Long> effects) {
    // A null or empty list leaves the stored value untouched. Otherwise the ids are joined with
    // ';' (for example, [12, 7] is stored as "12;7") and the storage is flushed.
    if (effects == null || effects.isEmpty()) {
      return;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < effects.size(); i++) {
      sb.append(effects.get(i));
      if (i != effects.size() - 1) {
        sb.append(";");
      }
    }
    KVSysConfigStorage.getInstance().setString(28, sb.toString());
    KVSysConfigStorage.getInstance().flush();
  }

  public static void putNameId(String key, long value) {
      nameToIdMap.put(key, value);
  }

  /**
   * Unknown names give -1.
   */
  public static long getIdByName(String key) {
      return nameToIdMap.get(key) != null ? nameToIdMap.get(key) : -1;
  }

  public static void setEnabled(boolean enabled) {
      EffectUtils.enabled = enabled;
  }

  public static boolean isEnabled() {
      return enabled;
  }

  /**
   * True only for a beautify type whose resPath/params JSON has deformation.version equal to 0. A
   * missing file, a missing object or key, or an IO or JSON error all give false.
   */
  public static boolean checkDeformationVersion(String type, String resPath) {
    if (!isBeautifyType(type)) {
      return false;
    }
    String path = resPath + "/params";

    File file = new File(path);
    boolean isDefault = false;
    try {
      if (file.exists()) {
        FileInputStream stream = new FileInputStream(file);
        String filReader = FileUtils.readString(stream);
        JSONObject object = new JSONObject(filReader);
        JSONObject deformation = object.optJSONObject("deformation");
        int version = -1;
        if (deformation != null) {
          version = deformation.optInt("version", -1);
        }
        isDefault = (0 == version);
        return isDefault;
      }
    } catch (IOException e) {
      e.printStackTrace();
      Logger2.i("FilterUtil", "parse error:%s", e.getMessage());
    } catch (JSONException e) {
      e.printStackTrace();
      Logger2.i("FilterUtil", "json error:%s", e.getMessage());
    }
    return false;
  }

  /**
   * Non-beautify types change nothing. Otherwise the check result is stored in CaptureSettings and
   * posted on the EventBus in a UseOldBeautyZipEvent, whose forceDownload follows
   * CaptureSettings.isUseNewPipeline().
   */
  public static void updateDeformationState(String type, String resPathDir) {
    if (!isBeautifyType(type)) {
      return;
    }
    boolean useOldBeauty = checkDeformationVersion(type, resPathDir);
    CaptureSettings.setUseOldBeauty(useOldBeauty);

    UseOldBeautyZipEvent event = new UseOldBeautyZipEvent();
    event.useOldZip = useOldBeauty;
    event.forceDownload = CaptureSettings.isUseNewPipeline();
    EventBus.getInstance().post(event);
  }

  public static String getFaceStyleName(int index) {
    String defaultName = "entirety_default";
    // 未换版本且选中的脸型为0时使用默认名
    if (!AppSettings.getInstance().isVersionChanged()
        && KVSysConfigStorage.getInstance()
        .getInt("sys_chosen_face_style", 0) == 0) {
      return defaultName;
    }
    // Reached when the app version changed or a nonzero face style is stored. Indexes 0 to 3 map
    // to the four names; any other index gives an empty string.
    switch (index){
      case 0: return "entirety_natural";
      case 1: return "entirety_longface";
      case 2: return "entirety_round";
      case 3: return "entirety_old";
    }
    return "";
  }

  /**
   * Returns null unless the filter's comma-separated slider config has an exact "makeup" entry. In
   * that case the strength is read under the resource id followed by "filter_makeup"; for example,
   * resource 123 reads key "123filter_makeup".
   */
  public static Integer getFilterMakeupValue(FilterInfo filter, int defaultValue) {
    String sliderInfo = filter.getSliderConfig();
    boolean isMakeup = false;
    if (!TextUtils.isEmpty(sliderInfo)) {
      String[] infos = sliderInfo.split(",");
      for (int i = 0; i < infos.length; i++) {
        if ("makeup".equals(infos[i])) {
          isMakeup = true;
          break;
        }
      }
    }
    Integer value = null;
    if (isMakeup) {
      String savingValue = String.valueOf(filter.getResourceId()) + "filter_makeup";
      value = FilterStrengthDictionary.getInstance().readStrength(savingValue, (filter.getDetailType()), defaultValue);
    }
    return value;
  }

  /**
   * True for exactly these eight effect type codes.
   */
  public static boolean isSpecialFilterType(int effectType) {
    return 6 == effectType
        || 7 == effectType
        || 19 == effectType
        || 11 == effectType
        || 10 == effectType
        || 8 == effectType
        || 9 == effectType
        || 12 == effectType;
  }
}
