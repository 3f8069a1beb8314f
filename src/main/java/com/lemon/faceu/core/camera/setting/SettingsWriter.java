/*
 * Persists selections into KVSysConfigStorage as 1 for selected and 0 otherwise, flushing after
 * each write. It runs as one of the controller's selection listeners, so both panel toggles and
 * the initial reload pass through it.
 */
package com.lemon.faceu.core.camera.setting;

import com.lemon.faceu.common.database.KVSysConfigStorage;

class SettingsWriter
        implements SettingSync.SelectionListener {
    SettingsWriter() {
    }

    @Override
    public void setTouchModeSelected(boolean isSelected) {
        KVSysConfigStorage.getInstance().setInt(20092, isSelected ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    @Override
    public void setHDCaptureSelected(boolean isSelected) {
        KVSysConfigStorage.getInstance().setInt(20171, isSelected ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    @Override
    public void setLightSelected(boolean boo) {

    }

    @Override
    public void setTimeLapseSelected(boolean isSelected) {
        KVSysConfigStorage.getInstance().setInt(20093, isSelected ? 1 : 0);
        KVSysConfigStorage.getInstance().flush();
    }

    @Override
    public void setAutoSaveSelected(boolean boo) {

    }

    /**
     * Always available, so forEachSelectionListener never skips it.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
