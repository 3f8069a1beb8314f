/*
 * Collects the outcome of a URL signing query and turns it into JSON with snake_case keys.
 */
package com.ss.baselibrary.network.sign;

import com.bytedance.common.utility.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResult {

    public int status;
    public String errMsg = "";
    public String url;
    public long queryTime;
    public boolean signsDisabled;
    public String rawSign;
    public String ssSign;
    public String localSign;

    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("status", status);
        json.put("url", url);
        json.put("query_time", queryTime);
        // When signs are disabled, the three sign keys are left out entirely.
        if (!signsDisabled) {
            json.put("raw_sign", rawSign);
            json.put("ss_sign", ssSign);
            json.put("local_sign", localSign);
        }
        // errMsg defaults to empty, so err_msg appears only when it has been set to a non-empty
        // string.
        if (!StringUtils.isEmpty(errMsg)) {
            json.put("err_msg", errMsg);
        }

        return json;
    }

}
