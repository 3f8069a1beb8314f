/*
 * Relays every view and selection setter to the shared panel in LayoutHolder.layout without
 * storing anything itself. Its availability is inherited from LayoutHolder, so the controller's
 * broadcasts skip it while no panel is shown. SettingSync.copySettings calls it directly right
 * after a panel is shown, to bring that panel up to date.
 */
package com.lemon.faceu.core.camera.setting;

import android.widget.RelativeLayout;

class LayoutForwarder
        extends LayoutHolder
        implements SettingSync.ViewListener {
    LayoutForwarder() {
    }

    /**
     * Assumes a panel is shown, because the static layout is null after LayoutHolder.disable;
     * callers either go through the availability check or call it right after show.
     */
    @Override
    public void setSettingEnable(boolean boo) {
        layout.setSettingEnable(boo);
    }

    @Override
    public void setTouchModeSelected(boolean isSelected) {
        layout.setTouchModeSelected(isSelected);
    }

    @Override
    public void setLightSelected(boolean boo) {
        layout.setLightSelected(boo);
    }

    @Override
    public void setLightEnable(boolean boo) {
        layout.setLightEnable(boo);
    }

    @Override
    public void setLightSoft(boolean boo) {
        layout.setLightSoft(boo);
    }

    @Override
    public void setTouchModeEnable(boolean enable) {
        layout.setTouchModeEnable(enable);
    }

    @Override
    public void setTimeLapseEnable(boolean enable) {
        layout.setTimeLapseEnable(enable);
    }

    @Override
    public void setGridLineEnable(boolean enable) {
        layout.setGridLineEnable(enable);
    }

    @Override
    public void setTimeLapseSelected(boolean isSelected) {
        layout.setTimeLapseSelected(isSelected);
    }

    @Override
    public void setAutoSaveSelected(boolean boo) {
        layout.setAutoSaveSelected(boo);
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        layout.setHDCaptureSelected(isSelected);
    }

    @Override
    public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        layout.setPositionLayoutParams(layoutParams);
    }
}
