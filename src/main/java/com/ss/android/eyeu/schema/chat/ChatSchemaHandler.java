/*
 * Opens the chat screen for the uid query parameter; TextUtils.isEmpty skips the call when the key
 * is missing, which yields null, or when its value is empty.
 */
package com.ss.android.eyeu.schema.chat;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.schema.SchemaHandler;

public class ChatSchemaHandler implements SchemaHandler {
    @Override
    public void handle(Activity activity, ArrayMap<String, String> params) {
        // snssdk1138://chat?uid={}
        if (!TextUtils.isEmpty(params.get("uid"))) {
            SSChatActivity.startChatByUid(activity, params.get("uid"));
        }
    }
}
