/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Chinese relative label such as "5分钟前". The time
 * elapsed until now picks one unit band: seconds below one minute, minutes below 45 minutes, hours
 * below a day, days below 30 days, months below 336 days, and years beyond that. The toX helpers
 * convert through chained integer division, so each count rounds down and is then raised to at
 * least 1.
 */
package com.dalviria.easyandroid.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.joda.time.DateTime;

/**
 * @description 把时间转换成"** 天前",
 *               "** 小时前",
 *               "** 分钟前"的中文
 */

public class DateTimeUtil {

    private static final String FORMATE_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_WEEK = 7 * ONE_DAY;

    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";

    public static DateTime parseDateTime(String dateText) {
        DateTime dateTime = null;
        try {
            // A new SimpleDateFormat on each call avoids sharing that non-thread-safe class, and
            // the text is read in the device's default time zone. A null dateText throws instead
            // of being caught here, since only ParseException is handled.
            dateTime = new DateTime(new SimpleDateFormat(FORMATE_DATE_TIME).parse(dateText));
        } catch (ParseException e) {
            LogUtils.e(e.getMessage());
        }
        return dateTime;
    }

    public static String formatRelativeTime(String dateText) {
        DateTime dateTime = parseDateTime(dateText);
        // Text that doesn't parse, empty text included, is given back as it is.
        if (dateTime == null) {
            return dateText;
        }
        // delta is elapsed milliseconds. A future time makes it negative, which lands in the first
        // branch and shows "1秒前".
        long delta = new DateTime().getMillis() - dateTime.getMillis();
        long r = 0;
        if (delta < ONE_MINUTE) {
            r = toSeconds(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_SECOND_AGO;
        }
        // From 45 minutes on, the label switches to hours. For example, 50 minutes gives toHours
        // 0, which is raised to "1小时前".
        if (delta < 45L * ONE_MINUTE) {
            r = toMinutes(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_MINUTE_AGO;
        }
        if (delta < ONE_DAY) {
            r = toHours(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_HOUR_AGO;
        }
        if (delta < 30L * ONE_DAY) {
            r = toDays(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_DAY_AGO;
        }
        // 12L * 4L * ONE_WEEK is 336 days, while toMonths divides days by 30. For example, 200
        // days gives 6, shown as "6月前".
        if (delta < 12L * 4L * ONE_WEEK) {
            r = toMonths(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_MONTH_AGO;
        }
        else {
            // toYears counts 360-day years through toMonths. At 336 days the count is 11 months,
            // then 0 years, raised to "1年前"; 400 days gives 13 months and then 1 year.
            r = toYears(delta);
            r = (r <= 0 ? 1 : r);
            return r + ONE_YEAR_AGO;
        }
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }

}
