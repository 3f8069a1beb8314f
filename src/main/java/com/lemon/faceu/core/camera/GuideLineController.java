/*
 * Shows or hides the camera composition guide lines and reports their stored on/off setting.
 * bindView finds the view, applies the stored setting, subscribes to GuideLineEvent and reports;
 * each later event re-applies the state and reports again. Showing reads the stored
 * "sys_camera_composition" value, so enabling reveals the lines only when that value is 1. Calls
 * made before bindView change nothing visible, because guideLineView is still null.
 */
package com.lemon.faceu.core.camera;

import android.view.View;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.events.GuideLineEvent;
import com.lemon.faceu.core.camera.view.GuideLineView;
import com.lemon.faceu.decorate.report.ReportHelper;
import com.lemon.faceu.facade.R;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

public class GuideLineController {
    private GuideLineView guideLineView;

    public void setGuideLineEnabled(boolean enabled) {
        applyGuideLineState(enabled);
    }

    public void applyGuideLineState(boolean enabled) {
        // Passing true defers to the stored setting rather than forcing the lines on; only false
        // hides them unconditionally.
        if (enabled) {
            showGuideLine();
        } else {
            hideGuideLine();
        }
    }

    public void bindView(View rootView) {
        guideLineView = (GuideLineView) rootView.findViewById(R.id.guide_line_view);
        showGuideLine();
        registerEventListener();
        reportCompositionState();
    }

    private void showGuideLine() {
        int compositionState = KVSysConfigStorage.getInstance().getInt("sys_camera_composition", 0);
        boolean showComposition = (compositionState == 1);
        if (guideLineView != null) {
            guideLineView.setLineVisible(showComposition);
        }
    }

    private void hideGuideLine() {
        if (guideLineView != null) {
            guideLineView.setLineVisible(false);
        }
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            GuideLineEvent guideLineEvent = (GuideLineEvent) event;
            if (guideLineEvent.isOpen()) {
                showGuideLine();
            } else {
                hideGuideLine();
            }
            reportCompositionState();
        }
    };

    public void registerEventListener() {
        // Pair this with unregisterEventListener so that events stop reaching this controller once
        // its view is gone.
        EventBus.getInstance().subscribe("GuideLineEvent", eventListener);
    }

    public void unregisterEventListener() {
        EventBus.getInstance().unsubscribe("GuideLineEvent", eventListener);
    }

    private void reportCompositionState() {
        // The default here is -1, not the 0 used in showGuideLine. A missing key, or any value
        // other than 0 or 1, reports "default"; 0 reports "off" and 1 reports "on".
        int compositionState = KVSysConfigStorage.getInstance().getInt("sys_camera_composition", -1);
        String compositionStateStr = "default";
        switch (compositionState) {
            case 0:
                compositionStateStr = "off";
                break;
            case 1:
                compositionStateStr = "on";
                break;
        }
        ReportHelper.setGuideLine(compositionStateStr);
    }
}
