/*
 * Extends the no-op provider with a crop rectangle padded outward by a per-resolution amount from
 * the device config. It applies only when enabled and only for sizes the config lists; the other
 * hooks stay null.
 */
package com.lemon.faceu.plugin.camera.params.region;

import android.graphics.Point;

import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lm.fucamera.display.RegionProvider;

import java.util.Map;

public class DeviceRegionProvider extends NoOpRegionProvider {
    private final boolean enabled;

    public DeviceRegionProvider(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int[] getCropRect(RegionProvider.Region region) {
        if (!enabled) {
            return null;
        }
        Map<String, Point> supportMap = SvrDeviceInfo.cameraConfig.getRegionPaddingMap();
        if (supportMap == null) {
            return null;
        } else {
            // The lookup key is "WIDTHxHEIGHT", so a 720 by 1280 region uses "720x1280".
            Point zoom = supportMap.get(region.width + "x" + region.height);
            if (zoom == null) {
                return null;
            }
            // Starts at minus the padding and grows by twice the padding on each axis. Padding
            // (10, 20) on a 720x1280 region gives {-10, -20, 740, 1320}.
            return new int[]{-zoom.x, -zoom.y, region.width + zoom.x * 2, region.height + zoom.y * 2};
        }
    }
}
