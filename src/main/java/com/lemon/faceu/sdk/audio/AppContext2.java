/*
 * Holds one application-wide Context: initialize replaces the single instance and stores the
 * context, and getInstance returns null until initialize has run.
 */
package com.lemon.faceu.sdk.audio;

import android.content.Context;

public class AppContext2 {
    private static AppContext2 instance;
    private Context mContext;

    public static void initialize(Context context) {
        instance = new AppContext2();
        instance.init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public static AppContext2 getInstance() {
        return instance;
    }

    public Context getContext() {
        return mContext;
    }
}
