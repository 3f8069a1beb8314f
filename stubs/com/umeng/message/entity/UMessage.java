/* Stand-in for the Umeng push SDK's UMessage (com.umeng.message.entity; not served): a pushed
 * message read from its JSON. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public final String msg_id;

    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.getString("msg_id");
    }
}
