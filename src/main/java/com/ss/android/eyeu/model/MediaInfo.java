package com.ss.android.eyeu.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture or video handed to the editor. type: 1 photo, 2 video, 3 gif; mediaSource 1 is the
 * system gallery, anything else the app's own capture.
 */
public class MediaInfo implements Serializable {
    public int type;
    public String path;
    public int mediaSource;
    public int width;
    public int height;
    public long duration;

    /** The facts that the event log carries. */
    public JSONObject toAppLogParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("media_type", type);
            params.put("media_source", mediaSource);
            params.put("width", width);
            params.put("height", height);
            params.put("duration", duration);
        } catch (JSONException ignored) {
        }
        return params;
    }
}
