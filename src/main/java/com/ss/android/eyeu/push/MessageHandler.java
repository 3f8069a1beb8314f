/*
 * Turns an incoming push payload into a system notification. The JSON payload arrives in the msgId
 * argument, and Gson parses it into PushMessage. Only messages whose alert_type is 1 are shown;
 * tapping one opens its open_url, and its flags decide whether it uses sound, lights and
 * vibration. onNotificationClick is empty, so there is no custom handling of taps here.
 */
package com.ss.android.eyeu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.google.gson.annotations.SerializedName;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.eyeu.util.GsonProvider;
import com.ss.android.newmedia.push.PushMessageHandler;

public class MessageHandler extends PushMessageHandler {
    @Override
    public void onNotificationReceived(Context context, int type, String msgId, int from, String obj) {
        // With a null context or an empty payload there is nothing to parse, so the push is
        // dropped before any event is logged.
        if (null == context || TextUtils.isEmpty(msgId)) {
            return;
        }

        Logger.debug("MessageHandler", "type: " + type + "\nobj: " + msgId + "\nfrom: " + from + "\nextra: " + obj);

        // Any failure, such as malformed JSON or a missing field value, is logged and swallowed,
        // so a bad push never throws out of the handler.
        try {
            // Counted for every payload that reaches parsing, including payloads that are then not
            // shown.
            EventLogger.onEvent("get_push");
            PushMessage pushMessage = GsonProvider.getInstance().getGson().fromJson(msgId, PushMessage.class);
            // Any other alert_type, including the default 0 when the field is absent, produces no
            // notification.
            if (pushMessage.alertType == 1) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intentUrl = new Intent();
                intentUrl.setData(Uri.parse(pushMessage.openUrl));
                // The intent carries only the data URI and no target class, so the system picks an
                // activity that handles that URI.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentUrl, 0);
                // Each nonzero flag adds one default; for example, sound=1, use_led=0 and
                // use_vibrator=1 give DEFAULT_SOUND | DEFAULT_VIBRATE.
                int defaults = 0;
                if (pushMessage.sound != 0) {
                    defaults |= Notification.DEFAULT_SOUND;
                }
                if (pushMessage.useLed != 0) {
                    defaults |= Notification.DEFAULT_LIGHTS;
                }
                if (pushMessage.useVibrator != 0) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "lemo_push_channel");
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(pushMessage.title)
                        .setContentText(pushMessage.text)
                        .setContentIntent(pendingIntent)
                        .setDefaults(defaults)
                        .setAutoCancel(true);
                // The payload's id is used as the notification id, so a later push with the same
                // id replaces the shown notification instead of adding another.
                notificationManager.notify(pushMessage.messageId, builder.build());
            }
        } catch (Exception e) {
            Log.e("MessageHandler", "failed to show push notification", e);
        }
    }

    @Override
    public void onNotificationClick(Context context, int type, String msgId, int from, String obj) {

    }

    /**
     * Fields missing from the JSON keep their defaults here: 0 for the ints and "" for the
     * strings.
     */
    public static class PushMessage {
        @SerializedName("id")
        int messageId;
        @SerializedName("alert_type")
        int alertType;
        @SerializedName("sound")
        int sound;
        @SerializedName("use_vibrator")
        int useVibrator;
        @SerializedName("use_led")
        int useLed;
        @SerializedName("extra_str")
        String extraStr = "";
        @SerializedName("image_type")
        String imageType = "";
        @SerializedName("image_url")
        String imageUrl = "";
        @SerializedName("open_url")
        String openUrl = "";
        @SerializedName("text")
        String text = "";
        @SerializedName("title")
        String title = "";
    }
}
