package com.lemon.faceu.core.camera;

import com.lemon.faceu.decorate.report.BaseReport;
import com.lemon.faceu.decorate.report.PictureReport;
import com.lemon.faceu.decorate.report.VideoReport;

/**
 * Keeps the picture and video capture reports in step with the effect and the body-reshape
 * resource the camera uses.
 */
public class EffectRecorder {

    public void onEffectCleared(long effectId) {
        clearSticker(PictureReport.getInstance());
        clearSticker(VideoReport.getInstance());
    }

    public void onBodyResourceChanged(long resourceId) {
        PictureReport.getInstance().reshapeId = String.valueOf(resourceId);
        VideoReport.getInstance().reshapeId = String.valueOf(resourceId);
    }

    private static void clearSticker(BaseReport report) {
        report.sticker = "";
        report.stickerId = 0L;
    }
}
