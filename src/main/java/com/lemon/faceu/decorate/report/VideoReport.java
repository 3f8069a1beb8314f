/*
 * Holds the video-only report fields on top of the shared BaseReport ones, in one of two lazily
 * built instances chosen by CaptureSettings.isUseNewPipeline at each getInstance call.
 * clearInstances drops both, so the next call starts a fresh report.
 */
package com.lemon.faceu.decorate.report;

import com.lemon.faceu.common.util.CaptureSettings;

public class VideoReport extends BaseReport {
    private static VideoReport memoryInstance = null;
    private static VideoReport instance = null;

    private VideoReport() {
    }

    public static synchronized VideoReport getInstance() {
        if (CaptureSettings.isUseNewPipeline()) {
            if (instance == null) {
                instance = new VideoReport();
            }
            return instance;
        } else {
            if (memoryInstance == null) {
                memoryInstance = new VideoReport();
            }
            return memoryInstance;
        }
    }

    public static synchronized void clearInstances() {
        instance = null;
        memoryInstance = null;
    }

    public String videoScale = "";
    public String isGifEmoji = "";
    public long duration = 0L;
    public String bgm = "";
    public String isOriginalSound = "";
    /**
     * Package-private; only ReportHelper.setMusic writes these, and the video branch of
     * buildReportJson reads them.
     */
    String musicId;
    String musicRank;

    public boolean bgmUsed = false;

    public String category = "default";
}
