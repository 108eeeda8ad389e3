/*
 * Time helpers that check a timestamp against the current day, a seconds range and a daily clock
 * window, plus a day-stamp formatter; all of them use the device's default time zone.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前时间戳（毫秒）
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * 时间是否为今天（10位秒级或13位毫秒级时间戳均可）
     */
    public static boolean isSameDay(long time) {
        // Values below 100000000000 are treated as seconds, so 1700000000 becomes 1700000000000
        // ms, while a 13-digit value is used as is.
        long millis = time < 100000000000L ? time * 1000 : time;
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 当前时间（秒）是否在有效期内（含首尾）
     */
    public static boolean isLimitDateInRange(long nowSeconds, long from, long to) {
        return nowSeconds >= from && nowSeconds <= to;
    }

    /**
     * 当前时间（毫秒）是否在每天的生效时段内（"HH:mm" 或 "HH:mm:ss"，含首尾；为空表示不限）
     */
    public static boolean isLimitTimeInRange(long nowMillis, String from, String to) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(nowMillis);
        // Seconds since midnight with milliseconds dropped, e.g. 08:30:15 gives 30615.
        int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
        int start = TextUtils.isEmpty(from) ? 0 : secondsOfDay(from);
        // An empty end means 23:59:59, so an empty pair covers the whole day. When start is after
        // end, as in 22:00 (79200) to 06:00 (21600), the window wraps midnight and 23:00 (82800)
        // counts as inside.
        int end = TextUtils.isEmpty(to) ? 24 * 3600 - 1 : secondsOfDay(to);
        // 跨零点的时段，如 22:00 至 06:00
        return start <= end ? now >= start && now <= end : now >= start || now <= end;
    }

    private static int secondsOfDay(String time) {
        String[] parts = time.trim().split(":");
        // Needs at least hours and minutes, so a value without a colon or with non-numeric parts
        // throws while parsing; "06:30" gives 23400.
        int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
        return parts.length > 2 ? seconds + Integer.parseInt(parts[2]) : seconds;
    }

    /**
     * 毫秒时间戳转换为日期（yyyyMMdd）
     */
    public static String timeMillisTransformDateByDay(long timeMillis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(timeMillis));
    }

}
