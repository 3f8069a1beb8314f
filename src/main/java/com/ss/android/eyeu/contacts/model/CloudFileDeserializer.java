/*
 * Gson deserializer for CloudFile that reads the "content" field as a raw string, whatever its
 * JSON type, and parses the remaining fields through GsonHelper's Gson instance.
 */
package com.ss.android.eyeu.contacts.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ss.android.eyeu.common.utils.GsonHelper;
import com.ss.baselibrary.retrofitMode.mode.CloudFile;

import java.lang.reflect.Type;

public class CloudFileDeserializer implements JsonDeserializer{

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeCloudFile(json,typeOfT,context);
    }
    public CloudFile deserializeCloudFile(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
        // "content" is read from the JSON and removed before the rest of the fields are
        // parsed, then set on the object.
        String content = extractString(json.getAsJsonObject(),"content");
        CloudFile cloudFile = GsonHelper.getInstance().fromJson(json,typeOfT);
        // Set after parsing, so content is "" when the key was absent.
        cloudFile.content = content;
        return cloudFile;
    }
    /**
     * Returns a primitive as its string form and anything else as its JSON text; for example,
     * {"a":1} becomes the string {"a":1}, and JSON null becomes "null". A missing key gives "".
     * The passed object is changed: the key is removed from it.
     */
    protected String extractString(JsonObject object, String key) {
        String result = "";
        if (object.has(key)) {
            final JsonElement jsonElement = object.get(key);
            result = jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : jsonElement.toString();
            object.remove(key);
        }
        return result;
    }

}
