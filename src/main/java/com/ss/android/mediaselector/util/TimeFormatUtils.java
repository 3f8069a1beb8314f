/*
 * Turns a duration in milliseconds into mm:ss or hh:mm:ss text for display.
 */
package com.ss.android.mediaselector.util;

public class TimeFormatUtils {

    /**
     * Subtracts 100 ms, then rounds any leftover up to a whole second: 1100 gives 00:01, 1150
     * gives 00:02, and 100 or less gives 00:00. From 3600 seconds it switches to hh:mm:ss, so
     * 3661000 gives 01:01:01. Above 99 hours it returns 99:59:59.
     */
    public static String formatDuration(int duration)  {
        int seconds = (duration - 100) / 1000;
        int remainder = (duration - 100) % 1000;
        if (remainder > 0) seconds++;
        String time;

        if(seconds <= 0) {
            time = "00:00";
            return time;
        }

        int minute;
        int hour;
        if(seconds < 60) {
            time = padTwoDigits(0) + ":" + padTwoDigits(seconds);
            return time;
        }
        else {
            minute = seconds / 60;
            if(minute < 60) {
                seconds = seconds % 60;
                time = padTwoDigits(minute) + ":" + padTwoDigits(seconds);
                return time;
            }
            else {
                hour = minute / 60;
                if(hour > 99) {
                    time = "99:59:59";
                    return time;
                } else {
                    minute = minute % 60;
                    seconds = seconds - 3600 * hour - 60 * minute;
                    time = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(seconds);
                    return time;
                }
            }
        }

    }

    /**
     * Adds a leading zero only for 0 through 9. Negative numbers and numbers with two or more
     * digits are returned as they are.
     */
    public static String padTwoDigits(int n) {
        return (n >= 0 && n < 10) ? '0' + Integer.toString(n) : "" + n;
    }
}
