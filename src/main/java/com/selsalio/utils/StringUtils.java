/*
 * Formats with Locale.US, so the decimal mark stays a point in every phone language.
 */
package com.selsalio.utils;

import java.util.Locale;

/**
 * String helpers
 */
public class StringUtils {
    //保留scale位小数的字符串，如 double2String(3.14159, 1) 得 "3.1"
    public static String double2String(double value, int scale) {
        return String.format(Locale.US, "%." + scale + "f", value);
    }
}
