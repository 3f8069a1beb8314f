/*
 * Turns a received PushMessage into a system notification on the main thread. show stores the
 * NotificationManager in a shared static field and posts postNotification to the main looper.
 * postNotification picks the channel-based builder on API 26 and up or the legacy builder below,
 * then builds the tap intent to NotifyActivity. Both builders fill in title, icon, lights,
 * priority and alert flags the same way and hand the layout to applyNotificationStyle, which may
 * reset the message's image type before the intent reads it. With pass-through 0 the intent starts
 * the activity directly; otherwise the notification is posted under the message id and a show
 * event is logged.
 */
package com.lemon.faceu.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.lemon.faceu.push.R;
import com.lemon.faceu.push.model.PushMessage;
import com.ss.android.newmedia.message.MessageShowHandlerService;

public class MessageShowHandler {

    private static final String TAG = "MessageShowHandler";

    /**
     * Bound to the main looper, so every notification is built and posted on the UI thread,
     * whatever thread calls show.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with buildChannelNotification, which reads it without setting it; it is assigned only
     * in show, so show must run before any notification is built.
     */
    private static NotificationManager mNm;

    public static void show(final Context context, final PushMessage pushData, final int from, final String extra, final boolean passThroughTypeChecked) {

        // A null message is dropped before any state is touched, leaving mNm as it was.
        if (pushData == null) {
            return;
        }
        mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.d(TAG, "pushData received, pushData is: " + pushData.toString());
        // The work is posted rather than run inline, so show returns at once and the notification
        // appears later on the main thread.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                postNotification(pushData, context, from, extra);
            }
        });
    }


    private static void postNotification(final PushMessage pushData, final Context context, int from, String extra) {

        Notification notification;
        // Both builders return null when a step throws; that null then fails inside the next try
        // block (unless pass-through returns first) and is caught, so nothing is shown.
        if (Build.VERSION.SDK_INT >= 26) {
            notification = buildChannelNotification(context, pushData);
        } else {
            notification = buildLegacyNotification(context, pushData);
        }
        try {
            Intent intent = new Intent(context, NotifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notification", true);
            // Read after the builder ran, so this carries 0 when applyNotificationStyle found no
            // usable bitmap and reset the image type.
            intent.putExtra("notification_image_type", pushData.config.imageType);
            intent.putExtra("msg_from", 1);
            intent.putExtra("msg_id", pushData.id);
            Log.e(TAG, "showWithNotification: putExtra MSG_ID id id = " + pushData.id);

            intent.putExtra("message_from", from);
            intent.putExtra("extra_str", pushData.extraStr);
            if (!StringUtils.isEmpty(extra)) {
                intent.putExtra("message_extra", extra);
            }
            // With pass-through 0 the activity is started directly and the notification is never
            // posted or counted; any other value, or a failed start, falls through to the
            // notification.
            if (handlePassThrough(pushData.passThrough, context, intent)) {
                return;
            }
            // A non-empty soundUri only switches on the default sound flag; the builders may
            // already have set it from useDefaultSound.
            if (!TextUtils.isEmpty(pushData.config.soundUri)) {
                notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
            }
            // The message id doubles as the request code, so messages with different ids keep
            // separate pending intents, while a repeated id reuses one and FLAG_UPDATE_CURRENT
            // overwrites its extras with the newest ones.
            notification.contentIntent = PendingIntent.getActivity(context, pushData.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.w(TAG, "can not get launch intent: " + e);
            return;
        }
        try {
            // Tag and id together identify the notification, so a second message with id 5
            // replaces the first one with id 5 instead of adding another.
            mNm.notify("app_notify", pushData.id, notification);
            // The show event is recorded only after notify returns; an exception from either call
            // is ignored.
            com.lemon.faceu.push.internal.MessageHandler.onEvent(context, "news_notify_show", pushData.id, -1L);
        } catch (Exception e) {
        }
    }

    /**
     * Used below API 26; returns null if the package lookup, styling or any other step throws.
     */
    private static Notification buildLegacyNotification(final Context context, PushMessage pushData) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An empty title is replaced in the message itself by the app's label, so later
            // readers of pushData see the filled-in title too.
            if (StringUtils.isEmpty(pushData.notice.title)) {
                pushData.notice.title = context.getString(packageInfo.applicationInfo.labelRes);
            }
            Notification.Builder builder = new Notification.Builder(context);
            long when = System.currentTimeMillis();
            builder.setTicker(pushData.notice.title).setAutoCancel(true);
            //通知时间的设置
            builder.setWhen(when);
            // On API 21 and up the status_icon_l drawable is used, otherwise status_icon.
            if (Build.VERSION.SDK_INT > 20) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            if (pushData.useLights) {
                // Lights stay on for 1000 ms and off for 2500 ms in turn.
                builder.setLights(0xFF00FF00, 1000, 2500);
            }

            //5.0加入的新特性
            if (Build.VERSION.SDK_INT > 20) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                // An empty pattern is set together with high priority; the ringer check below can
                // still add the default vibration.
                builder.setVibrate(new long[0]);
            }

            //设置样式
            Notification notification = applyNotificationStyle(builder, context, pushData);
            // Defaults are ORed into the built notification after styling, so they add to whatever
            // the style produced rather than replacing it.
            if (pushData.useDefaultSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            //RINGER_MODE_SILENT 静音   RINGER_MODE_VIBRATE 震动声音   RINGER_MODE_NORMAL 开启声音
            if (1 == pushData.config.ringerMode) {
                try {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (Logger.debug()) {
                        Logger.d(TAG, "getRingerMode = " + am.getRingerMode());
                    }
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            //不做处理
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                        case AudioManager.RINGER_MODE_NORMAL:
                            if (Logger.debug()) {
                                Logger.d(TAG, "set DEFAULT_VIBRATE ");
                            }
                            //震动
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            break;
                    }
                } catch (Throwable e) {
                    // A failure reading the ringer leaves the notification without vibration but
                    // still returns it.
                    e.printStackTrace();
                }
            }
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * 8.0后的新方式通知
     */
    @RequiresApi(api = 26)
    private static Notification buildChannelNotification(final Context context, PushMessage pushData) {
        // Used only on API 26 and up, as postNotification chooses it; returns null if any step
        // throws, channel creation included.
        try {
            // A channel's importance is fixed once made, so a push that asks for sound or the
            // ringer's alert goes to its own channel that may sound; the others stay quiet.
            boolean alert = pushData.useDefaultSound || 1 == pushData.config.ringerMode;
            String channelId = alert ? "ULike_Alert_Channel_Id" : "ULike_Channel_Id";
            // Both channels share one display name; only the id and importance differ.
            NotificationChannel channel = new NotificationChannel(channelId, "ULike_Channel_Name", alert ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
            //创建消息通道
            mNm.createNotificationChannel(channel);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (StringUtils.isEmpty(pushData.notice.title)) {
                pushData.notice.title = context.getString(packageInfo.applicationInfo.labelRes);
            }
            Notification.Builder builder = new Notification.Builder(context);
            // Ties the notification to the channel chosen above, so its interruption level follows
            // that channel's importance.
            builder.setChannelId(channelId);


            long when = System.currentTimeMillis();
            builder.setTicker(pushData.notice.title).setAutoCancel(true);
            //通知时间的设置
            builder.setWhen(when);
            // Always true here, since this method runs only at API 26 or above, so status_icon_l
            // is always used.
            if (Build.VERSION.SDK_INT > 20) {
                builder.setSmallIcon(R.drawable.status_icon_l);
            } else {
                builder.setSmallIcon(R.drawable.status_icon);
            }
            if (pushData.useLights) {
                builder.setLights(0xFF00FF00, 1000, 2500);
            }

            //5.0加入的新特性
            if (Build.VERSION.SDK_INT > 20) {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVibrate(new long[0]);
            }

            //设置样式
            Notification notification = applyNotificationStyle(builder, context, pushData);
            // Same defaults and ringer handling as the legacy path, added on top of whatever the
            // channel's importance allows.
            if (pushData.useDefaultSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            //RINGER_MODE_SILENT 静音   RINGER_MODE_VIBRATE 震动声音   RINGER_MODE_NORMAL 开启声音
            if (1 == pushData.config.ringerMode) {
                try {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (Logger.debug()) {
                        Logger.d(TAG, "getRingerMode = " + am.getRingerMode());
                    }
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            //不做处理
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                        case AudioManager.RINGER_MODE_NORMAL:
                            if (Logger.debug()) {
                                Logger.d(TAG, "set DEFAULT_VIBRATE ");
                            }
                            //震动
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Picks one of three layouts from config.style; returns null when any argument is null.
     */
    public static Notification applyNotificationStyle(Notification.Builder builder, Context context, PushMessage pushData) {

        if (null == builder || null == context || null == pushData) {
            return null;
        }
        Bitmap bitmap = null;
        // A missing or recycled bitmap sets imageType to 0 on the shared config, which
        // postNotification later puts into the tap intent; the bitmap reference is still passed on
        // as is, possibly null.
        if (pushData.bitmap == null || pushData.bitmap.isRecycled()) {
            pushData.config.imageType = 0;
        }
        bitmap = pushData.bitmap;
        // Styles 1 and 2 select their own layouts; 0 and any other value, say 7, use style 00.
        switch (pushData.config.style) {
            case 0:
                return MessageShowHandlerService.getNotificationStyle_00(builder, context, pushData.notice.title, pushData.notice.content, bitmap);
            case 1:
                return MessageShowHandlerService.getNotificationStyle_01(builder, context, pushData.notice.title, pushData.notice.content, bitmap);
            case 2:
                return MessageShowHandlerService.getNotificationStyle_02(builder, context, pushData.notice.title, pushData.notice.content, bitmap);
            default:
                return MessageShowHandlerService.getNotificationStyle_00(builder, context, pushData.notice.title, pushData.notice.content, bitmap);
        }

    }


    /**
     * Returns true only when passThrough is 0 and startActivity succeeds; the caller then skips
     * the notification.
     */
    private static boolean handlePassThrough(int passThrough, Context context, Intent intent) {

        Log.d("MessageShowHandler", "handlePassThrough() called with: pass_through = [" + passThrough + "], context = [" + context + "], intent = [" + intent + "]");
        if (0 == passThrough) {
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
