package com.lemon.faceu.core.camera.setting;

/**
 * The controller's slot for a selection store besides SettingsHolder and SettingsWriter. No such
 * store exists in this app, so the slot is never available and receives nothing.
 */
class ExtraSelectionListener implements SettingSync.SelectionListener {
    @Override public boolean isAvailable() { return false; }
    @Override public void setTouchModeSelected(boolean isSelected) { }
    @Override public void setLightSelected(boolean boo) { }
    @Override public void setTimeLapseSelected(boolean isSelected) { }
    @Override public void setAutoSaveSelected(boolean boo) { }
    @Override public void setHDCaptureSelected(boolean isSelected) { }
}
