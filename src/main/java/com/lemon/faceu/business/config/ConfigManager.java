package com.lemon.faceu.business.config;

import org.json.JSONObject;

/**
 * The remote config requests (SceneGlobalConfig).
 */
public class ConfigManager {

    /** Told how a config request ended, with the data that came back. */
    public interface ConfigCallback {
        void onResult(boolean success, JSONObject data);
    }
}
