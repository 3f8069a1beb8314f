/*
 * Collects shared capture attributes into the video and picture report objects, then turns one of
 * them into a JSON payload for a photo or a video event. Most setters write the same value to both
 * VideoReport and PictureReport, so the two stay mirrored until buildReportJson picks one: type 1
 * picks the picture report and type 2 the video report. Guide line, sticker bgm and report id are
 * kept in static fields here, and reset does not touch them because it only calls clearInstances
 * on the two report classes. Makeup setters turn an effect id into a filter name through
 * FilterStorageV2 and read a strength from FilterStrengthDictionary. Body rates must be refreshed
 * with updateBodyRates before a build.
 */
package com.lemon.faceu.decorate.report;

import android.text.TextUtils;

import com.lemon.faceu.common.effectstg.EffectUtils;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.utlis.WaterMarkEntity;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.body.BodyEffectConfig;
import com.lemon.faceu.filter.bodytab.BodyTabStorage;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.filter.facedecorate.AdjustRecordConfig;
import com.lemon.faceu.filter.facedecorate.DataMode;
import com.lemon.faceu.filter.facedecorate.DecorateStorages;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.view.BeautifyPanel;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.StringUtils2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照和视频上报公共属性
 */
public class ReportHelper {
    /**
     * 1 拍照
     * 2 视频
     */
    public static int reportType = -1;
    /* 指导线变量 */
    private static String guideLine = "default";
    /* 配乐变量 */
    private static String stickerBgm = "none";
    /* 上报id */
    private static String reportId = "";

    /**
     * Delegates to VideoReport.getInstance, which picks the new-pipeline or memory instance from
     * CaptureSettings at each call, so calls made on both sides of a pipeline switch write to
     * different objects.
     */
    public static VideoReport getVideoReport() {
        return VideoReport.getInstance();
    }

    public static PictureReport getPictureReport() {
        return PictureReport.getInstance();
    }

    /**
     * Calls clearInstances on both report classes; for VideoReport this nulls both cached
     * instances, so the next getter call builds an empty report. The static guideLine, stickerBgm
     * and reportId keep their values.
     */
    public static void reset() {
        VideoReport.clearInstances();
        PictureReport.clearInstances();
    }

    /**
     * Maps the boolean to the strings "on" and "off", the form the JSON carries under "flash".
     */
    public static void setFlash(boolean on) {
        String flash = on ? "on" : "off";
        getVideoReport().flash = flash;
        getPictureReport().flash = flash;
    }

    public static void setTouchingScreen(boolean on) {
        String touchingScreen = on ? "on" : "off";
        getVideoReport().touchingScreen = touchingScreen;
        getPictureReport().touchingScreen = touchingScreen;
    }

    /**
     * A null or empty camera is ignored, so the previous value stays in place rather than being
     * cleared.
     */
    public static void setCamera(String camera) {
        if (TextUtils.isEmpty(camera)) {
            return;
        }
        getVideoReport().camera = camera;
        getPictureReport().camera = camera;
    }

    /**
     * Also caches the id in the static reportId, so getReportId still returns it after reset drops
     * the report objects; an empty id changes neither.
     */
    public static void setId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        reportId = id;
        getVideoReport().id = id;
        getPictureReport().id = id;
    }

    /**
     * Empty categories are skipped, keeping whatever was set before.
     */
    public static void setStickerCategory(String stickerCategory) {
        if (TextUtils.isEmpty(stickerCategory)) {
            return;
        }
        getVideoReport().stickerCategory = stickerCategory;
        getPictureReport().stickerCategory = stickerCategory;
    }

    /**
     * No empty check here, unlike setStickerCategory: null or "" is stored and reported as given.
     */
    public static void setSticker(String sticker) {
        getVideoReport().sticker = sticker;
        getPictureReport().sticker = sticker;
    }

    public static void setStickerId(long stickerId) {
        getVideoReport().stickerId = stickerId;
        getPictureReport().stickerId = stickerId;
    }

    /**
     * 滤镜名
     *
     * @param filter
     */
    public static void setFilter(String filter) {
        // An empty or null filter name is replaced with the fixed label 原图, so the "filter" key
        // never carries an empty name.
        if (TextUtils.isEmpty(filter)) {
            filter = "原图";
        }
        getVideoReport().filter = filter;
        getPictureReport().filter = filter;
    }

    /**
     * 磨皮
     *
     * @param smooth
     */
    public static void setSmooth(String smooth) {
        // Null is turned into "" so the smooth field always holds a string when it is written to
        // the JSON.
        if (TextUtils.isEmpty(smooth)) {
            smooth = "";
        }
        getVideoReport().smooth = smooth;
        getPictureReport().smooth = smooth;
    }

    /**
     * 美型
     *
     * @param reshape
     */
    public static void setReshape(String reshape) {
        // Same fallback as setFilter: an empty reshape name becomes the label 原图.
        if (TextUtils.isEmpty(reshape)) {
            reshape = "原图";
        }
        getVideoReport().reshape = reshape;
        getPictureReport().reshape = reshape;
    }

    /**
     * Null becomes "", like setSmooth.
     */
    public static void setSmoothCategory(String smoothCategory) {
        if (TextUtils.isEmpty(smoothCategory)) {
            smoothCategory = "";
        }
        getVideoReport().smoothCategory = smoothCategory;
        getPictureReport().smoothCategory = smoothCategory;
    }

    /**
     * 0 landscape_left, 1 portrait, 2 landscape_right, 3 upside_down
     */
    public static void setOrientation(int rotation) {
        // Starts as "portrait", so any rotation outside 0 to 3 also reports "portrait"; for
        // example, rotation 7 falls to default and leaves "portrait".
        String orientation = "portrait";
        switch (rotation) {
            case 0:
                orientation = "landscape_left";
                break;
            case 1:
                orientation = "portrait";
                break;
            case 2:
                orientation = "landscape_right";
                break;
            case 3:
                orientation = "upside_down";
                break;
            default:
                break;
        }
        getVideoReport().orientation = orientation;
        getPictureReport().orientation = orientation;
    }

    public static void setText(String text) {
        // The text is stored as given, including null, on both reports.
        VideoReport videoReport = getVideoReport();
        if (videoReport != null) {
            videoReport.text = text;
        }

        PictureReport pictureInstance = getPictureReport();
        if (pictureInstance != null) {
            pictureInstance.text = text;
        }
    }

    /**
     * 多个emoji数组
     *
     * @param emojiList
     */
    public static void setEmoji(List<String> emojiList) {
        // An empty list is ignored and the earlier emoji list stays. A non-empty list is stored by
        // reference, not copied, so later changes the caller makes to it show up in the report.
        if (emojiList.isEmpty()) {
            return;
        }
        getVideoReport().emoji = emojiList;
        getPictureReport().emoji = emojiList;
    }

    /**
     * 是否使用绘图
     *
     * @param painting
     */
    public static void setPainting(String painting) {
        getVideoReport().painting = painting;
        getPictureReport().painting = painting;
    }

    /**
     * 画笔
     *
     * @param brush
     */
    public static void setBrush(String brush) {
        getVideoReport().brush = brush;
        getPictureReport().brush = brush;
    }

    /**
     * 水印名称，未选择水印时上报"default"
     *
     * @param entity
     */
    public static void setWatermark(WaterMarkEntity entity) {
        // A null entity leaves all three watermark fields as they were.
        if (entity == null) {
            return;
        }

        // All three start empty, so when WaterMarkManager is disabled the fields are overwritten
        // with "" instead of keeping older values.
        String watermark = "";
        String watermarkId = "";
        String watermarkCategoryId = "";
        if (WaterMarkManager.isEnabled()) {
            // A stored selection of -1 reports name and id as "default". The category id is still
            // taken from the entity in both branches.
            if (KVSysConfigStorage.getInstance().getInt("sys_selected_watermark_id", -1) == -1) {
                watermark = "default";
                watermarkId = "default";
            } else {
                watermark = entity.getName();
                watermarkId = String.valueOf(entity.getId());
            }
            watermarkCategoryId = String.valueOf(entity.getCategoryId());
        }
        VideoReport.getInstance().watermark = watermark;
        PictureReport.getInstance().watermark = watermark;
        VideoReport.getInstance().watermarkId = watermarkId;
        PictureReport.getInstance().watermarkId = watermarkId;
        VideoReport.getInstance().watermarkCategoryId = watermarkCategoryId;
        PictureReport.getInstance().watermarkCategoryId = watermarkCategoryId;
    }

    public static void setReshapeCustomId(String reshapeCustomId) {
        // An empty custom id is skipped so an earlier id survives.
        if (TextUtils.isEmpty(reshapeCustomId)) {
            return;
        }
        PictureReport.getInstance().reshapeCustomId = reshapeCustomId;
        VideoReport.getInstance().reshapeCustomId = reshapeCustomId;
    }

    public static void setReshapeEnterFrom(String reshapeEnterFrom) {
        // Empty values are skipped, as in setReshapeCustomId.
        if (TextUtils.isEmpty(reshapeEnterFrom)) {
            return;
        }
        PictureReport.getInstance().reshapeEnterFrom = reshapeEnterFrom;
        VideoReport.getInstance().reshapeEnterFrom = reshapeEnterFrom;
    }

    public static void setIdentityGender(String gender) {
        // Stored without a check; null goes straight through to "identity_gender".
        PictureReport.getInstance().identityGender = gender;
        VideoReport.getInstance().identityGender = gender;
    }

    public static JSONObject buildReportJson(int type) {
        // Updates the static reportType to the requested type. A type other than 1 or 2 leaves
        // baseInstance null and returns an empty object. Type-specific keys are put first and the
        // shared BaseReport keys after them.
        JSONObject jsonObject = new JSONObject();
        reportType = type;
        BaseReport baseInstance = null;
        try {
            switch (reportType) {
                case 1:
                    baseInstance = getPictureReport();
                    jsonObject.put("delay_take", getPictureReport().delayTake);
                    jsonObject.put("picture_scale", getPictureReport().pictureScale);
                    jsonObject.put("picture_mode", getPictureReport().pictureMode);
                    jsonObject.put("destroy", getPictureReport().destroy);
                    jsonObject.put("HD_take_mode", getPictureReport().hdTakeMode);
                    jsonObject.put("remove_acne", getPictureReport().removeAcne);
                    jsonObject.put("mirror_mode", getPictureReport().mirrorMode);
                    break;
                case 2:
                    baseInstance = getVideoReport();
                    jsonObject.put("video_scale", getVideoReport().videoScale);
                    // The long duration is turned into a string by concatenation; for example,
                    // 1500L becomes "1500".
                    jsonObject.put("duration", getVideoReport().duration + "");
                    jsonObject.put("bgm", getVideoReport().bgm);
                    jsonObject.put("is_original_sound", getVideoReport().isOriginalSound);
                    String isGifEmoji = getVideoReport().isGifEmoji;
                    // An empty or null flag is reported as "0".
                    isGifEmoji = (TextUtils.isEmpty(isGifEmoji)) ? "0" : isGifEmoji;
                    jsonObject.put("is_gif_emoji", isGifEmoji);
                    jsonObject.put("music_id", getVideoReport().musicId);
                    jsonObject.put("music_rank", getVideoReport().musicRank);
                    break;
                default:
                    break;
            }
            if (baseInstance != null) {
                jsonObject.put("capture_way", baseInstance.captureWay);
                jsonObject.put("touching_screen", baseInstance.touchingScreen);
                jsonObject.put("flash", baseInstance.flash);
                jsonObject.put("camera", baseInstance.camera);
                jsonObject.put("sticker_category", baseInstance.stickerCategory);
                jsonObject.put("sticker", baseInstance.sticker);
                // Sticker ids of zero or below are sent as "" instead of a number; for example, 0
                // gives "" and 42 gives 42.
                jsonObject.put("sticker_id", baseInstance.stickerId > 0 ? baseInstance.stickerId : "");
                jsonObject.put("filter", baseInstance.filter);
                jsonObject.put("smooth", baseInstance.smooth);
                jsonObject.put("reshape", baseInstance.reshape);
                jsonObject.put("orientation", baseInstance.orientation);
                jsonObject.put("text", baseInstance.text);
                jsonObject.put("filter_id", baseInstance.filterId);
                jsonObject.put("filter_ver", baseInstance.filterVer);
                jsonObject.put("filter_rate", baseInstance.filterRate);
                jsonObject.put("smooth_id", baseInstance.smoothId);
                jsonObject.put("smooth_ver", baseInstance.smoothVer);
                jsonObject.put("reshape_id", baseInstance.reshapeId);
                jsonObject.put("reshape_ver", baseInstance.reshapeVer);
                jsonObject.put("id", baseInstance.id);
                jsonObject.put("gird", baseInstance.grid);
                jsonObject.put("trace_id", baseInstance.traceId);
                jsonObject.put("option_type", baseInstance.optionType);
                jsonObject.put("sticker_collection", baseInstance.stickerCollection);
                jsonObject.put("filter_collection", baseInstance.filterCollection);
                // These Integer flags are nullable, and the key is left out when the flag is null,
                // so readers must treat a missing key as unset.
                if (baseInstance.stickerReshape != null) {
                    jsonObject.put("sticker_reshape", baseInstance.stickerReshape);
                }
                if (baseInstance.stickerBeauty != null) {
                    jsonObject.put("sticker_beauty", baseInstance.stickerBeauty);
                }
                if (baseInstance.stickerFilter != null) {
                    jsonObject.put("sticker_filter", baseInstance.stickerFilter);
                }
                // Reshape rates are written only after setReshapeParams has stored a config. Only
                // config is checked; reshapeInfo is passed through to getReshapeRate as it was
                // stored.
                if (baseInstance.reshapeConfig != null) {
                    FilterConfig config = baseInstance.reshapeConfig;
                    FaceDecorateInfo reshapeInfo = baseInstance.reshapeInfo;
                    // The face style name is read from CaptureSettings at build time, not from
                    // state stored on the report.
                    jsonObject.put("reshape_entirety_type", EffectUtils.getFaceStyleName(CaptureSettings.getFaceStyleIndex()));
                    // The third argument is a type code handed to
                    // AdjustRecordConfig.getDisplayValue. Each key pairs with one code, so a new
                    // key needs its matching code.
                    jsonObject.put("reshape_eye_rate", getReshapeRate(config, reshapeInfo, 1));
                    jsonObject.put("reshape_nose_rate", getReshapeRate(config, reshapeInfo, 4));
                    jsonObject.put("reshape_face_rate", getReshapeRate(config, reshapeInfo, 2));
                    jsonObject.put("reshape_jaw_rate", getReshapeRate(config, reshapeInfo, 3));
                    jsonObject.put("reshape_forehead_rate", getReshapeRate(config, reshapeInfo, 5));
                    jsonObject.put("reshape_canthus_rate", getReshapeRate(config, reshapeInfo, 6));
                    jsonObject.put("reshape_cutface_rate", getReshapeRate(config, reshapeInfo, 7));
                    jsonObject.put("reshape_entirety_rate", getReshapeRate(config, reshapeInfo, 10001));
                    jsonObject.put("reshape_smooth_rate", getReshapeRate(config, reshapeInfo, 10002));

                    // 面部轮廓
                    jsonObject.put("reshape_cheekbone_rate", getReshapeRate(config, reshapeInfo, 8));
                    jsonObject.put("reshape_jawbone_rate", getReshapeRate(config, reshapeInfo, 9));
                    jsonObject.put("reshape_enhancenose_rate", getReshapeRate(config, reshapeInfo, 10));

                    jsonObject.put("reshape_mouth_rate", getReshapeRate(config, reshapeInfo, 11));
                    jsonObject.put("reshape_smile_rate", getReshapeRate(config, reshapeInfo, 12));

                    // The storage is chosen with the same pipeline flag that picks the report
                    // instance, and it writes its own reshape entries into this same JSON object.
                    DecorateStorages.getStorage(CaptureSettings.isUseNewPipeline() ? DataMode.PERSISTENT : DataMode.MEMORY).toReshapeJson(jsonObject);
                }
                // These two keys are written even when the matching setters were never called, so
                // they carry whatever default BaseReport holds.
                jsonObject.put("reshape_custom_id", baseInstance.reshapeCustomId);
                jsonObject.put("reshape_enter_from", baseInstance.reshapeEnterFrom);
                // An empty emoji list is sent as the string "" rather than an empty JSON array; a
                // non-empty list becomes a JSONArray of its strings.
                if (baseInstance.emoji.isEmpty()) {
                    jsonObject.put("emoji", "");
                } else {
                    jsonObject.put("emoji", new JSONArray(baseInstance.emoji));
                }
                jsonObject.put("is_painting", baseInstance.painting);
                // The brush key is left out entirely when no brush was set.
                if (!TextUtils.isEmpty(baseInstance.brush)) {
                    jsonObject.put("is_brush", baseInstance.brush);
                }
                // These carry the values chosen in setWatermark: "default" when no watermark is
                // selected, or "" when watermarks are disabled.
                jsonObject.put("watermark", baseInstance.watermark);
                jsonObject.put("watermark_id", baseInstance.watermarkId);
                jsonObject.put("watermark_category_id", baseInstance.watermarkCategoryId);
                jsonObject.put("exposure_rate", baseInstance.exposureRate);
                // Each makeup pair is written only when a name is present. The rate is whatever
                // the matching setter last stored; that setter skips the rate when the effect id
                // equals the base id for that makeup kind.
                if (!TextUtils.isEmpty(baseInstance.lipstick)) {
                    jsonObject.put("lipstick", baseInstance.lipstick);
                    jsonObject.put("lipstick_rate", baseInstance.lipstickRate);
                }
                if (!TextUtils.isEmpty(baseInstance.blusher)) {
                    jsonObject.put("blusher", baseInstance.blusher);
                    jsonObject.put("blusher_rate", baseInstance.blusherRate);
                }
                if (!TextUtils.isEmpty(baseInstance.eyebrow)) {
                    jsonObject.put("eyebrow", baseInstance.eyebrow);
                    jsonObject.put("eyebrow_rate", baseInstance.eyebrowRate);
                }
                if (!TextUtils.isEmpty(baseInstance.facial)) {
                    jsonObject.put("facial", baseInstance.facial);
                    jsonObject.put("facial_rate", baseInstance.facialRate);
                }
                if (!TextUtils.isEmpty(baseInstance.eyeShadow)) {
                    jsonObject.put("eye_shadow", baseInstance.eyeShadow);
                    jsonObject.put("eye_shadow_rate", baseInstance.eyeShadowRate);
                }
                if (!TextUtils.isEmpty(baseInstance.eyeLine)) {
                    jsonObject.put("eye_line", baseInstance.eyeLine);
                    jsonObject.put("eye_line_rate", baseInstance.eyeLineRate);
                }
                if (!TextUtils.isEmpty(baseInstance.hairDye)) {
                    jsonObject.put("hair_dye", baseInstance.hairDye);
                    jsonObject.put("hair_dye_rate", baseInstance.hairDyeRate);
                }
                if (!TextUtils.isEmpty(baseInstance.pupil)) {
                    jsonObject.put("pupil", baseInstance.pupil);
                    jsonObject.put("pupil_rate", baseInstance.pupilRate);
                }
                // Identity gender comes from setIdentityGender; "gender" and "age" come from
                // setGender and setAge.
                jsonObject.put("identity_gender", baseInstance.identityGender);
                jsonObject.put("gender", baseInstance.gender);
                jsonObject.put("age", baseInstance.age);
                jsonObject.put("take_num", baseInstance.takeNum);
                // A null filter category is sent as "".
                String filterCategory = baseInstance.filterCategory == null ? "" : baseInstance.filterCategory;
                jsonObject.put("filter_category", filterCategory);
                String filterCategoryId = baseInstance.filterCategoryId == null ? "" : baseInstance.filterCategoryId;
                jsonObject.put("filter_category_id", filterCategoryId);
                if (baseInstance.makeupFilterRate != null) {
                    jsonObject.put("makeup_filter_rate", baseInstance.makeupFilterRate);
                }
                // 美体数据上报
                jsonObject.put("body_whole_rate", baseInstance.bodyWholeRate);
                jsonObject.put("body_head_rate", baseInstance.bodyHeadRate);
                jsonObject.put("body_leg_rate", baseInstance.bodyLegRate);
                jsonObject.put("body_thinleg_rate", baseInstance.bodyThinLegRate);
                jsonObject.put("body_waist_rate", baseInstance.bodyWaistRate);
                jsonObject.put("body_chest_rate", baseInstance.bodyChestRate);
                jsonObject.put("body_hip_rate", baseInstance.bodyHipRate);
                jsonObject.put("body_arm_rate", baseInstance.bodyArmRate);
                jsonObject.put("body_shoulder_rate", baseInstance.bodyShoulderRate);

                // Read from the static fields, so they default to "default" and "none" until the
                // setters are called, and they survive reset.
                jsonObject.put("guide_line", guideLine);
                jsonObject.put("sticker_bgm", stickerBgm);
            }
        } catch (JSONException e) {
            // On a JSONException the remaining keys are skipped and the partly filled object is
            // still returned.
            Logger2.w("ContentValues", e.toString());
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static void setFilterId(String id) {
        // Stored on both reports and reported as "filter_id".
        getVideoReport().filterId = id;
        getPictureReport().filterId = id;
    }

    public static void setFilterRate(int rate) {
        // The int is kept as an int and goes into the JSON as a number under "filter_rate".
        getVideoReport().filterRate = rate;
        getPictureReport().filterRate = rate;
    }

    public static void setFilterVer(String ver) {
        getVideoReport().filterVer = ver;
        getPictureReport().filterVer = ver;
    }

    public static void setSmoothId(String id) {
        getVideoReport().smoothId = id;
        getPictureReport().smoothId = id;
    }

    public static void setSmoothVer(String ver) {
        getVideoReport().smoothVer = ver;
        getPictureReport().smoothVer = ver;
    }

    public static void setReshapeId(String id) {
        getVideoReport().reshapeId = id;
        getPictureReport().reshapeId = id;
    }

    public static void setReshapeVer(String ver) {
        getVideoReport().reshapeVer = ver;
        getPictureReport().reshapeVer = ver;
    }

    public static void setReshapeTag(String tag) {
        getVideoReport().reshapeTag = tag;
        getPictureReport().reshapeTag = tag;
    }

    public static void setReshapeGroup(String group) {
        getVideoReport().reshapeGroup = group;
        getPictureReport().reshapeGroup = group;
    }

    public static void setReshapeScope(String scope) {
        getVideoReport().reshapeScope = scope;
        getPictureReport().reshapeScope = scope;
    }

    // 美型调节的结果
    public static void setReshapeParams(FilterConfig config, FaceDecorateInfo faceDecorateInfo) {
        // Stores references, not copies; the reshape rates are computed from these objects only
        // when buildReportJson runs, so later changes to them show up in the report.
        getVideoReport().reshapeConfig = config;
        getVideoReport().reshapeInfo = faceDecorateInfo;
        getPictureReport().reshapeConfig = config;
        getPictureReport().reshapeInfo = faceDecorateInfo;
    }

    // 根据滤镜ID找滤镜名字
    private static String findFilterName(long filterId) {
        // Returns null when FilterStorageV2 has no filter with this id, and callers store that
        // null as the effect name.
        FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
        if (filterInfo == null) {
            return null;
        } else {
            return filterInfo.getName();
        }
    }

    /**
     * An empty id returns early. Otherwise the id is parsed to a long, and a result of 0 skips
     * everything. For example, "123" gives 123, the lipstick name becomes the name of filter 123
     * or null, and the rate is filled from dictionary slot 6 unless 123 is the id EffectUtils
     * returns for "lipstick".
     */
    public static void setLipstick(String effectId) {
        if (TextUtils.isEmpty(effectId)) {
            return;
        }
        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().lipstick = filterName;
            getPictureReport().lipstick = filterName;
            // When the effect is the base lipstick entry, the earlier rate is left as it was.
            if (filterId != EffectUtils.getIdByName("lipstick")) {
                String lipstickStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(6));
                getVideoReport().lipstickRate = lipstickStrength;
                getPictureReport().lipstickRate = lipstickStrength;
            }
        }
    }

    /**
     * Same flow as setLipstick, using the "blusher" base id and strength slot 7.
     */
    public static void setBlusher(String effectId) {
        if (TextUtils.isEmpty(effectId)) {
            return;
        }
        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().blusher = filterName;
            getPictureReport().blusher = filterName;

            if (filterId != EffectUtils.getIdByName("blusher")) {
                String blusherStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(7));
                getVideoReport().blusherRate = blusherStrength;
                getPictureReport().blusherRate = blusherStrength;
            }
        }
    }

    /**
     * Same flow, using the "eyebrows" base id and strength slot 8.
     */
    public static void setEyebrow(String effectId) {
        if (TextUtils.isEmpty(effectId)) {
            return;
        }
        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().eyebrow = filterName;
            getPictureReport().eyebrow = filterName;

            if (filterId != EffectUtils.getIdByName("eyebrows")) {
                String eyebrowStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(8));
                getVideoReport().eyebrowRate = eyebrowStrength;
                getPictureReport().eyebrowRate = eyebrowStrength;
            }
        }
    }

    /**
     * Same flow, using the "shadow" base id and strength slot 9; the result lands in the facial
     * fields.
     */
    public static void setFacial(String effectId) {
        if(TextUtils.isEmpty(effectId)) {
            return;
        }

        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().facial = filterName;
            getPictureReport().facial = filterName;

            if (filterId != EffectUtils.getIdByName("shadow")) {
                String facialStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(9));
                getVideoReport().facialRate = facialStrength;
                getPictureReport().facialRate = facialStrength;
            }
        }
    }

    /**
     * Same flow, using the "eye shadow" base id and strength slot 10.
     */
    public static void setEyeShadow(String effectId) {
        if(TextUtils.isEmpty(effectId)) {
            return;
        }

        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().eyeShadow = filterName;
            getPictureReport().eyeShadow = filterName;

            if (filterId != EffectUtils.getIdByName("eye shadow")) {
                String eyeShadowStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(10));
                getVideoReport().eyeShadowRate = eyeShadowStrength;
                getPictureReport().eyeShadowRate = eyeShadowStrength;
            }
        }
    }

    /**
     * Same flow, using the "eyeliner" base id and strength slot 11.
     */
    public static void setEyeLine(String effectId) {
        if(TextUtils.isEmpty(effectId)) {
            return;
        }

        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().eyeLine = filterName;
            getPictureReport().eyeLine = filterName;

            if (filterId != EffectUtils.getIdByName("eyeliner")) {
                String eyeLineStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(11));
                getVideoReport().eyeLineRate = eyeLineStrength;
                getPictureReport().eyeLineRate = eyeLineStrength;
            }
        }
    }

    /**
     * Same flow, using the "hair coloring" base id and strength slot 12.
     */
    public static void setHairDye(String effectId) {
        if(TextUtils.isEmpty(effectId)) {
            return;
        }

        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().hairDye = filterName;
            getPictureReport().hairDye = filterName;

            if (filterId != EffectUtils.getIdByName("hair coloring")) {
                String hairColorringStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(12));
                getVideoReport().hairDyeRate = hairColorringStrength;
                getPictureReport().hairDyeRate = hairColorringStrength;
            }
        }
    }

    /**
     * Same flow, using the "contacts" base id and strength slot 19; the result lands in the pupil
     * fields.
     */
    public static void setPupil(String effectId) {
        if(TextUtils.isEmpty(effectId)) {
            return;
        }

        long filterId = StringUtils2.toLong(effectId);

        if(filterId != 0) {
            final String filterName = findFilterName(filterId);

            getVideoReport().pupil = filterName;
            getPictureReport().pupil = filterName;

            if (filterId != EffectUtils.getIdByName("contacts")) {
                String pupilStrength = String.valueOf(FilterStrengthDictionary.getInstance().getStrengthById(19));
                getVideoReport().pupilRate = pupilStrength;
                getPictureReport().pupilRate = pupilStrength;
            }
        }
    }

    /**
     * Stored without a check and sent as "trace_id".
     */
    public static void setTraceId(String traceId) {
        getVideoReport().traceId = traceId;
        getPictureReport().traceId = traceId;
    }

    /**
     * Passing null removes "sticker_reshape" from the next build, because buildReportJson only
     * writes non-null flags.
     */
    public static void setStickerReshape(Integer enable) {
        getVideoReport().stickerReshape = enable;
        getPictureReport().stickerReshape = enable;
    }

    public static void setStickerFilter(Integer enable) {
        getVideoReport().stickerFilter = enable;
        getPictureReport().stickerFilter = enable;
    }

    public static void setStickerBeauty(Integer enable) {
        getVideoReport().stickerBeauty = enable;
        getPictureReport().stickerBeauty = enable;
    }

    /**
     * Stored on both reports and sent as "option_type".
     */
    public static void setOptionType(String optionType) {
        getVideoReport().optionType = optionType;
        getPictureReport().optionType = optionType;
    }

    /**
     * 贴纸合集
     * 原始参数名：sticker_collection
     *
     * @param collectionName
     */
    public static void setStickerCollection(String collectionName) {
        getVideoReport().stickerCollection = collectionName;
        getPictureReport().stickerCollection = collectionName;
    }

    /**
     * 滤镜合集
     * 原始参数名：filter_collection
     *
     * @param collection
     */
    public static void setFilterCollection(int collection) {
        // The int is converted to text, so collection 3 is reported as "3".
        getVideoReport().filterCollection = String.valueOf(collection);
        getPictureReport().filterCollection = String.valueOf(collection);
    }

    /**
     * 获取美型调节rate
     *
     * @param config
     * @param reshapeInfo
     * @param type
     * @return
     */
    private static String getReshapeRate(FilterConfig config, FaceDecorateInfo reshapeInfo, int type) {
        // Uses config.skinLevel with the type code; buildReportJson only calls this after checking
        // that config is non-null.
        return AdjustRecordConfig.getInstance().getDisplayValue(config.skinLevel, reshapeInfo, type);
    }

    /**
     * 设置性别
     */
    public static void setGender(String gender) {
        // Stored on both reports and sent as "gender", separately from identity_gender.
        getVideoReport().gender = gender;
        getPictureReport().gender = gender;
    }

    /**
     * 设置年龄
     */
    public static void setAge(String age) {
        getVideoReport().age = age;
        getPictureReport().age = age;
    }

    public static void setTakeNum(int takeNum) {
        // Reported as "take_num" for both photo and video.
        getVideoReport().takeNum = takeNum;
        getPictureReport().takeNum = takeNum;
    }

    public static void setMusic(String musicId, String musicRank) {
        // Touches only the video report, because only the type 2 branch of buildReportJson writes
        // the music keys.
        getVideoReport().musicId = musicId;
        getVideoReport().musicRank = musicRank;
    }

    public static String getReportId() {
        // Returns the last non-empty id passed to setId, or "" if none has been set yet.
        return reportId;
    }

    /* 美体效果上报 */
    public static void updateBodyRates() {
        // The checks run in order. If the body effect is active, every rate becomes "500".
        // Otherwise, if the body tab was never clicked, every rate becomes "600". Only when the
        // tab was clicked and the effect is inactive are the live BodyEffectConfig values copied.
        if (BeautifyPanel.bodyEffectActive) {
            applyBodyRatesLow();
        } else if (!BodyTabStorage.isBodyTabClicked()) {
            applyBodyRatesDefault();
        } else {
            applyBodyRatesFromConfig();
        }
    }

    /* 应用配置值到体型上报数据 */
    private static void applyBodyRatesFromConfig() {
        // Copies the BodyEffectConfig values as they are at this moment, so later adjustments need
        // another updateBodyRates call before building. The shoulder rate is taken from
        // swanNeckValue.
        getVideoReport().bodyWholeRate = BodyEffectConfig.thinBodyValue;
        getVideoReport().bodyHeadRate = BodyEffectConfig.smallHeadValue;
        getVideoReport().bodyLegRate = BodyEffectConfig.longLegValue;
        getVideoReport().bodyThinLegRate = BodyEffectConfig.thinLegValue;
        getVideoReport().bodyWaistRate = BodyEffectConfig.thinWaistValue;
        getVideoReport().bodyChestRate = BodyEffectConfig.bigBreastValue;
        getVideoReport().bodyHipRate = BodyEffectConfig.bigHipValue;
        getVideoReport().bodyArmRate = BodyEffectConfig.thinArmValue;
        getVideoReport().bodyShoulderRate = BodyEffectConfig.swanNeckValue;
        getPictureReport().bodyWholeRate = BodyEffectConfig.thinBodyValue;
        getPictureReport().bodyHeadRate = BodyEffectConfig.smallHeadValue;
        getPictureReport().bodyLegRate = BodyEffectConfig.longLegValue;
        getPictureReport().bodyThinLegRate = BodyEffectConfig.thinLegValue;
        getPictureReport().bodyWaistRate = BodyEffectConfig.thinWaistValue;
        getPictureReport().bodyChestRate = BodyEffectConfig.bigBreastValue;
        getPictureReport().bodyHipRate = BodyEffectConfig.bigHipValue;
        getPictureReport().bodyArmRate = BodyEffectConfig.thinArmValue;
        getPictureReport().bodyShoulderRate = BodyEffectConfig.swanNeckValue;
    }

    /* 应用默认值到体型上报数据 */
    private static void applyBodyRatesDefault() {
        // The same fixed string goes to all nine rates on both reports.
        getVideoReport().bodyWholeRate = "600";
        getVideoReport().bodyHeadRate = "600";
        getVideoReport().bodyLegRate = "600";
        getVideoReport().bodyThinLegRate = "600";
        getVideoReport().bodyWaistRate = "600";
        getVideoReport().bodyChestRate = "600";
        getVideoReport().bodyHipRate = "600";
        getVideoReport().bodyArmRate = "600";
        getVideoReport().bodyShoulderRate = "600";
        getPictureReport().bodyWholeRate = "600";
        getPictureReport().bodyHeadRate = "600";
        getPictureReport().bodyLegRate = "600";
        getPictureReport().bodyThinLegRate = "600";
        getPictureReport().bodyWaistRate = "600";
        getPictureReport().bodyChestRate = "600";
        getPictureReport().bodyHipRate = "600";
        getPictureReport().bodyArmRate = "600";
        getPictureReport().bodyShoulderRate = "600";
    }

    /* 应用低值到体型上报数据 */
    private static void applyBodyRatesLow() {
        // The same fixed string goes to all nine rates on both reports.
        getVideoReport().bodyWholeRate = "500";
        getVideoReport().bodyHeadRate = "500";
        getVideoReport().bodyLegRate = "500";
        getVideoReport().bodyThinLegRate = "500";
        getVideoReport().bodyWaistRate = "500";
        getVideoReport().bodyChestRate = "500";
        getVideoReport().bodyHipRate = "500";
        getVideoReport().bodyArmRate = "500";
        getVideoReport().bodyShoulderRate = "500";
        getPictureReport().bodyWholeRate = "500";
        getPictureReport().bodyHeadRate = "500";
        getPictureReport().bodyLegRate = "500";
        getPictureReport().bodyThinLegRate = "500";
        getPictureReport().bodyWaistRate = "500";
        getPictureReport().bodyChestRate = "500";
        getPictureReport().bodyHipRate = "500";
        getPictureReport().bodyArmRate = "500";
        getPictureReport().bodyShoulderRate = "500";
    }

    /** 指导线状态更新 */
    public static void setGuideLine(String guide) {
        // Stored statically and written as "guide_line" on every successful build; reset does not
        // restore "default".
        ReportHelper.guideLine = guide;
    }

    /** 配乐状态更新 */
    public static void setStickerBgm(String bgm) {
        // Stored statically, so it survives reset and goes out as "sticker_bgm".
        ReportHelper.stickerBgm = bgm;
    }

    /** 获取配乐状态 */
    public static String getStickerBgm() {
        // Returns the last value given to setStickerBgm, or "none" if none has been set yet.
        return ReportHelper.stickerBgm;
    }
}
