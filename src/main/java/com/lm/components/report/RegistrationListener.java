package com.lm.components.report;

/**
 * Callbacks for device registration and remote config updates.
 */
public interface RegistrationListener {

    void onDidLoadLocally(boolean hasCachedData);

    void onDeviceRegistrationInfoChanged(String deviceId, String clientId);

    /**
     * The two flags report separately whether general config or A/B test config changed.
     */
    void onRemoteConfigUpdate(boolean configUpdated, boolean abTestConfigUpdated);
}
