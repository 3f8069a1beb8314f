package com.lemon.faceu.analytics;

import java.util.Map;

/**
 * Told of the install attribution data and the app-open attribution data, or why either failed.
 */
public interface AnalyticsCallback {
    void onInstallDataReceived(Map<String, String> attributionData);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onConversionFailure(String errorMessage);

    void onAppOpenFailure(String errorMessage);
}
