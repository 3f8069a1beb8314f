package com.lemon.faceu.push.model;

import android.graphics.Bitmap;

/**
 * A push message to show: its id, what the notification says and how it is shown, and the
 * post-back (extraStr) that the click carries.
 */
public class PushMessage {
    public int id;
    public String extraStr;
    /** 0 opens the message's screen at once; any other value shows a notification. */
    public int passThrough;
    public boolean useLights;
    public boolean useDefaultSound;
    /** The message's picture, if one was loaded. */
    public Bitmap bitmap;
    public Notice notice = new Notice();
    public Config config = new Config();

    public static class Notice {
        public String title;
        public String content;
    }

    public static class Config {
        /** 0: no picture. */
        public int imageType;
        public String soundUri;
        /** 1: ring as the ringer mode says. */
        public int ringerMode;
        /** The notification's layout: 0, 1 or 2. */
        public int style;
    }

    @Override
    public String toString() {
        return "PushMessage{id=" + id + ", title=" + notice.title + ", content=" + notice.content
                + ", passThrough=" + passThrough + ", style=" + config.style + "}";
    }
}
