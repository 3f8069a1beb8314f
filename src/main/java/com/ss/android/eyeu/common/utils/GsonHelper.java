/*
 * Wraps one shared, default-configured Gson behind a lazily created singleton. Callers serialize
 * with toJson and turn a JsonElement into a given Type with fromJson.
 */
package com.ss.android.eyeu.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class GsonHelper
{
    private GsonHelper()
    {
    }

    private static final Gson gson = new Gson();

    private static GsonHelper instance;

    public static GsonHelper getInstance()
    {

        // Created on the first call and reused after that; it holds no state of its own, and all
        // work goes to the static gson field.
        if (instance == null)
            instance = new GsonHelper();
        return instance;
    }

    public String toJson(Object object)
    {
        return gson.toJson(object);
    }

    public <T> T fromJson(JsonElement json, Type typeOfT)
    {
        return gson.fromJson(json, typeOfT);
    }
}
