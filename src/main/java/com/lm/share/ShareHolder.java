/*
 * Static slot for one ShareHost; each set replaces the previous one, and get returns null before
 * any set.
 */
package com.lm.share;

import android.support.annotation.NonNull;

public class ShareHolder {

    private static ShareHost shareHandler;

    public static void setShareHandler(@NonNull ShareHost handler){
        shareHandler = handler;
    }

    public static ShareHost getShareHandler(){
        return shareHandler;
    }

}
