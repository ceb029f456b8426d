/*
 * Formats the current time as text.
 */
package com.pelvano.expertfavor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String now_yyyy_MM_dd_HH_mm_ss() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads. The device's default time zone is used.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
