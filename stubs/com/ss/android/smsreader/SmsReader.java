/* Stand-in for the maker's smsreader SDK (not served). */
package com.ss.android.smsreader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's smsreader SDK (not served): watches the SMS provider (content://sms) for
 * one listener per context. On each change the newest message is read; one with an id not seen
 * before is added, else changed.
 */
public class SmsReader {
    static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Map<Context, ContentObserver> observers = new HashMap<>();

    public static synchronized void register(final Context context, final SmsListener listener) {
        unregister(context);
        final long[] lastId = {newestId(context)};
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                SmsEntry sms = newest(context);
                if (sms == null) {
                    return;
                }
                if (sms.getId() > lastId[0]) {
                    lastId[0] = sms.getId();
                    listener.onSmsAdded(sms);
                } else {
                    listener.onSmsChanged(sms);
                }
            }
        };
        context.getContentResolver().registerContentObserver(SMS_URI, true, observer);
        observers.put(context, observer);
    }

    public static synchronized void unregister(Context context) {
        ContentObserver observer = observers.remove(context);
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    private static long newestId(Context context) {
        SmsEntry sms = newest(context);
        return sms == null ? -1 : sms.getId();
    }

    private static SmsEntry newest(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SMS_URI,
                    new String[]{"_id", "address", "body", "type"}, null, null, "_id DESC");
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return new SmsEntry(c.getLong(0), c.getString(1), c.getString(2), SmsType.of(c.getInt(3)));
        } catch (SecurityException e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
