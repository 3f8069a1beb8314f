/* Stand-in for the push SDK's notification layouts (com.ss.android.newmedia.message, not served):
 * style 00 is title and text, 01 adds the message's picture as the large icon, 02 shows the
 * picture big; without a picture each is plain title and text. */
package com.ss.android.newmedia.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

public class MessageShowHandlerService {

    public static Notification getNotificationStyle_00(Notification.Builder builder, Context context, String title, String content, Bitmap bitmap) {
        return builder.setContentTitle(title).setContentText(content).build();
    }

    public static Notification getNotificationStyle_01(Notification.Builder builder, Context context, String title, String content, Bitmap bitmap) {
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return getNotificationStyle_00(builder, context, title, content, bitmap);
    }

    public static Notification getNotificationStyle_02(Notification.Builder builder, Context context, String title, String content, Bitmap bitmap) {
        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(content));
        }
        return getNotificationStyle_00(builder, context, title, content, bitmap);
    }
}
