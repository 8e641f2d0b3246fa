/*
 * Formats dates with a pattern in the US locale and judges whether a stored "yyyy-MM-dd HH:mm:ss"
 * time is older than the cool-down.
 */
package com.pelnotec.xinstall.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public final class TimeUtils {

    /**
     * 服务不可用后的冷却时间：5 分钟
     */
    public static final long COOL_DOWN_MILLIS = 5 * 60 * 1000L;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * doRequest 写下的时间已超过冷却时间，或无法解析时，视为过期
     */
    public static boolean isExpired(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            // The check is strict: exactly 300000 ms past still counts as live, 300001 ms as
            // expired.
            return System.currentTimeMillis() - date.getTime() > COOL_DOWN_MILLIS;
        } catch (ParseException e) {
            return true;
        }
    }
}
