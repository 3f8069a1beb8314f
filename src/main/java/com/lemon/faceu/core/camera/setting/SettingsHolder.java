/*
 * Keeps every setting in memory in a single SettingsData and answers reads from it, with no
 * storage or view behind it. Because it always reports itself available, the controller's
 * broadcasts reach it whether or not a panel is shown. It also serves as the record that is copied
 * into each new panel.
 */
package com.lemon.faceu.core.camera.setting;

import android.widget.RelativeLayout;

class SettingsHolder implements SettingSync.SettingsAccessor {
    /**
     * Holds the SettingsData defaults until the controller's constructor pushes the stored
     * selections in. Only this class can reach it, since the reference is private.
     */
    private final SettingSync.SettingsData data = new SettingSync.SettingsData();

    SettingsHolder() {
    }

    @Override
    public void setSettingEnable(boolean boo) {
        data.settingEnabled = boo;
    }

    @Override
    public boolean isSettingEnabled() {
        return data.settingEnabled;
    }

    @Override
    public void setTouchModeEnable(boolean enable) {
        data.touchModeEnabled = enable;
    }

    @Override
    public boolean isTouchModeEnabled() {
        return data.touchModeEnabled;
    }

    /**
     * The selection setters are also reached through selectionForwarder, so both panel toggles and
     * the values loaded by SettingsLoader end up here.
     */
    @Override
    public void setTouchModeSelected(boolean isSelected) {
        data.touchModeSelected = isSelected;
    }

    @Override
    public boolean getTouchModeSelected() {
        return data.touchModeSelected;
    }

    @Override
    public void setLightEnable(boolean boo) {
        data.lightEnabled = boo;
    }

    @Override
    public boolean isLightEnabled() {
        return data.lightEnabled;
    }

    @Override
    public void setLightSelected(boolean boo) {
        data.lightSelected = boo;
    }

    @Override
    public boolean getLightSelected() {
        return data.lightSelected;
    }

    /**
     * lightSoft is read back through isLightSoftEnabled; both methods use the same field.
     */
    @Override
    public void setLightSoft(boolean boo) {
        data.lightSoft = boo;
    }

    @Override
    public boolean isLightSoftEnabled() {
        return data.lightSoft;
    }

    @Override
    public void setTimeLapseEnable(boolean enable) {
        data.timeLapseEnabled = enable;
    }

    @Override
    public void setGridLineEnable(boolean enable) {
        data.gridLineEnabled = enable;
    }

    @Override
    public boolean isTimeLapseEnabled() {
        return data.timeLapseEnabled;
    }

    @Override
    public boolean isGridLineEnabled() {
        return data.gridLineEnabled;
    }

    @Override
    public void setTimeLapseSelected(boolean isSelected) {
        data.timeLapseSelected = isSelected;
    }

    @Override
    public void setAutoSaveSelected(boolean boo) {
        data.autoSaveSelected = boo;
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        data.hdCaptureSelected = isSelected;
    }

    @Override
    public boolean getTimeLapseSelected() {
        return data.timeLapseSelected;
    }

    @Override
    public boolean getAutoSaveSelected() {
        return data.autoSaveSelected;
    }

    @Override
    public boolean getHDCaptureSelected() {
        return data.hdCaptureSelected;
    }

    /**
     * Stores the reference itself, so later changes to the params object show up here as well.
     */
    @Override
    public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        data.positionLayoutParams = layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getPositionLayoutParams() {
        return data.positionLayoutParams;
    }

    /**
     * Always true, so no broadcast skips it and it can collect state before any panel exists.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
