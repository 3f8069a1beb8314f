package com.lemon.faceu.decorate.report;

/**
 * Capture state read when reports are filled: the screen fill light ("on"/"off").
 */
public class VideoReportData {

    private static final VideoReportData INSTANCE = new VideoReportData();

    public String mScreenBrightenStatus = "off";

    public static VideoReportData getInstance() {
        return INSTANCE;
    }
}
