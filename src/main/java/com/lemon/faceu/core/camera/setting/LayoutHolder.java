package com.lemon.faceu.core.camera.setting;

// Shared state of the currently shown setting layout; subclasses are available only while it is shown
class LayoutHolder implements SettingSync.Availability {
    /**
     * These fields are static, so every holder subclass and every controller shares one shown
     * panel. A second show replaces the first.
     */
    private static boolean showing;
    static CameraSettingLayout layout = null;

    LayoutHolder() {
    }

    static boolean isShowing() {
        return showing;
    }

    static void show(CameraSettingLayout settingLayout) {
        showing = true;
        layout = settingLayout;
    }

    /**
     * Makes every holder subclass report itself unavailable and drops the panel reference.
     */
    static void disable() {
        showing = false;
        layout = null;
    }

    @Override
    public boolean isAvailable() {
        return showing;
    }
}
