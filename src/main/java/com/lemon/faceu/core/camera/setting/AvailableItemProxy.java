/*
 * Hands each registered item to the shared setting panel's change handler, so a panel must already
 * be shown.
 */
package com.lemon.faceu.core.camera.setting;

class AvailableItemProxy
        extends LayoutHolder
        implements SettingSync.ItemRegistry {
    AvailableItemProxy() {
    }

    public void addAvailableItem(SettingSync.AvailableItem newItem) {
        layout.onSettingChanged(newItem);
    }
}
