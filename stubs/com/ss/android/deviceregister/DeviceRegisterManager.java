/* Stand-in for the device-register SDK's DeviceRegisterManager: its listeners hear of the ids that
 * the stand-in AppLog makes when it starts. */
package com.ss.android.deviceregister;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceRegisterManager {

    public interface OnDeviceConfigUpdateListener {
        void onDeviceRegistrationInfoChanged(String deviceId, String installId);

        void onRemoteConfigUpdate(boolean succeed, boolean updated);

        void onDidLoadLocally(boolean updated);
    }

    private static final CopyOnWriteArrayList<OnDeviceConfigUpdateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private DeviceRegisterManager() {
    }

    public static void addOnDeviceConfigUpdateListener(OnDeviceConfigUpdateListener listener) {
        if (listener != null) {
            LISTENERS.addIfAbsent(listener);
        }
    }

    /** Called by the stand-in AppLog once it has the ids. */
    public static void notifyRegistered(String deviceId, String installId) {
        for (OnDeviceConfigUpdateListener l : LISTENERS) {
            l.onDidLoadLocally(true);
            l.onDeviceRegistrationInfoChanged(deviceId, installId);
            l.onRemoteConfigUpdate(true, true);
        }
    }
}
