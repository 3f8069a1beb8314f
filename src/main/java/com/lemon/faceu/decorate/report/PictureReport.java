package com.lemon.faceu.decorate.report;

import com.lemon.faceu.common.util.CaptureSettings;

/**
 * The picture's report, kept per pipeline mode like VideoReport.
 */
public class PictureReport extends BaseReport {
    private static PictureReport memoryInstance = null;
    private static PictureReport instance = null;

    private PictureReport() {
    }

    public static synchronized PictureReport getInstance() {
        if (CaptureSettings.isUseNewPipeline()) {
            if (instance == null) {
                instance = new PictureReport();
            }
            return instance;
        } else {
            if (memoryInstance == null) {
                memoryInstance = new PictureReport();
            }
            return memoryInstance;
        }
    }

    public static synchronized void clearInstances() {
        instance = null;
        memoryInstance = null;
    }

    public String delayTake = "";
    public String pictureScale = "";
    public String pictureMode = "";
    public String destroy = "";
    public String hdTakeMode = "";
    public String removeAcne = "";
    public String mirrorMode = "";
}
