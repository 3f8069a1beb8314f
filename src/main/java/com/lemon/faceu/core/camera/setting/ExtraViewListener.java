package com.lemon.faceu.core.camera.setting;

import android.widget.RelativeLayout;

/**
 * The controller's slot for a view outside the settings panel that mirrors its state. No such
 * view exists in this app, so the slot is never available and receives nothing.
 */
class ExtraViewListener implements SettingSync.ViewListener {
    @Override public boolean isAvailable() { return false; }
    @Override public void setSettingEnable(boolean boo) { }
    @Override public void setLightEnable(boolean boo) { }
    @Override public void setLightSoft(boolean boo) { }
    @Override public void setTouchModeEnable(boolean enable) { }
    @Override public void setTimeLapseEnable(boolean enable) { }
    @Override public void setGridLineEnable(boolean enable) { }
    @Override public void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams) { }
    @Override public void setTouchModeSelected(boolean isSelected) { }
    @Override public void setLightSelected(boolean boo) { }
    @Override public void setTimeLapseSelected(boolean isSelected) { }
    @Override public void setAutoSaveSelected(boolean boo) { }
    @Override public void setHDCaptureSelected(boolean isSelected) { }
}
