package com.lemon.faceu.core.camera.setting;

/**
 * The face-style entry of the settings panel's item registry. The panel has no face-style row,
 * so the item is never available.
 */
class FaceStyleItem implements SettingSync.AvailableItem {
    @Override
    public boolean isAvailable() {
        return false;
    }
}
