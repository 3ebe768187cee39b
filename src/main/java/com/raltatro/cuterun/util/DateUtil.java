/*
 * Formats the current time with fixed patterns in the China locale. getTodayDate gives the day key
 * for step records, and getDateTag gives a stamp with one-second resolution.
 */
package com.raltatro.cuterun.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 今天的日期，如 2018-01-01
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 用于文件名的时间标记，如 20180101120000
     */
    public static String getDateTag() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
