/*
 * Reads the current selections straight from the shown panel and installs the panel's selection
 * callback, both through the static LayoutHolder.layout. A panel must have been shown first, and
 * the inherited availability reports true only while one is shown.
 */
package com.lemon.faceu.core.camera.setting;

class SettingsGetterProxy
        extends LayoutHolder
        implements SettingSync.SelectedStateReader {
    SettingsGetterProxy() {
    }

    /**
     * Hands the listener to the panel as its callback; the controller passes selectionForwarder
     * here.
     */
    public void addSelectionListener(SettingSync.SelectionListener listener) {
        layout.setCallback(listener);
    }

    @Override
    public boolean getTouchModeSelected() {
        return layout.getTouchModeSelected();
    }

    @Override
    public boolean getLightSelected() {
        return layout.getLightSelected();
    }

    @Override
    public boolean getTimeLapseSelected() {
        return layout.getTimeLapseSelected();
    }

    @Override
    public boolean getAutoSaveSelected() {
        return layout.getAutoSaveSelected();
    }

    @Override
    public boolean getHDCaptureSelected() {
        return layout.getHDCaptureSelected();
    }
}
