package com.lemon.faceu.decorate.report;

import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture attributes shared by the picture and the video report (see ReportHelper). A null
 * String is left out of the built report.
 */
public class BaseReport {
    public String captureWay;
    public String touchingScreen;
    public String flash;
    public String camera;
    public String stickerCategory;
    public String sticker;
    public long stickerId;
    public String filter;
    public String smooth;
    public String smoothCategory;
    public String reshape;
    public String orientation;
    public String text;
    public String filterId;
    public String filterVer;
    public int filterRate;
    public String smoothId;
    public String smoothVer;
    public String reshapeId;
    public String reshapeVer;
    public String reshapeTag;
    public String reshapeGroup;
    public String reshapeScope;
    public String id;
    public String grid;
    public String traceId;
    public String optionType;
    public String stickerCollection;
    public String filterCollection;
    public Integer stickerReshape;
    public Integer stickerBeauty;
    public Integer stickerFilter;
    public FilterConfig reshapeConfig;
    public FaceDecorateInfo reshapeInfo;
    public String reshapeCustomId;
    public String reshapeEnterFrom;
    public List<String> emoji = new ArrayList<>();
    public String painting;
    public String brush;
    public String watermark;
    public String watermarkId;
    public String watermarkCategoryId;
    public String exposureRate;
    public String lipstick;
    public String lipstickRate;
    public String blusher;
    public String blusherRate;
    public String eyebrow;
    public String eyebrowRate;
    public String facial;
    public String facialRate;
    public String eyeShadow;
    public String eyeShadowRate;
    public String eyeLine;
    public String eyeLineRate;
    public String hairDye;
    public String hairDyeRate;
    public String pupil;
    public String pupilRate;
    public String identityGender;
    public String gender;
    public String age;
    public int takeNum;
    public String filterCategory;
    public String filterCategoryId;
    public Integer makeupFilterRate;
    public String bodyWholeRate;
    public String bodyHeadRate;
    public String bodyLegRate;
    public String bodyThinLegRate;
    public String bodyWaistRate;
    public String bodyChestRate;
    public String bodyHipRate;
    public String bodyArmRate;
    public String bodyShoulderRate;

    /** The filter's label (category) name, reported as filter_category. */
    public void setFilterLabelName(String name) {
        filterCategory = name;
    }

    /** Reported as filter_category_id. */
    public void setFilterLabelId(String labelId) {
        filterCategoryId = labelId;
    }

    /** The makeup filter's strength; null leaves makeup_filter_rate out. */
    public void setFilterValue(Integer value) {
        makeupFilterRate = value;
    }
}
