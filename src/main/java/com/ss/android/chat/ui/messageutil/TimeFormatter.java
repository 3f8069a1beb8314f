/*
 * Formats message timestamps as chat-style labels relative to now. The brief form is for list
 * previews; the full form adds hour and minute. formatChatTime first turns second-based values
 * into milliseconds. It then checks, in order, today, yesterday, this week, this year and older,
 * comparing calendar fields of the target with the current date. All calendars use the device's
 * default time zone and locale.
 */
package com.ss.android.chat.ui.messageutil;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatter {

    public static String formatTime(Context context, long time) {
        return formatChatTime(context, time, false);
    }

    /**
     * A brief label for today is an empty string; every other case formats the timestamp with the
     * chosen pattern. Because yesterday is tested before the same-week check, a time from
     * yesterday gets the yesterday pattern even when it falls in this week. Example: with now on a
     * Wednesday, Monday of the same week gives 周一 followed by the time.
     */
    public static String formatChatTime(Context context, long timestamp, boolean brief) {
        // values that look like seconds are turned into milliseconds
        if (timestamp > 1400000000L && timestamp < 1400000000000L) {
            timestamp *= 1000;
        }

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);

        // Set to exactly 24 hours before now; only its day of year is compared later.
        Calendar lastDayCalendar = getCalendarAt(now - 86400 * 1000);
        SimpleDateFormat format;

        clearTimeOfDay(lastDayCalendar);

        Calendar firstDayOfWeek = getCalendarAt(now);
        // Moves to Monday of the current week as Calendar counts weeks in the default locale. Only
        // its WEEK_OF_YEAR is read afterwards.
        firstDayOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        clearTimeOfDay(firstDayOfWeek);

        Calendar targetCal = getCalendarAt(timestamp);
        if (nowYear == targetCal.get(Calendar.YEAR)) {

            if (calendar.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)) {
                if (brief) {
                    return "";
                } else {
                    format = new SimpleDateFormat("HH:mm");
                }
            } else {

                // This branch only sees targets in the current year. On 1 January, a time on the
                // last day of the previous year therefore gets the full-date format with the year.
                if (lastDayCalendar.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)) {
                    format = brief ? new SimpleDateFormat("昨天") : new SimpleDateFormat("昨天 HH:mm");
                } else {
                    if (firstDayOfWeek.get(Calendar.WEEK_OF_YEAR) == targetCal.get(Calendar.WEEK_OF_YEAR)) {
                        // Monday = 1 ... Sunday = 7
                        int weekday = targetCal.get(Calendar.DAY_OF_WEEK) - 1;
                        // Calendar.SUNDAY is 1, so Sunday gives 0 here and is moved to 7.
                        if (weekday == 0) {
                            weekday = 7;
                        }
                        format = brief ? new SimpleDateFormat("周" + toChineseWeekday(weekday))
                                : new SimpleDateFormat("周" + toChineseWeekday(weekday) + " HH:mm");
                    } else {
                        format = brief ? new SimpleDateFormat("MM/dd") : new SimpleDateFormat("MM月dd日 HH:mm");
                    }

                }
            }
        } else {
            format = brief ? new SimpleDateFormat("yyyy/MM/dd") : new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }

        // SimpleDateFormat accepts the long as a Number and reads it as milliseconds.
        return format.format(timestamp);
    }

    /**
     * Compares year and day of year in the default time zone. For example, 23:59 and 00:01 on the
     * next day are not the same day, though only two minutes apart.
     */
    public static boolean isSameDay(long timestamp, long otherTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        Calendar otherCal = Calendar.getInstance();
        otherCal.setTimeInMillis(otherTimestamp);

        return calendar.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == otherCal.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar getCalendarAt(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Returns the same calendar it was given; the callers here ignore the return value.
     */
    private static Calendar clearTimeOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Maps 1 to 7 (Monday first) to the character shown after 周. Any other value gives an empty
     * string.
     */
    private static String toChineseWeekday(int weekday) {
        switch (weekday) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "日";
            default:
                return "";
        }
    }

}
