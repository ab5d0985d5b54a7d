package com.selsalio.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number-to-text formatting for the chart values.
 */
public class StringUtils {

    /** The value rounded half up to the given number of decimals, e.g. (12.345, 1) gives "12.3". */
    public static String double2String(double value, int digits) {
        return new BigDecimal(String.valueOf(value)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
