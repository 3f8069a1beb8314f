package com.ss.android.eyeu.common;

/** The event log's name of a media type (1 photo, 2 video, 3 gif). */
public class MediaTypeNames {
    public static String getName(int type) {
        switch (type) {
            case 2:
                return "video";
            case 3:
                return "gif";
            default:
                return "photo";
        }
    }
}
