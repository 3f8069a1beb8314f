/*
 * Builds a JSON object of the form {"business": b, "meta": {"filetype": f}} from the two strings
 * passed in.
 */
package com.lemon.faceu.common.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPayload {
    public String business;
    public String fileType;

    public BusinessPayload(String business) {
        this.business = business;
    }

    public static JSONObject buildPayload(final String businessStr, final String fileTypeStr) {
        BusinessPayload businessPayload = new BusinessPayload(businessStr);
        businessPayload.fileType = fileTypeStr;
        businessPayload.business = businessStr;
        JSONObject result = new JSONObject();
        JSONObject metaObj = new JSONObject();
        try {
            metaObj.put("filetype", fileTypeStr);
            result.put("business", businessStr);
            result.put("meta", metaObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
