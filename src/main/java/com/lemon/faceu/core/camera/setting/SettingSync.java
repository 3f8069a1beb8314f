/*
 * Declares the contracts that the camera-settings classes share, plus two helpers that copy state
 * from a reader into a listener. Every contract extends Availability, whose isAvailable lets the
 * controller skip listeners that cannot take calls right now. ViewListener extends
 * SelectionListener and SettingsReader extends SelectedStateReader, so a full state copy also
 * carries the selections. SettingsData holds the in-memory values along with their starting
 * defaults.
 */
package com.lemon.faceu.core.camera.setting;

import android.widget.RelativeLayout;

public class SettingSync {
    /**
     * Copies the enable flags and the position first, then the selections. Neither helper checks
     * isAvailable, so the caller must make sure the target can take the calls; in attachLayout,
     * for example, the source is SettingsHolder and the target is the forwarder to the newly shown
     * panel.
     */
    public static void copySettings(SettingsReader source, SettingSync.ViewListener target) {
        target.setSettingEnable(source.isSettingEnabled());
        target.setLightEnable(source.isLightEnabled());
        target.setLightSoft(source.isLightSoftEnabled());
        target.setTouchModeEnable(source.isTouchModeEnabled());
        target.setTimeLapseEnable(source.isTimeLapseEnabled());
        target.setGridLineEnable(source.isGridLineEnabled());
        target.setPositionLayoutParams(source.getPositionLayoutParams());
        copySelectedStates(source, target);
    }

    public static void copySelectedStates(SettingSync.SelectedStateReader source, SelectionListener target) {
        target.setTouchModeSelected(source.getTouchModeSelected());
        target.setLightSelected(source.getLightSelected());
        target.setTimeLapseSelected(source.getTimeLapseSelected());
        target.setAutoSaveSelected(source.getAutoSaveSelected());
        target.setHDCaptureSelected(source.getHDCaptureSelected());
    }

    public interface Availability {
        boolean isAvailable();
    }

    /**
     * Adds nothing to Availability, and the same is true of AvailabilityMarker, AvailableItem and
     * ItemRegistry.
     */
    public interface StateListener extends Availability {
    }

    public interface AvailabilityMarker extends Availability {
    }

    /**
     * Combines reading and pushing full state; SettingsHolder and CameraSettingController
     * implement it.
     */
    public interface SettingsAccessor extends SettingSync.SettingsReader, SettingSync.ViewListener {
    }

    /**
     * Every view listener is also a selection listener, which is why copySettings can pass its
     * target on to copySelectedStates.
     */
    public interface ViewListener extends Availability, SelectionListener {

        void setSettingEnable(boolean boo);

        void setLightEnable(boolean boo);

        void setLightSoft(boolean boo);

        void setTouchModeEnable(boolean enable);

        void setTimeLapseEnable(boolean enable);

        void setGridLineEnable(boolean enable);

        void setPositionLayoutParams(RelativeLayout.LayoutParams layoutParams);
    }

    public interface SettingsReader extends Availability, SelectedStateReader {
        boolean isSettingEnabled();

        boolean isLightEnabled();

        boolean isLightSoftEnabled();

        boolean isTouchModeEnabled();

        boolean isTimeLapseEnabled();

        boolean isGridLineEnabled();

        RelativeLayout.LayoutParams getPositionLayoutParams();
    }

    public interface SelectionListener extends Availability {

        void setTouchModeSelected(boolean isSelected);

        void setLightSelected(boolean boo);

        void setTimeLapseSelected(boolean isSelected);

        void setAutoSaveSelected(boolean boo);

        void setHDCaptureSelected(boolean isSelected);
    }

    public interface SelectedStateReader extends Availability {

        boolean getTouchModeSelected();

        boolean getLightSelected();

        boolean getTimeLapseSelected();

        boolean getAutoSaveSelected();

        boolean getHDCaptureSelected();
    }

    public interface AvailableItem extends Availability {

    }

    public interface ItemRegistry extends Availability {

    }

    /**
     * Every field ending in Enabled starts true, every selection starts false except
     * autoSaveSelected, scale starts at 1, and positionLayoutParams stays null until it is set.
     */
    public static class SettingsData {
        public boolean settingEnabled = true;
        public boolean lightEnabled = true;
        public boolean lightSelected = false;
        public boolean lightSoft = false;
        public boolean touchModeEnabled = true;
        public boolean touchModeSelected = false;
        public boolean timeLapseEnabled = true;
        public boolean timeLapseSelected = false;
        public boolean gridLineEnabled = true;
        public boolean spareFlagA = false;
        public boolean spareFlagB = false;
        public float scale = 1f;
        public boolean autoSaveSelected = true;
        public boolean hdCaptureSelected = false;
        public RelativeLayout.LayoutParams positionLayoutParams;
    }

    /**
     * Accepts and drops every selection while always reporting itself available, so it can serve
     * as a selection target that does nothing.
     */
    public static class NoOpSelectionListener
            implements SelectionListener {
        @Override
        public void setTouchModeSelected(boolean isSelected) {
        }

        @Override
        public void setHDCaptureSelected(boolean isSelected) {
        }

        @Override
        public void setLightSelected(boolean boo) {
        }

        @Override
        public void setTimeLapseSelected(boolean isSelected) {
        }

        @Override
        public void setAutoSaveSelected(boolean boo) {
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }
}
