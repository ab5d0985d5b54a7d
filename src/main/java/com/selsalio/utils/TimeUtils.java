package com.selsalio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the chart pages as text: a day "yyyy-MM-dd", a month "yyyy-MM", a year "yyyy". The
 * next/previous helpers take such a text (a day may come unpadded from the date picker, "yyyy-M-d")
 * and return the neighbouring period in the same form.
 */
public class TimeUtils {
    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH = "yyyy-MM";
    private static final String YEAR = "yyyy";

    public static String getCurrentDay() {
        return format(new Date(), DAY);
    }

    public static String getCurrentMonth() {
        return format(new Date(), MONTH);
    }

    public static String getCurrentYear() {
        return format(new Date(), YEAR);
    }

    public static String getCurrentMonthOnly() {
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static String getNextDay(String day) {
        return shift(day, DAY, Calendar.DAY_OF_MONTH, 1);
    }

    public static String getPreviousDay(String day) {
        return shift(day, DAY, Calendar.DAY_OF_MONTH, -1);
    }

    public static String getNextMonth(String month) {
        return shift(month, MONTH, Calendar.MONTH, 1);
    }

    public static String getPreviousMonth(String month) {
        return shift(month, MONTH, Calendar.MONTH, -1);
    }

    public static String getNextYear(String year) {
        return shift(year, YEAR, Calendar.YEAR, 1);
    }

    public static String getPreviousYear(String year) {
        return shift(year, YEAR, Calendar.YEAR, -1);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static String shift(String text, String pattern, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
        } catch (ParseException e) {
            return text;
        }
        calendar.add(field, amount);
        return format(calendar.getTime(), pattern);
    }
}
