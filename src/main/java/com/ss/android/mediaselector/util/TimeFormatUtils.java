package com.ss.android.mediaselector.util;

public class TimeFormatUtils {

    /**
     * duration is in milliseconds; seconds round up after a 100 ms allowance: 100 gives "00:00",
     * 1100 gives "00:01", 1101 gives "00:02", 3725100 gives "01:02:05". 100 hours or more shows
     * "99:59:59".
     */
    public static String formatDuration(int duration)  {
        int s = (duration - 100) / 1000;
        int remainder = (duration - 100) % 1000;
        if (remainder > 0) s++;
        String time;

        if(s <= 0) {
            time = "00:00";
            return time;
        }

        int minute;
        int hour;
        if(s < 60) {
            time = padTwoDigits(0) + ":" + padTwoDigits(s);
            return time;
        }
        else {
            minute = s / 60;
            if(minute < 60) {
                s = s % 60;
                time = padTwoDigits(minute) + ":" + padTwoDigits(s);
                return time;
            }
            else {
                hour = minute / 60;
                if(hour > 99) {
                    time = "99:59:59";
                    return time;
                } else {
                    minute = minute % 60;
                    s = s - 3600 * hour - 60 * minute;
                    time = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(s);
                    return time;
                }
            }
        }

    }

    /**
     * Pads only 0 to 9; negative numbers and numbers with three or more digits pass through
     * unchanged.
     */
    public static String padTwoDigits(int n) {
        return (n >= 0 && n < 10) ? '0' + Integer.toString(n) : "" + n;
    }
}
