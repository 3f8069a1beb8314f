package com.lm.share;

/**
 * The page the current share was entered from ("take_edit", "album_edit", "publisher"), sent with
 * the share events. Process-wide; the last set wins.
 */
public class ShareEnterFrom {
    private static String enterFrom = "";

    public static void setEnterFrom(String from) {
        enterFrom = from;
    }

    public static String getEnterFrom() {
        return enterFrom;
    }
}
