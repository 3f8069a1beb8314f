/*
 * Reads persisted selections from KVSysConfigStorage and pushes them to a single listener when the
 * logged-in user is first seen or changes. Touch mode, time-lapse, HD capture and auto-save are
 * stored as ints, where 1 means selected. Light is never stored and always reads as false. The
 * touch mode, time-lapse and HD capture keys match the ones SettingsWriter writes.
 */
package com.lemon.faceu.core.camera.setting;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.LoginUserUtils;

class SettingsLoader
        implements SettingSync.SelectedStateReader {
    /**
     * String form of the user id seen at the last push, or null before the first reload. For
     * example, user ids 5, 5 and 9 on three reloads cause a push on the first and third reloads
     * only.
     */
    private String lastSettingKey;
    /**
     * Must be set before reload, which passes it to copySelectedStates as the target.
     */
    SettingSync.SelectionListener selectionListener;

    SettingsLoader() {
        lastSettingKey = null;
        selectionListener = null;
    }

    // Pushes the stored selection states to the listener
    void reload() {
        // While no key is recorded, the call records it and pushes the states. The user-id comparison
        // applies only once a key is recorded.
        if (lastSettingKey == null) {
            lastSettingKey = String.valueOf(LoginUserUtils.INSTANCE.getUserId());
            SettingSync.copySelectedStates(this, this.selectionListener);
        } else {
            String newKey = String.valueOf(LoginUserUtils.INSTANCE.getUserId());
            if (!newKey.equals(lastSettingKey)) {
                lastSettingKey = newKey;
                SettingSync.copySelectedStates(this, this.selectionListener);
            }
        }
    }

    public void setSelectionListener(SettingSync.SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public boolean getTouchModeSelected() {
        // A missing entry reads as 0, so an unset value means not selected.
        return KVSysConfigStorage.getInstance().getInt(20092, 0) == 1;
    }

    @Override
    public boolean getLightSelected() {
        return false;
    }

    @Override
    public boolean getAutoSaveSelected() {
        return KVSysConfigStorage.getInstance().getInt(20098, 0) == 1;
    }

    @Override
    public boolean getHDCaptureSelected() {
        return KVSysConfigStorage.getInstance().getInt(20171, 0) == 1;
    }

    @Override
    public boolean getTimeLapseSelected() {
        return KVSysConfigStorage.getInstance().getInt(20093, 0) == 1;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
