package com.lemon.faceu.core.ablib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Turns the "clientABParam" object of an AB response into entities of the registered classes.
 */
public interface AbLibParser {
    List<AbLibEntity> parse(JSONObject abLibJson, Map<String, Class<? extends AbLibEntity>> nameToClass)
            throws JSONException;
}
