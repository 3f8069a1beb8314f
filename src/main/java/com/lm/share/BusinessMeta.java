/*
 * Builds a JSON body with the "business" value at the top level and a nested "meta" object holding
 * "filetype". A BusinessMeta instance only holds the two values while the JSON is built.
 */
package com.lm.share;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessMeta {

    public String fileType;
    public String business;

    public BusinessMeta(String business) {
        this.business = business;
    }

    public static JSONObject buildBusinessJson(String business, String fileType) {
        BusinessMeta businessMeta = new BusinessMeta(business);
        businessMeta.fileType = fileType;
        businessMeta.business = business;

        JSONObject jsonObject = new JSONObject();
        JSONObject metaObject = new JSONObject();
        // The Android JSONObject drops a key whose value is null, so a null business or fileType
        // leaves that key out. If put throws, the trace is printed and the partly filled object is
        // still returned.
        try {
            metaObject.put("filetype", businessMeta.fileType);
            jsonObject.put("business", businessMeta.business);
            jsonObject.put("meta", metaObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
