/*
 * Builds a push notification payload from JSON: id, open URI and text, plus a sender name and
 * ticker that are filled only when the URI's uid query parameter names a known friend.
 */
package com.ss.android.eyeu.notification;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public int notificationId;
    public Uri openUri;
    public String text;
    public String senderName;
    public String ticker;

    public static PushMessage fromJson(@NonNull String pushMsg) {
        PushMessage pushMessage = new PushMessage();
        try {
            JSONObject jsonObject = new JSONObject(pushMsg);
            pushMessage.openUri = Uri.parse(jsonObject.optString("open_url"));
            // A missing id gives 0, which NotificationHelper then uses as both notification id and
            // request code.
            pushMessage.notificationId = jsonObject.optInt("id", 0);
            String eUid = pushMessage.openUri.getQueryParameter("uid");
            if (!TextUtils.isEmpty(eUid)) {
                EyeuFriends friend = FriendManager.getInstance().getFriend(eUid);
                if (friend != null) {
                    pushMessage.senderName = friend.name;
                    pushMessage.ticker = EyeUApplication.getInstance().getString(R.string.chat_message_notify, pushMessage.senderName);
                }
            }
            // getString throws when text is absent; the catch then returns the object with the
            // fields set so far and text null, and invalid JSON returns one with every field at
            // its default.
            pushMessage.text = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pushMessage;
    }
}
