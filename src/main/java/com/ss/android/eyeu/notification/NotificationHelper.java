/*
 * Process-wide singleton that turns IM activity, status events and push payloads into system
 * notifications or local broadcasts. init must run once with the Application before any other
 * method, since they all read the system services and the application it stores; later init calls
 * are ignored. After init, the IM listener and the EventBus subscription drive it: loaded unread
 * messages either launch a magic-expression screen or post a per-conversation chat notification,
 * and status code 7 goes to showNotification. showNotification either posts a notification with
 * the fixed id that cancelNotification removes, or broadcasts the request-fail action with code 2
 * that BaseActivity handles. Most paths first check the foreground checker, and showNotification
 * and broadcastUpdate also act only in the main process.
 */
package com.ss.android.eyeu.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageListenerAdapter;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.chat.ui.widget.express.EmojiconData;
import com.ss.android.chat.ui.widget.express.ExpressEmoji;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.WelcomeActivity;
import com.ss.android.eyeu.chat.MagicExpressActivity;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.eyeu.im.ImEvent;
import com.ss.android.eyeu.im.ImManager;
import com.ss.android.eyeu.schema.SchemaActivity;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

public class NotificationHelper {
    private ForegroundChecker foregroundChecker;
    /**
     * Built eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final NotificationHelper instance = new NotificationHelper();
    private NotificationManager notificationManager;
    protected AudioManager audioManager;
    private Vibrator vibrator;
    private Application application;

    Ringtone ringtone = null;

    private NotificationHelper() {

    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    public void init(Application app) {
        // A non-null application marks init as done, so the listener and EventBus registration
        // happen once even if init is called repeatedly.
        if (application == null) {
            notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            application = app;
            foregroundChecker = new ForegroundChecker(application);
            // Registers imListener under an empty key, so onMsgsLoadedWithUnread runs whenever the
            // IM manager reports loaded unread messages.
            ImManager.getInstance().addCallback("", imListener);
            EventBus.register(this);
        }
    }

    @Subscriber
    public void onIMStatusEvent(ImEvent event) {
        // Only code 7 is handled; every other status event is ignored.
        switch (event.code) {
            case 7:
                showNotification(application.getString(R.string.im_device_not_bind_title),
                        application.getString(R.string.im_device_not_bind_content));
                break;
        }
    }

    MsgListener imListener = new MessageListenerAdapter() {
        @Override
        public void onMsgsLoadedWithUnread(String chatId, List<ChatMessage> messages, int totalNumber) {
            // Nothing happens unless the foreground checker reports true; messages sent by this
            // user are skipped in every case.
            if (foregroundChecker.isForeground()) {
                for (ChatMessage msg : messages) {
                    if (!msg.isFromMe()) {
                        // Type 5 messages carry a magic-expression attachment; fillContent must
                        // run before getAttachment so the cast has content, and a name with no
                        // matching emoji does nothing.
                        if (msg.getType() == 5) {
                            MessageFormatter.fillContent(msg);
                            MagicExpressMessage magicExpressMessage = (MagicExpressMessage) msg.getAttachment();
                            ExpressEmoji expressEmoji = EmojiconData.findByCode(magicExpressMessage.name);
                            if (expressEmoji != null) {
                                MagicExpressActivity.startMagicExpressSimple(application, expressEmoji.code,
                                        String.valueOf(msg.getDisplayTarget()), msg.isFromMe());

                                Intent intent = new Intent(application, MagicExpressActivity.class);
                                // Starting an activity from the Application context needs
                                // FLAG_ACTIVITY_NEW_TASK, since there is no calling activity task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                application.startActivity(intent);
                            }

                        } else {
                            //show chat message notification
                            showChatMessageNotification(msg);
                        }
                    }
                }
            }
        }
    };

    public void showSchemaNotification(PushMessage pushMessage) {
        //push schema notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        Intent intent = new Intent(application, SchemaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(pushMessage.openUri);
        // The notification id doubles as the PendingIntent request code, so each id gets its own
        // pending intent, and FLAG_UPDATE_CURRENT refreshes the data of one already held for that
        // id.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, pushMessage.notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fills in the app name when no friend was resolved; this writes back into the passed
        // PushMessage.
        if (TextUtils.isEmpty(pushMessage.senderName)) {
            pushMessage.senderName = application.getString(R.string.app_name);
        }

        builder.setContentTitle(pushMessage.senderName).setContentText(pushMessage.text)
                .setContentIntent(pendingIntent).setTicker(pushMessage.ticker)
                .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);
        Notification notifaction = builder.build();
        // Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag, so tapping the
        // notification removes it.
        notifaction.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(pushMessage.notificationId, notifaction);
    }


    void showChatMessageNotification(ChatMessage msg) {
        //push chat notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        Intent intent = new Intent(application, SSChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("e_uid", String.valueOf(msg.getDisplayTarget()));
        String msgText = MessageFormatter.getPreviewText(application, msg);
        // The display target's hashCode is both the request code and the notification id, so each
        // conversation holds at most one chat notification and one pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(application, msg.getDisplayTarget().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title;
        EyeuFriends friend = FriendManager.getInstance().getFriend(msg.getDisplayTarget());

        if (friend != null) {
            title = friend.name;
        } else {
            // With no friend record the raw display target becomes the title.
            title = msg.getDisplayTarget();
        }

        String ticker = application.getString(R.string.chat_message_notify, title);

        builder.setContentTitle(title).setContentText(msgText)
                .setContentIntent(pendingIntent)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_launcher);
        Notification notifaction = builder.build();
        notifaction.flags = Notification.FLAG_AUTO_CANCEL;
        // Cancelling first makes each new message a freshly posted notification instead of an
        // in-place update of the one for the same conversation.
        notificationManager.cancel(msg.getDisplayTarget().hashCode());
        notificationManager.notify(msg.getDisplayTarget().hashCode(), notifaction);
    }

    public void showNotification(String title, String message) {
        // Other processes do nothing here.
        if (ToolUtils.isMainProcess(application)) {
            if (foregroundChecker.isForeground()) {
                Intent intent = new Intent(application, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                UserAccountStore userAccountStore = (UserAccountStore) UserAccountStore.getInstance();
                // Login is cleared as soon as the notification is posted, before the user taps it.
                userAccountStore.clearLogin();//clear login
                PendingIntent pendingIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
                builder.setContentTitle(title).setContentText(message)
                        .setTicker(title)
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setOngoing(false).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.ic_launcher);
                Notification notifaction = builder.build();
                notifaction.flags = Notification.FLAG_AUTO_CANCEL;
                // The fixed id 1000 keeps one such notification at a time; cancelNotification
                // removes it by the same id.
                notificationManager.notify(1000, notifaction);//use a single notification id
            } else {
                //send a broadcast
                Intent intent = new Intent("com.ss.android.common.app.action.request_fail");
                intent.putExtra("response_exception_code", 2);
                intent.putExtra("response_exception_message", message);
                intent.putExtra("response_exception_title", title);
                LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
            }
        }
    }

    public void cancelNotification() {
        // Null only before init, so a call then does nothing instead of throwing.
        if (notificationManager != null) {
            notificationManager.cancel(1000);
        }
    }

    public void broadcastUpdate(String updateJson) {
        // Null or empty JSON, or a non-main process, sends nothing; when the foreground checker
        // reports true the method also returns without broadcasting.
        if (updateJson != null && !TextUtils.isEmpty(updateJson) && ToolUtils.isMainProcess(application)) {
            if (foregroundChecker.isForeground()) {
                return;
            }
            Intent intent = new Intent("com.ss.android.app.main_update");
            intent.putExtra("update_json", updateJson);
            //broadcast update json
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }
    }
}
