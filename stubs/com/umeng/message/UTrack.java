/* Stand-in for the Umeng push SDK's UTrack (com.umeng.message; not served): a message click is
 * logged, not sent. */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack sInstance;

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage message) {
        Log.i("UTrack", "click " + message.msg_id);
    }
}
